/*
 * Chooses which video file of a parsed VAST inline ad to play, and shows or hides the host
 * activity's action bar. Media selection walks the linear creative's media files and keeps only
 * progressive MP4 or WebM entries. It ranks them by how close their aspect ratio is to the ad
 * view's, and breaks ties by bitrate capped at a device maximum. The action bar helpers act on the
 * platform bar and, by reflection, on any getSupportActionBar method, then record the outcome in
 * one static flag shared by all callers.
 */
package com.syrodex.sdk.vast;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.syrodex.sdk.vast.elements.InLine;
import com.syrodex.sdk.vast.elements.MediaFile;
import com.syrodex.util.RFMLog;
import com.syrodex.util.RFMUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VASTUtils {
    public static final String DELIVERY_PROGRESSIVE = "progressive";
    public static final String VAST_SKIP = "skipEnabled";
    public static final int VAST_SKIP_ENABLED = 1;
    public static final int VAST_SKIP_DISABLED = 0;
    public static final String VAST_SKIP_OFFSET = "skipOffset";
    public static final int DEFAULT_MAXDURATION = 30;
    public static final int DEFAULT_SKIP_OFFSET = 0;
    public static final String VAST_PLAYBACK = "playback";
    public static final int PLAYBACK_SOUNDON = 1;
    public static final int PLAYBACK_SOUNDOFF = 2;
    public static final String BOXING_ALLOWED = "1";
    /**
     * Static lookup tables built once in the static block below. They are public and mutable, so
     * any code can change them for the whole process.
     */
    public static Map<String, String> supportedMIMES = new HashMap<>();
    public static Map<String, String> supportedProtocols;
    public static Map<String, String> supportedDelivery;
    /**
     * Shared by every activity, so it holds the result of the last hide or show call that reached
     * a bar, not the current state of any one activity.
     */
    private static boolean actionBarHidden = false;
    private static String logTag = "Vast";

    static {
        supportedMIMES.put("video/mp4", "1");
        supportedMIMES.put("video/webm", "2");

        supportedProtocols = new HashMap<String, String>();
        supportedProtocols.put("Vast 2.0", "2");
        supportedProtocols.put("VAST 2.0 Wrapper", "5");

        supportedDelivery = new HashMap<>();
        supportedDelivery.put("progressive", "2");

    }

    /**
     * To get the Best Matched Media File Uri
     * 
     * @param vastInlineObject
     *            Inline Object from which we have to get the Uri
     * @param adViewWidth
     *            AdView Width
     * @param adViewHeight
     *            AdView Height
     * @param context
     * @return MediaFile Uri
     */
    public static Uri getBestMatchedMediaFileUri(InLine vastInlineObject,
            int adViewWidth, int adViewHeight, Context context) {
        MediaFile currentMediaFileObject = null;

        if (vastInlineObject != null) {
            List<MediaFile> mediaFileArr = vastInlineObject.getCreatives()
                    .getLinearCreative().getLinear().getMediaFiles()
                    .getMediaFileList();
            int maxBitrate = RFMUtils.getMaxBitrateForVideo(context);
            if (mediaFileArr != null) {
                for (MediaFile tempMediaFileObject : mediaFileArr) {
                    // First lets check which MediaFile supports the Protocol
                    // and
                    // file type
                    String delivery = tempMediaFileObject.getDelivery();
                    // A missing delivery attribute is accepted. Only an explicit value other than
                    // progressive, compared without case, skips the file.
                    if (delivery != null
                            && !(delivery
                                    .equalsIgnoreCase(DELIVERY_PROGRESSIVE))) {
                        if (RFMLog.canLogVerbose()) {
                            RFMLog.v(logTag, "adRequestStatus",
                                    "Skipping Streaming type Media file from VAST response");
                        }
                        continue;
                    }

                    String type = tempMediaFileObject.getType();

                    // Type matching is exact and case sensitive, so a type such as video/MP4 is
                    // rejected.
                    if (type.equals("video/mp4") || type.equals("video/webm")) {
                        // The first acceptable file becomes the best candidate with no ratio or
                        // bitrate check, so the device bitrate limit only ever decides ties.
                        if (currentMediaFileObject == null) {
                            currentMediaFileObject = tempMediaFileObject;
                            continue;
                        }

                        // Files are compared by the distance of their ratio from the view's. For a
                        // 320x480 view optAR is about 0.667. A 640x360 best (1.778, diff 1.111)
                        // loses to a 480x640 candidate (0.75, diff 0.083). A zero height yields an
                        // infinite or NaN ratio, and a NaN difference fails both comparisons
                        // below.
                        float optAR = (float) adViewWidth / adViewHeight;
                        float bestAR = (float) currentMediaFileObject.getWidth()
                                / (float) currentMediaFileObject.getHeight();
                        float currentAR = (float) tempMediaFileObject
                                .getWidth()
                                / (float) tempMediaFileObject.getHeight();
                        float bestArDiff = Math.abs(bestAR - optAR);
                        float currentArDiff = Math.abs(currentAR - optAR);
                        int bestBitrate = currentMediaFileObject
                                .getBitrateAsInt();

                        if (currentArDiff < bestArDiff) {
                            currentMediaFileObject = tempMediaFileObject;
                        } else if (currentArDiff == bestArDiff) {
                            int candidateBitrate = tempMediaFileObject
                                    .getBitrateAsInt();
                            try {
                                if (RFMLog.canLogVerbose()) {
                                    RFMLog.v(logTag, "adRequestStatus",
                                            " C =" + candidateBitrate
                                                    + " | best " + bestBitrate
                                                    + " | max = " + maxBitrate);
                                }
                                // Example: a best at 500 and a candidate at 800 with a device
                                // maximum of 1000 makes the candidate the best. A candidate at
                                // 1200 is above the maximum and is ignored, as is any candidate
                                // not strictly above the current best.
                                if (candidateBitrate > bestBitrate
                                        && candidateBitrate <= maxBitrate)
                                    currentMediaFileObject = tempMediaFileObject;

                            } catch (Exception e) {
                                if (RFMLog.canLogVerbose()) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }

            }

            // The chosen URL goes through RFMUtils.validateURL before Uri.parse. Any exception
            // from either call gives a null result instead of propagating.
            if (currentMediaFileObject != null) {
                Uri videoUri = null;
                try {
                    videoUri = Uri.parse(RFMUtils
                            .validateURL(currentMediaFileObject.getVideoUrl()));
                } catch (Exception e) {
                    videoUri = null;
                }

                return videoUri;
            } else {
                if (RFMLog.canLogDebug()) {
                    RFMLog.d(logTag, "adRequestStatus",
                            "Failed to obtain a media file from VAST response");
                }
            }
        }
        return null;
    }

    /**
     * To find out action bar is hidden or not
     */
    static public boolean isActionBarHidden() {
        return actionBarHidden;
    }

    /**
     * To find out action bar is showing on Activity
     * 
     * @param activity
     *            Activity which action bar we have to get
     * @return true if action bar os showing false otherwise
     */
    static public boolean isActivityActionBarShowing(Activity activity) {
        // Checks the platform bar first and then the support bar, and returns true when either
        // reports that it is showing.
        boolean isShowing = false;

        // Activity.getActionBar exists only from API level 11, so older devices rely only on the
        // reflective lookup below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = activity.getActionBar();

            if (actionBar != null && actionBar.isShowing()) {
                isShowing = true;
            }
        }

        try {
            // Found by reflection, so this code needs no compile-time appcompat dependency. An
            // activity without getSupportActionBar, a null bar or any invocation failure lands in
            // the empty catch and keeps the platform answer.
            Method m = activity.getClass().getMethod("getSupportActionBar");
            Object supportActionBar = m.invoke(activity, (Object[]) null);
            m = supportActionBar.getClass().getMethod("isShowing");
            // The reflective call is evaluated first, so the platform result only matters when the
            // support bar reports that it is hidden.
            isShowing = (Boolean) m.invoke(supportActionBar, (Object[]) null) || isShowing;
        } catch (Exception ignore) {
        }
        return isShowing;
    }

    /**
     * To hide the action bar
     * 
     * @param activity
     *            activity for which we have to call action bar hide method
     */
    static public void hideActivityActionBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = activity.getActionBar();

            if (actionBar != null) {
                actionBar.hide();
                // Set only when a bar was actually found, so calling this on an activity with no
                // bar leaves the flag as it was.
                actionBarHidden = true;
            }
        }
        // Need to support the appcompat
        try {
            // Any failure is swallowed, including a missing method or a null support bar. The flag
            // then changes only if the platform bar above was hidden.
            Method m = activity.getClass().getMethod("getSupportActionBar");
            Object supportActionBar = m.invoke(activity, (Object[]) null);
            m = supportActionBar.getClass().getMethod("hide");
            m.invoke(supportActionBar, (Object[]) null);
            actionBarHidden = true;
        } catch (Exception ignore) {
        }
    }

    /**
     * To show the action bar
     * 
     * @param activity
     *            activity for which we have to call action bar show method
     */
    static public void showActivityActionBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = activity.getActionBar();

            if (actionBar != null) {
                actionBar.show();
                // Mirrors hideActivityActionBar: the flag clears only when a platform or support
                // bar was actually shown.
                actionBarHidden = false;
            }
        }

        try {
            Method m = activity.getClass().getMethod("getSupportActionBar");
            Object supportActionBar = m.invoke(activity, (Object[]) null);
            m = supportActionBar.getClass().getMethod("show");
            m.invoke(supportActionBar, (Object[]) null);
            actionBarHidden = false;
        } catch (Exception ignore) {
        }

    }

}
