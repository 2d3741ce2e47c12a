package com.evvotec.rili.model;

/**
 * The answer to a code request; the code itself goes to the phone, not here.
 */
public class SendSMSResponse {
}
