package com.norsara.sdk.ads;

public final class AdsGardConfig
{
    /**
     * This is the only place the flag is set, so isTestMode always returns false.
     */
    private static boolean debugMode;
    static
    {
        debugMode = false;
    }
    public static final String SERVER_URL = "http://s.adserver.example";

    public static boolean isTestMode()
    {
        return debugMode;
    }
}
