/*
 * Error kinds that NewsBlastListener's onError callback receives.
 */
package com.common.android.newsblast;

public enum ErrorCode {
    unknowError,
    networkError
}
