/*
 * Sends a string message to a named method on a named object.
 */
package com.common.android.ads.listener;

public interface AdsUnityMessageListener {
    public void sendMessage(String objectName, String methodName, String message);
}
