/*
 * Wraps Amazon's purchasing service behind the same listener interfaces as the Google Play helper.
 * Each request stores its listener and state in fields and then calls PurchasingService. The
 * service answers later in one of the PurchasingListener callbacks, which read those fields and
 * report to the listener, so a new request of the same kind replaces one still pending. Setup must
 * run first, because it registers this object as the service's listener.
 */
package com.common.android.iap_amazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.common.android.iap.IapResult;
import com.common.android.iap.Inventory;
import com.common.android.iap.OnPurchaseListener;
import com.common.android.iap.OnQueryListener;
import com.common.android.iap.OnSetupListener;
import com.common.android.iap.PurchaseBean;
import com.common.android.iap.SSCIAPHelper;

/**
 * Billing over Amazon's Appstore purchasing API, answering with the same codes as Google Play:
 * 0 ok, 1 canceled, 3 unavailable, 4 unknown item, 6 error, 7 already owned. A canceled receipt
 * is a purchase in state 2. An Unmanaged item is fulfilled once bought, so it can be bought
 * again.
 */
public class Purchase implements PurchasingListener {
	private static final String TAG = "AmazonPurchase";
	private static Purchase instance;

	private final Activity mActivity;
	private final boolean mDebug;
	private OnSetupListener mSetupListener;
	private OnQueryListener mQueryListener;
	private Inventory mInventory;
	private OnPurchaseListener mPurchaseListener;
	private PurchaseBean mPurchasing;

	/**
	 * There is one shared object, and the activity and debug flag of the first call stay in effect
	 * until destory clears it.
	 */
	public static Purchase getInstance(Activity activity, boolean debug) {
		if (instance == null) {
			instance = new Purchase(activity, debug);
		}
		return instance;
	}

	private Purchase(Activity activity, boolean debug) {
		mActivity = activity;
		mDebug = debug;
	}

	public void onStartSetupBilling(OnSetupListener listener) {
		mSetupListener = listener;
		PurchasingService.registerListener(mActivity.getApplicationContext(), this);
		// The answer to this request arrives in onUserDataResponse.
		PurchasingService.getUserData();
	}

	/** The purchases made since the last query. */
	public void query(OnQueryListener listener) {
		updates(listener, false);
	}

	/** All purchases of this user. */
	public void restore(OnQueryListener listener) {
		updates(listener, true);
	}

	private void updates(OnQueryListener listener, boolean reset) {
		mQueryListener = listener;
		// Each request gets a new inventory, which is filled across all pages of the answer.
		mInventory = new Inventory();
		PurchasingService.getPurchaseUpdates(reset);
	}

	public void singlePurchase(PurchaseBean purchase, OnPurchaseListener listener) {
		mPurchasing = purchase;
		mPurchaseListener = listener;
		PurchasingService.purchase(purchase.getSku());
	}

	public void destory() {
		mSetupListener = null;
		mQueryListener = null;
		mPurchaseListener = null;
		// With the listeners cleared, the callbacks drop any answers still in flight.
		instance = null;
	}

	@Override
	public void onUserDataResponse(UserDataResponse response) {
		log("user data: " + response.getRequestStatus());
		// SUCCESSFUL maps to 0, NOT_SUPPORTED to 3, and any other status to 6.
		int code = response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL ? 0
				: response.getRequestStatus() == UserDataResponse.RequestStatus.NOT_SUPPORTED ? 3 : 6;
		if (mSetupListener != null) {
			mSetupListener.onIabSetupFinished(new IapResult(code, null));
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		log("purchase updates: " + response.getRequestStatus());
		if (mQueryListener == null) {
			return;
		}
		if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
			int code = response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.NOT_SUPPORTED ? 3 : 6;
			mQueryListener.onQueryInventoryFinished(new IapResult(code, null), null);
			return;
		}
		for (Receipt receipt : response.getReceipts()) {
			// The receipt id serves as the purchase token.
			mInventory.addPurchase(new PurchaseBean(receipt.getSku(), receipt.isCanceled() ? 2 : 0, receipt.getReceiptId()));
		}
		if (response.hasMore()) {
			// The next page goes into the same inventory, and the listener is called once, after
			// the last page.
			PurchasingService.getPurchaseUpdates(false);
		} else {
			mQueryListener.onQueryInventoryFinished(new IapResult(0, null), mInventory);
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		log("purchase: " + response.getRequestStatus());
		if (mPurchaseListener == null) {
			return;
		}
		PurchaseBean purchase = mPurchasing;
		int code;
		switch (response.getRequestStatus()) {
		case SUCCESSFUL:
			Receipt receipt = response.getReceipt();
			// An Unmanaged SKU is reported as fulfilled at once, using the type set on the bean
			// passed to singlePurchase.
			if (SSCIAPHelper.SKU_TYPE_UNMANAGE.equals(mPurchasing.mItemType)) {
				PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
			}
			purchase = new PurchaseBean(receipt.getSku(), 0, receipt.getReceiptId());
			code = 0;
			break;
		case ALREADY_PURCHASED:
			code = 7;
			break;
		case INVALID_SKU:
			code = 4;
			break;
		case NOT_SUPPORTED:
			code = 3;
			break;
		// Any other status, such as a failure, is reported as a cancel (code 1), together with the
		// bean passed to singlePurchase.
		default:
			code = 1;
			break;
		}
		mPurchaseListener.onIabPurchaseFinished(new IapResult(code, null), purchase);
	}

	private void log(String msg) {
		if (mDebug) {
			Log.d(TAG, msg);
		}
	}
}
