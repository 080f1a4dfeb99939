/*
 * Fetches a JSON list of promoted games from a server, caches it, downloads every image it names
 * to local files, and then reports when all of them are on disk. init() runs the work on a
 * background thread: requestMoreGameData reads the JSON from mUrl, SharedPreferences keeps the
 * last good copy, and parseJson turns it into moreGameBean. downLoadIcon then starts one
 * DownloadThread per image, and each thread reports to downloadCallback, which records the local
 * path in moreGamesReultBean. Once every slot is filled, noticeUi notifies the Java listener and,
 * when set, Unity. The getters return those paths only for files that still exist. Call
 * getInstance before init, and pass an Activity as the context, because noticeUi casts mContext to
 * Activity.
 */
package com.common.android.moregame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.PlatformCode;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.moregame.MoreGameBean.AppsBean;
import com.common.android.analytics.AnalyticsUtils;
import com.common.android.ads.tools.AdsTools;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance holds both the parsed server data and the download results, so every
 * thread started by init writes into this one object.
 */
public class MoreGames {
    private static final String TAG = "MoreGames";
    /**
     * The first getInstance call creates this and later calls return it. A later call's context or
     * platform argument is not used.
     */
    protected static MoreGames instance = null;
    protected Context mContext;
    protected MoreGameListener listener = null;

    protected int downloadFlag;
    /**
     * Static, so it is shared by every caller. It is copied into mUrl when the constructor runs,
     * so changing it afterwards does not change a URL that is already built.
     */
    protected static int mPlatform = PlatformCode.GOOGLEPLAY;

    private UnityMessageListener unityMessageListener;
    private String gameObjName;

    private String testUrl = "http://10.0.18.5:6789/more/android_amazon_magicalpony_paid/?platform=33&top=";
    private String testIosUrl = "https://services.sample.example/more/princessnewmommybaby/en-US/8FB40395-8F2B-48B4-BF25-478B84B0660B/?model=iPhone_Simulator&sysVer=9.0&bundleVer=1.4&bundleID=com.sample.princessnewmommybaby&title=&v=2&top=&landscape=1";
    /**
     * Assigned on init's worker thread. downloadCallback reads its apps list to know how many icon
     * paths to expect.
     */
    protected MoreGameBean moreGameBean = null;
    /**
     * Filled one field at a time by downloadCallback while it holds the instance lock. The public
     * getters read the paths from it.
     */
    protected MoreGamesReultBean moreGamesReultBean = new MoreGamesReultBean();

    private File dirFile = null;

    //存放配置文件的名字
    private final String MOREGAME_PICTURE_CONFIG = "MOREGAME_PICTURE_CONFIG";
    //存放配置jsonKey
    private final String JSON = "json";

    /**
     * Only assigned in init, so the cached JSON cannot be read or written until init has run.
     */
    private SharedPreferences sharedPreferences = null;
    /**
     * 更多游戏图标获取url
     */
    private String mUrl = null;

    /**
     * Shared scratch buffer for iconsInfoUrlBuilder. cleanStringCache empties it before each new
     * piece of text is built in it.
     */
    protected static StringBuilder Cache_StringBuilder = new StringBuilder();

    /**
     * Builds the request URL once, from the platform value current at this moment, and appends the
     * version and top parameters.
     */
    protected MoreGames(Context context) {
        mContext = context;
        dirFile = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        mUrl = iconsInfoUrlBuilder() + "&v=2&top";
    }

    /**
     * Stores the platform before the URL is built, so the passed value goes into the platform
     * query parameter.
     */
    protected MoreGames(Context context, int plateform) {
        mContext = context;
        dirFile = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        mPlatform = plateform;
        mUrl = iconsInfoUrlBuilder() + "&v=2&top";
    }

    /**
     * Lazy singleton. Only the first call's context is kept.
     */
    public static MoreGames getInstance(Context context) {
        if (null == instance) {
            instance = new MoreGames(context);
        }
        return instance;
    }

    /**
     * The platform argument takes effect only when this call creates the instance. If one already
     * exists, the argument is ignored.
     */
    public static MoreGames getInstance(Context context, int platform) {
        if (null == instance) {
            instance = new MoreGames(context, platform);
        }
        return instance;
    }

    public static int getPlatform() {
        return mPlatform;
    }

    /**
     * Affects only instances constructed after this call. An existing mUrl keeps the old platform
     * value.
     */
    public static void setPlatform(int platform) {
        mPlatform = platform;
    }

    /**
     * Opens the preferences first, because the worker thread below reads and writes them. The
     * network request and parsing then run off the calling thread.
     */
    public void init() {
        sharedPreferences = mContext.getSharedPreferences(MOREGAME_PICTURE_CONFIG, Context.MODE_PRIVATE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonData = requestMoreGameData();
                String oldData = sharedPreferences.getString(JSON, "");
                // A non-empty response is stored when it differs from the cache or the cache is
                // empty. For example, if the request fails and returns "", the else branch parses
                // the cached copy instead. If the response equals the cache, the else branch
                // parses the same text.
                if (!TextUtils.isEmpty(jsonData) && (!jsonData.equals(oldData) || (TextUtils.isEmpty(oldData)))) {
                    Log.d(TAG, "new json:" + jsonData);
                    // commit writes synchronously, which blocks only this worker thread.
                    sharedPreferences.edit().putString(JSON, jsonData).commit();
                    moreGameBean = parseJson(jsonData);
                } else {
                    Log.d(TAG, "old json:" + oldData);
                    // If there is no cached copy either, parseJson returns null and downLoadIcon
                    // does nothing.
                    moreGameBean = parseJson(oldData);
                }
                // Image downloads start only after moreGameBean is assigned, because
                // downloadCallback compares against its apps list.
                downLoadIcon(moreGameBean);
            }
        }).start();
    }

    /**
     * 请求数据
     */
    private synchronized String requestMoreGameData() {
        // Returns null when mUrl is empty or the server answers with a status other than 200.
        // After an exception it returns "". Otherwise it returns the response body with its lines
        // joined and no separators between them.
        String moreGameData = null;
        StringBuilder uri = new StringBuilder();
        String str = "";
        BufferedReader reader = null;
        // An empty mUrl skips the request, leaving the null result.
        if (!TextUtils.isEmpty(mUrl)) {
            try {
                URL url = null;
                Log.d(TAG, "icon url:" + mUrl);
                url = new URL(mUrl);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setRequestMethod("GET");
                // getResponseCode performs the request. Only HTTP 200 has its body read.
                int responseCode = httpConn.getResponseCode();
                if (HttpURLConnection.HTTP_OK == responseCode) {
                    reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                    // Line breaks are dropped. JSON does not need them, so the joined text still
                    // parses.
                    while (null != (str = reader.readLine())) {
                        uri.append(str);
                    }
                } else {
                    // The finally block below still runs on this return, but reader is still null
                    // at this point.
                    return moreGameData;
                }
            } catch (Exception e) {
                e.printStackTrace();
                uri.setLength(0);
            } finally {
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // After an exception the partly read text is dropped, so init keeps the cached JSON.
            moreGameData = uri.toString();
        }
        return moreGameData;
    }

    //解析json
    private MoreGameBean parseJson(String jsonData) {
        // Empty or null text yields null rather than an empty bean.
        if (TextUtils.isEmpty(jsonData)) return null;
        MoreGameBean moreGameBean = new MoreGameBean();
        try {
            // Keys are read in a fixed order with getString and getJSONArray, which throw on a
            // missing key. The exception is caught and the bean is returned holding only the
            // fields set before the missing key. For example, without "secondary_btn_img", apps is
            // never assigned.
            JSONObject object = new JSONObject(jsonData);
            moreGameBean.btn_img = object.getString("btn_img");
            moreGameBean.default_app_icon = object.getString("default_app_icon");
            moreGameBean.secondary_btn_img = object.getString("secondary_btn_img");
            Log.i("parseJson------>", "btn_img: " + moreGameBean.btn_img);
            Log.i("parseJson------>", "default_app_icon: " + moreGameBean.default_app_icon);
            Log.i("parseJson------>", "secondary_btn_img: " + moreGameBean.secondary_btn_img);
            JSONArray appArray = object.getJSONArray("apps");
            // The app entries are parsed by parseJsonAppBean, which catches its own errors.
            moreGameBean.apps = parseJsonAppBean(appArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return moreGameBean;
    }

    //解析得到文件的数据
    private MoreGamesReultBean parseToReult(MoreGameBean moreGameBean) {
        MoreGamesReultBean reult = new MoreGamesReultBean();
        reult.defaultAppIconPath = parseUrlToFilePath(moreGameBean.default_app_icon);
        reult.buttonImagePath = parseUrlToFilePath(moreGameBean.btn_img);
        reult.smallButtonImagePath = parseUrlToFilePath(moreGameBean.secondary_btn_img);
        if (moreGameBean.apps != null) {
            int size = moreGameBean.apps.size();
            for (int i = 0; i < size; i++) {
                reult.IconsPath.put(i, parseUrlToFilePath(moreGameBean.apps.get(i).icon));
            }
        }
        return reult;
    }

    /**
     * Maps an image URL to a file in dirFile named after the URL's last path segment, including
     * the leading slash. A URL ending in "/img/icon.png" becomes dirFile's absolute path plus
     * "/icon.png". Two URLs with the same last segment share one file. The URL must contain a '/',
     * otherwise substring(-1) throws.
     */
    private String parseUrlToFilePath(String httpUrl) {
        if (!dirFile.exists()) {
            // Creates the directory on first use, so that DownloadThread can write into it.
            dirFile.mkdirs();
        }
        String fileName = httpUrl.substring(httpUrl.lastIndexOf('/'));
        String filePath = dirFile.getAbsolutePath() + fileName;
        return filePath;
    }

    //json解析组内数据
    private ArrayList<AppsBean> parseJsonAppBean(JSONArray object) {
        // Apps are added in array order. The first entry with a missing or mistyped field stops
        // the loop, and the entries before it are returned. For example, if the third app has no
        // "id", the list holds two apps.
        ArrayList<AppsBean> result = new ArrayList<>();
        try {
            for (int i = 0; i < object.length(); i++) {
                JSONObject app = object.getJSONObject(i);
                AppsBean appsBean = new AppsBean();
                appsBean.name = app.getString("name");
                appsBean.url = app.getString("url");
                appsBean.url_scheme = app.getString("url_scheme");
                appsBean.bundle_id = app.getString("bundle_id");
                appsBean.click_callback = app.getString("click_callback");
                appsBean.icon = app.getString("icon");
                // getInt throws JSONException on a non-numeric id, which ends parsing the same way
                // as a missing key.
                appsBean.id = app.getInt("id");
                result.add(appsBean);
                Log.i("parseJson-app----->", "name: " + appsBean.name);
                Log.i("parseJson-app----->", "url: " + appsBean.url);
                Log.i("parseJson-app----->", "url_scheme: " + appsBean.url_scheme);
                Log.i("parseJson-app----->", "bundle_id: " + appsBean.bundle_id);
                Log.i("parseJson-app----->", "appClickCallback: " + appsBean.click_callback);
                Log.i("parseJson-app----->", "icon: " + appsBean.icon);
                Log.i("parseJson-app----->", "id: " + appsBean.id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据url下载图片
     *
     * @param moreGameBean
     */
    private void downLoadIcon(MoreGameBean moreGameBean) {
        // Each image downloads on its own thread, so completion order is arbitrary. The three
        // single images pass index -1, which downloadCallback requires for their tags.
        if (null != moreGameBean) {
            if (!TextUtils.isEmpty(moreGameBean.btn_img)) {
                new Thread(new DownloadThread(moreGameBean.btn_img, DownloadThread.TAG_BTN_IMG, -1)).start();
            }
            if (!TextUtils.isEmpty(moreGameBean.default_app_icon)){
                new Thread(new DownloadThread(moreGameBean.default_app_icon, DownloadThread.TAG_DEFAULT_APP_ICON, -1)).start();
            }
            if (!TextUtils.isEmpty(moreGameBean.secondary_btn_img)){
                new Thread(new DownloadThread(moreGameBean.secondary_btn_img, DownloadThread.TAG_SECONDARY_BTN_IMG, -1)).start();
            }

            // The list position i becomes the key in IconsPath. This lets getIconsPath read keys 0
            // through size-1 back in list order.
            for (int i = 0; i < moreGameBean.apps.size(); i++) {
                AppsBean appsBean = moreGameBean.apps.get(i);
                if (null == appsBean || TextUtils.isEmpty(appsBean.icon)) {
                    continue;
                }
                new Thread(new DownloadThread(appsBean.icon, DownloadThread.TAG_APP, i)).start();
            }
        }
    }

    public void refreshIcons() {

    }

    /**
     * downloadCallback
     * 下载图片的回调
     *
     * @param isSuccess 是否下载成功
     * @param index     标识是 app 时, 应该为 路径数组的index , 其他传 -1 即可
     */
    private void downloadCallback(boolean isSuccess, String localPath, String tag, int index) {
        // Download threads call this concurrently. The lock serializes writes to
        // moreGamesReultBean and makes the completeness check below see a consistent state.
        synchronized (this) {
            Log.d(TAG, "isSuccess: " + isSuccess + " tag: " + tag + " localPath: " + localPath + " index:" + index);

            // A failed download changes nothing here, but it still runs the completeness check
            // below.
            if (isSuccess && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(localPath)) {
                // Each tag is accepted only with the matching index sign: negative for the three
                // single images, zero or above for app icons.
                if (tag.equals(DownloadThread.TAG_BTN_IMG) && index < 0) {
                    moreGamesReultBean.buttonImagePath = localPath;
                }
                if (tag.equals(DownloadThread.TAG_DEFAULT_APP_ICON) && index < 0) {
                    moreGamesReultBean.defaultAppIconPath = localPath;
                }
                if (tag.equals(DownloadThread.TAG_SECONDARY_BTN_IMG) && index < 0) {
                    moreGamesReultBean.smallButtonImagePath = localPath;
                }
                if (tag.equals(DownloadThread.TAG_APP) && index >= 0) {
                    // The map is created on first use if the result bean has none.
                    if(moreGamesReultBean.IconsPath == null){
                        moreGamesReultBean.IconsPath = new HashMap<>();
                    }
                    moreGamesReultBean.IconsPath.put(index,localPath);
                }
            }

            // All three image paths and one icon path per app must be set before the loop runs.
            // A failed download leaves its slot empty, so noticeUi is not reached in that run.
            if (TextUtils.isEmpty(moreGamesReultBean.buttonImagePath) ||
                    TextUtils.isEmpty(moreGamesReultBean.defaultAppIconPath)||
                    TextUtils.isEmpty(moreGamesReultBean.smallButtonImagePath)
                    ||moreGamesReultBean.IconsPath == null || (moreGamesReultBean.IconsPath.size()!=moreGameBean.apps.size())) {

            }else{
                // The flag ends true only if the last entry checked is non-empty and no earlier
                // entry broke the loop. With an empty map the loop body never runs, the flag stays
                // false, and noticeUi is not called.
                boolean isdownFinish = false;
                Set<Map.Entry<Integer, String>> IconsPath = moreGamesReultBean.IconsPath.entrySet();
                for (Map.Entry<Integer, String> stringIntegerEntry : IconsPath) {
                    if(TextUtils.isEmpty(stringIntegerEntry.getValue())){
                        isdownFinish = false;
                        break;
                    }
                    isdownFinish = true;
                }
                if(isdownFinish){
                    noticeUi();
                }
            }

        }
    }


    /**
     * Starts MoreGamesActivityForJNI with the extras "or" set to 0 and "an" set to the animation
     * value. The map argument is not read.
     */
    public void show(int animation, HashMap<String, String> hashMap) {
        Intent intent = new Intent(mContext, MoreGamesActivityForJNI.class);
        intent.putExtra("or", 0);
        intent.putExtra("an", animation);
        mContext.startActivity(intent);
    }

    /**
     * Convenience overload with no extra map.
     */
    public void show(int animation) {
        show(animation, null);
    }

    public void setListener(MoreGameListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the shared builder in place, so it can be reused without allocating a new one.
     */
    protected static void cleanStringCache() {
        Cache_StringBuilder.delete(0, Cache_StringBuilder.length());
    }

    /**
     * Builds the base request URL, or returns null if package info cannot be read. The appId is
     * the last dot-separated part of the package name, so "com.sample.mygame" gives "mygame". The
     * path is the ServerBaseUrl meta-data value, then "/more/", the appId, the locale language and
     * the UDID, followed by model, sysVer, bundleVer, bundleID and platform as query parameters.
     */
    private String iconsInfoUrlBuilder() {
        String ret = null;

        PackageManager manager = mContext.getApplicationContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null == info) {
            return ret;
        }
        // The shared builder is used here only to split off the part after the last dot of the
        // package name.
        cleanStringCache();
        Cache_StringBuilder.append(info.packageName);
        int index = Cache_StringBuilder.lastIndexOf(".");
        String appId = Cache_StringBuilder.substring(index + 1);

        // Spaces in the model become underscores, so a model named "Pixel 7" is sent as "Pixel_7".
        String phoneModel = Build.MODEL.replace(" ", "_");
        // Empties the builder again, because it still holds the package name.
        cleanStringCache();

        String udid = AnalyticsUtils.getUDID(mContext);

        // Without a UDID the path skips that segment, so the URL ends ".../<lang>/?model=..."
        // instead of ".../<lang>/<udid>/?model=...".
        if (null != udid) {
            Cache_StringBuilder.append(AdsTools.getMetaData(mContext, STR_DOMIN))
                    .append("/more")
                    .append("/")
                    .append(appId)
                    .append("/")
                    .append(mContext.getResources().getConfiguration().locale.getLanguage())
                    .append("/")
                    .append(udid)
                    .append("/?")
                    .append("model")
                    .append("=")
                    .append(phoneModel)
                    .append("&")
                    .append("sysVer")
                    .append("=")
                    .append(Build.VERSION.RELEASE)
                    .append("&")
                    .append("bundleVer")
                    .append("=")
                    .append(info.versionName)
                    .append("&")
                    .append("bundleID")
                    .append("=")
                    .append(info.packageName)
                    .append("&")
                    .append("platform")
                    .append("=")
                    .append(mPlatform);
        } else {

            Cache_StringBuilder.append(AdsTools.getMetaData(mContext, STR_DOMIN))
                    .append("/more")
                    .append("/")
                    .append(appId)
                    .append("/")
                    .append(mContext.getResources().getConfiguration().locale.getLanguage())
                    .append("/")
                    .append("?")
                    .append("model")
                    .append("=")
                    .append(phoneModel)
                    .append("&")

                    .append("sysVer")
                    .append("=")
                    .append(Build.VERSION.RELEASE)
                    .append("&")
                    .append("bundleVer")
                    .append("=")
                    .append(info.versionName)
                    .append("&")
                    .append("bundleID")
                    .append("=")
                    .append(info.packageName)
                    .append("&")
                    .append("platform")
                    .append("=")
                    .append(mPlatform);
        }
        ret = Cache_StringBuilder.toString();
        return ret;
    }

    /**
     * Manifest meta-data key whose value is the server base URL at the start of the request URL.
     */
    public static final String STR_DOMIN = "ServerBaseUrl";

    /**
     * Hops to the UI thread, because downloadCallback runs on a download thread. Requires mContext
     * to be an Activity.
     */
    private void noticeUi() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "MoreGameIconDowloaded 下载完成");
                if (listener != null) {
                    listener.onMoreGameIconDowloaded();
                }
                // The Unity message goes only on the Unity platform, and only when a listener has
                // been set. It is addressed to the object name given through setGameObjName.
                if (AppPlateform.isUnity3D() && unityMessageListener != null) {
                    unityMessageListener.sendMessage(getGameObjName(), "OnMoreGameDownloadImagesFinished", "icons download finished");
                }
            }
        });
    }


    /**
     * Reads keys 0 through size-1 in order. If any path is empty or its file is missing, an empty
     * list is returned instead. For example, with keys {0,1,2} and the file for key 1 deleted, the
     * result is empty. With keys {0,2}, get(1) returns null and the result is also empty.
     */
    public ArrayList<String> getIconsPath() {
        Log.d(TAG, "getIconsPath is call ");
        ArrayList<String> filePaths = new ArrayList<String>();
        if (moreGamesReultBean.IconsPath != null && moreGamesReultBean.IconsPath.size() > 0) {
            filePaths = new ArrayList<>();
            for (int i = 0; i < moreGamesReultBean.IconsPath.size(); i++) {
                filePaths.add(moreGamesReultBean.IconsPath.get(Integer.valueOf(i)));
            }
        }

        if (filePaths != null) {
            for (String tmpStr : filePaths) {
                if (TextUtils.isEmpty(tmpStr) || !new File(tmpStr).exists()) {
                    Log.e(TAG, "IconsPath has illegal path so return an empty list");
                    filePaths = new ArrayList<>();
                    break;
                }
            }
            Log.i(TAG, "IconsPath is ok,  value is " + filePaths);
        }
        return filePaths;
    }

    /**
     * Returns "" when no path has been recorded yet or the file has been removed since.
     */
    public String getButtonImagePath() {
        String result = moreGamesReultBean.buttonImagePath;
        Log.d(TAG, "getButtonImagePath is called , value: " + result);
        if (TextUtils.isEmpty(result) || !new File(result).exists()) {
            Log.e(TAG, "ButtonImagePath is illegal,");
            result = "";
        } else {
            Log.i(TAG, "ButtonImagePath is ok,  value is " + result);
        }
        return result;
    }

    /**
     * Same rule as getButtonImagePath: "" unless the recorded file still exists.
     */
    public String getDefaultAppIconPath() {
        String result = moreGamesReultBean.defaultAppIconPath;
        Log.d(TAG, "getDefaultAppIconPath is called , value: " + result);
        if (TextUtils.isEmpty(result) || !new File(result).exists()) {
            Log.e(TAG, "DefaultAppIconPath is illegal,");
            result = "";
        } else {
            Log.i(TAG, "DefaultAppIconPath is ok,  value is " + result);
        }
        return result;
    }


    /**
     * Key 0 is the icon of the first app in the server list. "" is returned when that key is
     * absent or its file is missing.
     */
    public String getFirstAppIconPath() {
        String result = null;
        if (moreGamesReultBean.IconsPath != null && moreGamesReultBean.IconsPath.size() > 0) {
            result = moreGamesReultBean.IconsPath.get(0);
        }
        Log.d(TAG, "getFirstAppIconPath is called , value: " + result);
        if (TextUtils.isEmpty(result) || !new File(result).exists()) {
            Log.e(TAG, "FirstAppIconPath is illegal,");
            result = "";
        } else {
            Log.i(TAG, "FirstAppIconPath is ok,  value is " + result);
        }
        return result;
    }

    /**
     * Same existence check as the other single-image getters.
     */
    public String getSmallButtonImagePath() {
        String result = moreGamesReultBean.smallButtonImagePath;
        Log.d(TAG, "getSmallButtonImagePath is called , value: " + result);

        if (TextUtils.isEmpty(result) || !new File(result).exists()) {
            Log.e(TAG, "SmallButtonImagePath is illegal,");
            result = "";
        } else {
            Log.i(TAG, "SmallButtonImagePath is ok,  value is " + result);
        }
        return result;
    }


    public UnityMessageListener getUnityMessageListener() {
        return unityMessageListener;
    }

    public void setUnityMessageListener(UnityMessageListener unityMessageListener) {
        this.unityMessageListener = unityMessageListener;
    }

    public String getGameObjName() {
        return gameObjName;
    }

    public void setGameObjName(String gameObjName) {
        this.gameObjName = gameObjName;
    }

    /**
     * Joins the validated icon paths with commas for Unity. For example, ["/a.png", "/b.png"]
     * becomes "/a.png,/b.png". An empty list gives "".
     */
    public String getIconsPathForUntiy3D() {
        String filePaths = "";
        ArrayList<String> tmpResult = getIconsPath();
        if (tmpResult != null && !tmpResult.isEmpty()) {
            for (String tmpS : tmpResult) {
                filePaths = filePaths + tmpS + ",";
            }
            if (filePaths.endsWith(",")) {
                filePaths = filePaths.substring(0, filePaths.lastIndexOf(","));
            }
        }
        return filePaths;
    }

    /**
     * Draws an opaque black rounded rectangle, then draws the source with SRC_IN, so the source is
     * kept only inside the rounded shape and the corners stay transparent. The radius is in pixels
     * and is used for both axes. On any exception the input bitmap is returned unchanged.
     */
    public Bitmap getRoundRectBitmap(Bitmap bitmap, int radius) {
        Bitmap roundRectBitmap = null;
        try {
            roundRectBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundRectBitmap);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            paint.setAntiAlias(true);
            // Starts from a fully transparent canvas, so the area outside the rounded shape stays
            // clear after SRC_IN.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            //（新图片框架大小，同比例块圆形及以大小，圆形四个边角弧度，画笔）
            canvas.drawRoundRect(rectF, radius, radius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            //（原始图片框架大小，原始图片，新图片框架大小，画笔）
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, src, rect, paint);
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
        return roundRectBitmap;
    }

    //bmp
    public final static String TYPE_BMP = "bmp";
    //gif
    public final static String TYPE_GIF = "gif";
    //jpg
    public final static String TYPE_JPG = "jpg";
    //png
    public final static String TYPE_PNG = "png";
    //未知
    public final static String TYPE_UNKNOWN = "unknown";

    /**
     * Each byte becomes two lowercase hex digits. The 0xFF mask turns a negative byte into its
     * unsigned value, so -1 becomes "ff", and a single digit is zero-padded, so 10 becomes "0a".
     * Null or empty input returns null.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Reads up to four bytes, converts them to uppercase hex and tests them against the jpg, png,
     * gif and bmp signatures in that order. The first match wins. Bytes not filled by a short read
     * stay zero. The passed stream is closed here in every case.
     */
    public static String getPicType(FileInputStream fis) {
        byte[] b = new byte[4];
        try {
            fis.read(b, 0, b.length);
            String type = bytesToHexString(b).toUpperCase();
            if (type.contains("FFD8FF")) {
                return TYPE_JPG;
            } else if (type.contains("89504E47")) {
                return TYPE_PNG;
            } else if (type.contains("47494638")) {
                return TYPE_GIF;
            } else if (type.contains("424D")) {
                return TYPE_BMP;
            } else {
                return TYPE_UNKNOWN;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return TYPE_UNKNOWN;
    }

    /**
     * True only when the content matches a known type and the path ends with that type's name. A
     * JPEG saved as "photo.jpeg" is detected as "jpg" but does not end with "jpg", so it returns
     * false. A missing file also gives false.
     */
    public static boolean isPicFormatRight(String adFilePath) {
        boolean ret = false;
        try {
            FileInputStream fis = new FileInputStream(new File(adFilePath));
            String picType = getPicType(fis);
            if (picType != null && !picType.equals(TYPE_UNKNOWN)) {
                if (adFilePath.endsWith(picType)) {
                    ret = true;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    //下载图片
    class DownloadThread implements Runnable {
        /**
         * These tag values are what downloadCallback compares against to decide which result field
         * receives the path.
         */
        public static final String TAG_BTN_IMG = "btn_img";
        public static final String TAG_APP = "app";
        public static final String TAG_DEFAULT_APP_ICON = "default_app_icon";
        public static final String TAG_SECONDARY_BTN_IMG = "secondary_btn_img";
        private String url = "";
        private String tag = "";
        /**
         * -1 for the three single images. For an app icon it is the app's position in the list.
         */
        private int index = -1;


        public DownloadThread(String url, String tag, int index) {
            this.url = url;
            this.tag = tag;
            this.index = index;
        }

        @Override
        public void run() {
            // A file already at the target path with content matching its suffix is reused without
            // any network access.
            File myCaptureFile = new File(parseUrlToFilePath(url));
            if (myCaptureFile.exists() ) {
                if(isPicFormatRight(myCaptureFile.getAbsolutePath())){
                    Log.i(TAG, "file : "+myCaptureFile.getName()+", has been downloaded, return.");
                    downloadCallback(true, myCaptureFile.getAbsolutePath(), tag, index);
                    return;
                }
                Log.e(TAG,"file is alreday existed,maybe not a picture or the suffix is wrong!!");
                // A file that fails the format check is removed so it can be downloaded again
                // below.
                myCaptureFile.delete();
            }
            InputStream inputStream = null;
            try {
                // Each early return below first reports failure through downloadCallback, so the
                // caller's completeness check still runs.
                if (null != url && url.length() > 0) {
                    URL urlNet = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) urlNet.openConnection();
                    // 5000 ms is the limit for establishing the connection.
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        inputStream = conn.getInputStream();
                    } else {
                        downloadCallback(false, null, tag, index);
                        Log.w(TAG, "run: DownloadThread exception errorCode : " + conn.getResponseCode());
                        return;
                    }
                } else {
                    downloadCallback(false, null, tag, index);
                    Log.w(TAG, "run: DownloadThread error url is null");
                    return;
                }
            } catch (Exception e) {
                downloadCallback(false, null, tag, index);
                Log.w(TAG, "run: DownloadThread Exception : " + e.getMessage());
                e.printStackTrace();
                return;
            }
            Bitmap produceBitmap = null;
            try {

                // decodeStream returns null for data it cannot decode, which counts as a failed
                // download.
                produceBitmap = BitmapFactory.decodeStream(inputStream);
                // The network stream is closed as soon as decoding ends, before the local file is
                // written.
                inputStream.close();
                if (produceBitmap == null) {
                    throw new IOException("not a picture: " + url);
                }

                // Opening the FileOutputStream creates or truncates the file before its suffix is
                // checked.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                // Only names ending in "png" or "jpg" are written. Any other suffix leaves an
                // empty file and fails; that file fails isPicFormatRight on the next run and is
                // deleted there.
                if (myCaptureFile.getName().endsWith("png")) {
                    Log.d(TAG,myCaptureFile.getName()+">>pic will be saved as png ");
                    // PNG compression is lossless, so the quality value of 80 does not change the
                    // PNG output. It applies only to the JPEG branch.
                    produceBitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
                }else if(myCaptureFile.getName().endsWith("jpg")){
                    Log.d(TAG,myCaptureFile.getName()+">>pic will be saved as jpg ");
                    produceBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                }else{
                    bos.close();
                    throw new IOException(myCaptureFile.getName() + " is neither png nor jpg");
                }
                bos.flush();
                bos.close();
            } catch (IOException e) {
                downloadCallback(false, null, tag, index);
                Log.w(TAG, "run: DownloadThread save file IOException : " + e.getMessage());
                e.printStackTrace();
                return;
            }
            // Reached only after the file is written, so the path reported is one that exists on
            // disk.
            downloadCallback(true, myCaptureFile.getAbsolutePath(), tag, index);
        }

    }
}
