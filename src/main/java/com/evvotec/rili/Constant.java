/*
 * Holds the WX app id and secret as shared string constants.
 */
package com.evvotec.rili;

public interface Constant{

    String WX_APP_ID = "YOUR_WX_APP_ID";
    String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
}
