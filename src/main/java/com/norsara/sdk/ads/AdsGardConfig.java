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

    /**
     * The ad server the SDK talks to: SERVER_URL, unless the system property adsgard.server.url
     * points it elsewhere, e.g. at an ad server stand-in on this machine.
     */
    public static String serverUrl()
    {
        return System.getProperty("adsgard.server.url", SERVER_URL);
    }

    public static boolean isTestMode()
    {
        return debugMode;
    }
}
