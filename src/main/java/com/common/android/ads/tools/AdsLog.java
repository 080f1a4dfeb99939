/*
 * Offers a static logi hook whose empty body discards every message.
 */
package com.common.android.ads.tools;

public class AdsLog {
    public static void logi(String tag, String log){
    }
}
