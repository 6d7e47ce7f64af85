/*
 * Drives in-app billing through one bound service. startSetup binds and stores the handle in
 * mService, which query, buy and consume use, so setup must have reported success first. Query and
 * consume run on a new thread and post their results back through mMainHandler. A purchase goes
 * out as a buy intent and returns through handleActivityResult, matched by the saved request code
 * and listener. mAsyncInProgress lets one of these operations run at a time and is cleared just
 * before each listener is called.
 */
package com.lanvovex.pay.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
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

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service (version 3) by binding to it.
 * Query and consume run off the main thread; their answers come on it. A purchase
 * the store reports is accepted only when its signature verifies against the public key.
 */
public class IabHelper {

	/**
	 * Non-negative codes are passed through unchanged from the store. The negative IABHELPER codes
	 * are the helper's own, for failures outside a store answer. IabResult counts only 0 as
	 * success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Built on the main looper, so query and consume results reach their listeners on the main
	 * thread, whichever thread created the helper.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until the service connects, and null again after it disconnects.
	 */
	private IInAppBillingService mService;
	private boolean mDebugLog;
	private boolean mAsyncInProgress;
	/**
	 * Saved by a successful launchPurchaseFlow and read by handleActivityResult, which ignores
	 * results that carry any other request code.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Reports through the listener in one of two ways: from onServiceConnected, after asking
	 * whether version 3 in-app billing is supported, or at once when binding cannot happen.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		bind.setPackage("com.android.vending");
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					// The store's code is passed through, so any non-zero answer, e.g. 3, becomes
					// a failed result with that same code.
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Setup successful." : "Error checking for billing v3 support.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		// This short-circuits, so bindService is attempted only when some service resolves for the
		// intent. Either failure gives code 3 synchronously, on the caller's thread.
		if (mContext.getPackageManager().queryIntentServices(bind, 0).isEmpty()
				|| !mContext.bindService(bind, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Throws IllegalStateException on the caller's thread, before any thread starts, if
		// another operation is still flagged.
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inv = new Inventory();
				// The remote call runs off the main thread. flagEndAsync runs before the listener,
				// so the listener may start the next operation.
				final IabResult result = queryPurchases(inv);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						flagEndAsync();
						listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}).start();
	}

	private IabResult queryPurchases(Inventory inv) {
		try {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Purchase data and signatures pair up by index, so both lists must have the same
			// length; e.g. two purchases with one signature give IABHELPER_BAD_RESPONSE.
			if (purchaseData == null || signatures == null || purchaseData.size() != signatures.size()) {
				return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response while refreshing inventory.");
			}
			for (int i = 0; i < purchaseData.size(); i++) {
				// One failed check stops the loop with IABHELPER_VERIFICATION_FAILED. Purchases
				// added before it stay in inv, which the listener still receives.
				if (!verifyPurchase(purchaseData.get(i), signatures.get(i))) {
					return new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for an owned item.");
				}
				inv.addPurchase(new Purchase(purchaseData.get(i)));
			}
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
	}

	/**
	 * When the store answers 0, the buy screen starts and the flag stays set until
	 * handleActivityResult. Any other outcome clears the flag and calls the listener at once with
	 * a null purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		flagStartAsync("launchPurchaseFlow");
		IabResult result;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Stored before the screen starts, so handleActivityResult can match the answer.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item");
		} catch (SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		flagEndAsync();
		listener.onIabPurchaseFinished(result, null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for a foreign request code, or when no purchase is pending, so the caller
		// can handle that result itself.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a second result with the same code returns false
		// and the listener fires only once.
		mPurchaseListener = null;
		flagEndAsync();
		// A missing extras bundle or a missing RESPONSE_CODE counts as 0 here, so only the
		// result-code and data checks can reject such an answer.
		int response = getResponseCode(data == null ? null : data.getExtras());
		IabResult result;
		Purchase purchase = null;
		// Cancel is checked first, so RESULT_CANCELED carrying store code 1 yields
		// IABHELPER_USER_CANCELLED (-1005), not 1.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK || data == null) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			// The signature is checked against the raw data string before it is parsed. An empty
			// or absent signature fails.
			if (!verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for the purchase.");
			} else {
				try {
					purchase = new Purchase(purchaseData);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		flagStartAsync("consume");
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult consumed;
				try {
					// The token and sku come from the Purchase. The store's code is passed
					// through, so a token the store refuses yields its non-zero code.
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					consumed = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
				} catch (RemoteException e) {
					consumed = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. " + purchase);
				}
				final IabResult result = consumed;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						flagEndAsync();
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/**
	 * Public so a caller can clear the flag itself; each operation here also clears it before
	 * calling its listener.
	 */
	public void flagEndAsync() {
		mAsyncInProgress = false;
	}

	private void flagStartAsync(String operation) {
		if (mAsyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation is in progress.");
		}
		mAsyncInProgress = true;
		logDebug("Starting async operation: " + operation);
	}

	/**
	 * Returns false instead of throwing. Empty inputs fail before any crypto, and a bad key, bad
	 * Base64 or bad signature is caught. The X.509 key is decoded from mSignatureBase64 on every
	 * call and checks an SHA1withRSA signature over the data's bytes in the platform default
	 * charset.
	 */
	private boolean verifyPurchase(String signedData, String signature) {
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			logDebug("Purchase data or signature missing.");
			return false;
		}
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			verifier.update(signedData.getBytes());
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			logDebug("Signature verification failed: " + e);
			return false;
		}
	}

	private static int getResponseCode(Bundle b) {
		// A null bundle, or a missing or non-numeric RESPONSE_CODE, yields 0. Any Number is
		// narrowed to int, e.g. a Long 6 gives 6.
		Object o = b == null ? null : b.get(RESPONSE_CODE);
		return o instanceof Number ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
