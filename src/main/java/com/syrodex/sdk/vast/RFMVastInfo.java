/*
 * Carries the settings of one video ad request between components: the ad's pixel size, the parsed
 * VAST data, a map of server parameters, the rewarded, cacheable and full-screen flags, and a
 * cached video location. Because it is Serializable, every value placed in it must itself be
 * serializable, including each object in the server parameter map, or writing it out will throw.
 */
package com.syrodex.sdk.vast;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RFMVastInfo implements Serializable {
    public static final String VAST_CONFIG = "RFMVastInfo";
    private int adHeight;
    private int adWidth;
    private VASTXMLInfo vastXmlInfo;
    /**
     * Starts as an empty map so callers can add entries at once. setServerParams can replace it,
     * even with null, and the getter hands out this same live map rather than a copy.
     */
    private Map<String, Object> serverParams = new HashMap<>();
    private boolean rewardedVideo = false;
    private boolean cacheableAd;
    /**
     * Defaults to true, so an ad counts as full screen unless a caller clears it.
     */
    private boolean fullScreen = true;
    private String cachedVideoUri;

    public boolean isCacheableAd() {
        return cacheableAd;
    }

    public void setCacheableAd(boolean cacheableAd) {
        this.cacheableAd = cacheableAd;
    }

    public boolean isfullScreen() {
        return fullScreen;
    }

    public void setIsfullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }

    public void setVASTXMLInfo(VASTXMLInfo vastXmlInfo) {
        this.vastXmlInfo = vastXmlInfo;
    }

    public VASTXMLInfo getVASTXMLInfo() {
        return vastXmlInfo;
    }

    public Map<String, Object> getServerParams() {
        return serverParams;
    }

    public void setServerParams(Map<String, Object> serverParams) {
        this.serverParams = serverParams;
    }

    public boolean isRewardedVideo() {
        return rewardedVideo;
    }

    public void setIsRewardedVideo(boolean mIsRewardedVideo) {
        this.rewardedVideo = mIsRewardedVideo;
    }

    public String getCachedVideoURI() {
        return cachedVideoUri;
    }

    public void setCachedVideoURI(String cachedVideoURI) {
        this.cachedVideoUri = cachedVideoURI;
    }

}
