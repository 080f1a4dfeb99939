/*
 * Collects everything a VAST chain yields for playback: the inline ad, plus impression, click and
 * tracking records from the inline ad and every wrapper before it. VASTXMLHandler fills it through
 * the package-private add and set methods as each document is handled. Other code reads it through
 * the public getters once onSuccess has delivered it.
 */
package com.syrodex.sdk.vast;

import com.syrodex.sdk.vast.elements.Impression;
import com.syrodex.sdk.vast.elements.InLine;
import com.syrodex.sdk.vast.elements.TrackingEvents;
import com.syrodex.sdk.vast.elements.VideoClicks;
import com.syrodex.util.RFMLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VASTXMLInfo implements Serializable {

    private final String tag = "VASTXMLInfo";

    /**
     * The three lists start empty and are never null. Entries are appended in chain order,
     * outermost wrapper first, and the getters return these live lists.
     */
    private List<Impression> impressions;
    private List<VideoClicks> videoClicks;
    private List<TrackingEvents> trackingEvents;
    /**
     * Number of wrapper fetches made before the inline ad, set once just before success is
     * reported.
     */
    private int wrapperRedirectCount;
    private InLine inLine;

    /**
     * VASTXMLHandler never sets these, so they stay 0 until a caller sets them.
     */
    private int adWidth;
    private int adHeight;

    public VASTXMLInfo() {
        super();
        impressions = new ArrayList<>();
        videoClicks = new ArrayList<>();
        trackingEvents = new ArrayList<>();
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

    public List<Impression> getImpressions() {
        return impressions;
    }

    /**
     * Method to add ImpressionTrackers to plural.
     *
     * @param impressionTrackers
     *            List of impressionTrackers
     */
    void addImpressions(List<Impression> impressionTrackers) {
        // Appends the whole list, so matching trackers from different wrappers are all kept. A
        // null argument is only logged.
        if (impressionTrackers != null) {
            this.impressions.addAll(impressionTrackers);
        } else {
            if (RFMLog.canLogVerbose()) {
                RFMLog.v(tag, "adRequestStatus", "impressionTrackers cannot be null");
            }
        }
    }

    public List<VideoClicks> getVideoClicks() {
        return videoClicks;
    }

    /**
     * A method to add LinearVideoClick object to plural.
     *
     * @param linearVideoClick
     *            LinearVideoClick
     */
    void addVideoClicks(VideoClicks linearVideoClick) {
        if (linearVideoClick != null) {
            // One VideoClicks object is stored per document, wrapper or inline. A null argument is
            // only logged.
            this.videoClicks.add(linearVideoClick);
        } else {
            if (RFMLog.canLogVerbose()) {
                RFMLog.v(tag, "adRequestStatus", "LinearVideoClick cannot be null");
            }
        }
    }

    public List<TrackingEvents> getTrackingEvents() {
        return trackingEvents;
    }

    /**
     * A method to add LinearTrackingEvents to plural.
     *
     * @param linearTrackingEvents
     *            LinearTrackingEvents
     */
    void addTrackingEvents(TrackingEvents linearTrackingEvents) {
        if (linearTrackingEvents != null) {
            this.trackingEvents.add(linearTrackingEvents);
        } else {
            if (RFMLog.canLogVerbose()) {
                RFMLog.v(tag, "adRequestStatus", "linearTrackingEvents cannot be null");
            }
        }
    }

    public InLine getInLine() {
        return inLine;
    }

    void setInLine(InLine vastInline) {
        this.inLine = vastInline;
    }

    public int getWrapperRedirectCount() {
        return wrapperRedirectCount;
    }

    void setWrapperRedirectCount(int redirectCount) {
        this.wrapperRedirectCount = redirectCount;
    }
}
