/*
 * Wraps the mm.purchasesdk Purchase singleton and turns its listener callbacks into Handler
 * messages tagged with the MmUtils codes. One shared instance holds the host's Context and
 * Handler, the SDK object and a progress dialog. The static APPID and APPKEY must be set before
 * initMM, and MPAYCODE before an order. The call order is addContextAndHandler, then initMM, then
 * danciPurchase or repeatePurchase, and finally ondestroyPayment, which drops the context and
 * handler.
 */
package app.jalvoria;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

import app.utils.MmUtils;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class JalvoRia implements OnPurchaseListener {

	public static String APPID = "";
	public static String APPKEY = "";
	public static String PRODUCTNUM = "1";
	public static String MPAYCODE = "";
	private final String TAG = "JalvoRia";
	private Purchase mPurchase;
	private static JalvoRia jalvoRia;
	private Context mContext;
	private Handler mHandler;
	private ProgressDialog mProgressDialog;

	public JalvoRia() {
	}

	/**
	 * Synchronized lazy creation, so every caller gets the same instance and the context and
	 * handler stored on it.
	 */
	public static synchronized JalvoRia getSingleTon() {
		if (jalvoRia == null) {
			jalvoRia = new JalvoRia();
		}
		return jalvoRia;
	}

	/**
	 * Must run before initMM, because with no context the SDK init and the progress dialog are
	 * both skipped.
	 */
	public void addContextAndHandler(Context ctx,
                                           Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}

	/**
	 * A failure in setAppInfo is swallowed and init is still tried. If init throws, the method
	 * returns before the dialog is shown, so no finish callback is left to dismiss it.
	 */
	public void initMM() {
		mPurchase = Purchase.getInstance();
		try {
			mPurchase.setAppInfo(APPID, APPKEY);
		} catch (Exception e) {
		}
		try {
			if (mContext != null) {
				mPurchase.init(mContext, this);
			}
		} catch (Exception e) {
			return;
		}
		showProgressDialog();
	}

	/**
	 * The dialog is created once and reused on later calls.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null && mContext != null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	// 为购买信息显示Toast
	private void initShow(String string) {
		if (mContext != null) {
			Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 单次购买
	 */
	public void danciPurchase() {
		if (mPurchase != null) {
			if (mContext != null) {
				mPurchase.order(mContext, MPAYCODE, this);
			}
		}
	}

	/**
	 * 多次购买
	 */
	public void repeatePurchase(int count) {
		if (mPurchase != null) {
			if (mContext != null) {
				mPurchase.order(mContext, MPAYCODE, count, this);
			}
		}
	}

	@Override
	public void onAfterApply() {

	}

	@Override
	public void onAfterDownload() {

	}

	@Override
	public void onBeforeApply() {

	}

	@Override
	public void onBeforeDownload() {

	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		// For code 102 the toast reads "订购结果：订购成功。". For any other code the SDK's reason text is
		// appended to the prefix. In every case the raw result map goes to the handler.
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "订购结果：";

		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MmUtils.BILL_FINISH);

			switch (code) {
			// 102 / 104: 订购成功
			case 102:
			case 104:
				result = "订购结果：订购成功。";
				break;
			default:
				result += Purchase.getReason(code);
				break;
			}
			msg.obj = arg1;
			msg.sendToTarget();
			initShow(result);
		}
		dismissProgressDialog();
	}

	@Override
	public void onInitFinish(int code) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MmUtils.INIT_FINISH);
			String result = "初始化结果：" + Purchase.getReason(code);
			msg.obj = result;
			msg.sendToTarget();
		}
		dismissProgressDialog();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onQueryFinish(int code, HashMap arg1) {
		Log.d(TAG, "license finish, status code = " + code);
		if (mHandler != null) {
			Message message = mHandler.obtainMessage(MmUtils.QUERY_FINISH);
			String result = "查询成功,该商品已购买";
			switch (code) {
			// 101: 查询成功
			case 101:
				String temp = (String) arg1.get("LeftDay");
				if (temp != null && temp.trim().length() != 0) {
					result += ",剩余时间 ： " + temp;
				}

				String orderID = (String) arg1.get("OrderId");
				if (orderID != null && orderID.trim().length() != 0) {
					result += ",OrderID ： " + orderID;
				}
				break;
			default:
				result = "查询结果：" + Purchase.getReason(code);
				break;
			}
			message.obj = result;
			message.sendToTarget();
		}
		dismissProgressDialog();
	}

	@Override
	public void onUnsubscribeFinish(int code) {
		dismissProgressDialog();
	}
	
	/**
	 * After this, callbacks send no messages and show no toasts, but the singleton and mPurchase
	 * remain. The dialog is dismissed before its reference is dropped.
	 */
	public void ondestroyPayment()
	{
		if (mContext!=null) {
			mContext=null;
		}
		if (mHandler!=null) {
			mHandler=null;
		}
		dismissProgressDialog();
		if (mProgressDialog!=null) {
			mProgressDialog=null;
		}
	}

}
