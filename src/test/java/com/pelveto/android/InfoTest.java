/*
 * Checks the info screen and the menu shared with the search screen. pick clicks a button, chooses
 * an item from the latest alert dialog and takes the intent that this started. In both places,
 * item 0 starts a share chooser and item 1 opens the market link. The use button stores the
 * first-run flag, starts search and finishes the info screen.
 */
package com.pelveto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelveto.android.activities.InfoActivity;
import com.pelveto.android.activities.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	/** Opens the button's context menu, picks the item at the index and returns the intent. */
	private static Intent pick(Activity activity, View button, int index) {
		button.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		// getNextStartedActivity removes the intent from the queue, so consecutive picks each see
		// their own intent.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertShareAndMarket(Activity activity, View button) {
		Intent share = pick(activity, button, 0);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The chooser wraps the actual send intent in EXTRA_INTENT, and the app link is checked
		// inside it.
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=com.pelveto.android"));
		Intent market = pick(activity, button, 1);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.pelveto.android", market.getDataString());
	}

	@Test
	public void useStoresFirstRunAndMenusStartShareAndMarket() {
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		assertShareAndMarket(info, info.findViewById(R.id.recommendPelvetoButton));
		info.findViewById(R.id.usePelvetoButton).performClick();
		// The use button is what stores firstRun as true; SearchActivity needs it to stay open.
		assertTrue(((PelvetoApplication) info.getApplication()).getPreferences().getBoolean("firstRun", false));
		Intent search = shadowOf(info).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertTrue(info.isFinishing());

		// The search screen's overflow button must offer the same two menu items in the same
		// order.
		SearchActivity searchActivity = Driver.start(SearchActivity.class, search).get();
		assertShareAndMarket(searchActivity, searchActivity.findViewById(R.id.button_overflow));
	}
}
