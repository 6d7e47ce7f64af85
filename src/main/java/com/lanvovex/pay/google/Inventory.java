/*
 * Maps each sku to its purchase. addPurchase, fed by IabHelper's inventory query, replaces any
 * earlier purchase with the same sku.
 */
package com.lanvovex.pay.google;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by sku.
 */
public class Inventory {

	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
