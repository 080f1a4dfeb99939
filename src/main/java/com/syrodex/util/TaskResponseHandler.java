package com.syrodex.util;

import java.io.InputStream;

/**
 * Hears how a network task ended: the stream on success, else null and the error.
 */
public interface TaskResponseHandler {
	void onTaskCompleted(String url, InputStream response, String error);
}
