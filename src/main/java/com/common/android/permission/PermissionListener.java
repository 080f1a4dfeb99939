/*
 * Callback contract with one method for a denial and one receiving the granted permission names.
 */
package com.common.android.permission;

public interface PermissionListener {
    void onPermissionDenied();
    void onPermissionGranted(String... permissions);
}
