/*
 * Looks up the Google Play advertising id on a background thread and keeps it in static fields.
 * The raw id goes to gaid, and its AnalyticsUtils.MD5 form goes to uuid. initGPAdverstingId clears
 * the finished flag and starts the thread. The thread stores both ids and the service-availability
 * flag, calls the listener if one is set, and sets the finished flag last. Callers must start the
 * lookup first, then either poll isGotGAIDFinished or register with setListener before the thread
 * ends.
 */
package com.common.android.analyticscenter.utils;

import android.content.Context;
import android.util.Log;

import com.common.android.analytics.AnalyticsUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AndriodUUIDHelper {
	private final static String TAG = "AndroidUUIDHelper";
	private static volatile String uuid;
	private static volatile String gaid;

	private static volatile boolean bGPServiceAviable=false;
	private static volatile boolean bFoundIdFinished = false;
	private static AndroidUUIDListener listener;
	
	public static void initGPAdverstingId(final Context context){
		// Cleared before the thread starts, so getUUID returns null again while a repeated lookup
		// is running.
		bFoundIdFinished = false;
		Thread tmpThread = new Thread() {
            @Override
            public void run() {
                Log.d(TAG,"--------begin to get gaid");
        		gaid = getGPAdverstingId(context.getApplicationContext());
        		Log.d(TAG,"--------end to get gaid = "+gaid);
        		uuid = gaid;
        		// With no advertising id, uuid stays null and the listener receives null.
        		if(uuid!=null){
        			uuid = AnalyticsUtils.MD5(uuid);
        		}
        		Log.d(TAG,"--------final uuid = "+uuid);
        		if(listener!=null)
        			listener.onGetGAIDFinish(uuid);
        		
        		// Set last, after uuid is stored and the listener has run, so getUUID reads uuid
        		// only once this run has finished.
        		bFoundIdFinished = true;
            }
        };
        tmpThread.start();
	}
	
	private static String getGPAdverstingId (Context context) {
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// Any of the caught failures leaves adInfo null, so the flag becomes false and the method
		// returns null.
		bGPServiceAviable = adInfo != null;
		if(adInfo != null){
			return adInfo.getId();
		}
		return null;
	}
	
	public static String getGaid(){
		return gaid;
	}
	/**
	 * Returns the hashed advertising id, or null until the background lookup
	 * started by initGPAdverstingId has finished.
	 */
	public static String getUUID(){
		if(bFoundIdFinished)
			return uuid;
		else{
			Log.w(TAG, "uuid was generated in a asynchronous thread,you should call initGPAdverstingId(context) first ");
			return null;
		}
	}

	public static boolean isGPServiceAviable(){
		return bGPServiceAviable;
	}

	public static boolean isGotGAIDFinished() {
		return bFoundIdFinished;
	}
	
	public static void setListener(AndroidUUIDListener listener) {
		AndriodUUIDHelper.listener = listener;
	}
}
