package com.cs.EasyGames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts SLDS in Robolectric, the phone's stand-in, on a phone with the Play Store,
 * and asks as the game does for each operator pay code (-Dpaycodes=a,b) and each
 * Google sku (-Dskus=c,d); then prints the toasts, dialogs and game log that came back.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** What runs after each task of the main looper: the example prints what came back. */
	static Runnable afterEachTask = () -> {};
	private int toasts;
	private int dialogs;
	private int logs;

	@Test
	public void start() {
		afterEachTask = this::report;
		installStore();
		SLDS slds = launch();
		settle(() -> true);
		for (String payCode : System.getProperty("paycodes", "").split(",")) {
			if (!payCode.isEmpty()) {
				slds.initGamePayGoogle("", payCode, 1);
				settle(() -> true);
			}
		}
		for (String sku : System.getProperty("skus", "").split(",")) {
			if (!sku.isEmpty()) {
				slds.initGamePayGoogle("", sku, 0);
				answerPurchaseScreen(slds);
			}
		}
	}

	private void report() {
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (; dialogs < shown.size(); dialogs++) {
			ShadowAlertDialog dialog = shadowOf((AlertDialog) shown.get(dialogs));
			System.out.println("dialog: " + dialog.getTitle() + ": " + dialog.getMessage());
		}
		List<ShadowLog.LogItem> game = ShadowLog.getLogsForTag("cocos2dcpp");
		for (; logs < game.size(); logs++) {
			System.out.println("cocos2dcpp: " + game.get(logs).msg);
		}
	}

	private static ActivityController<SLDS> running;

	/** Launches SLDS as the launcher does. */
	static SLDS launch() {
		running = Robolectric.buildActivity(SLDS.class).setup();
		return running.get();
	}

	/** Closes the SLDS that launch() started, as the user does, unless it is closed already. */
	static void close() {
		if (!running.get().isDestroyed()) {
			running.pause().stop().destroy();
		}
	}

	/** Installs the Play Store's billing service stand-in, as on a phone that has the store. */
	static void installStore() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo store = new ResolveInfo();
		store.serviceInfo = new ServiceInfo();
		store.serviceInfo.packageName = "com.android.vending";
		store.serviceInfo.name = InAppBillingService.class.getName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, store);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(store.serviceInfo.packageName, store.serviceInfo.name),
				Robolectric.setupService(InAppBillingService.class).onBind(bind));
	}

	/** Waits for the store's purchase screen, lets it answer, hands its answer back to SLDS and returns it. */
	static Intent answerPurchaseScreen(SLDS slds) {
		IntentSenderRequest before = shadowOf(slds).getLastIntentSenderRequest();
		settle(() -> shadowOf(slds).getLastIntentSenderRequest() != before);
		IntentSenderRequest request = shadowOf(slds).getLastIntentSenderRequest();
		if (request == before) {
			return null;
		}
		Activity screen = Robolectric.buildActivity(InAppBillingService.PurchaseScreen.class,
				shadowOf(slds).getNextStartedActivity()).setup().get();
		shadowOf(slds).callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		settle(() -> true);
		return shadowOf(screen).getResultIntent();
	}

	/** Runs the main looper's tasks until done, waiting up to a second for answers from other threads. */
	static void settle(BooleanSupplier done) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 100; i++) {
			while (!main.isIdle()) {
				main.runOneTask();
				afterEachTask.run();
			}
			afterEachTask.run();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
