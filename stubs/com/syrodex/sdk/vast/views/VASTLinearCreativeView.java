/*
 * Stand-in for the bundled ad SDK's VAST video player, which is not rebuilt here: it plays the
 * cached video, or else the best media file of the ad, with MediaPlayer in a SurfaceView, and
 * reports creativeView, impression and start when playback starts, the quartiles from the
 * position, complete at the end (after which the ad closes itself: will dismiss, dismissed) and a
 * tap as a click. Back only closes the video once it is done or has failed, or after the skip
 * offset when the playback settings enable skipping.
 */
package com.syrodex.sdk.vast.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.syrodex.sdk.AdState;
import com.syrodex.sdk.ui.mediator.VASTCreativeView;
import com.syrodex.sdk.vast.RFMVastInfo;
import com.syrodex.sdk.vast.VASTUtils;
import com.syrodex.sdk.video.VASTConfigInfo;

public class VASTLinearCreativeView extends SurfaceView implements VASTCreativeView {
	private static final long POLL_MILLIS = 200;

	private final VASTConfigInfo config;
	private final Handler main = new Handler(Looper.getMainLooper());
	private VASTCreativeViewListener listener;
	private MediaPlayer player;
	private boolean prepared;
	private boolean displayRequested;
	private boolean done;
	private int quartilesReported;

	public VASTLinearCreativeView(Context context, AttributeSet attrs, VASTConfigInfo config, AdState.AdStateRO adState) {
		super(context, attrs);
		this.config = config != null ? config : new VASTConfigInfo();
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onVideoClickEvent();
				}
			}
		});
	}

	public void setVASTCreativeViewListener(VASTCreativeViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void loadAdContent(RFMVastInfo vastInfo) {
		Uri media = vastInfo.getCachedVideoURI() != null ? Uri.parse(vastInfo.getCachedVideoURI())
				: vastInfo.getVASTXMLInfo() == null ? null
				: VASTUtils.getBestMatchedMediaFileUri(vastInfo.getVASTXMLInfo().getInLine(), vastInfo.getAdWidth(), vastInfo.getAdHeight(), getContext());
		if (media == null) {
			done = true;
			listener.onAdLoadFailed("No playable media file in the ad", false);
			return;
		}
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				listener.onAdLoaded();
				if (displayRequested) {
					start();
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				done = true;
				listener.onAdFailedToDisplay("Video playback failed (" + what + ")", false);
				return true;
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				complete();
			}
		});
		getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if (player != null) {
					player.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
		try {
			player.setDataSource(getContext(), media);
			player.prepareAsync();
		} catch (Exception e) {
			done = true;
			listener.onAdLoadFailed("Video could not be opened: " + e.getMessage(), false);
		}
	}

	@Override
	public void displayCreative() {
		displayRequested = true;
		if (prepared) {
			start();
		}
	}

	private void start() {
		player.start();
		listener.onCreativeViewEvent();
		listener.onImpressionEvent();
		listener.onStartEvent();
		main.postDelayed(poll, POLL_MILLIS);
	}

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			if (player == null || done) {
				return;
			}
			int duration = player.getDuration();
			int position = player.getCurrentPosition();
			while (duration > 0 && quartilesReported < 3 && position >= duration * (quartilesReported + 1) / 4) {
				quartilesReported++;
				if (quartilesReported == 1) {
					listener.onFirstQuartileEvent();
				} else if (quartilesReported == 2) {
					listener.onMidpointEvent();
				} else {
					listener.onThirdQuartileEvent();
				}
			}
			main.postDelayed(this, POLL_MILLIS);
		}
	};

	private void complete() {
		if (done) {
			return;
		}
		poll.run();
		done = true;
		listener.onCompleteEvent(true);
		listener.onInterstitialAdWillDismiss();
		listener.onInterstitialAdDismissed();
	}

	public boolean canCloseVideo() {
		return done || (config.getSkipEnabled() == VASTUtils.VAST_SKIP_ENABLED && player != null
				&& player.getCurrentPosition() >= config.getSkipOffset() * 1000);
	}

	@Override
	public void resetAdView() {
		main.removeCallbacks(poll);
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
