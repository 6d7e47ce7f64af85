/*
 * Stand-in for the operator's billing SDK (mm.purchasesdk), which is not served.
 * Like an SDK it answers later on the main thread, never inside the call.
 * Orders are unpaid: only a test's own call to setPaidForTest makes them paid.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class Purchase {

	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int APP_INFO_MISSING = 401;
	public static final int UNPAID = 402;

	private static Purchase sInstance;
	private static boolean sPaid;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private String mAppId;
	private String mAppKey;

	public static synchronized Purchase getInstance() {
		if (sInstance == null) {
			sInstance = new Purchase();
		}
		return sInstance;
	}

	/** For tests only: makes the orders that follow paid or unpaid. */
	public static void setPaidForTest(boolean paid) {
		sPaid = paid;
	}

	public void setAppInfo(String appId, String appKey) {
		mAppId = appId;
		mAppKey = appKey;
	}

	public void init(Context context, final OnPurchaseListener listener) {
		final int code = mAppId == null || mAppId.length() == 0 || mAppKey == null
				|| mAppKey.length() == 0 ? APP_INFO_MISSING : INIT_OK;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(code);
			}
		});
	}

	public void order(Context context, String payCode, OnPurchaseListener listener) {
		order(context, payCode, 1, listener);
	}

	public void order(Context context, String payCode, int count, final OnPurchaseListener listener) {
		final HashMap<String, String> answer = new HashMap<String, String>();
		final int code = sPaid ? ORDER_OK : UNPAID;
		if (sPaid) {
			answer.put("Paycode", payCode);
			answer.put("OrderId", UUID.randomUUID().toString());
			answer.put("OrderCount", String.valueOf(count));
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingFinish(code, answer);
			}
		});
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case ORDER_OK:
			return "订购成功";
		case APP_INFO_MISSING:
			return "应用信息缺失";
		case UNPAID:
			return "用户未付费";
		default:
			return "未知错误 " + code;
		}
	}
}
