/*
 * Collects the purchases found by a store query, in the order they were added.
 */
package com.common.android.iap;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases that a query found.
 */
public class Inventory {
	private final List<PurchaseBean> mPurchases = new ArrayList<PurchaseBean>();

	public void addPurchase(PurchaseBean purchase) {
		mPurchases.add(purchase);
	}

	/**
	 * Returns the live list, so later additions show through it.
	 */
	public List<PurchaseBean> getAllPurchases() {
		return mPurchases;
	}
}
