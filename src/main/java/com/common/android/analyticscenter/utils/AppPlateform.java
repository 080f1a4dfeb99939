/*
 * Holds, process-wide, which host runtime is in use, starting as COCOS2DX. setPlateform ignores
 * every value except the three constants, so exactly one is* check is always true.
 */
package com.common.android.analyticscenter.utils;

public class AppPlateform {

	public static final int ANDROID = 1;
	public static final int COCOS2DX = 2;
	public static final int UNITY3D = 4;
	
	private static int plateform = COCOS2DX;

	public static boolean isCocos2dx() {
		return plateform == COCOS2DX;
	}

	public static boolean isUnity3D() {
		return plateform == UNITY3D;
	}

	public static boolean isAndroid() {
		return plateform == ANDROID;
	}

	public static void setPlateform(int plateform) {
		if (plateform == ANDROID || plateform == COCOS2DX || plateform == UNITY3D) {
			AppPlateform.plateform = plateform;
		}
	}
	public static int getPlateform() {
		return plateform;
	}

}
