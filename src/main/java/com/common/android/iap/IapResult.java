package com.common.android.iap;

/**
 * The outcome of a billing call: the store's response code (0 is success) and a message.
 */
public class IapResult {
	private final int mResponse;
	private final String mMessage;

	public IapResult(int response, String message) {
		mResponse = response;
		mMessage = message != null ? message : ResponseCode.getMessage(response);
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	@Override
	public String toString() {
		return "IapResult: " + mMessage + " (" + mResponse + ")";
	}
}
