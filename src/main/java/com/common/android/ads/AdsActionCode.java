/*
 * String constants naming ad kinds and ad actions; the class holds only public static final
 * fields, with no state or methods.
 */
package com.common.android.ads;

public class AdsActionCode {
    public static final String BANNER = "banner";
    public static final String COLLAPSE = "collapse";
    public static final String CROSSPROMOTION = "crosspromotion";
    public static final String INTERSTITIAL = "interstitial";
    public static final String LOAD = "load";
    public static final String RECT = "rect";
    public static final String REWARDED = "rewarded";
    public static final String ADS = "ads";
    public static final String IMPRESSION = "impression";
    public static final String REQUEST = "request";
    public static final String NATIVE = "native";
}
