/*
 * Holds static helpers shared by the ad classes. They check whether the screen counts as a tablet,
 * read manifest meta-data as text or as a store code, report the display density, and build a
 * version string. They also keep a process-wide list of unique package names.
 */
package com.common.android.ads.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.chartboost.sdk.Chartboost;
import com.common.android.PlatformCode;

import java.util.ArrayList;
import java.util.List;

public class AdsTools {

    public static final String SDK_VESION = "ads_sdk-android-kids-lib-v1.0.4";

    private static List<String> activitiesPkg = null;

    // A device counts as a tablet when its screen layout size is large or xlarge
    @SuppressLint("NewApi")
    public static boolean isTablet(Context context){
		// Masking keeps only the size bits of screenLayout, so flags for long screens or layout
		// direction do not affect the comparison.
		boolean pad = (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK)
	            == Configuration.SCREENLAYOUT_SIZE_XLARGE;

		boolean largeTablet = (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK)
	            == Configuration.SCREENLAYOUT_SIZE_LARGE;

		return pad || largeTablet;
	}
	
	/**
	 * The value is returned through toString, so an integer entry comes back as its decimal text,
	 * for example 5 becomes "5". The result is null when the key is absent or the package lookup
	 * fails.
	 */
	public static String getMetaData(Context context, String meta) {
		String value = null;
		try {
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = applicationInfo.metaData;
			// metaData is null when the application has no meta-data entries.
			Object valueObj = metaData == null ? null : metaData.get(meta);
			if (valueObj != null) {
				value = valueObj.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return value;
	}
    /**
     * Builds one string with "|" between the labelled parts; only the Chartboost part is read at
     * runtime, and the other two versions are fixed literals.
     */
    public static String getVersion() {

        StringBuilder  versionBuilder = new StringBuilder();
        versionBuilder.append("AdsSDK:");
        versionBuilder.append(SDK_VESION);

        versionBuilder.append("|Chartboost:");
        versionBuilder.append(Chartboost.getSDKVersion() );

        versionBuilder.append("|Adcolony:");
        versionBuilder.append("2.3.6");

        versionBuilder.append("|GoogleMobileAdsSDK:");
        versionBuilder.append("8.4.0");


        return versionBuilder.toString();
    }

	/**
	 * Gives the dp-to-pixel scale factor, for example 2.0 means a 10 dp size is drawn as 20 px.
	 */
	public static float getDensity(Context ctx) {
		DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
		return displayMetrics.density;
	}

	/**
	 * Null names are ignored and duplicates are skipped, so the list holds each name once, in the
	 * order it was first added; the list is created on the first add.
	 */
	public static void addActivitiesPkgs(String pkgName){
		if(pkgName != null){
			if(activitiesPkg == null){
				activitiesPkg = new ArrayList<String>();
			}
			if(!activitiesPkg.contains(pkgName))
				activitiesPkg.add(pkgName);
		}
	}
	
	/**
	 * Returns the live list itself, or null if no name has been added yet.
	 */
	public static List<String> getActivitiesPkg(){
		return activitiesPkg;
	}

    public static int getStoreCode(Context context){
        int storeCode = 0;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            // getInt returns 0 when "PlatformCode" is absent or not an int, as when there is no
            // meta-data; the Google Play fallback is used only when the package is not found.
            storeCode = metaData == null ? 0 : metaData.getInt("PlatformCode");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // default store code
            storeCode = PlatformCode.GOOGLEPLAY;
        }
        return storeCode;
    }
}
