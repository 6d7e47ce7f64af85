/*
 * Parses the store's purchase JSON once in the constructor, which throws JSONException for text
 * that is not a JSON object. The raw text is kept for toString.
 */
package com.lanvovex.pay.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the purchase data that the store reports.
 */
public class Purchase {

	private final String mOriginalJson;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		// optString turns a missing field into an empty string, never null, so data without
		// productId or purchaseToken gives "" here.
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo: " + mOriginalJson;
	}
}
