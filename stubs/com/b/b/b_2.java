// Stand-in for the analytics SDK the app reaches as com.b.b.b_2 (not served): takes the settings, sends nothing.
package com.b.b;

import android.content.Context;

public class b_2 {
    public enum a_2 {
        E_UM_NORMAL
    }

    public static void a(Context context, a_2 type) {
    }

    public static void a(boolean value) {
    }
}
