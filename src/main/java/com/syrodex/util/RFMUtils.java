package com.syrodex.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.CamcorderProfile;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

@SuppressLint("SimpleDateFormat")
public class RFMUtils {
	static final Charset asciiCharset = Charset.forName("US-ASCII");
	static final Charset utf8Charset = Charset.forName("UTF-8");
	private static boolean hwAccelerationAllowed = false;
	private static final AtomicInteger intIdCounter = new AtomicInteger(1);
	private static AtomicLong longIdCounter = new AtomicLong();


	/**
	 * Get the device unique hash key
	 * @param context
	 * @return
	 */
	public static String fetchDeviceId(Context context){
		String uniqueIdentifier = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
		// Never returns null. A missing ANDROID_ID becomes an empty string.
		uniqueIdentifier = uniqueIdentifier == null ? "" : uniqueIdentifier;
		return uniqueIdentifier;
	}
	/**
	 * Method to fetch the device screen dimentions
	 * @param mContext
	 * @return
	 */
	public static DisplayMetrics fetchScreenSize(Context mContext ){

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return displayMetrics; 
	}


	/**This method is use to decode the encoded url string.
	 * @param url
	 * @return the decode url
	 */
	public static String decodeUrl(String url){
		try{
			url  = decodeFully(url);
		}catch ( Exception e) {
			if(RFMLog.canLogVerbose())
				RFMLog.v(RFMUtils.class.getSimpleName(), "decodeurl", 
						"Error while trying to decode Url " + url +" error: "+ e.getMessage() );
		}
		// On failure the trimmed input is not kept. The original string comes back unchanged.
		return url;
	}

	private static String decodeFully(String url){

		if(url == null){
			return null;
		}
		url = url.trim();
		String newUrl = url;
		// Decodes at most five times, stopping early once a pass leaves the string unchanged. For
		// example, "%2520" becomes "%20" and then " ". If a pass throws on a malformed escape,
		// every '%' is dropped and the next pass works on what remains.
		for(int i = 0 ;i < 5; i++){
			try {
				newUrl = URLDecoder.decode(url, "UTF-8");
				if(newUrl.equals(url))
					return newUrl;
				url = newUrl;
			} catch (Exception e) {
				if(RFMLog.canLogErr()){
					e.printStackTrace();
				}

				if(url.contains("%")){
					url = url.replaceAll("%", "");
				}
			}
		}
		// Reached only when five passes all changed the string, or when the last pass threw. In
		// that case this is the result of the last successful decode.
		return newUrl;
	}

	/**
	 * This method checks for the link which start with the below string which is used to 
	 * treat as a special and returns the status
	 * @param url String
	 * @return always true for the special link
	 */
	public static boolean isRequestSpecialAppLink(String url) {
		// Matches both prefixes and substrings, so a maps or store link anywhere in the URL
		// counts.
		return url != null && (url.startsWith("mailto:") || 
				url.startsWith("geo:0,0?q=") || url.startsWith("market://")|| 
				url.contains("maps.google.com/maps") || url.contains("play.google.com/store"));
	}

	/**
	 * This method checks for the link which ends with the below allowed string  
	 * @param url String
	 * @return true if string ends with allowed ext. 
	 */

	public static boolean isRequestVideoLink(String url) {
		// Case-sensitive, and a query string after the extension prevents a match.
		return url != null && (url.endsWith(".mp4") 
				|| url.endsWith(".webm") 
				|| url.endsWith(".mpeg")
				|| url.endsWith(".3gp")
				|| url.endsWith(".wmv")
				|| url.endsWith(".avi") 
				|| url.endsWith(".mov"));
	}

	/**
	 * Converts the stream into a String.
	 */
	static String readToString(Reader reader) throws IOException {
		try {
			StringWriter writer = new StringWriter();
			char[] buffer = new char[1024];
			for (int count; (count = reader.read(buffer)) != -1;) {
				writer.write(buffer, 0, count);
			}
			return writer.toString();
		} finally {
			// The reader is always closed, even when reading fails, so the caller gives up
			// ownership of it.
			reader.close();
		}
	}

	static void deleteRecursively(File directory) throws IOException {
		File[] files = directory.listFiles();

		// listFiles returns null when the path is not a directory or cannot be read.
		if (files == null) {  
			throw new IOException("not a readable directory: " + directory);
		}

		for (File file : files) {
			// Children are emptied before the delete below, because File.delete fails on a
			// directory that is not empty. The directory passed in is emptied but not itself
			// deleted.
			if (file.isDirectory()) {
				deleteRecursively(file);
			}

			if (!file.delete()) {
				throw new IOException("failed to delete file: " + file);
			}
		}
	}

	/**
	 * Closes {@code closeable}, ignoring any checked exceptions. Does nothing
	 * if {@code closeable} is null.
	 */
	static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (RuntimeException rethrown) {
				throw rethrown;
			} catch (Exception ignored) {
			}
		}
	}
	/**Greates the singeltone instance of BasicHttpContext
	 * @return {@link BasicHttpContext}
	 */
	public synchronized static HttpContext getHttpContextInstance() {
		// Synchronized so that concurrent callers share one instance.
		if (httpContext == null) {
			httpContext = new BasicHttpContext();
		}
		return httpContext;
	}


	/**Greates the singeltone instance of {@link BasicCookieStore}
	 * @return {@link BasicCookieStore}
	 */
	public synchronized static CookieStore getCookieStoreInstance() {
		if (cookieStore == null) {
			cookieStore = new BasicCookieStore();
		}
		return cookieStore;
	}
	private static HttpContext  httpContext = null;
	private static CookieStore cookieStore = null;
	/**
	 * RFM check hardware acceleration allowed or not 
	 * @return boolean value.
	 */
	public static boolean isHwAccelerationAllowed() {
		return hwAccelerationAllowed;
	}
	/**
	 * Set the hardware acceleration value 
	 * @param hwAccAllowed 
	 */
	public static void setHwAccelerationAllowed(boolean hwAccAllowed) {
		RFMUtils.hwAccelerationAllowed = hwAccAllowed;
	}

	/**
	 * Returns the layout params for the fill parent view
	 * @return fillparent type
	 */
	public static int getFillParentLP(){
		return ViewGroup.LayoutParams.FILL_PARENT;
	}
	/**
	 * Check whether network is reachable or not
	 * @param c Android Context
	 * @return false if an active network is found to be disconnected or missing, otherwise true
	 * (also when the status cannot be checked)
	 */
	public static boolean checkNetworkStatus(Context c){
		boolean isNetworkReachable = true;
		NetworkInfo mNetworkInfo = null;  
		//Check the required permission
		if(c.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED){
			if(RFMLog.canLogDebug())
				RFMLog.d(RFMUtils.class.getSimpleName(), "network", "No permission to check satus");
			// Without permission the network is reported as reachable, so callers are not blocked.
			return isNetworkReachable;
		}
		try{
			ConnectivityManager mConnectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isConnected()){
				isNetworkReachable  = true;
				if(RFMLog.canLogVerbose())
					RFMLog.v(RFMUtils.class.getSimpleName(), "network", "Network available");
			} else {
				isNetworkReachable = false;
			}
		}
		catch(Exception e){}
		return isNetworkReachable;
	}
	/**
	 * check the given class is available on the device or not
	 * @param className complete name of the class
	 * @return true if the class is available on the device, otherwise false
	 */
	public static boolean isClassAvailable(String className) {
		boolean available = false;
		try {
			Class<?> controller = Class.forName(className);
			if(controller!=null)
				available = true;
		} catch (Exception e) {
			available = false;
		}
		return available;
	}
	/**
	 * @return a number that is unique to this process.
	 */
	public static int generateUniqueId() {
		for (;;) {
			final int result = intIdCounter.get();
			int newValue = result + 1;
			// The bound is compared as a long, and an int can never exceed Long.MAX_VALUE - 1, so
			// this reset never runs. After Integer.MAX_VALUE the counter wraps to negative values,
			// and the compareAndSet loop still hands each value to exactly one caller.
			if (newValue > (Long.MAX_VALUE - 1)) {
				newValue = 1;
			}
			if (intIdCounter.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}
	/**
	 * It will draw the circle with given diameter radius and color
	 * @param width circle diameter 
	 * @param radius  circle horizontal vertical diameter both are same
	 * @param color  circle color
	 * @return {@link ShapeDrawable}
	 */
	public static ShapeDrawable drawCircle(int width, int radius, int color){
		ShapeDrawable dot = new ShapeDrawable (new OvalShape());
		// Height is taken from radius and width from width, so unequal values give an ellipse.
		dot.setIntrinsicHeight(radius);
		dot.setIntrinsicWidth(width);
		dot.getPaint().setColor(color);	
		return dot;
	}
	/**
	 * returns the network info such as wifi, mobile network etc..
	 * @param context
	 * @return {@link NetworkInfo}
	 */
	private static NetworkInfo fetchNetworkInfo(Context context) {
		NetworkInfo info = null;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = connectivityManager.getActiveNetworkInfo();
			if(info != null){
				return info;
			}
		} catch (Exception e) {
			if(RFMLog.canLogVerbose())
				e.printStackTrace();
		}
		return null;
	}

	/**
	 * This method fetches the preferred bitrate based on the Network type. If the conditional Network
	 * cannot be identified it will return the low value. This method will fetch the minimum value of the 
	 * Camocoder max bitrate and the preferred bitrate. On mobile and bluetooth networks the bitrate
	 * is chosen by the network subtype instead.
	 * 
	 * */
	public static int getMaxBitrateForVideo(Context context) {
		NetworkInfo info = fetchNetworkInfo(context);
		// With no active network, type 0 equals TYPE_MOBILE and the subtype is -1, so the result
		// is 600.
		int networkType = 0, videoBitrate = 600, networkSubType = -1;
		if (info != null) {
			try {
				networkType = info.getType();
				networkSubType = info.getSubtype();
			} catch (Exception e) {
				if (RFMLog.canLogVerbose())
					e.printStackTrace();
				networkType = ConnectivityManager.TYPE_MOBILE;
				networkSubType = TelephonyManager.NETWORK_TYPE_LTE;
			}
		}
		if (networkType == ConnectivityManager.TYPE_WIFI) {
			videoBitrate = 2000;
		}
		try {
			int camcoderMaxBitrate = CamcorderProfile.get(
					CamcorderProfile.QUALITY_HIGH).videoBitRate;
			// CamcorderProfile reports bits per second, while the other bitrates here are in kbps.
			// Values of 1000 or below are kept as they are. For example, 12000000 becomes 12000,
			// and the minimum with 2000 gives 2000.
			if (camcoderMaxBitrate > 0 && camcoderMaxBitrate > 1000)
				camcoderMaxBitrate = camcoderMaxBitrate / 1000;

			videoBitrate = camcoderMaxBitrate < videoBitrate ? camcoderMaxBitrate : videoBitrate;
		} catch (Exception e) {
			if (RFMLog.canLogVerbose())
				RFMLog.v(RFMUtils.class.getSimpleName(),
						"vast",
						"CamcoderProvide not available on device "
								+ e.getMessage());
			// With no camcorder profile, the network default is replaced by 2000 even when the
			// network is not Wi-Fi.
			videoBitrate = 2000;
		}

		// On mobile and Bluetooth, the subtype choice overrides the camcorder cap computed above.
		// If reading the type threw, this branch treats the network as LTE and returns 1200.
		if (networkType == ConnectivityManager.TYPE_BLUETOOTH
				|| networkType == ConnectivityManager.TYPE_MOBILE) {
			if (networkSubType == TelephonyManager.NETWORK_TYPE_LTE
					|| networkSubType == TelephonyManager.NETWORK_TYPE_HSPA)
				videoBitrate = 1200;
			else if (networkSubType == TelephonyManager.NETWORK_TYPE_HSDPA
					|| networkSubType == TelephonyManager.NETWORK_TYPE_HSPAP)
				videoBitrate = 2000;
			else
				videoBitrate = 600;
		}
		return videoBitrate;
	}


	/**
	 * Check whether URL is Valid or not. 
	 * @param mediaURL  video url
	 * @return return true if the mediaUrl is correct else return false
	 */

	public static boolean isValidURL(String mediaURL){
		try{
			// A null URL returns false without calling validateURL. Any exception thrown by
			// validation also returns false.
			if(mediaURL != null){
				RFMUtils.validateURL(mediaURL);
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * This method is used to check whether the request url is valid  or not. for the invalid url 
	 * it generate the exception.
	 * 
	 * example: test.com, test.com.com, test.-com, test.c, .test.com, www.te..st.com<br>
	 * Throws: Exception
	 */
	public static String validateURL(String _url) throws Exception {
		String url = null;
		// Throws NullPointerException on null, so callers pass null through isValidURL.
		_url = _url.trim();

		// URLDecoder throws IllegalArgumentException on a bad escape, which falls through to
		// return true. A URL with a stray '%' then has all its '%' removed and is returned without
		// parsing.
		if(isImproperlyEncoded(_url)){
			if(_url.contains("%"))
				url  = _url.replaceAll("%", "");
			else throw new UnsupportedEncodingException("Invalid URL, improperly encoded url: "+_url);
		}else{
			URI uri = null;

			// Strings that java.net.URI rejects, often because of unencoded characters, are
			// rebuilt through URL and the multi-argument URI constructor, which quotes illegal
			// characters.
			if(isUnparsableUrl(_url)){
				uri = toUri(_url);

			}else{
				// Parsed directly when the string is already valid, so existing escapes are kept
				// as they are instead of being encoded again.
				uri = new URI(_url);
			}
			URL mUrl = uri.toURL();
			url = mUrl.toString();
		}
		return url;
	}

	private static boolean isImproperlyEncoded(String _url){
		try {
			URLDecoder.decode(_url, "UTF-8");
			return false;
		}catch(UnsupportedEncodingException e){
			return true;
		}catch (Exception e) {
			if(RFMLog.canLogErr()){
				e.printStackTrace();
			}
		}
		// Reached after any other decoding failure, which is also treated as improperly encoded.
		return true;
	}


	private static boolean isUnparsableUrl(String _url){
		try {
			// first attempt to parse the url as it is
			new URI(_url);
			return false;
		} catch (URISyntaxException e) {
			// the url could not be parsed as it is,
			// a possible reason is that it is not properly url encoded
			if(RFMLog.canLogVerbose()){
				RFMLog.d(RFMUtils.class.getSimpleName(),"network","Url is not encoded, url:" + _url);
				e.printStackTrace();
			}
			return true;
		}
	}
	private static URI toUri(String url) throws Exception {
		try{
			URL u = new URL(url);
			URI uri  = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u
					.getPath(), u.getQuery(), u.getRef());
			return uri;
		}catch (Exception e) {
			if(RFMLog.canLogVerbose()){
				RFMLog.v(RFMUtils.class.getSimpleName(),"network","Failed to convert url to uri: " + url);
			}
			throw e;
		}
	}

	/** Generates an new unique ID for usage. Guaranteed to be unique (within a session)
	 * @return an new unique ID for usage. Guaranteed to be unique (within a session)
	 */
	public static long createID(){
		// Starts at 1. This counter is separate from generateUniqueId, so the two sequences can
		// overlap.
		return longIdCounter.incrementAndGet();
	}

}
