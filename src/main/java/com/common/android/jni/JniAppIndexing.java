/*
 * Declares one static native method that takes a game object name.
 */
package com.common.android.jni;

public class JniAppIndexing {
	public static native void sendInfo(String gameObjecName);
}
