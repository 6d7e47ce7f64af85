/*
 * Receives the payment outcome for the product ID that was requested.
 */
package com.lanvovex.pay.util;

public interface PayResultCallback {

	void payCallback(String productID, PayResult payResult);
}
