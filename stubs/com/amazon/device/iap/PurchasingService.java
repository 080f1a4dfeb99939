/*
 * Stand-in for Amazon's Appstore purchasing API (not served); store billing is not rebuilt here.
 * It answers unpaid, through the registered listener on the main thread: a signed-in user,
 * nothing bought, a purchase that fails.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;

public final class PurchasingService {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static PurchasingListener listener;

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	public static void getUserData() {
		final PurchasingListener l = listener;
		MAIN.post(() -> l.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL)));
	}

	public static void getPurchaseUpdates(boolean reset) {
		final PurchasingListener l = listener;
		MAIN.post(() -> l.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
				PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<Receipt>(), false)));
	}

	public static void purchase(String sku) {
		final PurchasingListener l = listener;
		MAIN.post(() -> l.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null)));
	}

	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
		Log.i("PurchasingService", "notifyFulfillment(" + receiptId + ", " + result + ")");
	}
}
