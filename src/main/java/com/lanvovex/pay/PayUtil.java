/*
 * Google payment entry point tied to one activity. The first pay2GoogleWellet call creates
 * WelletPay with the given key, and later calls reuse it, so a different key passed later is
 * ignored. handleActivityResult returns false until a payment has been started.
 */
package com.lanvovex.pay;

import android.app.Activity;
import android.content.Intent;

import com.lanvovex.pay.google.WelletPay;
import com.lanvovex.pay.util.PayResultCallback;

public class PayUtil {

	private final Activity activity;
	private WelletPay welletPay;

	public PayUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Google Wellet 支付：WelletPay 在第一次支付时创建，之后复用已完成设置的 IabHelper
	 */
	public void pay2GoogleWellet(String base64EncodedPublicKey, String productID,
			PayResultCallback payResultCallback) {
		if (welletPay == null) {
			welletPay = new WelletPay(activity, base64EncodedPublicKey);
		}
		welletPay.buyItem(productID, payResultCallback);
	}

	/**
	 * 将购买界面的结果交给 WelletPay
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return welletPay != null && welletPay.handleActivityResult(requestCode, resultCode, data);
	}
}
