/*
 * Pairs an ErrorCode with a message for load-failure callbacks. The one-argument constructor sets
 * the message to an empty string rather than null.
 */
package com.norsara.sdk.ads.api;

import com.norsara.sdk.ads.ErrorCode;

public class AdError {

    private ErrorCode mErrorCode;
    private String mErrorMsg;

    public AdError(ErrorCode errorCode) {
        this.mErrorCode = errorCode;
        this.mErrorMsg = "";
    }

    public AdError(ErrorCode errorCode, String errorMsg) {
        this.mErrorCode = errorCode;
        this.mErrorMsg = errorMsg;
    }

    public ErrorCode getErrorCode() {
        return this.mErrorCode;
    }

    public String getErrorMsg() {
        return this.mErrorMsg;
    }
}
