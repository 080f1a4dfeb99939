package com.syrodex.sdk;

import android.content.Context;

import com.syrodex.util.RFMCacheManager;
import com.syrodex.util.RFMLog;

import java.util.Map;

/**
 * <b>RFMFastLane</b> class provides integration methods by which you can pre-fetch an ad.
 */
public class RFMFastLane {

	private Context context;
	private final String tag = "RFMFastLane";

	/**
	 * <p>
	 * Constructor, that sets context for the fastlane process. It also clears all cached data.
	 * </p>
	 * Note:: Every FastLane object creation will clear the cache!!!
	 * 
	 * @param context
	 *            context of application
	 */
	public RFMFastLane(Context context) {
		// With a null context nothing is stored, and preFetchAd then passes null on to AdManager.
		if (context == null) {
			RFMLog.e(tag, "error", "context parameter is null");
		} else {
			this.context = context;
			RFMCacheManager.instance(this.context).clear();
			if (RFMLog.canLogVerbose())
				RFMLog.v(tag, "fastlane", "cleared all cache for FastLane");
		}
	}

	/**
	 * <p>
	 * Pre-fetches an ad for the given request and reports the result to the listener.
	 * </p>
	 * 
	 * @param globalParams
	 *            <b>RFMAdRequest</b> object
	 * @param fastLaneListener
	 *            <b>RFMFastLaneAdListener</b> notified of the result
	 */
	public void preFetchAd(RFMAdRequest globalParams, RFMFastLaneAdListener fastLaneListener) {
		AdManager.getInstance().preFetchAd(context, globalParams, fastLaneListener);
	}

	/**
	 * Interface used in preFetchAd method to notify requester.
	 * 
	 */

	public interface RFMFastLaneAdListener {
		/**
		 * Callback called when the ad was fetched.
		 * 
		 * @param data
		 *            data describing the fetched ad
		 */
		void onAdReceived(Map<String, String> data);

		/**
		 * Callback called when fetching the ad fails
		 * 
		 * @param errorMessage
		 *            Error message detailing the nature of an ad request failure.
		 */
		void onAdFailed(String errorMessage);
	}

}
