/*
 * Serializable record for one analytics event: app and device fields copied from a base record,
 * plus event category, action, label, value, id and timestamp, sent as an intent extra. toString
 * turns it into a query fragment in a fixed field order. Each field becomes "&key=value" with keys
 * from AnalyticsBeanKeys, String values are URL-encoded as UTF-8, and null or empty Strings are
 * left out. UDID, androidId, carrier-less records, eventName, eventTime and serverTime behave
 * differently: UDID, androidId, eventName, eventTime and serverTime are held but never written by
 * toString.
 */
package com.common.android.analytics;

import android.util.Log;

import com.common.android.PlatformCode;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AnalyticsBean implements Serializable {

	/**
	 * Explicit serialization id for records passed through intents; keep it in step with
	 * incompatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String buddleId;
	private int platform;
	private String appVersion;
	private String UDID;
	private String sessionId;
	private String country;
	private String deviceModel;
	private String carrier;
	private String firmwareVersion;
	/**
	 * install_time is a long, so toString writes it as its plain decimal number without URL
	 * encoding; an unset time appears as 0.
	 */
	private long install_time;
	private String language;
	private long eventTime;
	private long serverTime;
	private String timeZone;
	private String eventName;
	private String eventValue;
	private String eventCategory;
	private String eventAction;
	private String eventLabel;
	private String eventId;
	private String analyticVersion;

	private String gaId;
	private String androidId;
	private String deviceType;
	private String deviceOS;
	/**
	 * Analytics stores "1" here for wifi and "0" for mobile.
	 */
	private String wifi;
	private String dpi;
	private String screen;
	private String rootedDevice;
	private String isProtrait;
	/**
	 * Event time in milliseconds as text, written under the timestamp key.
	 */
	private String timesTamp;

	/**
	 * Five free extra slots, written last by toString under ext1 to ext5.
	 */
	private String ext1;
	private String ext2;
	private String ext3;
	private String ext4;
	private String ext5;



	public String getBuddleId() {
		return buddleId;
	}

	public void setBuddleId(String buddleId) {
		this.buddleId = buddleId;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getUDID() {
		return UDID;
	}

	public void setUDID(String udid) {
		UDID = udid;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public long getInstall_time() {
		return install_time;
	}

	public void setInstall_time(long install_time) {
		this.install_time = install_time;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public long getEventTime() {
		return eventTime;
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}
	
	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getEventValue() {
		return eventValue;
	}

	public void setEventValue(String eventValue) {
		this.eventValue = eventValue;
	}

	public String getEventCategory() {
		return eventCategory;
	}

	public void setEventCategory(String eventCategory) {
		this.eventCategory = eventCategory;
	}

	public String getEventAction() {
		return eventAction;
	}

	public void setEventAction(String eventAction) {
		this.eventAction = eventAction;
	}

	public String getEventLabel() {
		return eventLabel;
	}

	public void setEventLabel(String eventLabel) {
		this.eventLabel = eventLabel;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getAnalyticVersion() {
		return analyticVersion;
	}

	public void setAnalyticVersion(String analyticVersion) {
		this.analyticVersion = analyticVersion;
	}

	public String getGaId() {
		return gaId;
	}

	public void setGaId(String gaId) {
		this.gaId = gaId;
	}

	public String getAndroidId() {
		return androidId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceOS() {
		return deviceOS;
	}

	public void setDeviceOS(String deviceOS) {
		this.deviceOS = deviceOS;
	}

	public String getWifi() {
		return wifi;
	}

	public void setWifi(String wifi) {
		this.wifi = wifi;
	}

	public String getDpi() {
		return dpi;
	}

	public void setDpi(String dpi) {
		this.dpi = dpi;
	}

	public String getScreen() {
		return screen;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	public String getRootedDevice() {
		return rootedDevice;
	}

	public void setRootedDevice(String rootedDevice) {
		this.rootedDevice = rootedDevice;
	}

	public String getIsProtrait() {
		return isProtrait;
	}

	public void setIsProtrait(String isProtrait) {
		this.isProtrait = isProtrait;
	}

	public String getTimesTamp() {
		return timesTamp;
	}

	public void setTimesTamp(String timesTamp) {
		this.timesTamp = timesTamp;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public String getExt4() {
		return ext4;
	}

	public void setExt4(String ext4) {
		this.ext4 = ext4;
	}

	public String getExt5() {
		return ext5;
	}

	public void setExt5(String ext5) {
		this.ext5 = ext5;
	}

	/**
	 * Each pair carries its own leading separator. For example, with the Google Play platform and
	 * app version "1.0 beta", the output begins "&platform=gp", and the version pair is
	 * "&app_version=1.0+beta" because URLEncoder turns a space into "+".
	 */
	@Override
	public String toString() {


		StringBuffer stringBuffer = new StringBuffer();

		// The platform pair is always present, because getPlatformStr never returns null, so the
		// result always begins with "&platform=".
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.PLATFORM, getPlatformStr(getPlatform())));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.ANALYTIC_VERSION, getAnalyticVersion()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.BUNDLEID, getBuddleId()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.APP_VERSION, getAppVersion()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.GAID, getGaId()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.COUNTRY, getCountry()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.DEVICE_TYPE, getDeviceType()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.DEVICE_MODEL, getDeviceModel()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.DEVICE_OS, getDeviceOS()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.FIRMWARE_VERSION, getFirmwareVersion()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.WIFI, getWifi()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.CARRIER, getCarrier()));
		// The long is boxed, so it is never null and skips the String branch; it is neither
		// dropped nor encoded.
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.INSTALL_TIME, getInstall_time()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.LANGUAGE, getLanguage()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.TIMEZONE, getTimeZone()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.DPI, getDpi()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.SCREEN, getScreen()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.ROOTED_DEVICE, getRootedDevice()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.IS_PORTRAIT, getIsProtrait()));

		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.SESSION_ID, getSessionId()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.TIMESTAMP, getTimesTamp()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.EVENT_ID, getEventId()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.EVENT_CATEGORY, getEventCategory()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.EVENT_ACTION, getEventAction()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.EVENT_LABEL, getEventLabel()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.EVENT_VALUE, getEventValue()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.EXT1, getExt1()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.EXT2, getExt2()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.EXT3, getExt3()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.EXT4, getExt4()));
		stringBuffer.append(keyAppendValue(AnalyticsBeanKeys.EXT5, getExt5()));

		return stringBuffer.toString();
	}

	/**
	 * Returns "" for null values and for empty Strings, so the field is skipped. Other Strings are
	 * URL-encoded, and non-Strings use their toString. For example, key "screen" with "A B" gives
	 * "&screen=A+B".
	 */
	private String keyAppendValue(String key, Object value) {

		String result = "";
		if (value != null) {

			if(value instanceof String){

				if(value.toString().isEmpty()){
					result = "";
					return result;
				}

				String sValue = null;

				sValue = value.toString();

				Log.d(AnalyticsBean.class.getSimpleName(), "key = " + key);

				value = urlEncode(sValue);
			}

			result = AnalyticsBeanKeys.Separator + key + "=" + value;
		}
		return result;
	}

	/**
	 * Any code other than PlatformCode.AMAZON, including 0 on a record whose platform was never
	 * set, maps to "gp".
	 */
	private String getPlatformStr(int platform) {

		String result = "gp";
		if (platform == PlatformCode.AMAZON) {
			result = "amz";
		}
		return result;
	}

	/**
	 * If the encoding is unsupported, it returns "", so the key is still written with an empty
	 * value; an empty input, by contrast, is dropped before it gets here.
	 */
	private String urlEncode(String value) {

		String result = "";

		try {
			result = URLEncoder.encode(value, "UTF-8");
			Log.d(AnalyticsBean.class.getSimpleName(), "After encode = " + result);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

}
