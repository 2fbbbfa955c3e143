/*
 * Checks controller rules on the bundled deen data after a launch: how search matches, how history
 * limits and steps through items, and how mergeIndex and clearIndex treat installed dictionaries.
 * Each test first launches to the search screen so that the application and its dictionary
 * controller are set up. Search results are flattened to "source/target" strings for easy
 * comparison.
 */
package com.pelveto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelveto.android.controller.DictionaryController;
import com.pelveto.android.controller.DictionaryIndex;
import com.pelveto.android.controller.HistoryManager;
import com.pelveto.android.dictionary.LanguagePair;
import com.pelveto.android.dictionary.MatchedEntry;
import com.pelveto.android.dictionary.SearchQuery;
import com.pelveto.android.dictionary.Suggestion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The rules under search, related entries, history and the index merge. */
@RunWith(RobolectricTestRunner.class)
public class ControllerRulesTest {

	private PelvetoApplication app;
	private DictionaryController dictionary;
	private final LanguagePair deen = new LanguagePair("deen");

	@Before
	public void install() {
		Driver.launchToSearch();
		app = (PelvetoApplication) RuntimeEnvironment.getApplication();
		dictionary = app.getDictionaryController();
	}

	private List<String> search(String text) {
		List<String> texts = new ArrayList<String>();
		for (MatchedEntry entry : dictionary.search(new SearchQuery(deen, text, false))) {
			texts.add(entry.sourceTerm().getText() + "/" + entry.targetTerm().getText());
		}
		return texts;
	}

	@Test
	public void searchMatchesEitherSideIgnoringCaseAndALeadingUmlaut() {
		assertEquals("Ärger/trouble", search("ärger").get(0));
		assertEquals("Katze/cat", search("CAT").get(0));
		assertTrue(search("CAT").contains("Katzenfutter/cat food"));
		List<String> phrase = search("wasser trinken");
		assertEquals("[Wasser trinken/drink water]", phrase.toString());
		// A text with no match gives an empty list, not null.
		assertTrue(search("zz").isEmpty());
	}

	@Test
	public void historySkipsRepeatsKeepsTheNewestTwentyAndStopsAtItsEnds() throws Exception {
		HistoryManager history = app.getHistoryManager();
		MatchedEntry hund = dictionary.search(new SearchQuery(deen, "Hund", false)).get(0);
		// The same bitext query added twice counts once, and so does each pair of equal word
		// queries below.
		history.add(new SearchQuery(hund));
		history.add(new SearchQuery(hund));
		for (int i = 0; i < 22; i++) {
			history.add(new SearchQuery(deen, "word" + i, false));
			history.add(new SearchQuery(deen, "word" + i, false));
			// The pause gives each add a later time than the one before, which keeps the
			// newest-first order checked below well defined.
			Thread.sleep(2);
		}
		// Hund plus word0 to word21 make 23 distinct items; the limit of twenty drops the three
		// oldest, Hund, word0 and word1, so the oldest item kept is word2.
		assertEquals(20, history.count());
		List<?> all = history.getAll();
		assertEquals("word21", ((Suggestion) all.get(0)).getText());
		assertEquals("word2", ((Suggestion) all.get(19)).getText());

		history.clear();
		assertEquals(0, history.getPosition());
		assertNull(history.previous());
		history.add(new SearchQuery(deen, "eins", false));
		Thread.sleep(2);
		history.add(new SearchQuery(deen, "zwei", false));
		// The position starts at the newest item, zwei: next steps to the older eins, a second
		// next finds nothing older and gives null, and previous returns to zwei.
		assertEquals("eins", history.next().getText());
		assertNull(history.next());
		assertEquals("zwei", history.previous().getText());
	}

	private static DictionaryIndex index(File files, int version, int count) {
		String xml = "<index><dictionary from=\"de\" to=\"en\" time=\"2026-08-01T00:00:00+0000\" count=\""
				+ count + "\" size=\"1\" compressed-size=\"1\" version=\"" + version + "\" /></index>";
		// Builds an index from an in-memory XML stream holding a single de-to-en dictionary; only
		// its version and count change between calls.
		return new DictionaryIndex(null, null, files, new ByteArrayInputStream(xml.getBytes()), "1.0");
	}

	@Test
	public void mergeReplacesOnlyNewerDictionariesAndABrokenIndexFileKeepsTheEntries() throws Exception {
		File files = app.getFilesDir();
		File db = new File(files, "deen.db");
		dictionary.mergeIndex(index(files, 0, 99));
		dictionary.mergeIndex(index(files, 1, 42));
		// Neither the version 0 merge nor the first version 1 merge removes the installed
		// database, and the index then reports version 1.
		assertTrue(db.exists());
		assertEquals(1, dictionary.getIndex().getDictionary("deen").getVersion());

		dictionary.mergeIndex(index(files, 1, 43));
		// Merging version 1 with count 43 removes the database, and a new controller reads count
		// 43 back from the stored index.
		assertFalse(db.exists());
		assertEquals(43, new DictionaryController(app, "deen").getIndex().getDictionary("deen").getCount());

		try (FileOutputStream out = new FileOutputStream(new File(files, "index.xml"))) {
			out.write("<index><dictionary".getBytes());
		}
		// Even with index.xml cut off mid-element, clearIndex still leaves the bundled defr entry
		// in the index.
		dictionary.clearIndex();
		assertNotNull(dictionary.getIndex().getDictionary("defr"));
	}
}
