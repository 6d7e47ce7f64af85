/*
 * Robolectric tests of the Google path of SLDS.initGamePayGoogle (last argument 0). Each test
 * launches SLDS, with or without the billing service registered by installStore, answers the
 * purchase screen, and checks the toasts, alerts and cocos2dcpp log that result. setPaidForTest
 * chooses a paid or cancelled answer, and the @After hook closes the activity.
 */
package com.cs.EasyGames;

import static com.cs.EasyGames.Start.answerPurchaseScreen;
import static com.cs.EasyGames.Start.installStore;
import static com.cs.EasyGames.Start.launch;
import static com.cs.EasyGames.Start.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.lanvovex.pay.google.IabHelper;
import com.lanvovex.pay.google.IabResult;
import com.lanvovex.pay.google.Purchase;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {

	@After
	public void closeSLDS() {
		Start.close();
	}

	/**
	 * Searches only the runtime class of owner, so the named field must be declared there and not
	 * in a superclass.
	 */
	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Checks the newest alert: its title, that its message contains the given text (the message is
	 * shown on failure), and its neutral button label.
	 */
	private static void assertAlert(String message) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("购买", shadowOf(alert).getTitle());
		assertTrue(String.valueOf(shadowOf(alert).getMessage()), shadowOf(alert).getMessage().toString().contains(message));
		assertEquals("确定", alert.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
	}

	private SLDS start() {
		installStore();
		return launch();
	}

	@Test
	public void backingOutCancelsAndASecondPurchaseReusesTheSetUp() {
		SLDS slds = start();
		InAppBillingService.setPaidForTest(false);

		slds.initGamePayGoogle("", "gold_100", 0);
		answerPurchaseScreen(slds);
		assertEquals("Google Wellet canceled", ShadowToast.getTextOfLatestToast());

		slds.initGamePayGoogle("", "gold_100", 0);
		answerPurchaseScreen(slds);
		// A single bound connection after two purchases shows that the second purchase reused the
		// first setup.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Google Wellet canceled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnsignedPurchaseFailsAndOnlyAnIssuedOneIsConsumed() throws Exception {
		SLDS slds = start();
		InAppBillingService.setPaidForTest(true);

		// The paid screen answers with an empty signature, which verifyPurchase rejects, so the
		// purchase fails with a toast and an alert.
		slds.initGamePayGoogle("", "gold_100", 0);
		Intent answer = answerPurchaseScreen(slds);
		assertEquals("Google Wellet fail", ShadowToast.getTextOfLatestToast());
		assertAlert("Signature verification failed");

		// behind the signature check: the purchase the store issued, as if it verified
		IabHelper.OnIabPurchaseFinishedListener purchaseFinished = (IabHelper.OnIabPurchaseFinishedListener)
				field(field(field(slds, "payUtil"), "welletPay"), "mPurchaseFinishedListener");
		Purchase issued = new Purchase(answer.getStringExtra("INAPP_PURCHASE_DATA"));
		// Delivering success with the issued purchase skips the signature check. SLDS is expected
		// to consume it, show the ok toast and log sendGooglePayComplete.
		purchaseFinished.onIabPurchaseFinished(new IabResult(0, "Success"), issued);
		settle(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Google Wellet ok", ShadowToast.getTextOfLatestToast());
		assertEquals("sendGooglePayComplete", ShadowLog.getLogsForTag("cocos2dcpp").get(0).msg);

		// The first delivery already consumed the token, so the store refuses it now. An error
		// alert is expected and no second game log.
		purchaseFinished.onIabPurchaseFinished(new IabResult(0, "Success"), issued);
		settle(() -> ShadowAlertDialog.getShownDialogs().size() == 3);
		assertAlert("Error consuming sku gold_100");
		assertEquals(1, ShadowLog.getLogsForTag("cocos2dcpp").size());
	}

	@Test
	public void withoutBillingOnTheDeviceTheUserSeesWhy() {
		// Without installStore no service resolves for the bind intent, so setup reports code 3 at
		// once.
		SLDS slds = launch();

		slds.initGamePayGoogle("", "gold_100", 0);
		settle(() -> true);

		assertAlert("Billing service unavailable on device.");
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
