/*
 * Contract with two hooks, one for the enter layout switch and one for the exit layout switch.
 */
package com.common.android.moregame.moregameanimation;

public interface SwichLayoutInterFace {
	public void setEnterSwichLayout();
	public void setExitSwichLayout();
}
