/*
 * Tests the search screen, which Driver opens on a fresh launch before each test. type sets the
 * field's text, keeps the auto-completion intent that this fires and delivers it back, as a
 * singleTop activity would receive it. sourceTexts collects the source terms of MatchedEntry
 * items, rowText reads a section row, and lastRow reads the final row where the status messages
 * appear. The tests cover typing, the short and empty notices, submitting with history and
 * suggestions, the enter key, and the online row's button and scroll.
 */
package com.pelveto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelveto.android.activities.SearchActivity;
import com.pelveto.android.dictionary.MatchedEntry;
import com.pelveto.android.dictionary.Suggestion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private ActivityController<SearchActivity> controller;
	private SearchActivity search;

	@Before
	public void launch() {
		controller = Driver.launchToSearch();
		search = controller.get();
	}

	private EditText field() {
		return (EditText) search.findViewById(R.id.autocomplete_text);
	}

	/** Types the text, as a user does, and hands the search intent back to the activity. */
	private Intent type(String text) {
		field().setText(text);
		// peek leaves the intent queued so that deliverToSelf below takes and delivers that same
		// intent.
		Intent intent = shadowOf(search).peekNextStartedActivity();
		Driver.deliverToSelf(controller);
		return intent;
	}

	static List<String> sourceTexts(ListAdapter adapter) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof MatchedEntry) {
				texts.add(((MatchedEntry) adapter.getItem(i)).sourceTerm().getText());
			}
		}
		return texts;
	}

	/** The text of the section row at the position: a notice, or the online row's message. */
	static String rowText(ListAdapter adapter, int position) {
		Object item = adapter.getItem(position);
		// Notices are TextView items; any other item, such as the online row's message, is turned
		// into text with String.valueOf.
		return item instanceof TextView ? ((TextView) item).getText().toString() : String.valueOf(item);
	}

	static String lastRow(ListAdapter adapter) {
		return rowText(adapter, adapter.getCount() - 1);
	}

	@Test
	public void typingListsMatchingEntriesExactHitsFirst() {
		Intent intent = type("hund");
		assertEquals(Intent.ACTION_SEARCH, intent.getAction());
		assertTrue(intent.getBooleanExtra("isAutoCompletion", false));
		ListAdapter list = search.getListAdapter();
		// Row 0 is the section header, and the entries follow it.
		assertEquals("Dictionary", rowText(list, 0));
		List<String> texts = sourceTexts(list);
		// The exact match "Hund" is listed before the two phrases that contain it, which makes
		// three entries in all.
		assertEquals("Hund", texts.get(0));
		assertTrue(texts.contains("der Hund bellt") && texts.contains("mit dem Hund laufen"));
		assertEquals(3, texts.size());
		// Typing alone never goes online; the last row only invites a submit.
		assertEquals("Press search to look for example sentences online.", lastRow(list));
	}

	@Test
	public void shortOrUnmatchedTextShowsItsNotice() {
		type("h");
		// One character is too short to search, so the notice takes row 1, just below the header.
		assertEquals("Type at least two characters to search.", rowText(search.getListAdapter(), 1));
		type("xyzzy");
		assertEquals("No results found.", rowText(search.getListAdapter(), 1));
		// Unmatched text shows its notice and no entries.
		assertTrue(sourceTexts(search.getListAdapter()).isEmpty());
	}

	@Test
	public void submittedSearchJoinsHistoryAndSuggestionsAndShowsOfflineMessage() {
		field().setText("Haus");
		// The auto-completion intent fired by setText is discarded, not delivered, so the peek
		// below sees the submitted intent.
		shadowOf(search).getNextStartedActivity();
		search.findViewById(R.id.button_search).performClick();
		Intent submitted = shadowOf(search).peekNextStartedActivity();
		assertFalse(submitted.getBooleanExtra("isAutoCompletion", true));
		assertEquals("Haus", submitted.getStringExtra(SearchManager.QUERY));
		Driver.deliverToSelf(controller);

		assertEquals("Haus", sourceTexts(search.getListAdapter()).get(0));
		assertEquals("Offline mode: the online search is switched off.", lastRow(search.getListAdapter()));
		List<?> history = search.getPelvetoApplication().getHistoryManager().getAll();
		// Only the delivered submit has been recorded, which gives exactly one history item.
		assertEquals(1, history.size());
		assertEquals("Haus", ((Suggestion) history.get(0)).getText());

		// The suggest path on the history provider answers the search box's suggestions for a
		// prefix.
		Uri uri = Uri.parse("content://.com.pelveto.android.controller.SearchHistoryProvider/"
				+ SearchManager.SUGGEST_URI_PATH_QUERY);
		String[] found = new String[1];
		// await repeats the query, idling the main looper between tries, until a row for the
		// prefix "Ha" comes back.
		Driver.await(() -> {
			Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
					.query(uri, null, null, new String[] { "Ha" }, null);
			try {
				if (cursor.moveToFirst()) {
					found[0] = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY));
				}
				return found[0] != null;
			} finally {
				// Each attempt opens a new cursor, so each one is closed in finally, even when no
				// row was found.
				cursor.close();
			}
		});
		assertEquals("Haus", found[0]);
	}

	@Test
	public void enterKeyAndNewlineSubmitTrimmedTextAndBlankTextIsIgnored() {
		field().setText("  ");
		// Text that is blank after trimming still fires auto-completion; it is discarded so that
		// the enter key's result can be checked alone.
		shadowOf(search).getNextStartedActivity();
		field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Enter on blank text starts nothing.
		assertEquals(null, shadowOf(search).getNextStartedActivity());
		field().setText(" Katze ");
		shadowOf(search).getNextStartedActivity();
		field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The query is sent trimmed, so " Katze " becomes "Katze".
		assertEquals("Katze", shadowOf(search).getNextStartedActivity().getStringExtra(SearchManager.QUERY));
		// A typed newline submits instead of auto-completing.
		field().setText("Hund\n");
		Intent submitted = shadowOf(search).getNextStartedActivity();
		assertFalse(submitted.getBooleanExtra("isAutoCompletion", true));
		assertEquals("Hund", submitted.getStringExtra(SearchManager.QUERY));
	}

	@Test
	public void autoCompletionRowButtonSubmitsAndScrollStartsTheOnlineSearchOnce() {
		// Online mode makes the row offer a search button and lets a scroll start the online
		// search.
		search.getSharedPreferences("connectivity", 0).edit().putInt("connectionMode", 1).commit();
		type("Wasser");
		View button = search.getOnlineSearchRow().getSearchButton();
		assertTrue(button.hasOnClickListeners());
		button.performClick();
		Intent submitted = shadowOf(search).getNextStartedActivity();
		assertEquals("Wasser", submitted.getStringExtra(SearchManager.QUERY));
		assertFalse(submitted.getBooleanExtra("isAutoCompletion", true));

		AbsListView list = search.getListView();
		// The listener is read from the list's private field so that the test can fire a scroll
		// state directly.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// The first touch scroll starts the online search, shown as a progress message in the last
		// row.
		assertEquals("Searching online…", lastRow(search.getListAdapter()));
		// No server answers here, so the search ends with the unreachable message.
		Driver.await(() -> lastRow(search.getListAdapter()).startsWith("The online search could not"));
		// A second scroll must not restart the search, so the failure message stays.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		assertTrue(lastRow(search.getListAdapter()).startsWith("The online search could not"));
	}
}
