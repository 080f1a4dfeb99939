/*
 * Stand-in for the AdColony 2 SDK (not served); the ad network is not rebuilt here.
 */
package com.jirbo.adcolony;

/** The screen in which a video plays. */
public class AdColonyOverlay extends standin.FullScreenAdActivity {
}
