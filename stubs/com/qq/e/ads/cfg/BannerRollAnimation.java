// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads), which can't be had: every request answers "no ad".
package com.qq.e.ads.cfg;

public enum BannerRollAnimation { Default }
