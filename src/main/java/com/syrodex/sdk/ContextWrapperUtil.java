package com.syrodex.sdk;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Wraps the context that the SDK's activity is attached to, so that its resource lookups go
 * through one place.
 */
public class ContextWrapperUtil {
	public static Context wrap(Context base) {
		return new ContextWrapper(base);
	}
}
