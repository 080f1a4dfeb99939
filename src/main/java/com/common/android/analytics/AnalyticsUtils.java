/*
 * Helpers for the analytics pipeline. One group reads device and app details and formats them as
 * strings for event fields. Others hash strings to hex and build the endpoint URL from manifest
 * meta-data or a test override. The rest move the data. sendDataByGet sends each line of a batch
 * as its own GET request, and cacheAnalytics appends failed lines to a file in the app cache
 * directory. sendAndClearAnalytics later reads that file, resends it and deletes it once every
 * line succeeds. The cache and access-log methods synchronize on the class, so appends cannot
 * interleave with the read-send-delete. When enabled, logAccessData keeps a dated log of sent URLs
 * on external storage.
 */
package com.common.android.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.common.android.analyticscenter.utils.AndriodUUIDHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class will contain general helper methods
 */
public class AnalyticsUtils {
	private static final String TAG = "AnalyticsUtils";

	public static final String STR_DOMAIN = "ServerBaseUrl";
	
	/**
	 * When non-null, getAnalyticsUrl returns this as-is instead of the meta-data base plus
	 * analyticsUrl.
	 */
	private static String testUrl = null;
	
	/**
	 * Appended to the base URL. Each event line is then appended right after the trailing "?" as
	 * the query string.
	 */
	private static String analyticsUrl = "/cds/1x1.png?";
	
	private static String cacheFileName = "MkAnalyticsCache.txt";
	
	/**
	 * Entries waiting to be written to the access log. The buffer is replaced after every tenth
	 * entry.
	 */
	private static StringBuffer accessLog = null;
	
	private static String accessLogFileName = "MkCdsAccessLog.txt";
	
	/**
	 * False by default, so logAccessData returns at once until setAccessLogAvailable(true) is
	 * called.
	 */
	private static boolean accessLogAvailable = false;
	
	private static int logCount = 0;

	/**
	 * Unique User ID, the SHA1 of the device UUID
	 * 
	 * @return UDID(String)
	 */
	public static String getUDID(Context con) {
		String uuid = AndriodUUIDHelper.getUUID();
		// A null UUID gives a null UDID rather than a hash.
		return uuid != null ? SHA1(uuid) : null;
	}

	public static String getMEID(Context con) {
		TelephonyManager tm = (TelephonyManager) con
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * This method is used to retrieve Wifi MACID
	 * 
	 * @return WifiMACID(String)
	 */
	@Deprecated
	public static String getWifiMAC(Context context) {
		String macId = null;
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Guards a null WifiManager, so the method returns null instead of failing.
		WifiInfo wifiMgrInfo = wifiMgr == null ? null : wifiMgr
				.getConnectionInfo();

		if (wifiMgrInfo != null) {
			macId = wifiMgrInfo.getMacAddress();
		}
		return macId;
	}

	/**
	 * This method is used to retrieve Android Id
	 * 
	 * @return andriodId(String)
	 */
	public static String getAndroidId(Context con) {
		return Settings.Secure.getString(con.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * This method is used to generate Unique Session Id
	 * 
	 * @param context
	 * @param packageName
	 * @return Session Id
	 */
	public static String getSessionId(Context context, String packageName) {
		String udid = getUDID(context);
		// The current time makes each id distinct. Without a UDID the hashed input is only the
		// package name plus the timestamp.
		String sessionid = packageName
				+ (udid != null ? (System.currentTimeMillis() + udid)
						: (System.currentTimeMillis()));
		return sessionid != null ? SHA1(sessionid) : null;
	}

	/**
	 * This method is used to generate SHA1 String.
	 * 
	 * @param str
	 * @return
	 */
	public static String SHA1(String str) {
		String s = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			md.update(str.getBytes());
			// SHA-1 yields 20 bytes, which become 40 hex characters.
			s = bytes2Hex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return s;
	}

	/*
	 * MD5 Generation is as follow.
	 */
	public static String MD5(String src) {
		String s = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(src.getBytes());
			s = bytes2Hex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return s;
	}

	public static String bytes2Hex(byte[] bts) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			// Masking with 0xFF maps a signed byte to 0..255. For example, byte -1 becomes "ff",
			// and byte 10 becomes "a", which the next step pads to "0a".
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
	}

	/**
	 * This method is used to get installation date of the application
	 * 
	 * @param context
	 *            context
	 * @return long installation time.
	 */
	@SuppressLint("NewApi")
	public static long getInstallationTime(Context context) {
		long time = 0;
		int version = android.os.Build.VERSION.SDK_INT;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(
					context.getPackageName(), 0);
			// firstInstallTime is used only above FROYO. Older devices get 0, and so does a
			// NameNotFoundException.
			time = version > Build.VERSION_CODES.FROYO ? packageInfo.firstInstallTime : time;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return time;
	}

	public static String replaceSpecialSign(String str) {
		String dest = "";
		if (str != null) {
			// Strips all whitespace first. For example, "a b.c" becomes "ab.c" here and "ab_c"
			// after the second pattern.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");

			// Double quotes, single quotes, dots and commas each become an underscore.
			Pattern p2 = Pattern.compile("\"|'|\\.|,");
			Matcher m2 = p2.matcher(dest);
			dest = m2.replaceAll("_");
		}
		return dest;
	}

	public static String replaceSpecialSign2(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	public static String getTimeZoneStr() {
		String timeString = "";

		// Integer division truncates toward zero and the remainder's sign is dropped. For +5:30
		// (19800000 ms), hours is 5 and the remainder of 1800000 gives 30 minutes, so "+5:30". For
		// -3:30 the result is "-3:30". Zero minutes become "00", and hours are not zero-padded,
		// e.g. "+8:00". The raw offset ignores daylight saving.
		int hours = TimeZone.getDefault().getRawOffset() / (3600 * 1000);
		int minutes = Math.abs(TimeZone.getDefault().getRawOffset()
				% (3600 * 1000));
		minutes = (int) ((minutes / (3600 * 1000f)) * 60);

		timeString = (hours < 0 ? "" : "+") + hours
				+ ":"
				+ (minutes == 0 ? "00" : "" + minutes);
		return timeString;
	}

	public static void copyAnalyticsBean(AnalyticsBean src, AnalyticsBean target) {
		// Copies field by field. If either bean is null, nothing is copied and only an error is
		// logged.
		if (src != null && target != null) {
			target.setPlatform(src.getPlatform());
			target.setAnalyticVersion(src.getAnalyticVersion());
			target.setAppVersion(src.getAppVersion());
			target.setBuddleId(src.getBuddleId());
			target.setUDID(src.getUDID());
			target.setGaId(src.getGaId());
			target.setAndroidId(src.getAndroidId());
			target.setCountry(src.getCountry());

			target.setDeviceType(src.getDeviceType());
			target.setDeviceModel(src.getDeviceModel());
			target.setDeviceOS(src.getDeviceOS());
			target.setFirmwareVersion(src.getFirmwareVersion());
			target.setWifi(src.getWifi());
			target.setCarrier(src.getCarrier());

			target.setInstall_time(src.getInstall_time());
			target.setLanguage(src.getLanguage());
			target.setTimeZone(src.getTimeZone());
			target.setDpi(src.getDpi());
			target.setScreen(src.getScreen());
			target.setRootedDevice(src.getRootedDevice());
			target.setIsProtrait(src.getIsProtrait());

			target.setSessionId(src.getSessionId());
			target.setEventId(src.getEventId());
			target.setTimesTamp(src.getTimesTamp());
			target.setEventCategory(src.getEventCategory());
			target.setEventAction(src.getEventAction());
			target.setEventLabel(src.getEventLabel());
			target.setEventValue(src.getEventValue());
			target.setExt1(src.getExt1());
			target.setExt2(src.getExt2());
			target.setExt3(src.getExt3());
			target.setExt4(src.getExt4());
			target.setExt5(src.getExt5());
		} else {
			Log.e("Analytics",
					"copyAnalyticsBean error! src or target bean is null");
		}
	}

	public synchronized static String getAnalyticsUrl(Context context) {
		String url;
		// With a base B from meta-data the result is B + "/cds/1x1.png?", or B plus whatever
		// setAnalyticsUrl last set.
		if (testUrl != null) {
			url = testUrl;
		} else {
			url = getServiceURL(context);
			url += analyticsUrl;
		}
		return url;
	}

	public static void setAnalyticsUrl(String url) {
		analyticsUrl = url;
	}

	public static void setTestUrl(String url) {
		testUrl = url;
	}

	public static String getServiceURL(Context context) {
		String url = "";
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Reads the base URL from the application meta-data key ServerBaseUrl. If the package
			// lookup fails, the empty string is returned and getAnalyticsUrl yields the path
			// alone.
			url = ai.metaData.getString(STR_DOMAIN);
		} catch (NameNotFoundException e) {
			Log.e("Analytics", "Get domain Failed");
		}
		return url;
	}

	public static long getNetTime(String strUrl) {
		URL url;
		try {
			url = new URL(strUrl);
			URLConnection uc = url.openConnection();
			uc.connect();
			// getDate is the response's Date header in milliseconds, or 0 if absent. Connection
			// failures also return 0.
			return uc.getDate();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Sends one GET request per line of data, appending that line to the URL. Returns null when
	 * every line got HTTP 200 or when either argument is empty, and otherwise returns the lines
	 * that got a non-200 response or no response, each followed by the line separator.
	 */
	public static StringBuffer sendDataByGet(String _url, String data) {
		if (_url == null || _url.length() < 1 || data == null
				|| data.length() < 1) {
			return null;
		}
		// The split uses the platform line separator, matching how AnalyticsThread and
		// sendAndClearAnalytics join lines.
		String spilt = System.getProperties().getProperty("line.separator");
		StringBuffer result = null;
		if (data != null) {

			String[] events = data.split(spilt);
			if (events != null && events.length != 0) {

				result = new StringBuffer();
				for (int i = 0; i < events.length; i++) {
					String params = events[i];
					String strTmpUrl = _url;
					// Each line is appended raw as the query string, so it must already be in URL
					// form.
					strTmpUrl += params;
					URL url;
					try {
						url = new URL(strTmpUrl);
						if (url != null) {
							try {
								Log.d(TAG,
										"CDS is Sending data(thread id = "
												+ Thread.currentThread().getId()
												+ "):" + strTmpUrl);
								HttpURLConnection httpURLConnection = (HttpURLConnection) url
										.openConnection();
								// Connect and read each time out after 3 seconds. A timeout raises
								// IOException, and the line is then kept in result.
								httpURLConnection.setConnectTimeout(3000);
								httpURLConnection.setReadTimeout(3000);
								httpURLConnection.setRequestMethod("GET");
								if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
									Log.d(TAG, "data was send successfully");
									logAccessData(strTmpUrl);
								} else {
									Log.d(TAG, "dat was send failed.......");
									result.append(params).append(spilt);
								}
								httpURLConnection.disconnect();
							} catch (IOException e) {
								e.printStackTrace();
								result.append(params).append(spilt);
							}
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}

				// An empty buffer means every line got 200. It becomes null, which callers read as
				// "nothing to cache or keep".
				if (result.length() == 0) {
					Log.d(TAG, "CDS Send all events successfully");
					result = null;
				}
			}
		}
		return result;
	}

	@Deprecated
	public static boolean sendDataByPost(String _url, String data) {
		if (_url == null || _url.length() < 1 || data == null
				|| data.length() < 1) {
			return true;
		}

		PrintWriter out = null;
		BufferedReader in = null;
		String result = "";
		try {
			URL url = new URL(_url);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)");
			conn.setDoInput(true);
			conn.setDoOutput(true);

			out = new PrintWriter(conn.getOutputStream());
			out.write(data);
			out.flush();

			in = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				result += line + "\r\n";
			}

			Log.i("", "===================》》" + conn.getResponseCode());
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return true;// Send Successful
			} else {
				// Send failure
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Exception caused by sending
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public synchronized static void logAccessData(String data) {
		if (!accessLogAvailable) {
			return;
		}
		
		if (data == null || data.length() <= 0) {
			return;
		}
		
		String n = System.getProperties().getProperty("line.separator");		
		// Ensures each entry ends with a line separator so entries stay on separate lines.
		if (!data.endsWith(n)) {
			data += n;
		}
		
		String storageSate = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(storageSate)) {
			String dir = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "MkLogs";
			File dirFile = new File(dir);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String date = sdf.format(new Date());
			// One file per calendar day, named with the yyyy-MM-dd date in front of the base name.
			String filePath = dir + File.separator + date + "-" + accessLogFileName;
			File logFile = new File(filePath);
			if (!logFile.exists()) {
				try {
					logFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			String timetamp = sdf1.format(new Date());
			
			String log = timetamp + " " + data;
			if (accessLog == null) {
				accessLog = new StringBuffer();
			}
			accessLog.append(log);
			++logCount;
			
			// Written out every tenth entry, so up to nine entries wait in memory and are not on
			// disk.
			if (logCount == 10) {
				try {
					Log.d(TAG, "------>start to log cds access data");
					FileOutputStream stream = new FileOutputStream(logFile, true);
					OutputStreamWriter osw = new OutputStreamWriter(stream, "UTF-8");
					osw.write(accessLog.toString());
					osw.flush();
					stream.close();
					Log.d(TAG, "log cds access data=>successfully!!!");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reset whether or not the write succeeded, so a failed write discards those ten
				// entries.
				logCount = 0;
				accessLog = new StringBuffer();
			}
			
		}
	}
	
	/**
	 * Appends data as UTF-8 without adding separators, so data must already end each line with
	 * one. The result of sendDataByGet does.
	 */
	public synchronized static void cacheAnalytics(Context context, String data) {
		Log.d(TAG, "------>cache:" + data);
		File file = context.getCacheDir();
		String cacheFilePath = file.getAbsolutePath() + File.separator + cacheFileName;
		File cacheFile = new File(cacheFilePath);
		if (!cacheFile.exists()) {
			try {
				cacheFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		FileOutputStream stream = null;
		try {
			// Opened in append mode, so earlier failures stay in the file alongside new ones.
			stream = new FileOutputStream(cacheFile, true);
			OutputStreamWriter osw = new OutputStreamWriter(stream, "UTF-8");
			osw.write(data);
			osw.flush();
			stream.close();
			Log.d(TAG, "------>cache:" + data + "(=>successfully!!!)");
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (stream != null) stream.close();
			} catch (IOException closeFailure) {
			}
		}
	}
	
	public synchronized static void sendAndClearAnalytics(Context context, String url) {
		File file = context.getCacheDir();
		String cacheFilePath = file.getAbsolutePath() + File.separator + cacheFileName;
		
		File cacheFile = new File(cacheFilePath);
		String analytics = "";
		// With no cache file there is nothing to send and the method returns quietly.
		if (cacheFile.exists()) {
			Log.d(TAG, "------>cache file exists,sending cache data....");
			try {
				FileInputStream inStream = new FileInputStream(cacheFile);
				InputStreamReader isr = new InputStreamReader(inStream, "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				String line;
				while ((line = br.readLine()) != null) {
					// Lines are rejoined with the separator so sendDataByGet can split them again.
					analytics += line;
					analytics += System.getProperty("line.separator");
				}
				isr.close();
				inStream.close();
				
				StringBuffer result = sendDataByGet(url, analytics);
				if (result == null) {
					Log.d(TAG, "------>cache data was send successfully!!!");
					// The file is deleted only when every line succeeded. After a partial failure
					// the whole file stays, including lines already sent.
					cacheFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Analytics", "==>>Read cache data failed!");
			}
		}
	}

	public static boolean checkNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Needs an active network that reports itself available. With no active network the result
		// is false.
		return info != null && info.isAvailable();
	}

	public static String getDpi(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		// The density in dpi as a string, e.g. "480".
		return dm.densityDpi + "";
	}

	public static String getScreen(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getApplicationContext().getResources().getDisplayMetrics();
		// Width and height in pixels for the current orientation, e.g. "1080*1920".
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static boolean isRootedDevice() {
		return findBinary("su");
	}

	private static boolean findBinary(String binaryName) {
		boolean found = false;
		if (!found) {
			// Only checks whether a file by this name exists in each fixed directory, stopping at
			// the first match.
			String[] places = { "/sbin/", "/system/bin/", "/system/xbin/",
					"/data/local/xbin/", "/data/local/bin/",
					"/system/sd/xbin/", "/system/bin/failsafe/",
					"/data/local/" };
			for (String where : places) {
				if (new File(where + binaryName).exists()) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	public static String getIsRootedDevice() {
		return isRootedDevice() ? "1" : "0";
	}

	public static String getDeviceType() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceOS() {
		return "Android " + android.os.Build.VERSION.RELEASE;
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		State state = connManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		// Only CONNECTED counts. Connecting or other states give false, and getWifi returns "0".
		return state == State.CONNECTED;
	}

	public static String getWifi(Context context) {
		return isWifi(context) ? "1" : "0";
	}

	public static String getIsProprait(Context mContext) {
		int orientation = mContext.getResources().getConfiguration().orientation;
		// Any orientation other than landscape, including undefined, is reported as portrait "1".
		return orientation == Configuration.ORIENTATION_LANDSCAPE ? "0" : "1";
	}

	@SuppressWarnings("unused")
	private static String urlEncode(String url) {
		// Replaces each "+" with "%2B" and leaves all other characters unchanged.
		Pattern p = Pattern.compile("\\+");
		Matcher m = p.matcher(url);
		String dest = m.replaceAll("%2B");
		return dest;
	}

	public static void setAccessLogAvailable(boolean accessLogAvailable) {
		AnalyticsUtils.accessLogAvailable = accessLogAvailable;
	}
}
