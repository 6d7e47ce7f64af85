/*
 * Buys one Google Play in-app item and consumes it, reporting the outcome through a
 * PayResultCallback. buyItem stores the SKU and callback in fields that three listeners share. On
 * first use it sets up the helper and queries inventory, consuming an owned purchase or else
 * launching the purchase flow. A successful purchase is then consumed. The hosting activity must
 * pass its activity results to handleActivityResult.
 */
package com.lanvovex.pay.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.lanvovex.pay.R;
import com.lanvovex.pay.util.PayResult;
import com.lanvovex.pay.util.PayResultCallback;

public class WelletPay {
	private String itemSKU;
	private PayResultCallback payResultCallback;
	private final int RC_REQUEST = 10001; // It just needs to be unique; any
											// will do.
	static final String SKU_INFINITE = "infinite_flycar";
	private IabHelper mHelper;
	private Activity curActivity;
	/**
	 * Once true, later buyItem calls skip setup and the inventory query and go straight to the
	 * purchase flow.
	 */
	private boolean isSetup = false;

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("PayUtil", "Purchase finished: " + result + ", purchase: "
					+ purchase);

			if (result.isFailure()) {
				// Code 0 means the user cancelled and -1 means any other failure; only the latter
				// also shows an alert.
				payResultCallback.payCallback(itemSKU, new PayResult(
						IabHelper.IABHELPER_USER_CANCELLED == result
								.getResponse() ? 0 : -1, result.getMessage()));
				if (IabHelper.IABHELPER_USER_CANCELLED != result.getResponse()) {
					complain("" + result);
					return;
				}
				return;
			}

			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d("PayUtil", "Purchase successful.");

			// Only the SKU from the latest buyItem call is consumed, which lets that item be
			// bought again.
			if (purchase.getSku().equals(itemSKU)) {
				Log.d("PayUtil", "Purchase is gas. Starting gas consumption.");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d("PayUtil", "Query inventory finished.");

			if (result.isFailure()) {
				complain("" + result);
				return;
			}

			Log.d("PayUtil", "Query inventory was successful.");
			Purchase gasPurchase = inventory.getPurchase(itemSKU);
			// A still-owned earlier purchase of this SKU is consumed instead of buying again, and
			// the consume listener then reports success as if it were newly bought.
			if (null != gasPurchase
					&& verifyDeveloperPayload(gasPurchase)) {
				Log.d("PayUtil", "We have gas. Consuming it.");
				mHelper.consumeAsync(
						inventory.getPurchase(itemSKU),
						mConsumeFinishedListener);
                return;
			}else{
				mHelper.launchPurchaseFlow(curActivity, itemSKU, RC_REQUEST,
                        mPurchaseFinishedListener, "");
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d("PayUtil", "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			if (result.isSuccess()) {
				// Success is code 1, reported only after consumption completes.
				payResultCallback.payCallback(itemSKU, new PayResult(1, "suc"));
				Log.d("PayUtil", "Consumption successful. Provisioning.");
			} else {
				complain("" + result);
			}

			Log.d("PayUtil", "End consumption flow.");
		}
	};

	public WelletPay(Activity activity, String base64EncodedPublicKey) {
		curActivity = activity;
		mHelper = new IabHelper(activity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
	}

	public void buyItem(String itemSKU, PayResultCallback payResultCallback) {
		Log.d("PayUtil", "Buy item button clicked.");
		this.itemSKU = itemSKU;
		this.payResultCallback = payResultCallback;
		// Clears the helper's pending async-operation flag so a new buy can start even if an
		// earlier flow never finished.
		mHelper.flagEndAsync();
		startBuyItem();
	}

	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		return this.mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	private void startBuyItem() {
		Log.d("PayUtil", "Starting setup.");
		if (isSetup) {
			mHelper.launchPurchaseFlow(curActivity, itemSKU, RC_REQUEST,
					mPurchaseFinishedListener, "");
		} else {
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d("PayUtil", "Setup finished.");
					if (!result.isSuccess()) {
						complain("" + result);
						return;
					}
					Log.d("PayUtil", "Setup successful. Querying inventory.");
					mHelper.queryInventoryAsync(mGotInventoryListener);
					// Set only after setup succeeds, so a failed setup is tried again on the next
					// buyItem call.
					isSetup = true;
				}
			});
		}
	}

	private boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}

	private void complain(String message) {
		Log.e("PayUtil", "**** TrivialDrive Error: " + message);
		alert(message);
	}

	private void alert(final String message) {
		// Dialogs must be built on the UI thread, while the listeners may call complain from
		// another thread.
		curActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder bld = new AlertDialog.Builder(curActivity);
				bld.setTitle(curActivity.getString(R.string.purchases_dialog_title));
				bld.setMessage(message);
				bld.setNeutralButton(curActivity.getString(R.string.Ensure), null);
				Log.d("PayUtil", "Showing alert dialog: " + message);
				bld.create().show();
			}
		});

	}

}
