/*
 * Animation types for more-games, each carrying an integer code.
 */
package com.common.android.moregame.moregameanimation;

public enum MoreGameAnimation {
	MGAT_NORMAL(0),
	MGAT_BOUNCE(1),
	MGAT_EXPAND(2);
	
	private final int type;
	MoreGameAnimation(int t) {
		type = t;
	}
	/**
	 * Maps 0, 1 and 2 to their constants; any other code, such as 7, falls back to MGAT_NORMAL.
	 */
	public static MoreGameAnimation value(int type) {
		if (type == 0) {
			return MGAT_NORMAL;
		} else if(type == 1) {
			return MGAT_BOUNCE;
		} else if(type == 2) {
			return MGAT_EXPAND;
		} else {
			return MGAT_NORMAL;
		}
	}
}
