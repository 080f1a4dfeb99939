/*
 * Single callback that signals that more-game icon downloads have finished.
 */
package com.common.android.moregame;

public interface MoreGameListener {
	public void onMoreGameIconDowloaded();
}
