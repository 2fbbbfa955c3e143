/*
 * Runs online searches against a StubServer that the JUnit rule provides for each test.
 * launchOnline goes through Driver's fresh launch and then stores connection mode 1, which these
 * tests use as online. awaitRows polls the OnlineSearchRow until its first item is a result rather
 * than a text message. assertFirstRow renders that result as a BitextView and checks the
 * highlighted term, the second sentence's flag and the source link's host. The tests cover a
 * submitted search, a signature the server refuses and the example sentences on an entry's
 * details.
 */
package com.pelveto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelveto.android.activities.DetailsActivity;
import com.pelveto.android.activities.SearchActivity;
import com.pelveto.android.adapters.OnlineSearchRow;
import com.pelveto.android.view.BitextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OnlineSearchTest {

	@Rule
	public final StubServer server = new StubServer();

	/** Launches the app with the online connection mode chosen. */
	private static ActivityController<SearchActivity> launchOnline() {
		ActivityController<SearchActivity> controller = Driver.launchToSearch();
		// commit writes synchronously, so the mode is stored before the search that follows reads
		// it.
		controller.get().getSharedPreferences("connectivity", 0).edit().putInt("connectionMode", 1).commit();
		return controller;
	}

	private static void awaitRows(OnlineSearchRow row) {
		// While a search runs, or after it fails, the row holds a String message; the wait ends
		// only once a result item replaces it.
		Driver.await(() -> row.getCount() > 0 && !(row.getItem(0) instanceof String));
	}

	/** Checks the first online row: highlighted term, flags and the source link's host. */
	private static void assertFirstRow(OnlineSearchRow row, String term, String host) {
		BitextView view = (BitextView) row.getView(0, null, null);
		Spanned text = (Spanned) view.getSentenceViews()[0].getTextView().getText();
		BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
		// The first background span must cover exactly the searched term, located by the span's
		// start and end.
		assertEquals(term, text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
		// The server's bold markup must have become spans, with no tag text left in the sentence.
		assertTrue(text.toString(), !text.toString().contains("<b"));
		// Sentence view 1 is the translation side, which also carries a flag.
		ImageView flag = view.getSentenceViews()[1].getFlagView();
		assertNotNull(flag.getDrawable());
		TextView link = (TextView) view.getAttributeViews()[0].findViewById(R.id.link);
		assertEquals(View.VISIBLE, link.getVisibility());
		assertEquals(host, link.getText().toString());
	}

	@Test
	public void submittedSearchShowsTheServersSentences() {
		ActivityController<SearchActivity> controller = launchOnline();
		HistoryTest.submit(controller, "Hund");
		OnlineSearchRow row = controller.get().getOnlineSearchRow();
		awaitRows(row);
		// The stub answers with at least three sentences for this query.
		assertTrue(row.getCount() >= 3);
		assertFirstRow(row, "Hund", "nachrichten.example");
	}

	@Test
	public void refusedSignatureShowsTheUnreachableMessage() {
		ActivityController<SearchActivity> controller = launchOnline();
		// The request carries the text in ISO-8859-1, which has no euro sign, while the signature
		// is made from the text itself, so the server refuses it.
		HistoryTest.submit(controller, "Hund €");
		SearchActivity search = controller.get();
		// The failure surfaces as a message in the search list's last row, not in the online row's
		// results.
		Driver.await(() -> SearchTest.lastRow(search.getListAdapter()).equals(
				"The online search could not be reached."));
	}

	@Test
	public void entryDetailsShowExampleSentencesForTheEntry() {
		ActivityController<SearchActivity> controller = launchOnline();
		DetailsActivity details = Driver.start(DetailsActivity.class,
				DetailsTest.tapResult(controller, "haus", "Haus")).get();
		OnlineSearchRow row = details.getOnlineSearchRow();
		awaitRows(row);
		assertFirstRow(row, "Haus", "blog.example");
		BitextView view = (BitextView) row.getView(0, null, null);
		// Sentence 1 of the first result is the English side of the pair.
		assertEquals("My friend lives in a small house.",
				view.getSentenceViews()[1].getTextView().getText().toString());
	}
}
