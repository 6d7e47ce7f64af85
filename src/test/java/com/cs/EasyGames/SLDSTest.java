/*
 * Robolectric tests of SLDS start-up: the game view it shows, the operator billing initialisation
 * it starts, and SLDS.getInstance. jalvoRiaMessages is also used by OperatorBillingTest to capture
 * JalvoRia's messages.
 */
package com.cs.EasyGames;

import static com.cs.EasyGames.Start.launch;
import static com.cs.EasyGames.Start.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import app.jalvoria.JalvoRia;
import app.utils.MmUtils;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SLDSTest {

	@After
	public void closeSLDS() {
		Start.close();
	}

	/** Takes JalvoRia's messages for the game, to read what SLDS's handler would get. */
	static List<Message> jalvoRiaMessages(SLDS slds) {
		final List<Message> got = new ArrayList<Message>();
		// Replaces the handler that JalvoRia sends to. Message.obtain copies each message because
		// the looper recycles it after handleMessage returns.
		JalvoRia.getSingleTon().addContextAndHandler(slds, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		});
		return got;
	}

	@Test
	public void startShowsTheGameViewAndSetsUpOperatorBilling() {
		SLDS slds = launch();
		ViewGroup content = slds.findViewById(android.R.id.content);
		// The content view's first child must be the Cocos2dxGLSurfaceView singleton.
		assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// A progress dialog was created during start and already dismissed by the answer.
		assertFalse("the SDK answered during the start", progress.isShowing());

		// once more, as SLDS.initMMParameter does it, to read the answer
		List<Message> messages = jalvoRiaMessages(slds);
		// initMM shows the progress dialog at once. settle then lets the answer hide it and send
		// INIT_FINISH.
		JalvoRia.getSingleTon().initMM();
		assertTrue(progress.isShowing());
		settle(() -> true);

		assertFalse(progress.isShowing());
		assertEquals(MmUtils.INIT_FINISH, messages.get(0).what);
		assertEquals("初始化结果：初始化成功", messages.get(0).obj);
	}

	@Test
	public void getInstanceGivesTheRunningActivity() {
		SLDS slds = launch();
		// getInstance is expected to return the launched activity itself.
		assertSame(slds, SLDS.getInstance());
	}
}
