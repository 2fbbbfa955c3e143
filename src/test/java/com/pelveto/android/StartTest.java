/*
 * Tests the launcher path through InstallActivity, the first-run info screen and search.
 * startInstall launches InstallActivity, waits for the intent that it starts and stores it in
 * next[0], then returns the last message of its progress dialog. On the first start the
 * dictionaries are unpacked into the files directory and listed in index.xml. The first
 * SearchActivity then hands over to the info screen, whose use button leads to a working search. A
 * second start in the same test finds the files and opens search directly.
 */
package com.pelveto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.pelveto.android.activities.InfoActivity;
import com.pelveto.android.activities.InstallActivity;
import com.pelveto.android.activities.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN)
			.addCategory(Intent.CATEGORY_LAUNCHER)
			.setClassName("com.pelveto.android", InstallActivity.class.getName());

	/** Starts the launcher activity and returns the unpacking dialog's last message. */
	private static String startInstall(Intent[] next) {
		InstallActivity install = Robolectric.buildActivity(InstallActivity.class, LAUNCHER).setup().get();
		// The dialog is captured before the wait; its message is read only after the install has
		// finished.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// awaitStarted idles the main looper until the install finishes and starts the next
		// screen.
		next[0] = Driver.awaitStarted(install);
		assertTrue(install.isFinishing());
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void firstStartUnpacksTheDictionariesAndOpensSearchThroughTheInfoScreen() throws Exception {
		Intent[] next = new Intent[1];
		assertEquals("Unpacking the dictionaries…", startInstall(next));
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		// Both dictionary databases must exist and be non-empty after unpacking.
		assertTrue(new File(files, "deen.db").length() > 0);
		assertTrue(new File(files, "defr.db").length() > 0);
		String index = new String(Files.readAllBytes(new File(files, "index.xml").toPath()), "UTF-8");
		// The index text doubles as the failure message, and it must list both language pairs from
		// German.
		assertTrue(index, index.contains("from=\"de\" to=\"en\"") && index.contains("from=\"de\" to=\"fr\""));

		ActivityController<SearchActivity> firstRun = Robolectric.buildActivity(SearchActivity.class, next[0]).create();
		// Without the first-run flag, SearchActivity finishes in create and starts the info screen
		// instead.
		assertTrue(firstRun.get().isFinishing());
		InfoActivity info = Driver.start(InfoActivity.class, Driver.awaitStarted(firstRun.get())).get();
		info.findViewById(R.id.usePelvetoButton).performClick();
		assertTrue(info.isFinishing());

		SearchActivity search = Driver.start(SearchActivity.class, Driver.awaitStarted(info)).get();
		assertFalse(search.isFinishing());
		// Once first run is accepted, the search field and the dictionary chooser are shown.
		assertEquals(View.VISIBLE, search.findViewById(R.id.autocomplete_text).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.chooseDictionary).getVisibility());
	}

	@Test
	public void secondStartSkipsUnpacking() {
		Intent[] next = new Intent[1];
		// The first install unpacks the files, so the second call sees them already in place.
		startInstall(next);
		assertEquals("Checking the installed dictionaries…", startInstall(next));
		// The second start still leads straight to SearchActivity.
		assertEquals(SearchActivity.class.getName(), next[0].getComponent().getClassName());
	}
}
