/*
 * Stand-in for Facebook Audience Network (not served); the ad network is not rebuilt here.
 */
package com.facebook.ads;

public interface Ad {
}
