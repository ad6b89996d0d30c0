/*
 * Failure kinds carried in AdError: generic server, internal, network and id errors, plus
 * per-platform errors.
 */
package com.norsara.sdk.ads;

public enum ErrorCode {
    SERVER_ERROR,
    INTERNAL_ERROR,
    NETWORK_ERROR,
    INVALID_PUBLISHERID,
    INVALID_PLACEMENTID,
    ADWO_ERROR,
    MOBISAGE_ERROR,
    DOMOB_ERROR,
    INMOBI_ERROR,
    TENCENT_ERROR,
    ADGARD_ERROR
}
