/*
 * Exercises the history screen and the search screen's paging buttons, each test starting from a
 * fresh launch through Driver. submit drives one search the way the search button does, so each
 * call adds one history row. openHistory starts HistoryActivity from the intent that the history
 * button fires. The first test records a search and an opened entry, reopens both from their rows
 * and clears them only after the dialog is confirmed. The second test records three searches and
 * walks through them with the previous and next buttons.
 */
package com.pelveto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelveto.android.activities.DetailsActivity;
import com.pelveto.android.activities.HistoryActivity;
import com.pelveto.android.activities.SearchActivity;
import com.pelveto.android.controller.HistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/** Submits the text from the search screen, as the search button does. */
	static void submit(ActivityController<SearchActivity> controller, String text) {
		SearchActivity search = controller.get();
		((TextView) search.findViewById(R.id.autocomplete_text)).setText(text);
		// Setting the text fires an auto-completion intent back to this same activity; it is
		// delivered here so that the next deliverToSelf does not take it for the submitted search.
		Driver.deliverToSelf(controller);
		search.findViewById(R.id.button_search).performClick();
		// The search click queues a second intent to this activity; delivering it runs the
		// submitted search, which is what records the history row.
		Driver.deliverToSelf(controller);
		try {
			// History rows are ordered by their time in milliseconds.
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static HistoryActivity openHistory(SearchActivity search) {
		search.findViewById(R.id.historyButton).performClick();
		// The history button only queues the intent, so the activity is started from it by hand.
		return Driver.start(HistoryActivity.class, shadowOf(search).getNextStartedActivity()).get();
	}

	@Test
	public void historyListsSearchesAndEntriesReopensThemAndClearsOnlyWhenConfirmed() {
		ActivityController<SearchActivity> controller = Driver.launchToSearch();
		// Nothing has been searched yet, so the history screen is built without a trash button.
		assertNull(openHistory(controller.get()).findViewById(R.id.trash_button));

		submit(controller, "Katze");
		// One search plus one opened dictionary entry should give exactly two history rows.
		Driver.start(DetailsActivity.class, DetailsTest.tapResult(controller, "hund", "Hund"));
		HistoryActivity history = openHistory(controller.get());
		ListAdapter list = history.getListView().getAdapter();
		assertEquals(2, list.getCount());
		// Row 0 is the entry, opened after the search, so the newest item comes first.
		View entryRow = list.getView(0, null, history.getListView());
		assertNotNull(((ImageView) entryRow.findViewById(R.id.from_flag)).getDrawable());
		assertEquals("Hund", DetailsTest.text(entryRow, R.id.fromText));
		// An entry row reopens the dictionary details, while a search row reruns the query with
		// its language pair.
		entryRow.performClick();
		Intent details = shadowOf(history).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		list.getView(1, null, history.getListView()).performClick();
		Intent search = shadowOf(history).getNextStartedActivity();
		assertEquals("Katze", search.getStringExtra(SearchManager.QUERY));
		assertEquals("deen", search.getStringExtra("languagePair"));

		history.findViewById(R.id.trash_button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling the dialog must leave both rows in place.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, history.getHistoryManager().count());
		history.findViewById(R.id.trash_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the confirm click before the adapter and
		// the manager are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getCount());
		assertEquals(0, history.getHistoryManager().count());
	}

	@Test
	public void pagingButtonsShowAtTheEndsAndOpenTheNeighbouringItem() {
		ActivityController<SearchActivity> controller = Driver.launchToSearch();
		SearchActivity search = controller.get();
		View previous = search.findViewById(R.id.previusButton);
		View next = search.findViewById(R.id.nextButton);
		// With no history, both paging buttons stay hidden.
		assertEquals(View.INVISIBLE, previous.getVisibility());
		assertEquals(View.INVISIBLE, next.getVisibility());
		submit(controller, "Haus");
		submit(controller, "Hund");
		submit(controller, "Katze");
		HistoryManager manager = search.getPelvetoApplication().getHistoryManager();
		// Position 0 is the newest search ("Katze"), so there is nothing newer and only next is
		// shown.
		assertEquals(0, manager.getPosition());
		assertEquals(View.INVISIBLE, previous.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());

		next.performClick();
		// peek leaves the intent queued, so deliverToSelf below hands it to the activity, which
		// then shows previous.
		Intent older = shadowOf(search).peekNextStartedActivity();
		assertEquals("Hund", older.getStringExtra(SearchManager.QUERY));
		Driver.deliverToSelf(controller);
		assertEquals(View.VISIBLE, previous.getVisibility());
		// This intent is taken but not delivered, yet the manager's position still moves to 2, the
		// oldest of the three.
		next.performClick();
		assertEquals("Haus", shadowOf(search).getNextStartedActivity().getStringExtra(SearchManager.QUERY));
		assertEquals(2, manager.getPosition());
		// Pausing and resuming refreshes the buttons, so next hides at the oldest end.
		controller.pause().resume();
		assertEquals(View.INVISIBLE, next.getVisibility());
		// Previous goes back one step, from "Haus" at position 2 to "Hund".
		previous.performClick();
		assertEquals("Hund", shadowOf(search).getNextStartedActivity().getStringExtra(SearchManager.QUERY));
	}
}
