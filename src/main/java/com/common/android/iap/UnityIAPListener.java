/*
 * Callbacks for store results bound for Unity; SSCIAPHelper implements them by turning each call
 * into a JSON message for its game object.
 */
package com.common.android.iap;

import java.util.List;

public interface UnityIAPListener {
    public void OnPurchaseSuccess(final String productID);
    public void OnPurchaseFailed(final String productID);
    public void OnQuerySuccess(final List<String> productIDs);
    public void OnRestoreFailed(final String productID);
    public void OnRestoreSuccess(final String productID);
    public void OnNoRestore(final String message);
    public void OnRestoreQuerrySuccess(final List<String> ids);
}
