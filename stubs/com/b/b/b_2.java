// Stand-in for the analytics SDK the app reaches as com.b.b.b_2 (not served): keeps the settings, sends nothing.
package com.b.b;

import android.content.Context;

public class b_2 {
    public enum a_2 {
        E_UM_NORMAL
    }

    static a_2 scenarioType;
    static boolean flag;

    public static void a(Context context, a_2 type) {
        scenarioType = type;
    }

    public static void a(boolean value) {
        flag = value;
    }
}
