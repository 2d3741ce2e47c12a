package com.mylhyl.acp;

import java.util.List;

/**
 * Stand-in for the Acp permission library: the outcome of a permission request.
 */
public interface AcpListener {

    void onGranted();

    void onDenied(List<String> permissions);
}
