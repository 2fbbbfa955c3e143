/*
 * Drives the connection mode dialog on the search screen under Robolectric and checks, for each
 * radio button, the mode number stored in preferences and the button's label and text colour under
 * a faked network. The colour depends on both mode and network. With mobile data, online is orange
 * and Wi-Fi only is red. After the network becomes Wi-Fi and the screen resumes, Wi-Fi only turns
 * white, and offline shows red.
 */
package com.pelveto.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;

import com.pelveto.android.activities.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectionModeTest {

	/** Opens the connection dialog, picks the radio button and returns the stored mode. */
	private static int choose(SearchActivity search, int radioId) {
		search.findViewById(R.id.connectionModeButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(radioId).performClick();
		// The mode is read straight from the connectivity preferences; -1 means no mode has been
		// stored yet.
		return search.getSharedPreferences("connectivity", Context.MODE_PRIVATE).getInt("connectionMode", -1);
	}

	private static void useNetwork(SearchActivity search, int type) {
		ConnectivityManager manager = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Fakes an active, connected network of the given type for the activity's
		// ConnectivityManager.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void eachRadioButtonStoresItsModeAndTheButtonShowsItsLabelAndColour() {
		ActivityController<SearchActivity> controller = Driver.launchToSearch();
		SearchActivity search = controller.get();
		Button button = (Button) search.findViewById(R.id.connectionModeButton);
		assertEquals("Offline", button.getText().toString());
		useNetwork(search, ConnectivityManager.TYPE_MOBILE);

		assertEquals(1, choose(search, R.id.online));
		assertEquals("Online", button.getText().toString());
		assertEquals(Color.rgb(255, 128, 0), button.getCurrentTextColor());

		assertEquals(2, choose(search, R.id.wlan));
		assertEquals("Wi-Fi only", button.getText().toString());
		assertEquals(Color.RED, button.getCurrentTextColor());
		// With Wi-Fi only set and just mobile data available, a submitted search ends its list
		// with the no-network message instead of online results.
		HistoryTest.submit(controller, "Haus");
		assertEquals("No usable network connection for the online search.",
				SearchTest.lastRow(search.getListAdapter()));

		useNetwork(search, ConnectivityManager.TYPE_WIFI);
		// Pausing and resuming makes the screen read the new network, and the colour check below
		// depends on it.
		controller.pause().resume();
		assertEquals(Color.WHITE, button.getCurrentTextColor());

		assertEquals(0, choose(search, R.id.offline));
		assertEquals("Offline", button.getText().toString());
		assertEquals(Color.RED, button.getCurrentTextColor());
	}
}
