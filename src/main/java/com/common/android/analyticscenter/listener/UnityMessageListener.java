/*
 * Callback an analytics layer uses to send a message to a Unity object.
 */
package com.common.android.analyticscenter.listener;

public interface UnityMessageListener {
		public void sendMessage(String gameObjectName,String functionName,String message); 
}
