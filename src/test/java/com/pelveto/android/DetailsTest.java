/*
 * Follows a local search result to its details screen and checks what that screen lists and what
 * it adds to history. tapResult is also used by DictionariesTest. It types a query, delivers the
 * search to the same activity, clicks the first MatchedEntry row whose source text matches, and
 * returns the intent that the click started.
 */
package com.pelveto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelveto.android.activities.DetailsActivity;
import com.pelveto.android.activities.SearchActivity;
import com.pelveto.android.dictionary.MatchedEntry;
import com.pelveto.android.dictionary.Suggestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	/** Types the text on the search screen and taps the local result with that source text. */
	static Intent tapResult(ActivityController<SearchActivity> controller, String text, String source) {
		SearchActivity search = controller.get();
		((TextView) search.findViewById(R.id.autocomplete_text)).setText(text);
		Driver.deliverToSelf(controller);
		// The list can hold other rows besides matched entries, such as the online message row, so
		// items are filtered by type.
		ListAdapter list = search.getListAdapter();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItem(i);
			if (item instanceof MatchedEntry && ((MatchedEntry) item).sourceTerm().getText().equals(source)) {
				list.getView(i, null, search.getListView()).performClick();
				return shadowOf(search).getNextStartedActivity();
			}
		}
		// Fails the test when no row's source text matches exactly; case matters here.
		throw new AssertionError(source + " not listed");
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void tappingAResultShowsTheEntryItsRelatedEntriesAndKeepsItInHistory() {
		ActivityController<SearchActivity> controller = Driver.launchToSearch();
		Intent intent = tapResult(controller, "haus", "Haus");
		assertEquals("deen", intent.getStringExtra("languagePair"));
		DetailsActivity details = Driver.start(DetailsActivity.class, intent).get();

		ListAdapter list = details.getListAdapter();
		// The first item is the entry's own view rather than a data object, so its texts are read
		// from its child views.
		View entry = (View) list.getItem(0);
		assertEquals(Arrays.asList("Haus", "house", "noun", "noun"), Arrays.asList(text(entry, R.id.fromText),
				text(entry, R.id.toText), text(entry, R.id.fromWordType), text(entry, R.id.toWordType)));
		// Only entries holding both whole terms are related: not "nach Hause gehen" or "Haustür".
		assertEquals(Arrays.asList("Haus bauen"), SearchTest.sourceTexts(list));
		// In the default offline mode, the online section still adds its switched-off message as
		// the last row.
		assertEquals("Offline mode: the online search is switched off.", SearchTest.lastRow(list));

		List<?> history = details.getPelvetoApplication().getHistoryManager().getAll();
		Suggestion viewed = (Suggestion) history.get(0);
		// Opening the details records a history item that carries the shown entry's bitext id and
		// target text.
		assertEquals(intent.getLongExtra("bitextId", 0), viewed.getBitextId().longValue());
		assertEquals("house", viewed.getTarget());
	}
}
