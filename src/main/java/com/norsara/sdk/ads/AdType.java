/*
 * Ad formats with integer codes 1, 2, 4 and 8, which the views pass to the strategy when looking
 * up a placement id.
 */
package com.norsara.sdk.ads;

public enum AdType
{
	BANNER(1), INTERSTITIAL(2), SPLASH(4), NATIVE(8);
    private int mTypeValue;

    AdType(int mTypeValue) {
        this.mTypeValue = mTypeValue;
    }

    /**
     * Matches exact codes only, so 3 or 0 returns null.
     */
    public static AdType valueOf(int typeValue) {
        switch (typeValue) {
        case 1:
        	return BANNER;
        case 2:
        	return INTERSTITIAL;
        case 4:
        	return SPLASH;
        case 8:
        	return NATIVE;
        }
        return null;
    }

    public final int getTypeValue() {
        return this.mTypeValue;
    }
}
