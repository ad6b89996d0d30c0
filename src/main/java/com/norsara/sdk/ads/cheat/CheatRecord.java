/*
 * Parses a stored "level:timestamp" string into a record that keeps only the level. Null or empty
 * input, or a string that does not split into exactly two parts, gives null.
 */
package com.norsara.sdk.ads.cheat;

import android.text.TextUtils;

/**
 * Represents of each device battery level and system timestamp inside
 *
 */
final class CheatRecord {

    int level;

    private CheatRecord() {}

    public static CheatRecord parse(String str) {

        CheatRecord cheatRecord = null;
        if (TextUtils.isEmpty(str)) {
            return cheatRecord;
        }

        String splits[] = str.split(":");
        if (splits != null && splits.length == 2) {
            cheatRecord = new CheatRecord();
            // A non-numeric part throws NumberFormatException to the caller.
            cheatRecord.level = Integer.parseInt(splits[0]);

            long timestamp = Long.parseLong(splits[1]);
        }

        return cheatRecord;
    }
}
