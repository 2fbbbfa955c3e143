package com.pelveto.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelveto.android.activities.DictionariesActivity;
import com.pelveto.android.activities.InstallActivity;
import com.pelveto.android.activities.SearchActivity;
import com.pelveto.android.controller.DictionaryController;
import com.pelveto.android.dictionary.DictionaryDescriptor;
import com.pelveto.android.dictionary.DictionaryFiles;
import com.pelveto.android.view.DictionaryCell;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DictionariesTest {

	@Rule
	public final StubServer server = new StubServer();

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	private static PelvetoApplication app() {
		return (PelvetoApplication) RuntimeEnvironment.getApplication();
	}

	private static File file(String name) {
		return new File(app().getFilesDir(), name);
	}

	/** The file's text, or "" while it is missing. */
	private static String read(File file) {
		try {
			return file.exists() ? new String(bytes(file), "UTF-8") : "";
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Launches the app and waits until the available index that the start fetches is kept. */
	private static ActivityController<SearchActivity> launchAndFetchIndex() {
		ActivityController<SearchActivity> controller = Driver.launchToSearch();
		// writeIndex creates the file before it writes the index, so wait for its closing tag.
		Driver.await(() -> read(file("available.xml")).endsWith("</index>\n")
				&& app().getDictionaryController().getAvailableIndex().getDictionary("dees") != null);
		return controller;
	}

	private static DictionariesActivity openDictionaries(SearchActivity search) {
		View choose = search.findViewById(R.id.chooseDictionary);
		assertEquals(View.VISIBLE, choose.getVisibility());
		choose.performClick();
		return Driver.start(DictionariesActivity.class, shadowOf(search).getNextStartedActivity()).get();
	}

	private static DictionaryCell cell(DictionariesActivity activity, String code) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (code.equals(list.getChildAt(i).getTag())) {
				return (DictionaryCell) list.getChildAt(i);
			}
		}
		throw new AssertionError(code + " not shown");
	}

	private static String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	private static byte[] bytes(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	private static void awaitInstalled(String code) throws Exception {
		Driver.await(() -> app().getDictionaryController().getIndex().getDictionary(code) != null);
		assertArrayEquals(bytes(new File("stubs/server/data/" + code + ".db")), bytes(file(code + ".db")));
	}

	/**
	 * Puts the given share of the dees archive where its download keeps it. Returns its URL and
	 * file, taken now: a later start fetches the available index again and clears it meanwhile.
	 */
	private static DictionaryFiles keepArchive(int share, int of) throws Exception {
		DictionaryDescriptor dees = app().getDictionaryController().getAvailableIndex().getDictionary("dees");
		URL url = new URL(app().getDownloadBaseUrl(), dees.getKey() + ".gz?v=1.0");
		DictionaryFiles files = new DictionaryFiles(dees, url, app().getFilesDir());
		byte[] archive;
		try (InputStream in = url.openStream()) {
			archive = in.readAllBytes();
		}
		try (OutputStream out = new FileOutputStream(files.getCompressedFile())) {
			out.write(Arrays.copyOf(archive, archive.length * share / of));
		}
		return files;
	}

	@Test
	public void startKeepsTheAvailableIndexAndTheNextStartRestoresIt() throws Exception {
		launchAndFetchIndex();
		String kept = read(file("available.xml"));
		assertTrue(kept, kept.contains("from=\"de\" to=\"es\""));
		DictionaryController next = new DictionaryController(app(), "deen");
		assertEquals(25, next.getAvailableIndex().getDictionary("dees").getCount());
	}

	@Test
	public void downloadFromTheDictionariesScreenInstallsThePairForSearch() throws Exception {
		ActivityController<SearchActivity> controller = launchAndFetchIndex();
		DictionariesActivity dictionaries = openDictionaries(controller.get());
		assertEquals("deen", dictionaries.getListView().getChildAt(0).getTag());
		DictionaryCell dees = cell(dictionaries, "dees");
		assertEquals("German", text(dees, R.id.from_language));
		assertEquals("Spanish", text(dees, R.id.to_language));
		assertTrue(text(dees, R.id.description).startsWith("25 entries"));
		assertEquals(View.GONE, cell(dictionaries, "defr").findViewById(R.id.button).getVisibility());

		View button = dees.findViewById(R.id.button);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertEquals(View.VISIBLE, dees.findViewById(R.id.progress).getVisibility());
		awaitInstalled("dees");
		Driver.await(() -> button.getVisibility() == View.GONE);
		assertTrue(text(dees, R.id.description).startsWith("25 entries"));

		cell(openDictionaries(controller.get()), "dees").performClick();
		Intent search = shadowOf(dictionaries).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, search.getAction());
		Driver.deliver(controller, search);
		assertEquals("dees", app().getDictionaryController().getLanguagePair().getCode());
		DetailsTest.tapResult(controller, "perro", "Hund");
	}

	@Test
	public void anArchiveTheServerNoLongerHasShowsTheDownloadError() throws Exception {
		ActivityController<SearchActivity> controller = launchAndFetchIndex();
		// The server now offers a newer dees than the index the app fetched at start.
		File data = folder.newFolder("data");
		for (File f : new File("stubs/server/data").listFiles()) {
			Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		}
		File catalog = new File(data, "dictionaries.tsv");
		Files.write(catalog.toPath(), read(catalog).replace("dees\t1", "dees\t2").getBytes("UTF-8"));
		server.stop();
		server.start(data);

		DictionariesActivity dictionaries = openDictionaries(controller.get());
		DictionaryCell dees = cell(dictionaries, "dees");
		dees.findViewById(R.id.button).performClick();
		Driver.await(() -> text(dees, R.id.description).equals("The download failed."));
		assertEquals(View.GONE, dees.findViewById(R.id.button).getVisibility());
		assertNull(app().getDictionaryController().getIndex().getDictionary("dees"));
		assertFalse(file("dees.db").exists());
	}

	@Test
	public void aSavedDownloadResumesFromItsPartialArchiveOnTheNextStart() throws Exception {
		launchAndFetchIndex();
		// A download that stopped half way: its saved entry and the first half of its archive.
		DictionaryFiles archive = keepArchive(1, 2);
		Files.write(file("downloads.xml").toPath(), ("<downloads>\n  <download language-pair=\"dees\" url=\""
				+ archive.getUrl() + "\" />\n</downloads>").getBytes("UTF-8"));

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Driver.awaitStarted(Robolectric.buildActivity(InstallActivity.class, launcher).setup().get());
		awaitInstalled("dees");
		assertFalse(archive.getCompressedFile().exists());
	}

	@Test
	public void aCompleteArchiveOnDiskInstallsWithoutTheServer() throws Exception {
		launchAndFetchIndex();
		DictionaryFiles archive = keepArchive(1, 1);
		server.stop();
		app().getDownloadTaskManager().downloadDictionary("dees");
		awaitInstalled("dees");
		assertFalse(archive.getCompressedFile().exists());
	}
}
