/*
 * Hosts a full-screen ad in one activity. onCreate reads the creative type and an integer ad key
 * from the launch intent, looks up the ad state through AdManager, and finishes at once if none
 * exists. It then builds a RelativeLayout holding a FrameLayout container, lets createAdView pick
 * a VAST or MRAID AdImplementation, adds the returned view, and calls load then show. onKeyDown
 * lets the implementation veto BACK, and onDestroy detaches the view and destroys the
 * implementation.
 */
package com.syrodex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.syrodex.sdk.ui.mediator.AdImplementation;
import com.syrodex.sdk.ui.mediator.MraidImplementation;
import com.syrodex.sdk.ui.mediator.RFMBaseMediator;
import com.syrodex.sdk.ui.mediator.VastImplementation;
import com.syrodex.util.RFMLog;

/**
 * Container activity for a full-screen ad. The ad is shown through either an MRAID or a VAST2 ad implementation, depending on the creative type.
 */
public class RFMActivity extends Activity {

	public static final String INTENT_KEY_ADKEY = "adkey";
	public static final String INTENT_KEY_MEDIATION_TYPE = "creativeType";

	private final String tag = "RFMActivity";
	/**
	 * Fixed id 100, given to the root layout in onCreate.
	 */
	private int layoutId;
	private int adKey;
	private AdState.AdStateRO adState;
	private View adView;
	private String creativeType;
	private AdImplementation adImplementation;
	private FrameLayout adContainer;

	public RFMActivity() {
		layoutId = 100;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped by ContextWrapperUtil before the activity uses it.
		super.attachBaseContext(ContextWrapperUtil.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent launchIntent = getIntent();
		creativeType = launchIntent.getStringExtra(INTENT_KEY_MEDIATION_TYPE);
		// A missing extra defaults to MRAID, so only an explicit value selects the VAST path.
		if (creativeType == null) {
			creativeType = "MRAID";
		}
		// -1 is used when no key was passed; if getAdState returns null for the key, the activity
		// ends below.
		adKey = launchIntent.getIntExtra(INTENT_KEY_ADKEY, -1);
		adState = AdManager.getInstance().getAdState(adKey);
		if (adState == null) {
			if (RFMLog.canLogVerbose()) {
				RFMLog.v(tag, "adRequestStatus", "AdState not available available ");
			}
			// Nothing is built without an ad state.
			finish();
			return;
		} else			
			RFMLog.v(tag, "adRequestStatus", "AdStateInAdActivity: " + adState.getCurrentState().name()+ " Is Interstitial " + adState.isAdInterstitial());

		// full-screen container; the ads are responsible for not stretching themselves.

		RelativeLayout adLayout = new RelativeLayout(this);
		adLayout.setId(layoutId);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		adContainer = new FrameLayout(this);
		FrameLayout.LayoutParams adContainerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER);
		adContainer.setLayoutParams(adContainerParams);
		adLayout.addView(adContainer);
		setContentView(adLayout, layoutParams);

		// finally if we have adview, show it
		adView = createAdView();
		if (adView != null) {
			adView.setVisibility(View.VISIBLE);
			adContainer.addView(adView);
		}

		loadAndShowAd();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adContainer != null && adView != null) {
			adContainer.removeView(adView);
		}
		// The view is removed first, and any exception from destroy is swallowed so teardown still
		// finishes.
		try {
			if (adImplementation != null) {
				adImplementation.destroy();
			}
		} catch (Exception e) {
			if (RFMLog.canLogVerbose())
				e.printStackTrace();

		}
	}

	private View createAdView() {
		// Type matching ignores case, e.g. "VAST2" and "mraid" both match; any other type leaves
		// adImplementation null and no view is added.
		if (creativeType.equalsIgnoreCase("vast2")) {
			adImplementation = new VastImplementation(RFMActivity.this, adState, getIntent().getExtras());
			return adImplementation.createAdView();
		} else if (creativeType.equalsIgnoreCase("MRAID")) {
			// Only the MRAID path takes the mediator stored under the same ad key.
			RFMBaseMediator baseMediator = AdManager.getInstance().getMediator(adKey);
			adImplementation = new MraidImplementation(RFMActivity.this, adState, baseMediator, true, getIntent().getExtras());
			return adImplementation.createAdView();
		}
		return null;
	}

	private void loadAndShowAd() {
		if (adImplementation != null) {
			// load runs before show; with no implementation, only a debug log records the failure.
			adImplementation.load();
			adImplementation.show();
		} else {
			if (RFMLog.canLogDebug()) {
				RFMLog.d(tag, "adRequest", "Failed to show interstitial, missing ad implementation for mediation type " + creativeType);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		// adImplementation is null for an unknown creative type or a missing ad state; BACK then
		// closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && adImplementation != null && !adImplementation.allowBackPress()) {
			// Returning true swallows the key, so the activity stays open while allowBackPress is
			// false.
			consumed = true;
			RFMLog.d(tag, "RFMActivity", "Cancel Back press");
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;

	}
}
