// Stand-in for the Adwo ad SDK (com.sixth.adwoad), which can't be had: every request answers "no ad".
package com.sixth.adwoad;

public class ErrorCode {

    static final ErrorCode NO_AD = new ErrorCode(1, "No ad available");

    private final int code;
    private final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorString() {
        return message;
    }
}
