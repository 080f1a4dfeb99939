/*
 * Runs in-app billing against one of two store back ends picked by the static platformCode: 32
 * uses IapHelper, and any other value gets the Amazon Purchase singleton at init and setup. Each
 * outcome goes to an optional Java listener, then to the native methods on Cocos2d-x or to JSON
 * messages on Unity. Callers run initIAP, then onStartSetupBilling; until _setupListener sets
 * setupPrepared, query, purchase and consume calls fail at once with code 11. Purchases finish in
 * finishedListener, which may consume via _consumeListener first, and remote queries finish in
 * _queryListener, which mirrors owned SKUs into PurchaseDatabase.
 */
package com.common.android.iap;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.iap_amazon.Purchase;
import com.common.android.iap_googleplay.IapHelper;
import com.common.android.iap_googleplay.PurchaseDatabase;
import com.common.android.analytics.AnalyticsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSCIAPHelper implements UnityIAPListener{
	/**
	 * Returns the helper built most recently, since each constructor call overwrites the static
	 * field; it is null before any construction.
	 */
	public static SSCIAPHelper getInstance() {
		return instance;
	}

	public static final String SKU_TYPE_MANAGE = "Managed";
	/**
	 * finishedListener compares the type cached for a key against this value, and only a match
	 * leads to consumption.
	 */
	public static final String SKU_TYPE_UNMANAGE = "Unmanaged";//不需要确认可以消耗多次的，如 道具等
    private boolean bRestoreOrQuerry = true;
	private static SSCIAPHelper instance;
	// 32: Google Play, 33: Amazon
	public static int platformCode;
	/**
	 * Maps a SKU key to the skuType given to onPurchase; an entry is removed once the purchase is
	 * recorded or its consume succeeds.
	 */
	private Map<String, String> cacheSkus;
	/**
	 * Target object name for every Unity sendMessage call below.
	 */
	private String gameObjName;

	private UnityIAPListener unityIAPListener;

	public String getGameObjName() {
		return gameObjName;
	}

	public void setGameObjName(String gameObjName) {
		this.gameObjName = gameObjName;
	}
	public UnityMessageListener getUnityMessageListener() {
		return unityMessageListener;
	}

	public void setUnityMessageListener(UnityMessageListener unityMessageListener) {
		this.unityMessageListener = unityMessageListener;
	}

	private UnityMessageListener unityMessageListener;
	
	/**
	 * The context is later cast to Activity for the purchase flow and Amazon setup, so it must be
	 * one; the helper registers itself as its own Unity listener until setUnityIAPListener
	 * replaces it.
	 */
	public SSCIAPHelper(Context context) {
		mContext = context;
		cacheSkus = new  HashMap<String, String>();
		setupPrepared = false;
		instance = this;
		setUnityIAPListener(this);
	}
	/**
	 * Native teardown runs only if initNativeEnv ran; both store references are nulled afterwards.
	 */
	public void destory() {
		if (mBNativeInited)
			nativeFinalize();

		if(mHelper != null)
			mHelper.dispose();
		mHelper = null;
		
		if(amazonPurchase != null)
			amazonPurchase.destory();
		amazonPurchase = null;
	}
	/**
	 * Acts only for queries started by onQuery_Native: Cocos2d-x gets the raw code, Unity gets
	 * ResponseCode.getMessage text, and only when a message listener is set; clearing the flag
	 * makes later reports for the same request no-ops.
	 */
	private void nativeQuerryFailed(boolean bLocal, int msgIndex) {
		if (queryNative) {
			if(AppPlateform.isCocos2dx()) {
				queryFailed(msgIndex);
			}
			else if(AppPlateform.isUnity3D()) {
				if(unityMessageListener != null) {
					if(unityIAPListener!=null){
						unityIAPListener.OnRestoreFailed(ResponseCode.getMessage(msgIndex));
					}

				}
			}
			queryNative = false;
		}
	}
	/**
	 * For Unity, a non-empty array becomes OnRestoreQuerrySuccess, e.g. {"a","b"} gives the list
	 * [a, b], while null or a zero-length array becomes OnNoRestore; Cocos2d-x receives the array
	 * unchanged.
	 */
	private void nativeQuerrySuccess(String[] inv) {
		if (queryNative) {
			if(AppPlateform.isCocos2dx()) {
				querySuccess(inv);
			}
			else if(AppPlateform.isUnity3D()) {
				if(unityMessageListener != null) {
					List<String> ids = new ArrayList<String>();
					if (inv != null && inv.length>0){
						for (int i=0;i<inv.length;i++){
							ids.add(inv[i]);
						}
						if(!ids.isEmpty()){
							if(unityIAPListener!=null){
								unityIAPListener.OnRestoreQuerrySuccess(ids);
							}
						}
					}
					else{
						//无内购
						if(unityIAPListener!=null){
							unityIAPListener.OnNoRestore(null);
						}

					}



				}
			}
			queryNative = false;
		}
	}
	protected OnQueryListener queryListener;
	/**
	 * With bLocal on platform 32 the stored purchase table is read first and returned directly,
	 * bypassing _queryListener and its analytics; otherwise the store is asked, via
	 * queryInventoryAsync on 32, query or restore on Amazon, and the answer arrives at
	 * _queryListener. A missing network gives the Java listener code 10 but the native side code
	 * 11.
	 */
	public void onQuery(boolean bLocal, OnQueryListener listener) {
		queryListener = listener;
		if (!setupPrepared) {
			if (listener != null) {
				listener.onQueryInventoryFinished(new IapResult(11, IapHelper.getResponseDesc(11)), null);
			}
			nativeQuerryFailed(bLocal, 11);
			return;
		}
		if (bLocal) {
			if(platformCode == 32){
				PurchaseDatabase db = new PurchaseDatabase(mContext);
				Cursor cursor = db.queryAllPurchasedItems();
				Inventory inv = new Inventory();
				// Column 0 of each row is read as the SKU.
				while (cursor.moveToNext()) {
					inv.addPurchase(new PurchaseBean(cursor.getString(0)));
				}
				cursor.close();
				db.close();
				// The store is queried only when the local table is empty and debug logging is
				// off; in debug mode an empty local inventory is reported as success.
				if (!mHelper.isDebugLog() && inv.getAllPurchases().isEmpty()) {
					if (AnalyticsUtils.checkNetwork(mContext)) {

						mHelper.queryInventoryAsync(_queryListener);
					} else {
						if (listener != null)
							listener.onQueryInventoryFinished(new IapResult(10, IapHelper.getResponseDesc(10)), null);
						nativeQuerryFailed(bLocal, 11);
					}
				} else {
					if (listener != null)
						listener.onQueryInventoryFinished(new IapResult(0, null), inv);
					nativeQuerrySuccess(convertInventory(inv.getAllPurchases()));
				}
			}else{

				if (AnalyticsUtils.checkNetwork(mContext)) {
					//加入新的查询
					amazonPurchase.query(_queryListener);
				} else {
					if (listener != null)
						listener.onQueryInventoryFinished(new IapResult(10, IapHelper.getResponseDesc(10)), null);
					nativeQuerryFailed(bLocal, 11);
				}
			}
		} else {
			if (AnalyticsUtils.checkNetwork(mContext)) {
				if(platformCode == 32){
					mHelper.queryInventoryAsync(_queryListener);
				}
				else if(platformCode == 33
						&& amazonPurchase != null){
					amazonPurchase.restore(_queryListener);
				}
				else{
					if (listener != null)
						listener.onQueryInventoryFinished(new IapResult(10, IapHelper.getResponseDesc(10)), null);
					nativeQuerryFailed(bLocal, 11);
				}
			} else {
				if (listener != null)
					listener.onQueryInventoryFinished(new IapResult(10, IapHelper.getResponseDesc(10)), null);
				nativeQuerryFailed(bLocal, 11);
			}
		}

	}
	
	/**
	 * Shared completion for remote queries: it logs analytics, writes each owned SKU's state to
	 * the database, reports to the native side, then to queryListener, which holds only the
	 * listener of the latest onQuery call.
	 */
	protected OnQueryListener _queryListener = new OnQueryListener() {

		@Override
		public void onQueryInventoryFinished(IapResult result, Inventory inv) {

            // Any non-zero response is logged with the network_error label, whatever its cause.
            if (result.getResponse() == 0) {
                AnalyticsCenter.getInstace().sendEvent("iap", "restore", "success", -1L);
            } else {
                AnalyticsCenter.getInstace().sendEvent("iap", "restore", "faild:network_error", -1L);
            }
            if (result.isSuccess()) {
				List<PurchaseBean> skus = null;
				if (inv != null)
					skus = inv.getAllPurchases();

				if (skus != null && !skus.isEmpty()) {
					PurchaseDatabase db = new PurchaseDatabase(mContext);
					for (PurchaseBean s: skus) {
						// A purchase state of 2 is stored as flag 0 and every other state as 1, so
						// a state-2 SKU is recorded as not owned.
						if (s.getPurchaseState() == 2) {
							db.updatePurchasedItem(s.getSku(), 0);
						} else {
							db.updatePurchasedItem(s.getSku(), 1);
						}
					}
					db.close();
				}
				if (inv != null && inv.getAllPurchases() != null)
					nativeQuerrySuccess(convertInventory(inv.getAllPurchases()));
				else
					nativeQuerrySuccess(null);


			}
			else {
				nativeQuerryFailed(false, result.getResponse());
			}
			if(queryListener != null)
				queryListener.onQueryInventoryFinished(result, inv);
		}
	};
	//若失败，返回Null
	private String[] convertInventory(List<PurchaseBean> purs) {
		// Null only when purs is null; an empty list yields a zero-length array, which Unity sees
		// as OnNoRestore.
		String[] returnValues = null;
		if (purs != null) {
			returnValues = new String[purs.size()];
			for (int i = 0; i < purs.size(); i++) {
				returnValues[i] = purs.get(i).getSku();
			}
		}
		return returnValues;
	}
	
	/**
	 * Same one-shot pattern as nativeQuerryFailed, keyed on purchaseNative.
	 */
	private void nativePurchaseFailed(int msgIndex) {
		if (purchaseNative) {
			if(AppPlateform.isCocos2dx()) {
				purchaseFailed(msgIndex);
			}
			else if(AppPlateform.isUnity3D()) {
				if(unityMessageListener != null) {

					if(unityIAPListener!=null){
						unityIAPListener.OnPurchaseFailed(ResponseCode.getMessage(msgIndex));
					}

				}
			}
			purchaseNative = false;
		}
	}
	private void nativePurchaseSuccess(String sku) {
		if (purchaseNative) {
			if(AppPlateform.isCocos2dx()) {
				purchaseSuccess(sku);
			}
			else if(AppPlateform.isUnity3D()) {
				if(unityMessageListener != null) {
					if(unityIAPListener != null){
						unityIAPListener.OnPurchaseSuccess(sku);
					}

				}
			}
			purchaseNative = false;
		}
	}

	protected String lastPurchaseKey;
    /**
     * The key and type are cached before the setup check so finishedListener can fall back to
     * lastPurchaseKey and find the type even when the store returns no purchase object. On
     * platform 32 the purchase flow uses request code 1001 with the literal string as extra data;
     * on 33 the item type travels inside the PurchaseBean.
     */
    public void onPurchase(String key, String skuType, OnPurchaseListener purchaseListener) {
		lastPurchaseKey = key;
		cacheSkus.put(key, skuType);
		this.purchaseListener = purchaseListener;

		if (!setupPrepared) {
			if (purchaseListener != null)
				purchaseListener.onIabPurchaseFinished(new IapResult(11, IapHelper.getResponseDesc(11)), null);
			nativePurchaseFailed(11);
			return;
		}
		if (AnalyticsUtils.checkNetwork(mContext)) {
			if(platformCode == 32)
			{
				String extraStr  = "android_id";
				mHelper.launchPurchaseFlow((Activity)mContext, key, 1001, finishedListener, extraStr);
			}
			else if(platformCode == 33)
			{
				if (amazonPurchase != null) {
					PurchaseBean p = new PurchaseBean(key);
					p.mItemType = skuType;
					amazonPurchase.singlePurchase(p, finishedListener);
				}
			}
		}
		else{
			if (purchaseListener != null)
				purchaseListener.onIabPurchaseFinished(new IapResult(10, IapHelper.getResponseDesc(10)), null);
			nativePurchaseFailed(11);
		}
	}
	/**
	 * On platform 32 initIAP must run first, or only an error is logged.
	 */
	public void setPublicKey(String pk) {
		if(mHelper != null)
			mHelper.setPublicKey(pk);
		else
			Log.e(this.getClass().toString(), "mHelper is null!");
	}
	/**
	 * Platform 32 needs mHelper from initIAP; the Amazon branch fetches the singleton again.
	 * Either way completion arrives at _setupListener.
	 */
	public void onStartSetupBilling() {
		if(platformCode == 32){
			mHelper.startSetup(_setupListener);
		}else{
			amazonPurchase = Purchase.getInstance((Activity)mContext, getDebugMode());
			amazonPurchase.onStartSetupBilling(_setupListener);
		}
	}
	
	protected OnPurchaseListener purchaseListener;
	/**
	 * Passes no Java listener, so any earlier purchaseListener is replaced with null and results
	 * go only to the native or Unity side.
	 */
	public void onPurchase_Native(String key, String skuType) {
		purchaseNative = true;
		lastPurchaseKey = key;
		onPurchase(key, skuType, null);
	}
	
	/**
	 * Likewise clears any earlier queryListener by passing null.
	 */
	public void onQuery_Native(boolean bLocal) {
		queryNative = true;
		onQuery(bLocal, null);
	}
	
	public void initIAP() {
		if(platformCode == 32)
			init_IAP_GP();
		else
			init_IAP_Amazon();
	}
	
	/**
	 * Resets mBNativeInited, so initNativeEnv must be called after initIAP for native setup
	 * notification to happen.
	 */
	protected void init_IAP_GP() {
		mHelper = new IapHelper(mContext);
		mHelper.enableDebugLogging(getDebugMode());
		mBNativeInited = false;
	}
	private void init_IAP_Amazon() {
		amazonPurchase = Purchase.getInstance((Activity)mContext, getDebugMode());
	}

	
	protected OnConsumeListener consumeListener;
	/**
	 * Uses mHelper whatever the platform, and the result goes straight to the given listener; only
	 * the not-set-up and no-network cases are answered here.
	 */
	public void onConsumePurchase(PurchaseBean purchase, OnConsumeListener listener) {
		if (!setupPrepared) {
			if (listener != null) {
				listener.onConsumeFinished(purchase, new IapResult(11, IapHelper.getResponseDesc(11)));
			}
			return;
		}
		if (AnalyticsUtils.checkNetwork(mContext)) 
			mHelper.consumeAsync(purchase, listener);
		else {
			if (listener != null)
				listener.onConsumeFinished(purchase, new IapResult(10, IapHelper.getResponseDesc(10)));
		}
	}
	
	protected boolean consumeNative;
	/**
	 * Routes the result through _consumeListener so the native consume callbacks fire.
	 */
	public void onConsumePurchase_native(String key) {
		consumeNative = true;
		PurchaseBean pur = new PurchaseBean(key);
		onConsumePurchase(pur, _consumeListener);
	}
	
	/**
	 * The listener must be non-null, since it is logged through toString.
	 */
	public void setSetupBillingListener(OnSetupListener listener) {
		setupListener = listener;
		Log.i("SSCIAPHelper", "-----------------------------0000"+setupListener.toString());
	}

	
	/**
	 * Purchase completion: the key comes from the returned purchase, else lastPurchaseKey. An
	 * Unmanaged SKU on platform 32 with debug logging off is consumed first and reported later by
	 * _consumeListener; any other success marks the SKU owned in the database and reports at once.
	 * A null result is reported as code 6.
	 */
	private OnPurchaseListener finishedListener = new OnPurchaseListener() {

		@Override
		public void onIabPurchaseFinished(IapResult result, PurchaseBean purchase) {
			if(result != null){
				boolean consume = false;
				String key = purchase != null ? purchase.getSku() : lastPurchaseKey;
				if (result.isSuccess()) {
					if((platformCode == 32)
							&& !mHelper.isDebugLog()
							&& cacheSkus.get(key).equals(SKU_TYPE_UNMANAGE)){
						onConsumePurchase(purchase, _consumeListener);
						consume = true;
					}
					if (!consume){
						cacheSkus.remove(key);
						PurchaseDatabase db = new PurchaseDatabase(mContext);
						db.updatePurchasedItem(key, 1);
						db.close();
						if(purchaseListener != null)
							purchaseListener.onIabPurchaseFinished(result, purchase);
						nativePurchaseSuccess(key);

					}
                    // Logged on success even when the consume is still pending.
                    AnalyticsCenter.getInstace().sendEvent("iap", "purchase", "success;"+key, -1L);
				}
				else{	
					if(purchaseListener != null)
						purchaseListener.onIabPurchaseFinished(result, purchase);
					nativePurchaseFailed(result.getResponse());
                    AnalyticsCenter.getInstace().sendEvent("iap", "purchase", "faild:network_error;"+key, -1L);
				}
			}
			else{
				if (purchaseListener != null)
					purchaseListener.onIabPurchaseFinished(new IapResult(6, null), purchase);
				nativePurchaseFailed(6);
			}
		}
	};

	/**
	 * On success it clears the cached type and reports both a purchase and a consume success;
	 * unlike finishedListener it writes nothing to the database. A null result counts as failure
	 * with code 6.
	 */
	private OnConsumeListener _consumeListener = new OnConsumeListener() {

		@Override
		public void onConsumeFinished(PurchaseBean purchase, IapResult result) {
			if (result != null && result.isSuccess()) {
				cacheSkus.remove(purchase.getSku());
				if(purchaseListener != null)
					purchaseListener.onIabPurchaseFinished(result, purchase);

				if(consumeListener != null)
					consumeListener.onConsumeFinished(purchase, result);
				
				if(consumeNative) {
					consumeSuccess(purchase.getSku());
					consumeNative = false;
				}
				nativePurchaseSuccess(purchase.getSku());
			} else {
				if(purchaseListener != null)
					purchaseListener.onIabPurchaseFinished(result, purchase);
				
				if(consumeListener != null)
					consumeListener.onConsumeFinished(purchase, result);
				
				if(consumeNative) {
					consumeFailed(result == null ? 6 : result.getResponse(), purchase.getSku());
					consumeNative = false;
				}
				nativePurchaseFailed(result == null ? 6 : result.getResponse());
			}
		}
	};
	
	/**
	 * setupPrepared becomes true whether setup succeeded or not, so later calls go on to the store
	 * after a failed setup too.
	 */
	private OnSetupListener _setupListener = new OnSetupListener() {

		
		@Override
		public void onIabSetupFinished(IapResult result) {
			Log.i("SSCIAPHelper", "-----------------------------0001"+setupListener);
			setupPrepared = true;
			if (setupListener != null)
				setupListener.onIabSetupFinished(result);
			if (mBNativeInited)
				NativeSetupFinished(result.isSuccess());
		}
	};
	
  public boolean getDebugMode() {
	  	return mIsDebugMode;
  	}
	
	public void setDebugMode(boolean mode) {
		mIsDebugMode = mode;
	}
	
	/**
	 * Call after initIAP, whose platform-32 path resets the flag set here.
	 */
	public void initNativeEnv() {
		nativeInit();
		mBNativeInited = true;
	}
	
	public IapHelper mHelper;
	protected Context mContext;
	protected boolean mBNativeInited;
	protected boolean queryNative;
	protected boolean purchaseNative;
	protected OnSetupListener setupListener;
	protected boolean setupPrepared;

	protected Purchase amazonPurchase;
	protected boolean mIsDebugMode;

	/**
	 * Bodies come from a loaded native library; they are called only on the Cocos2d-x paths or
	 * when mBNativeInited is set.
	 */
	private native void nativeInit();
	private native void nativeFinalize();
	public native void NativeSetupFinished(boolean bSuccess);
	public native void queryFailed(int errCode);
	public native void querySuccess(String[] skus);
	public native void consumeFailed(int errCode, String key);
	public native void consumeSuccess(String key);

	public native void purchaseFailed(int errCode);
	public native void purchaseSuccess(String key);




	public void setUnityIAPListener(UnityIAPListener unityIAPListener) {
		this.unityIAPListener = unityIAPListener;
	}

	/**
	 * Sends {"product_id": id} to the game object's OnPurchaseSuccess method; JSON errors are only
	 * printed.
	 */
	@Override
	public void OnPurchaseSuccess(String productID) {
		if(unityMessageListener != null) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("product_id", productID);
				String msg = jsonObject.toString();
				unityMessageListener.sendMessage(getGameObjName(), "OnPurchaseSuccess", msg);


			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void OnPurchaseFailed(String productID) {
		if(unityMessageListener != null) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("product_id", productID);
				String msg = jsonObject.toString();
				unityMessageListener.sendMessage(getGameObjName(), "OnPurchaseFailed", msg);


			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void OnQuerySuccess(List<String> productIDs) {
		if(unityMessageListener != null) {
			if (productIDs != null && !productIDs.isEmpty()) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject();
					jsonObject.put("product_ids", new JSONArray(productIDs));
					String msg = jsonObject.toString();
					unityMessageListener.sendMessage(getGameObjName(), "OnQuerySuccess", msg);


				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void OnRestoreFailed(String productID) {
		if(unityMessageListener != null) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("product_id", productID);
				String msg = jsonObject.toString();
				unityMessageListener.sendMessage(getGameObjName(), "OnRestoreFailed", msg);


			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void OnRestoreSuccess(String productID) {
		if(unityMessageListener != null) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("product_id", productID);
				String msg = jsonObject.toString();
				unityMessageListener.sendMessage(getGameObjName(), "OnRestoreSuccess", msg);


			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void OnNoRestore(String message) {
		if(unityMessageListener != null) {
				unityMessageListener.sendMessage(getGameObjName(), "OnNoRestore", "");
		}
	}

	@Override
	public void OnRestoreQuerrySuccess(List<String> ids) {
		if(unityMessageListener != null) {
			if (ids != null && !ids.isEmpty()) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject();
					jsonObject.put("product_ids", new JSONArray(ids));
					String msg = jsonObject.toString();
					unityMessageListener.sendMessage(getGameObjName(), "OnRestoreQuerySuccess", msg);


				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
