package com.pelveto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelveto.android.activities.InfoActivity;
import com.pelveto.android.activities.InstallActivity;
import com.pelveto.android.activities.SearchActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Drives the app as the system would: starts the activities that the app asks for and delivers
 * the intents that a singleTop activity receives.
 */
public final class Driver {

	private Driver() {
	}

	/** Runs the main looper until the condition holds, while background tasks finish. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next intent that the activity started, waiting for it. */
	public static Intent awaitStarted(Activity activity) {
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Starts the activity that the intent names, through its whole start. */
	public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Hands the activity's next started intent back to itself, as singleTop does. */
	public static void deliverToSelf(ActivityController<? extends Activity> controller) {
		deliver(controller, shadowOf(controller.get()).getNextStartedActivity());
	}

	/** A singleTop activity on top pauses, takes the new intent and resumes. */
	public static void deliver(ActivityController<? extends Activity> controller, Intent intent) {
		assertNotNull(intent);
		assertEquals(controller.get().getClass().getName(), intent.getComponent().getClassName());
		controller.pause().newIntent(intent).resume();
	}

	/** Launches the app from its launcher on a fresh install and accepts the info screen. */
	public static ActivityController<SearchActivity> launchToSearch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.pelveto.android", InstallActivity.class.getName());
		InstallActivity install = Robolectric.buildActivity(InstallActivity.class, launcher).setup().get();
		Intent search = awaitStarted(install);
		ActivityController<SearchActivity> firstRun = Robolectric.buildActivity(SearchActivity.class, search).create();
		InfoActivity info = start(InfoActivity.class, awaitStarted(firstRun.get())).get();
		info.findViewById(R.id.usePelvetoButton).performClick();
		return start(SearchActivity.class, awaitStarted(info));
	}
}
