/*
 * Stand-in for the AdColony 2 SDK (not served); the ad network is not rebuilt here.
 */
package com.jirbo.adcolony;

/** The outcome of one attempt to show an ad. */
public class AdColonyAd {
	boolean shown;
	boolean noFill;
	boolean skipped;

	public boolean shown() {
		return shown;
	}

	public boolean noFill() {
		return noFill;
	}

	public boolean notShown() {
		return !shown;
	}

	public boolean skipped() {
		return skipped;
	}

	public boolean canceled() {
		return false;
	}
}
