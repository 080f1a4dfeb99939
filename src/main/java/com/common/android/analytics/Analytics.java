/*
 * Collects app analytics events and hands them to a broadcast receiver in the same app package,
 * through one process-wide instance. setup builds a base record of app and device fields. Each
 * doAnalytics call copies that record and adds the event fields. Until resetUniqueIds marks the
 * identifier as obtained, events are queued in tempAnalyticsBeans; the next send after that
 * flushes the queue with the gaid and session id filled in. Debug mode drops all sending, and a
 * connectivity receiver registered at construction updates the base record's wifi field.
 */
package com.common.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.common.android.analyticscenter.utils.AndroidUUIDListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Analytics {

    private String TAG = "Analytics";

    /**
     * Shared instance, created lazily by getInstance and set back to null by destory. The next
     * getInstance after destory builds a new instance with an empty queue and registers a new
     * connectivity receiver.
     */
    protected static Analytics analytics;
    protected Context context;

    /**
     * Counter behind event ids. Only the four-argument doAnalytics advances it, once per call, so
     * the first such event after construction stores "1". initBaseInfo writes the current value, 0
     * on a fresh instance, into the base record.
     */
    protected int eventId = 0;
    /**
     * Only resetUniqueIds sets this, and only to true, so once true it stays true. While false,
     * doAnalytics queues events instead of broadcasting them.
     */
    protected boolean bGotUUIDFinished = false;
    /**
     * Events waiting for the identifier. Every add, flush and clear happens inside a block
     * synchronized on this list.
     */
    protected List<AnalyticsBean> tempAnalyticsBeans = new ArrayList<AnalyticsBean>();

    private ConnectionChangeReceiver connectionChangeReceiver;

    protected AndroidUUIDListener gaIdListener;
    protected String gaid;

    /**
     * setup fills these before initBaseInfo reads them, so they must be set before the base record
     * is built.
     */
    protected int platformCode;
    protected String analyticsVersion;
    protected boolean isDebug;

    /**
     * Template copied into each event. It is null until setup runs, or when building it threw; in
     * either case the doAnalytics overloads that check it only log an error and record nothing.
     */
    protected AnalyticsBean baseData;


    /**
     * The first caller's context is kept for the life of the instance; later calls ignore their
     * argument.
     */
    public static Analytics getInstance(Context context) {
        if (analytics == null) {
            analytics = new Analytics(context);
        }

        return analytics;
    }

    /**
     * Call this before recording events: it stores the platform and version, rebuilds the base
     * record, then sends a cache request.
     */
    public void setup(int platformCode, String version) {
        this.platformCode = platformCode;
        this.analyticsVersion = version;

        initBaseInfo();
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    /**
     * Builds a smaller base record that leaves out the analytics version, device type and OS,
     * wifi, dpi, screen, rooted, portrait and event id fields, and stamps it with the setup time.
     * It replaces any base record built earlier.
     */
    @Deprecated
    public void setup(int platformCode) {

        this.platformCode = platformCode;
        baseData = new AnalyticsBean();

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            baseData.setBuddleId(context.getPackageName());
            baseData.setPlatform(this.platformCode);
            baseData.setAppVersion(pi.versionName);
            baseData.setSessionId(AnalyticsUtils.getSessionId(context, context.getPackageName()));
            baseData.setCountry(Locale.getDefault().getCountry());
            baseData.setDeviceModel(Build.MODEL);
            baseData.setFirmwareVersion(Build.VERSION.RELEASE);
            baseData.setInstall_time(AnalyticsUtils.getInstallationTime(context));
            baseData.setLanguage(Locale.getDefault().getLanguage());
            baseData.setEventTime(System.currentTimeMillis());
            baseData.setTimeZone(AnalyticsUtils.getTimeZoneStr());
        } catch (Exception e) {
            baseData = null;
            Log.e(TAG, "==>>init base data error!");
        }

        // Runs even when the record failed, so the receiver still gets the cache request.
        sendCacheData();
    }

    public void setDebug(boolean debug) {
        this.isDebug = debug;
    }

    public boolean getDebugMode(){
        return this.isDebug;
    }

    /**
     * Name and value pass through the AnalyticsUtils replace functions before they are stored.
     * This overload does not advance eventId.
     */
    @Deprecated
    public void doAnalytics(String eventName, String eventValue) {

        if (baseData != null) {
            AnalyticsBean data = new AnalyticsBean();
            AnalyticsUtils.copyAnalyticsBean(baseData, data);
            data.setEventName(AnalyticsUtils.replaceSpecialSign(eventName));
            data.setEventValue(AnalyticsUtils.replaceSpecialSign2(eventValue));
            data.setEventTime(System.currentTimeMillis());
            doAnalytics(data);
        } else {
            Log.e(TAG, "baseBean is null!");
        }
    }

    /**
     * The counter is advanced and written into the base record before the copy is made; for
     * example, after two calls it holds 2, and this call stores "3". An eventValue of -1 means no
     * value and leaves it null; any other number is sent as its decimal text, so 25 becomes "25".
     */
    public void doAnalytics(String eventCategory, String eventAction, String eventLabel, long eventValue) {

        if (baseData != null) {
            eventId++;
            if (baseData != null) {
                baseData.setEventId(String.valueOf(eventId));
            }

            AnalyticsBean analyticsBean = new AnalyticsBean();
            AnalyticsUtils.copyAnalyticsBean(baseData, analyticsBean);

            analyticsBean.setEventCategory(eventCategory);
            analyticsBean.setEventAction(eventAction);
            analyticsBean.setEventLabel(eventLabel);


            String strEventValue = null;
            if (eventValue != -1) strEventValue = String.valueOf(eventValue);

            analyticsBean.setEventValue(strEventValue);
            // Current time in milliseconds as text. eventTime is not set on this path.
            analyticsBean.setTimesTamp(String.valueOf(System.currentTimeMillis()));
            doAnalytics(analyticsBean);
        } else {
            Log.e(TAG, "baseBean is null!");
        }
    }


    /**
     * Debug mode drops the event. Otherwise dealwithTmpBeans either queues it or flushes the queue
     * first; this event is broadcast as extra "data" only after the identifier is obtained.
     * Flushing first sends the queued events ahead of the new one.
     */
    public void doAnalytics(AnalyticsBean analyticsBean) {

        if (!this.isDebug) {

            //如果indentifier还没有成功获取，先缓存analyticsBean，在获取成功之后发送缓存的analyticsBean
            dealwithTmpBeans(analyticsBean, bGotUUIDFinished);

            if (bGotUUIDFinished) {
                Intent intent = receiverIntent();
                intent.putExtra("data", analyticsBean);
                context.sendBroadcast(intent);
            }

        }
    }


    /**
     * Asks the receiver to send what it holds. Before the identifier is obtained this does
     * nothing, because a null event is neither queued nor flushed.
     */
    public void sendData() {
        if (!this.isDebug) {

            dealwithTmpBeans(null, bGotUUIDFinished);

            if(bGotUUIDFinished){
                Intent intent = receiverIntent();
                intent.putExtra("sendData", true);
                context.sendBroadcast(intent);
            }

        }
    }

    /**
     * With the flag false, it appends the event and skips null. With it true, it fills each queued
     * event from the base record, broadcasts the events in queue order, then empties the queue so
     * none is sent twice.
     */
    private void dealwithTmpBeans(@Nullable AnalyticsBean analyticsBean, boolean bGotUUIDFinished) {

        synchronized (tempAnalyticsBeans) {

            if (!bGotUUIDFinished) {//获取UUID还没有成功

                if (analyticsBean != null) {
                    tempAnalyticsBeans.add(analyticsBean);
                }
            } else {//获取UUID成功过

                //发送缓存的数据
                if (tempAnalyticsBeans != null && !tempAnalyticsBeans.isEmpty()) {

                    for (AnalyticsBean cacheAnalyticsBean : tempAnalyticsBeans) {
                        cacheAnalyticsBean.setGaId(baseData.getGaId());// 赋值gaid
                        cacheAnalyticsBean.setSessionId(baseData.getSessionId()); //赋值sessionId

                        Intent intent = receiverIntent();
                        intent.putExtra("data", cacheAnalyticsBean);
                        context.sendBroadcast(intent);
                    }
                }
                // Runs inside the lock, so a concurrent add cannot slip in between the broadcasts
                // and the clear.
                tempAnalyticsBeans.clear();

            }
        }
    }

    /** A broadcast for AnalyticsReceiver that only this app's receiver can get. */
    private Intent receiverIntent() {
        Intent intent = new Intent(AnalyticsReceiver.STR_ANALYTICSRECEIVER);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * Sends only an "isCache" request with no event. Unlike doAnalytics, it does not wait for the
     * identifier.
     */
    public void sendCacheData() {

        if (!this.isDebug) {
            Intent intent = receiverIntent();
            intent.putExtra("isCache", true);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Builds a session-end event from the base record and broadcasts it in one intent, together
     * with a send request and isCache set to false. It skips the identifier queue, so it goes out
     * even before resetUniqueIds. Unlike the four-argument doAnalytics, the value here is the text
     * "-1", not null.
     */
    public void endSession() {
        if (!this.isDebug) {
            AnalyticsBean sessionEndAnalytics = new AnalyticsBean();
            AnalyticsUtils.copyAnalyticsBean(baseData, sessionEndAnalytics);

            sessionEndAnalytics.setEventCategory(AnalyticsEvent.Category.SESSION);
            sessionEndAnalytics.setEventAction(AnalyticsEvent.Action.END);
            sessionEndAnalytics.setEventLabel(null);
            sessionEndAnalytics.setEventValue("-1");

            sessionEndAnalytics.setTimesTamp(String.valueOf(System.currentTimeMillis()));

            Intent intent = receiverIntent();
            intent.putExtra("isCache", false);
            intent.putExtra("sendData", true);
            intent.putExtra("data", sessionEndAnalytics);
            context.sendBroadcast(intent);
        }
    }


    /**
     * Unregisters the connectivity receiver and drops the shared instance. Queued events and the
     * base record are not carried over to the next getInstance.
     */
    public void destory() {
        destoryConnectionChangeReceiver();
        analytics = null;
    }


    /**
     * Private, so use getInstance. The receiver is registered here with the given context, so that
     * context must be able to register receivers.
     */
    private Analytics(Context context) {
        this.context = context;
        this.isDebug = false;
        registerConnectionChangeReceiver();
    }

    private void registerConnectionChangeReceiver() {

        // The null check stops a second registration. With a null context the receiver object is
        // created but never registered.
        if (connectionChangeReceiver == null) {
            connectionChangeReceiver = new ConnectionChangeReceiver();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            if (context != null) {
                context.registerReceiver(connectionChangeReceiver, intentFilter);
            }
        }
    }

    private void destoryConnectionChangeReceiver() {
        if (connectionChangeReceiver != null) {
            context.unregisterReceiver(connectionChangeReceiver);
            connectionChangeReceiver = null;
        }
    }


    /**
     * Stores the identifier as gaid, re-reads the session id, then sets the flag. It does not
     * flush the queue itself; queued events go out on the next doAnalytics or sendData.
     */
    public void resetUniqueIds(String uuid) {
        if (baseData != null) {
            baseData.setGaId(uuid);
            baseData.setSessionId(AnalyticsUtils.getSessionId(context, context.getPackageName()));
        }

        this.bGotUUIDFinished = true;
    }


    /**
     * An inner class, so it can write the enclosing instance's base record.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {

        private final String TAG = ConnectionChangeReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "网络状态改变");
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();

            // With no active network, or one that is not connected or connecting, the last wifi
            // value stays as it was.
            if (ni != null && ni.isConnectedOrConnecting()) {
                switch (ni.getType()) {
                    // Wifi is recorded as "1" and mobile as "0"; other network types leave the
                    // field unchanged.
                    case ConnectivityManager.TYPE_WIFI:
                        Log.d(TAG, "network type = wifi");
                        if (baseData != null) {
                            baseData.setWifi("1");
                        }
                        break;

                    case ConnectivityManager.TYPE_MOBILE:
                        Log.d(TAG, "network type = mobile");
                        if (baseData != null) {
                            baseData.setWifi("0");
                        }

                        switch (ni.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                break;

                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                break;

                            case TelephonyManager.NETWORK_TYPE_LTE:
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }

        }
    }

    /**
     * Builds the full base record that each event is copied from, including the session id and the
     * current counter, then sends a cache request.
     */
    private void initBaseInfo(){

        baseData = new AnalyticsBean();

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

            baseData.setPlatform(platformCode);
            baseData.setAnalyticVersion(analyticsVersion);
            baseData.setBuddleId(context.getPackageName());
            baseData.setAppVersion(pi.versionName);
            baseData.setCountry(Locale.getDefault().getCountry());
            baseData.setDeviceType(AnalyticsUtils.getDeviceType());
            baseData.setDeviceModel(Build.MODEL);
            baseData.setDeviceOS(AnalyticsUtils.getDeviceOS());
            baseData.setFirmwareVersion(Build.VERSION.RELEASE);
            baseData.setWifi(AnalyticsUtils.getWifi(context));
            baseData.setInstall_time(AnalyticsUtils.getInstallationTime(context));
            baseData.setLanguage(Locale.getDefault().getLanguage());
            baseData.setTimeZone(AnalyticsUtils.getTimeZoneStr());
            baseData.setDpi(AnalyticsUtils.getDpi(context));
            baseData.setScreen(AnalyticsUtils.getScreen(context));
            baseData.setRootedDevice(AnalyticsUtils.getIsRootedDevice());
            baseData.setIsProtrait(AnalyticsUtils.getIsProprait(context));

            baseData.setSessionId(AnalyticsUtils.getSessionId(context, context.getPackageName()));
            baseData.setEventId(String.valueOf(eventId));
        } catch (Exception e) {
            baseData = null;
            Log.e(TAG, "==>>init base data error!" + e);
        }

        sendCacheData();
    }
}
