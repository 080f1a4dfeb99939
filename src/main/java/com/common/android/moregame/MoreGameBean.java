/*
 * Plain data holder for a more-games configuration: shared image fields plus a list of per-app
 * entries.
 */
package com.common.android.moregame;

import java.util.ArrayList;
import java.util.List;

public class MoreGameBean {
    public String default_app_icon;

    public String btn_img;

    public String secondary_btn_img;

    /**
     * Starts as an empty list, so callers can iterate it without a null check when no apps were
     * set.
     */
    public List<AppsBean> apps = new ArrayList<MoreGameBean.AppsBean>();

    static public class AppsBean {
        public String bundle_id;
        public String url;
        public String name;
        public String icon;
        public int id;
        public String url_scheme;
        public String click_callback;
    }
}
