// Stand-in for the Domob ad SDK (cn.domob.android.ads), which can't be had: every request answers "no ad".
package cn.domob.android.ads;

public class AdManager {

    public enum ErrorCode { NO_FILL }
}
