package com.syrodex.sdk;

/**
 * Where an ad is in its life; RFMAdView moves it on, the ad's screen reads it through AdStateRO.
 */
public class AdState {
	public enum State { INIT, AD_REQUESTED, AD_RECEIVED, AD_FAILED, AD_DISPLAYED, AD_DISMISSED }

	private State currentState = State.INIT;
	private final boolean interstitial;
	private final AdStateRO readOnly = new AdStateRO();

	public AdState(boolean interstitial) {
		this.interstitial = interstitial;
	}

	public void setCurrentState(State state) {
		currentState = state;
	}

	public AdStateRO getReadOnly() {
		return readOnly;
	}

	/** The ad's state as its screen may see it: read, never changed. */
	public class AdStateRO {
		public State getCurrentState() {
			return currentState;
		}

		public boolean isAdInterstitial() {
			return interstitial;
		}
	}
}
