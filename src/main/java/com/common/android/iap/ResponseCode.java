package com.common.android.iap;

import com.common.android.iap_googleplay.IapHelper;

/**
 * The text for a billing response code, for Unity's failure messages.
 */
public class ResponseCode {
	public static String getMessage(int code) {
		return IapHelper.getResponseDesc(code);
	}
}
