/*
 * Stand-in for the Play Store's in-app billing service, which is not rebuilt.
 * Billing is supported and nothing is owned. Its buy intent opens its purchase screen,
 * whose answer is unpaid (the user backs out) unless a test's own call to setPaidForTest
 * makes it paid; then it answers with purchase data for the sku asked and a token it
 * issued, unsigned, as it holds no developer key. It consumes only the tokens it issued.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends Service {

	static final int RESPONSE_OK = 0;
	static final int RESPONSE_USER_CANCELED = 1;
	static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	static final int RESPONSE_ERROR = 6;
	static final int RESPONSE_ITEM_NOT_OWNED = 8;

	private static final Set<String> sIssuedTokens = Collections.synchronizedSet(new HashSet<String>());
	private static boolean sPaid;

	/** For tests only: makes the purchase screens that follow answer paid or unpaid. */
	public static void setPaidForTest(boolean paid) {
		sPaid = paid;
	}

	private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 && "inapp".equals(type) ? RESPONSE_OK : RESPONSE_BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			Intent screen = new Intent(InAppBillingService.this, PurchaseScreen.class)
					.putExtra("packageName", packageName).putExtra("sku", sku)
					.putExtra("developerPayload", developerPayload);
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", RESPONSE_OK);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0,
					screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
			return answer;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type,
				String continuationToken) {
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", RESPONSE_OK);
			answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
			return answer;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return sIssuedTokens.remove(purchaseToken) ? RESPONSE_OK : RESPONSE_ITEM_NOT_OWNED;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** The store's purchase screen: answers at once, as the user would. */
	public static class PurchaseScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent asked = getIntent();
			if (!sPaid) {
				setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESPONSE_USER_CANCELED));
			} else {
				String token = UUID.randomUUID().toString();
				try {
					JSONObject data = new JSONObject()
							.put("packageName", asked.getStringExtra("packageName"))
							.put("productId", asked.getStringExtra("sku"))
							.put("purchaseTime", System.currentTimeMillis())
							.put("purchaseState", 0)
							.put("developerPayload", asked.getStringExtra("developerPayload"))
							.put("purchaseToken", token);
					sIssuedTokens.add(token);
					setResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", RESPONSE_OK)
							.putExtra("INAPP_PURCHASE_DATA", data.toString())
							.putExtra("INAPP_DATA_SIGNATURE", ""));
				} catch (JSONException e) {
					setResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", RESPONSE_ERROR));
				}
			}
			finish();
		}
	}
}
