/*
 * Shows the information screen with a use button handled by InfoDoneListener and a recommend
 * button that opens a context menu. Choosing a menu item passes this activity to the application,
 * either to share with friends or to recommend in the market. markFirstRun stores true under
 * "firstRun" in the application's preferences.
 */
package com.pelveto.android.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.pelveto.android.PelvetoApplication;
import com.pelveto.android.R;

/**
 * Information activity.
 *
 *
 */
public class InfoActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Stores the first run flag in the application settings.
	 * @param activity info activity.
	 */
	static void markFirstRun(InfoActivity activity) {
		// Uses the preferences the application exposes, not this activity's own.
		PelvetoApplication application = (PelvetoApplication) activity.getApplicationContext();
		SharedPreferences.Editor editor = application.getPreferences().edit();
		editor.putBoolean("firstRun", true);
		editor.commit();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info);
		
		Button useButton = (Button)findViewById(R.id.usePelvetoButton);
		Button recommendButton = (Button) findViewById(R.id.recommendPelvetoButton);
		useButton.setOnClickListener(new InfoDoneListener(this));
		
		// Needed so that openContextMenu in onClick works for this button.
		registerForContextMenu (recommendButton);
		recommendButton.setOnClickListener(this);
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
	        case R.id.shareWithFriendsMenuItem:
	        	PelvetoApplication application = (PelvetoApplication) super.getApplicationContext();
	        	application.shareWithFriends(this);
	        	result = true;
	            break;
	        case R.id.recommendInMarketMenuItem:
	        	application = (PelvetoApplication) super.getApplicationContext();
	        	application.recommendInMarket(this);
	        	result = true;
	            break;
	        default:
	        	// Items not found in the info menu go to the default handling.
	        	result = super.onContextItemSelected(item);

			break;
		}
		return result;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu,
			View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		MenuInflater menuInflater = getMenuInflater();
		Resources resources = getResources();
		
		menu.setHeaderTitle(resources.getString(R.string.mainMenuTitle));
		
		menuInflater.inflate(R.menu.info_menu, menu);
	}

	@Override
	public void onClick(View v) {
		// A plain tap opens the context menu directly instead of requiring a long press.
		openContextMenu(v);
	}
}
