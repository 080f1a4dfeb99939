/*
 * Callback taking a target object name, a method name and a string argument.
 */
package com.common.android.listener;

public interface InternalUnityMsgListener {
    public void sendMessage(String objectName, String methordName, String args);
}
