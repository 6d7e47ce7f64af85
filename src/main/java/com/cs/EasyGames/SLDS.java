/*
 * A Cocos2d-x activity that loads the native game library and sends purchases to two channels:
 * PayUtil's Google wallet flow and the MM SDK through JalvoRia. initGamePayGoogle posts a message
 * whose what is the pay type to the static handler built in onCreate. Type 0 starts a wallet
 * payment and type 1 starts an MM order. The same handler receives JalvoRia's result messages. A
 * successful MM order's Paycode is passed back to native code on the GL thread, and a successful
 * wallet payment calls sendGooglePayComplete.
 */
package com.cs.EasyGames;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.jalvoria.JalvoRia;
import app.utils.MmUtils;

import com.lanvovex.pay.PayUtil;
import com.lanvovex.pay.util.PayResult;
import com.lanvovex.pay.util.PayResultCallback;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SLDS extends Cocos2dxActivity {
	
	private String curProductID;
	private PayUtil payUtil;
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payUtil=new PayUtil(this);
		// The handler is built before initMMParameter because JalvoRia stores this reference.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// 初始化结果
				case MmUtils.INIT_FINISH:
					String result = (String) msg.obj;
					break;
				// 订购结果：将Paycode回传给游戏
				case MmUtils.BILL_FINISH:
					// The map is the one from onBillingFinish. Only a non-empty Paycode is
					// forwarded, so a null map or a missing key sends nothing to the game.
					@SuppressWarnings("unchecked")
					HashMap<String, String> hashMap = (HashMap<String, String>) msg.obj;
					if (hashMap != null) {
						try {
							String payCode = hashMap.get("Paycode");
							if (payCode != null && !payCode.equals("")) {
								sendCPayCodeCallBack(payCode);
							}

						} catch (Exception e) {}
					}

					break;
				// 查询结果
				case MmUtils.QUERY_FINISH:
					
					break;
				// Pay types 0 and 1 share the what field with MmUtils codes 10000 to 10002 without
				// colliding.
				case 0:{
					String sk_Id=(String)msg.obj;
					gotoWelletPay(sk_Id);
				}break;
				case 1:{
					String paycode=(String)msg.obj;
					onpurchase(paycode);
				}break;
				default:
					break;
				}
			}
		};
	
		initMMParameter();
	}
	
	static{
			System.loadLibrary("cocos2dcpp");	
	}

    public static Object getInstance(){
        return SLDS.getContext();
    }

    public Cocos2dxGLSurfaceView onCreateView(){
        // The chooser asks for 5-6-5 colour, no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // SLDS should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }
    
    public native void sendPayCode(String payCode);
    public native void sendGooglePayComplete();
    
    /**
     * Result code 1 reports success to native code, while 0 and -1 only show a toast. Any other
     * code shows nothing.
     */
    public void gotoWelletPay(String sk_Id)
    {
    	curProductID=sk_Id;
    	String publishBase64Key=SLDS.getContext().getString(R.string.base64EncodedPublicKey);
    	payUtil.pay2GoogleWellet(publishBase64Key, sk_Id, new PayResultCallback() {
			
			@Override
			public void payCallback(String productID, PayResult payResult) {
				int result=payResult.getResultCode();
		
				if (1==result) {
					Toast.makeText(SLDS.getContext(), "Google Wellet ok", Toast.LENGTH_SHORT).show();
					sendGooglePayComplete();
				}else if (result==0) {
					Toast.makeText(SLDS.getContext(), "Google Wellet canceled", Toast.LENGTH_SHORT).show();
				}else if (-1==result) {
					Toast.makeText(SLDS.getContext(), "Google Wellet fail", Toast.LENGTH_SHORT).show();	
				}
			}
		});
    	
    	
    }
   
    /**
     * payType becomes the message what, so 0 routes productId to gotoWelletPay and 1 routes it to
     * onpurchase. It needs onCreate to have set the static handler.
     */
    public void initGamePayGoogle(String publish, String productId,int payType)
    {
		Message msg = mHandler.obtainMessage(payType,productId);
		msg.sendToTarget();
		
	}
    
	private static Handler mHandler;
	private void initMMParameter() {
		JalvoRia.APPID = "YOUR_MM_APPID";
		JalvoRia.APPKEY = "YOUR_MM_APPKEY";
		// 获取Payment实例
		JalvoRia.getSingleTon().addContextAndHandler(
				SLDS.getContext(), mHandler);
		JalvoRia.getSingleTon().initMM();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PayUtil gets first claim on activity results, and only results it does not handle reach
		// the superclass.
		if (!payUtil.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		JalvoRia.getSingleTon().ondestroyPayment();
	}
	/**
	 * MPAYCODE is set first because danciPurchase reads it from the static field.
	 */
	public void onpurchase(String paycode)
	{
		JalvoRia.MPAYCODE=paycode;
		Toast.makeText(SLDS.getContext(), paycode, Toast.LENGTH_SHORT).show();
		JalvoRia.getSingleTon().danciPurchase();
	}
	private void sendCPayCodeCallBack(final String payCode)
	{
		// queueEvent runs sendPayCode on the GL thread instead of the UI thread that the handler
		// runs on.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				sendPayCode(payCode);	
			}
		});
		
	}
	
}
