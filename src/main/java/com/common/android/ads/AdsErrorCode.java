package com.common.android.ads;

/**
 * Why an ad failed; its name is what the native side and Unity receive.
 */
public enum AdsErrorCode {
    NO_FILL,
    NETWORK_TIMEOUT,
    NETWORK_INVALID_STATE,
    NETWORK_NO_FILL,
    SERVER_ERROR,
    UNSPECIFIED
}
