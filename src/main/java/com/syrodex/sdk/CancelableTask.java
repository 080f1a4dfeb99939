/*
 * Declares a single cancelTask operation for work that can be cancelled.
 */
package com.syrodex.sdk;

public interface CancelableTask {
	public void cancelTask();
}
