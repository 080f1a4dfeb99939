/*
 * Stand-in for the bundled ad SDK's ad view, whose ad service is not rebuilt here. A request GETs
 * {server}/ads/{app id}: a VAST document runs through VASTXMLHandler and VASTUtils into an
 * RFMVastInfo (a cached request also downloads the video into the RFM cache), anything else is an
 * HTML (MRAID) creative. Showing registers the ad's state and mediator in AdManager, listens to
 * the mediator's broadcasts and starts RFMActivity; the mediator's calls become the listener's
 * and the interstitial completion listener's.
 */
package com.syrodex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.syrodex.network.RFMNetworkConnector;
import com.syrodex.network.RFMUrlConnection;
import com.syrodex.sdk.ui.mediator.RFMBaseMediator;
import com.syrodex.sdk.vast.RFMVastInfo;
import com.syrodex.sdk.vast.VASTUtils;
import com.syrodex.sdk.vast.VASTXMLHandler;
import com.syrodex.sdk.vast.VASTXMLInfo;
import com.syrodex.util.CacheCriteria;
import com.syrodex.util.DownloadStreamTask;
import com.syrodex.util.RFMCacheManager;
import com.syrodex.util.RFMUtils;
import com.syrodex.util.TaskResponseHandler;

import java.io.InputStream;

public class RFMAdView extends FrameLayout {
	private final Handler main = new Handler(Looper.getMainLooper());
	private RFMAdViewListener listener;
	private RFMInterstitialAd.InterstitialCompleteListener completeListener;
	private boolean fullScreen;
	private AdState adState = new AdState(false);
	private RFMAdRequest request;
	private String requestUrl;
	private String creativeType;
	private String html;
	private RFMVastInfo vastInfo;
	private boolean ready;
	private RFMBroadcastReceiver receiver;

	public RFMAdView(Context context) {
		super(context);
	}

	public void enableHWAcceleration(boolean enable) {
		RFMUtils.setHwAccelerationAllowed(enable);
	}

	public void setFullScreenForInterstitial(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public void setRFMAdViewListener(RFMAdViewListener listener) {
		this.listener = listener;
	}

	void setRFMInterstitialAdOnCompleteListener(RFMInterstitialAd.InterstitialCompleteListener listener) {
		completeListener = listener;
	}

	public RFMAdRequest getAdRequest() {
		return request;
	}

	public boolean requestRFMAd(RFMAdRequest adRequest) {
		return request(adRequest, false);
	}

	public boolean requestCachedRFMAd(RFMAdRequest adRequest) {
		return request(adRequest, true);
	}

	private boolean request(RFMAdRequest adRequest, final boolean cache) {
		if (adRequest == null || adRequest.getRFMServer() == null || adRequest.getRFMAppId() == null) {
			return false;
		}
		request = adRequest;
		ready = false;
		adState = new AdState(fullScreen);
		adState.setCurrentState(AdState.State.AD_REQUESTED);
		requestUrl = adRequest.getRFMServer() + "/ads/" + adRequest.getRFMAppId();
		if (listener != null) {
			listener.onAdRequested(this, requestUrl, true);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				RFMUrlConnection connection = new RFMUrlConnection(userAgent());
				try {
					final String answer = connection.getHttpResponseForURL(requestUrl, RFMNetworkConnector.HTTPMETHOD.GET, null, null);
					main.post(new Runnable() {
						@Override
						public void run() {
							received(answer, cache);
						}
					});
				} catch (Exception e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							failed();
						}
					});
				} finally {
					connection.close();
				}
			}
		}).start();
		return true;
	}

	private void received(String answer, final boolean cache) {
		if (!answer.contains("<VAST")) {
			creativeType = "MRAID";
			html = answer;
			ready();
			return;
		}
		creativeType = "vast2";
		new VASTXMLHandler(new VASTXMLHandler.VASTXMLHandlerListener() {
			@Override
			public void onSuccess(VASTXMLInfo info) {
				DisplayMetrics screen = getResources().getDisplayMetrics();
				vastInfo = new RFMVastInfo();
				vastInfo.setVASTXMLInfo(info);
				vastInfo.setAdWidth(screen.widthPixels);
				vastInfo.setAdHeight(screen.heightPixels);
				vastInfo.setCacheableAd(cache);
				Uri media = VASTUtils.getBestMatchedMediaFileUri(info.getInLine(), screen.widthPixels, screen.heightPixels, getContext());
				if (media == null) {
					failed();
				} else if (cache) {
					cacheVideo(media.toString());
				} else {
					ready();
				}
			}

			@Override
			public void onError(String errorMessage) {
				failed();
			}
		}).extractVastInBackground(answer, userAgent());
	}

	private void cacheVideo(final String videoUrl) {
		CacheCriteria criteria = new CacheCriteria();
		criteria.setCacheDataType(RFMCacheManager.VIDEO);
		criteria.setCacheKey(videoUrl);
		new DownloadStreamTask(videoUrl, null, getContext(), criteria, new TaskResponseHandler() {
			@Override
			public void onTaskCompleted(String url, InputStream response, String error) {
				if (error != null) {
					failed();
				} else {
					vastInfo.setCachedVideoURI(RFMCacheManager.instance(getContext()).getFilePathDiskCache(videoUrl));
					ready();
				}
			}
		}).execute((Object[]) new String[] { videoUrl });
	}

	private void ready() {
		ready = true;
		adState.setCurrentState(AdState.State.AD_RECEIVED);
		if (listener != null) {
			listener.onAdReceived(this);
		}
	}

	private void failed() {
		adState.setCurrentState(AdState.State.AD_FAILED);
		if (listener != null) {
			listener.onAdFailed(this);
		}
	}

	/** Shows the received ad in RFMActivity; false when there is none to show. */
	public boolean showCachedAd() {
		if (!ready) {
			return false;
		}
		ready = false;
		int adKey = RFMUtils.generateUniqueId();
		long broadcastId = RFMUtils.createID();
		long issueBroadcastId = RFMUtils.createID();
		AdManager.getInstance().register(adKey, adState.getReadOnly(), new RFMBaseMediator(getContext(), request, requestUrl, issueBroadcastId));
		unregister();
		receiver = new RFMBroadcastReceiver(mediatorListener, broadcastId);
		receiver.register(receiver, getContext());
		Intent intent = new Intent(getContext(), RFMActivity.class)
				.putExtra(RFMActivity.INTENT_KEY_MEDIATION_TYPE, creativeType)
				.putExtra(RFMActivity.INTENT_KEY_ADKEY, adKey)
				.putExtra("broadcastid", broadcastId)
				.putExtra("adissuebroadcastid", issueBroadcastId)
				.putExtra("html", html)
				.putExtra("requrl", requestUrl)
				.putExtra(RFMVastInfo.VAST_CONFIG, vastInfo);
		if (!(getContext() instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		getContext().startActivity(intent);
		return true;
	}

	public void rfmAdViewDestroy() {
		unregister();
		ready = false;
	}

	private void unregister() {
		if (receiver != null) {
			receiver.unregister(receiver);
			receiver = null;
		}
	}

	private static String userAgent() {
		return System.getProperty("http.agent");
	}

	private String appId() {
		return request.getRFMAppId();
	}

	private void displayFailed(String message) {
		if (listener != null) {
			listener.didFailedToDisplayAd(this, message);
		}
		if (completeListener != null) {
			completeListener.onFailWithUrlAndMessage(appId(), message);
		}
	}

	private final RFMBaseMediator.RFMMediatorListener mediatorListener = new RFMBaseMediator.RFMMediatorListener() {
		@Override
		public void OnMediatorDidFailToLoadAd(String errorMessage, boolean isFatal) {
			displayFailed(errorMessage);
		}

		@Override
		public void OnMediatorDidFinishLoadingAd(String mediationType) {
		}

		@Override
		public void OnMediatorDidDisplayedAd(String mediationType) {
			adState.setCurrentState(AdState.State.AD_DISPLAYED);
			if (listener != null) {
				listener.didDisplayAd(RFMAdView.this);
				listener.onAdStateChangeEvent(RFMAdView.this, RFMAdViewListener.RFMAdViewEvent.FULL_SCREEN_AD_DISPLAYED);
			}
		}

		@Override
		public void OnMediatorDidFailedToDisplayAd(String errorMessage, boolean isFatal) {
			displayFailed(errorMessage);
		}

		@Override
		public void OnMediatorWillPresentFullScreenAd(boolean isModal) {
		}

		@Override
		public void OnMediatorDidPresentFullScreenAd(boolean isModal) {
		}

		@Override
		public void OnMediatorWillDismissFullScreenAd(boolean isModal) {
		}

		@Override
		public void OnMediatorDidDismissFullScreenAd(boolean isModal) {
		}

		@Override
		public void OnMediatorWillDismissInterstitialAd() {
			if (listener instanceof RFMInterstitialAdViewListener) {
				((RFMInterstitialAdViewListener) listener).onInterstitialAdWillDismiss(RFMAdView.this);
			}
		}

		@Override
		public void OnMediatorDidDismissInterstitialAd() {
			adState.setCurrentState(AdState.State.AD_DISMISSED);
			unregister();
			if (listener != null) {
				listener.onAdStateChangeEvent(RFMAdView.this, RFMAdViewListener.RFMAdViewEvent.FULL_SCREEN_AD_DISMISSED);
			}
			if (listener instanceof RFMInterstitialAdViewListener) {
				((RFMInterstitialAdViewListener) listener).onInterstitialAdDismissed(RFMAdView.this);
			}
			if (completeListener != null) {
				completeListener.onFailWithUrl(appId());
			}
		}

		@Override
		public void OnBrowserDismissed() {
		}

		@Override
		public void OnBrowserDisplay() {
		}

		@Override
		public void OnMediatorDidResized(int width, int height) {
			if (listener != null) {
				listener.onAdResized(RFMAdView.this, width, height);
			}
		}

		@Override
		public void OnMediatorResizedAdDismissed() {
		}

		@Override
		public void OnMediatorResizedAdFailed(String errorMessage) {
		}

		@Override
		public void OnMediatorResponseMessage(String message) {
		}

		@Override
		public void onAdTouched() {
		}

		@Override
		public void onGestureDetected() {
		}

		@Override
		public void onAutoRedirectBlocked(String url) {
		}

		@Override
		public void onVideoAdStarted() {
			if (completeListener != null) {
				completeListener.onCompleteWithUrl(appId());
			}
		}

		@Override
		public void onVideoAdComplete() {
			if (completeListener != null) {
				completeListener.onCompleteWithUrlAndMessage(appId(), "Video ad watched to its end");
			}
		}
	};
}
