/*
 * Holds a payment outcome as a code and a message, both fixed at construction.
 */
package com.lanvovex.pay.util;

/**
 * 支付结果：1 成功，0 取消，-1 失败
 */
public class PayResult {

	private final int resultCode;
	private final String message;

	public PayResult(int resultCode, String message) {
		this.resultCode = resultCode;
		this.message = message;
	}

	public int getResultCode() {
		return resultCode;
	}
}
