package com.igexin.sdk.message;

import java.io.Serializable;

/**
 * Stand-in for the push SDK's notification message (arrived / clicked); the app reads nothing
 * from it.
 */
public class GTNotificationMessage implements Serializable {
}
