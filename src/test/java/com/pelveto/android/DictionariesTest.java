/*
 * Runs the dictionary download flow end to end under Robolectric against a local HTTP server
 * started by the StubServer rule, and checks the files in the app's files directory. Tests start
 * with launchAndFetchIndex, which waits until the start has fetched the available index and kept
 * it in available.xml. Some tests stop the server, bind its port themselves with takePort, and
 * answer one request with only the head of a body. That holds a download or index fetch half way
 * while the screen is paused, reopened or relaunched. Other tests prepare disk state before a
 * relaunch, such as a partial archive or a saved downloads.xml.
 */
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
			// Empty text for a missing file lets await conditions poll before the file exists,
			// without throwing.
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

	/** Starts the app again from its launcher, which fetches the available index once more. */
	private static void relaunch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Driver.awaitStarted(Robolectric.buildActivity(InstallActivity.class, launcher).setup().get());
	}

	/** Stops the server stand-in and takes its port, to answer the app's requests slowly. */
	private ServerSocket takePort() throws Exception {
		server.stop();
		ServerSocket port = new ServerSocket();
		// Reuse lets the port be bound right after the server released it; the 20-second timeout
		// makes accept fail instead of hanging when no request arrives.
		port.setReuseAddress(true);
		port.setSoTimeout(20000);
		port.bind(new InetSocketAddress("127.0.0.1", StubServer.PORT));
		return port;
	}

	/** Takes the app's next request and answers it with the body's first bytes only. */
	private static Socket answerHead(ServerSocket port, byte[] body, int head) throws Exception {
		Socket socket = port.accept();
		BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
		while (!request.readLine().isEmpty()) {
			// The request's head ends with an empty line.
		}
		OutputStream out = socket.getOutputStream();
		// The Content-Length header promises the whole body while only head bytes follow, so the
		// client keeps waiting for the rest.
		out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(body, 0, head);
		out.flush();
		// The socket is returned open so that the caller can later write the remaining bytes and
		// close it.
		return socket;
	}

	private static DictionariesActivity openDictionaries(SearchActivity search) {
		View choose = search.findViewById(R.id.chooseDictionary);
		// The choose-dictionary control must be visible before it is clicked; if it is hidden, the
		// test fails here.
		assertEquals(View.VISIBLE, choose.getVisibility());
		choose.performClick();
		return Driver.start(DictionariesActivity.class, shadowOf(search).getNextStartedActivity()).get();
	}

	private static DictionaryCell cell(DictionariesActivity activity, String code) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows are found by the pair code tag that DictionaryAdapter sets, and only rows the
			// ListView has laid out as children are searched.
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
		// Besides the index entry, the installed database must match, byte for byte, the file the
		// server serves from its data folder.
		assertArrayEquals(bytes(new File("stubs/server/data/" + code + ".db")), bytes(file(code + ".db")));
	}

	/**
	 * Puts the given share of the dees archive where its download keeps it. Returns its URL and
	 * file.
	 */
	private static DictionaryFiles keepArchive(int share, int of) throws Exception {
		DictionaryFiles files = deesDownload();
		byte[] archive = archive(files);
		try (OutputStream out = new FileOutputStream(files.getCompressedFile())) {
			// share and of set the length of the prefix kept: for a 1,000-byte archive, 1/2 keeps
			// 500 bytes and 1/1 keeps all of them.
			out.write(Arrays.copyOf(archive, archive.length * share / of));
		}
		return files;
	}

	/** The dees download's URL and files, as the app makes them from the available index. */
	private static DictionaryFiles deesDownload() throws Exception {
		DictionaryDescriptor dees = app().getDictionaryController().getAvailableIndex().getDictionary("dees");
		URL url = new URL(app().getDownloadBaseUrl(), dees.getKey() + ".gz?v=1.0");
		return new DictionaryFiles(dees, url, app().getFilesDir());
	}

	/** The archive that the server stand-in serves for the download. */
	private static byte[] archive(DictionaryFiles files) throws Exception {
		// Fetches the archive over HTTP from the running server, so the server must still be up
		// when this is called.
		try (InputStream in = files.getUrl().openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void startKeepsTheAvailableIndexAndTheNextStartRestoresIt() throws Exception {
		launchAndFetchIndex();
		String kept = read(file("available.xml"));
		// The file's text is the assertion message, so a failure shows what was written.
		assertTrue(kept, kept.contains("from=\"de\" to=\"es\""));
		DictionaryController next = new DictionaryController(app(), "deen");
		// A new controller reads the kept available.xml without fetching anything, so the count of
		// 25 comes from disk.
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
		// defr counts as installed, so its row shows no button.
		assertEquals(View.GONE, cell(dictionaries, "defr").findViewById(R.id.button).getVisibility());

		View button = dees.findViewById(R.id.button);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// The click swaps the button for the progress view at once, before the download ends.
		assertEquals(View.VISIBLE, dees.findViewById(R.id.progress).getVisibility());
		awaitInstalled("dees");
		// The button on the same cell disappears once the pair counts as installed.
		Driver.await(() -> button.getVisibility() == View.GONE);
		assertTrue(text(dees, R.id.description).startsWith("25 entries"));

		cell(openDictionaries(controller.get()), "dees").performClick();
		Intent search = shadowOf(dictionaries).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, search.getAction());
		// Delivering the search intent to the running search screen switches the controller to
		// dees, and the Spanish query perro then finds the German Hund.
		Driver.deliver(controller, search);
		assertEquals("dees", app().getDictionaryController().getLanguagePair().getCode());
		DetailsTest.tapResult(controller, "perro", "Hund");
	}

	@Test
	public void aDownloadThatEndsAfterTheScreenWasLeftAndReopenedUpdatesItsRow() throws Exception {
		ActivityController<SearchActivity> controller = launchAndFetchIndex();
		// The archive is fetched while the server still runs, before takePort replaces it.
		byte[] archive = archive(deesDownload());
		int half = archive.length / 2;
		controller.get().findViewById(R.id.chooseDictionary).performClick();
		ActivityController<DictionariesActivity> screen = Driver.start(DictionariesActivity.class,
				shadowOf(controller.get()).getNextStartedActivity());
		DictionaryCell dees = cell(screen.get(), "dees");
		try (ServerSocket port = takePort()) {
			dees.findViewById(R.id.button).performClick();
			try (Socket download = answerHead(port, archive, half)) {
				// Between the two halves the screen is paused, stopped, restarted and resumed, and
				// the test then expects the same cell to lose its progress view.
				screen.pause().stop().restart().resume();
				download.getOutputStream().write(archive, half, archive.length - half);
			}
		}
		Driver.await(() -> dees.findViewById(R.id.progress).getVisibility() == View.GONE);
		awaitInstalled("dees");
	}

	@Test
	public void theDictionariesScreenKeepsTheKeptIndexWhileTheNextStartFetchesIt() throws Exception {
		ActivityController<SearchActivity> controller = launchAndFetchIndex();
		String kept = read(file("available.xml"));
		byte[] index = kept.getBytes("UTF-8");
		// The fetch receives only the index text up to its first dictionary element.
		int head = kept.indexOf("<dictionary");
		try (ServerSocket port = takePort()) {
			relaunch();
			try (Socket fetch = answerHead(port, index, head)) {
				// The fetch reads the index's head and waits for its entries.
				Thread.sleep(500);
				// While the fetch is stuck, the dictionaries screen must still list dees from the
				// kept index.
				cell(openDictionaries(controller.get()), "dees");
				fetch.getOutputStream().write(index, head, index.length - head);
			}
		}
	}

	@Test
	public void anArchiveThatCannotTakeTheDatabasesPlaceShowsTheDownloadError() throws Exception {
		ActivityController<SearchActivity> controller = launchAndFetchIndex();
		// A folder holds the database's path, so the unpacked file cannot be renamed onto it.
		assertTrue(new File(file("dees.db"), "folder").mkdirs());
		DictionaryCell dees = cell(openDictionaries(controller.get()), "dees");
		dees.findViewById(R.id.button).performClick();
		Driver.await(() -> text(dees, R.id.description).equals("The download failed."));
		// The failed install leaves dees out of the installed index.
		assertNull(app().getDictionaryController().getIndex().getDictionary("dees"));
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
		// Only the copy is edited, so the data folder that the other tests use stays unchanged.
		Files.write(catalog.toPath(), read(catalog).replace("dees\t1", "dees\t2").getBytes("UTF-8"));
		server.stop();
		// The server restarts on the edited copy, while the app keeps the index it fetched at
		// start.
		server.start(data);

		DictionariesActivity dictionaries = openDictionaries(controller.get());
		DictionaryCell dees = cell(dictionaries, "dees");
		dees.findViewById(R.id.button).performClick();
		Driver.await(() -> text(dees, R.id.description).equals("The download failed."));
		assertEquals(View.GONE, dees.findViewById(R.id.button).getVisibility());
		assertNull(app().getDictionaryController().getIndex().getDictionary("dees"));
		// No database file is left behind after the failed download.
		assertFalse(file("dees.db").exists());
	}

	@Test
	public void aSavedDownloadResumesFromItsPartialArchiveOnTheNextStart() throws Exception {
		launchAndFetchIndex();
		// A download that stopped half way: its saved entry and the first half of its archive.
		DictionaryFiles archive = keepArchive(1, 2);
		// downloads.xml is written by hand in the form the app uses for saved downloads, naming
		// the pair and the archive URL.
		Files.write(file("downloads.xml").toPath(), ("<downloads>\n  <download language-pair=\"dees\" url=\""
				+ archive.getUrl() + "\" />\n</downloads>").getBytes("UTF-8"));

		relaunch();
		awaitInstalled("dees");
		// Once the pair is installed, the partial archive file is gone.
		assertFalse(archive.getCompressedFile().exists());
	}

	@Test
	public void aCompleteArchiveOnDiskInstallsWithoutTheServer() throws Exception {
		launchAndFetchIndex();
		DictionaryFiles archive = keepArchive(1, 1);
		// Stopping the server first shows that the complete archive on disk is used without any
		// request.
		server.stop();
		app().getDownloadTaskManager().downloadDictionary("dees");
		awaitInstalled("dees");
		assertFalse(archive.getCompressedFile().exists());
	}
}
