// Stand-in for the InMobi ad SDK (com.inmobi.ads, com.inmobi.sdk), which can't be had: every request answers "no ad".
package com.inmobi.ads;

public class InMobiAdRequestStatus {

    /**
     * Only NO_FILL exists in this stub; the SDK's StatusCode has many more codes.
     */
    public enum StatusCode { NO_FILL }

    static final InMobiAdRequestStatus NO_FILL = new InMobiAdRequestStatus(StatusCode.NO_FILL, "No ad available");

    private final StatusCode statusCode;
    private final String message;

    InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
