/*
 * Each operation first checks that setup bound the service; mService is null before
 * onServiceConnected and after a disconnect or dispose, and the answer is then code 11. Queries
 * and consumes each run on a new thread and post their result to the main thread. A purchase
 * starts the store's buy intent and finishes only when the activity forwards its result to
 * handleActivityResult. Tokens seen by queries and purchases are kept by SKU, so a later consume
 * can find them.
 */
package com.common.android.iap_googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.common.android.iap.IapResult;
import com.common.android.iap.Inventory;
import com.common.android.iap.OnConsumeListener;
import com.common.android.iap.OnPurchaseListener;
import com.common.android.iap.OnQueryListener;
import com.common.android.iap.OnSetupListener;
import com.common.android.iap.PurchaseBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Talks to Google Play's in-app billing service (version 3) as an app does: it binds the service,
 * asks for the owned purchases, a buy intent and a consume. Store calls run on a worker thread;
 * every listener is called on the main thread.
 */
public class IapHelper {
	private static final String TAG = "IapHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	/**
	 * The local codes 10 to 12 sit above the store's own codes 0 to 8, so getResponseDesc can tell
	 * them apart.
	 */
	public static final int IAP_NO_NETWORK = 10;
	public static final int IAP_SETUP_NOT_FINISHED = 11;
	public static final int IAP_VERIFICATION_FAILED = 12;

	private final Context mContext;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private boolean mDebugLog;
	private String mPublicKey;
	private IInAppBillingService mService;
	private ServiceConnection mConnection;
	/**
	 * These hold the request code and listener of the purchase flow in progress; the listener is
	 * cleared once its result arrives.
	 */
	private int mRequestCode;
	private OnPurchaseListener mPurchaseListener;
	/** The purchase token of each owned SKU, as the store reported it. */
	private final Map<String, String> mOwnedTokens = new ConcurrentHashMap<String, String>();

	public IapHelper(Context context) {
		mContext = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public boolean isDebugLog() {
		return mDebugLog;
	}

	/**
	 * The app's base64 RSA public key; when set, each purchase's signature is checked with it.
	 */
	public void setPublicKey(String publicKey) {
		mPublicKey = publicKey;
	}

	public static String getResponseDesc(int code) {
		switch (code) {
		case 0: return "OK";
		case 1: return "User canceled";
		case 2: return "Service unavailable";
		case 3: return "Billing unavailable";
		case 4: return "Item unavailable";
		case 5: return "Developer error";
		case 6: return "Error";
		case 7: return "Item already owned";
		case 8: return "Item not owned";
		case IAP_NO_NETWORK: return "No network";
		case IAP_SETUP_NOT_FINISHED: return "Setup not finished";
		case IAP_VERIFICATION_FAILED: return "Signature verification failed";
		default: return "Unknown response " + code;
		}
	}

	public void startSetup(final OnSetupListener listener) {
		mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// This callback runs on the main thread, so setup's listener is called there.
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				logDebug("setup: " + getResponseDesc(response));
				listener.onIabSetupFinished(new IapResult(response, null));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Later calls then answer 11 until setup runs again.
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
			// Nulling the connection keeps dispose from unbinding a service that was never bound.
			mConnection = null;
			listener.onIabSetupFinished(new IapResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null));
		}
	}

	public void dispose() {
		if (mConnection != null) {
			mContext.unbindService(mConnection);
		}
		mConnection = null;
		mService = null;
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(final OnQueryListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inv = new Inventory();
				int response;
				try {
					response = queryPurchases(inv);
				} catch (RemoteException e) {
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				final IapResult result = new IapResult(response, null);
				mMain.post(new Runnable() {
					@Override
					public void run() {
						// The inventory is passed only on success; on failure the listener gets
						// null, even if some pages were read.
						listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
					}
				});
			}
		}).start();
	}

	private int queryPurchases(Inventory inv) throws RemoteException {
		if (mService == null) {
			return IAP_SETUP_NOT_FINISHED;
		}
		String continuation = null;
		// Reads the owned purchases page by page, passing each page's continuation token to the
		// next call until the token is empty.
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuation);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				// Any failing page ends the query with that page's code.
				return response;
			}
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; data != null && i < data.size(); i++) {
				PurchaseBean purchase = parsePurchase(data.get(i), signatures.get(i));
				if (purchase == null) {
					// A single purchase that fails to parse or verify fails the whole query with
					// code 12.
					return IAP_VERIFICATION_FAILED;
				}
				inv.addPurchase(purchase);
				// Records the token so consumeAsync can find it for a bean that holds only the
				// SKU.
				mOwnedTokens.put(purchase.getSku(), purchase.getToken());
			}
			continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continuation));
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Asks the store for a buy intent and starts it; handleActivityResult completes the flow.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseListener listener, String payload) {
		int response;
		try {
			if (mService == null) {
				response = IAP_SETUP_NOT_FINISHED;
			} else {
				Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
				response = buy.getInt("RESPONSE_CODE");
				if (response == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pending = buy.getParcelable("BUY_INTENT");
					// These are kept only when the buy intent starts, so handleActivityResult can
					// match the result to this flow.
					mRequestCode = requestCode;
					mPurchaseListener = listener;
					activity.startIntentSenderForResult(pending.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					return;
				}
			}
		} catch (RemoteException e) {
			response = BILLING_RESPONSE_RESULT_ERROR;
		} catch (IntentSender.SendIntentException e) {
			response = BILLING_RESPONSE_RESULT_ERROR;
		}
		logDebug("purchase of " + sku + ": " + getResponseDesc(response));
		// On failure the listener is called at once, with a bean that holds only the SKU.
		listener.onIabPurchaseFinished(new IapResult(response, null), new PurchaseBean(sku));
	}

	/**
	 * The activity result of the buy intent. Returns false when the request code is not the
	 * purchase flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with another request code, or one arriving after the flow has finished, is left
		// to the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnPurchaseListener listener = mPurchaseListener;
		// The listener is cleared before the callback, so a repeated result for the same code
		// returns false.
		mPurchaseListener = null;
		int response;
		if (resultCode != Activity.RESULT_OK) {
			// Any result other than RESULT_OK counts as a user cancel, code 1.
			response = 1;
		} else {
			// A missing response extra counts as success; RESULT_OK with RESPONSE_CODE 7 reports
			// "item already owned" with a null purchase.
			response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		}
		PurchaseBean purchase = null;
		if (response == BILLING_RESPONSE_RESULT_OK) {
			purchase = parsePurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			if (purchase == null) {
				response = IAP_VERIFICATION_FAILED;
			} else {
				mOwnedTokens.put(purchase.getSku(), purchase.getToken());
			}
		}
		logDebug("purchase result: " + getResponseDesc(response));
		listener.onIabPurchaseFinished(new IapResult(response, null), purchase);
		return true;
	}

	public void consumeAsync(final PurchaseBean purchase, final OnConsumeListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int response;
				// A bean without a token, such as one built from a SKU alone, falls back to the
				// token last recorded for its SKU.
				String token = TextUtils.isEmpty(purchase.getToken()) ? mOwnedTokens.get(purchase.getSku()) : purchase.getToken();
				try {
					response = mService == null ? IAP_SETUP_NOT_FINISHED
							: mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
				} catch (RemoteException e) {
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				if (response == BILLING_RESPONSE_RESULT_OK) {
					// Only a successful consume forgets the token, so a failed consume can be
					// retried.
					mOwnedTokens.remove(purchase.getSku());
				}
				logDebug("consume of " + purchase.getSku() + ": " + getResponseDesc(response));
				final IapResult result = new IapResult(response, null);
				mMain.post(new Runnable() {
					@Override
					public void run() {
						// The listener may be null when the caller needs no answer.
						if (listener != null) {
							listener.onConsumeFinished(purchase, result);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Returns null when the data can't be read or its signature doesn't verify.
	 */
	private PurchaseBean parsePurchase(String json, String signature) {
		try {
			// Signatures are checked only when a public key has been set; without one, every
			// readable purchase is accepted.
			if (mPublicKey != null && !verify(json, signature)) {
				Log.w(TAG, "signature verification failed: " + json);
				return null;
			}
			JSONObject o = new JSONObject(json);
			// productId is required, while a missing state becomes 0 and a missing token becomes
			// an empty string.
			return new PurchaseBean(o.getString("productId"), o.optInt("purchaseState"), o.optString("purchaseToken"));
		} catch (JSONException e) {
			Log.w(TAG, "bad purchase data: " + json);
			return null;
		}
	}

	private boolean verify(String data, String signature) {
		try {
			// Builds the key from its base64 X.509 form on each call, then checks a SHA1withRSA
			// signature over the UTF-8 bytes of the JSON.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(data.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// Any failure, such as a bad key or a bad signature encoding, counts as not verified.
			return false;
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
