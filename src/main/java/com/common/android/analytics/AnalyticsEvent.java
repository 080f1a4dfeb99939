/*
 * String constants for event categories, actions and labels passed to Analytics.doAnalytics.
 * Analytics.endSession itself uses Category.SESSION with Action.END.
 */
package com.common.android.analytics;

public class AnalyticsEvent {
    public static final String EVENT_FACEBOOK = "facebook_share_clicked";



    /**
     * Interface fields are implicitly public static final, so callers read them as Category.IAP,
     * Action.START and so on.
     */
    public interface Category {
        final String IAP = "iap";
        final String APP = "app";
        final String SESSION = "session";
        final String FACEBOOK_SHARE = "facebook_share";
        final String CROSSPOMOTION = "cross_promotion";
    }

    public interface Action {

        final String START = "start";
        final String STOP = "stop";
        final String RESUME = "resume";
        final String PAUSE = "pause";
        final String END = "end";

        final String PURCHASE = "purchase";
        final String MOREGAME = "moregame";
        final String NEWSBLAST = "newsblast";
        final String GRADING = "grading";
        final String RETENTION = "retention";
        final String VERSIONS = "versions";
        final String CLICKED = "clicked";
        final String RESTORE = "restore";
    }

    public interface Label {

        final String CANCEL = "cancel";
        final String OK = "ok";


        final String PURCHASE_SUCCESS = "success";
        /**
         * Unlike the success label, this one carries a reason after the colon.
         */
        final String PURCHASE_FAILED = "faild:network_error";

        final String SHOW = "show";
    }

}
