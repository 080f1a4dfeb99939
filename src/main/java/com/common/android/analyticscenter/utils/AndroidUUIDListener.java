/*
 * Callback receiving the advertising-id value once the background lookup ends.
 */
package com.common.android.analyticscenter.utils;

public interface AndroidUUIDListener {
	void onGetGAIDFinish(String uuid);
}
