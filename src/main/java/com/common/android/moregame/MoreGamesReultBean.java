/*
 * Holds resolved image paths for the more-games UI, with per-app icon paths keyed by integer.
 */
package com.common.android.moregame;

import java.util.HashMap;

public class MoreGamesReultBean {
	public String defaultAppIconPath;
	public String buttonImagePath;
	public String smallButtonImagePath;
	public String firstAppIconPath;
	public HashMap<Integer, String> IconsPath = new HashMap<Integer, String>(); 
}
