/*
 * Robolectric tests of the operator path: initGamePayGoogle with last argument 1, onpurchase, and
 * JalvoRia's callbacks. Each test checks the toasts, the cocos2dcpp log lines or the JalvoRia
 * handler messages that result. mm.purchasesdk.Purchase.setPaidForTest chooses paid or unpaid
 * orders.
 */
package com.cs.EasyGames;

import static com.cs.EasyGames.SLDSTest.jalvoRiaMessages;
import static com.cs.EasyGames.Start.launch;
import static com.cs.EasyGames.Start.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import app.jalvoria.JalvoRia;
import app.utils.MmUtils;

import java.util.HashMap;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OperatorBillingTest {

	@After
	public void closeSLDS() {
		Start.close();
	}

	private SLDS start() {
		SLDS slds = launch();
		// Lets the startup work posted to the main looper finish before a test places an order.
		settle(() -> true);
		return slds;
	}

	private static String gameLog() {
		StringBuilder log = new StringBuilder();
		// Each message is followed by a newline, so one message m reads as m plus a newline, and
		// no messages read as an empty string.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2dcpp")) {
			log.append(item.msg).append('\n');
		}
		return log.toString();
	}

	@Test
	public void onlyAPaidOrderWithAPayCodeReachesTheGame() {
		SLDS slds = start();

		// For an unpaid order the pay code is toasted, then the unpaid result, and nothing reaches
		// the game.
		Purchase.setPaidForTest(false);
		slds.initGamePayGoogle("", "30000001", 1);
		settle(() -> true);
		assertTrue(ShadowToast.showedToast("30000001"));
		assertEquals("订购结果：用户未付费", ShadowToast.getTextOfLatestToast());
		assertEquals("", gameLog());

		Purchase.setPaidForTest(true);
		// A paid order with an empty pay code still toasts success but sends nothing to the game.
		slds.initGamePayGoogle("", "", 1);
		settle(() -> true);
		assertEquals("订购结果：订购成功。", ShadowToast.getTextOfLatestToast());
		assertEquals("", gameLog());

		// Only a paid order with a pay code logs sendPayCode to the game.
		slds.initGamePayGoogle("", "30000002", 1);
		settle(() -> true);
		assertEquals("订购结果：订购成功。", ShadowToast.getTextOfLatestToast());
		assertEquals("sendPayCode: 30000002\n", gameLog());
	}

	@Test
	public void repeatedPurchaseOrdersTheCount() {
		List<Message> messages = jalvoRiaMessages(start());
		Purchase.setPaidForTest(true);
		JalvoRia.MPAYCODE = "30000003";

		// JalvoRia reads the pay code from MPAYCODE. BILL_FINISH is expected, carrying that code
		// and the count as the string "3".
		JalvoRia.getSingleTon().repeatePurchase(3);
		settle(() -> true);

		assertEquals(MmUtils.BILL_FINISH, messages.get(0).what);
		HashMap<?, ?> answer = (HashMap<?, ?>) messages.get(0).obj;
		assertEquals("30000003", answer.get("Paycode"));
		assertEquals("3", answer.get("OrderCount"));
	}

	@Test
	public void queryAnswerBecomesQueryFinish() {
		List<Message> messages = jalvoRiaMessages(start());
		HashMap<String, String> answer = new HashMap<String, String>();
		answer.put("LeftDay", "30");
		answer.put("OrderId", "A1");

		JalvoRia.getSingleTon().onQueryFinish(101, answer);
		// The two answers arrive in order as QUERY_FINISH texts: the first holds the given days
		// and order ID, the second is the unpaid answer with a null map.
		JalvoRia.getSingleTon().onQueryFinish(Purchase.UNPAID, null);
		settle(() -> true);

		assertEquals(MmUtils.QUERY_FINISH, messages.get(0).what);
		assertEquals("查询成功,该商品已购买,剩余时间 ： 30,OrderID ： A1", messages.get(0).obj);
		assertEquals("查询结果：用户未付费", messages.get(1).obj);
	}

	@Test
	public void anAnswerAfterCloseReachesNoOne() {
		SLDS slds = launch();
		Purchase.setPaidForTest(true);
		slds.onpurchase("30000004");
		int toasts = ShadowToast.shownToastCount();

		// Closing before settle means the pending answer runs only after the activity is
		// destroyed, and no toast or game log may follow.
		Start.close();
		settle(() -> true);

		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals("", gameLog());
	}
}
