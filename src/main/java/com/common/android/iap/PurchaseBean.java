package com.common.android.iap;

/**
 * One purchase of a SKU. The purchase state is the store's: 0 purchased, 1 canceled, 2 refunded.
 */
public class PurchaseBean {
	/** Managed or Unmanaged, as SSCIAPHelper names the SKU types. */
	public String mItemType;
	private final String mSku;
	private int mPurchaseState;
	private String mToken;

	public PurchaseBean(String sku) {
		mSku = sku;
	}

	public PurchaseBean(String sku, int purchaseState, String token) {
		mSku = sku;
		mPurchaseState = purchaseState;
		mToken = token;
	}

	public String getSku() {
		return mSku;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}

	/** The store's token for consuming the purchase; null when not known. */
	public String getToken() {
		return mToken;
	}
}
