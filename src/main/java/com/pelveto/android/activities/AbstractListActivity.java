/*
 * Base for the list screens: it installs the subclass layout, wires the info, paging and
 * connection buttons, and keeps the connection mode the user picked. The mode is an int in the
 * private "connectivity" preferences, 0 by default. It also serves as an index into connectionIds
 * and into the connectionMode string array, and isConnectionUsable combines it with the active
 * network. A broadcast receiver registered in onCreate and removed in onDestroy repaints the
 * connection button on each connectivity change. The paging buttons follow the history manager's
 * count and position.
 */
package com.pelveto.android.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.pelveto.android.PelvetoApplication;
import com.pelveto.android.R;
import com.pelveto.android.controller.DictionaryController;
import com.pelveto.android.controller.HistoryManager;
import com.pelveto.android.dictionary.Suggestion;

/**
 * Abstract base class for the list activities of this application.
 *
 */
public abstract class AbstractListActivity extends ListActivity {
	
	/**
	 * Final, so it is built in the constructor; the same instance must be passed to both
	 * registerReceiver and unregisterReceiver.
	 */
	private final ConnectivityObserver connectivityObserver;
	/**
	 * Radio button ids in mode order: position i in this array is the mode value saved when that
	 * button is chosen.
	 */
	protected static final int[] connectionIds = new int[]{
			R.id.offline,
			R.id.online,
			R.id.wlan,
	};
	
	public AbstractListActivity(){
		connectivityObserver = new ConnectivityObserver();
	}
	
	/**
	 * Updates the connection mode button when the connectivity changes.
	 */
	public class ConnectivityObserver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			updateConnectionButton();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs right after super.onCreate, so the subclass's requestWindowFeature comes before
		// setContentView and the views exist before any subclass looks them up.
		setupLayout();
		
		IntentFilter f = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityObserver, f);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(connectivityObserver);
		super.onDestroy();
	}
	
	/**
	 * Creates intent for specified dictionary entry.
	 * @param suggestion dictionary entry.
	 * @return intent.
	 */
	public final Intent createIntent(Suggestion suggestion){
		return PelvetoApplication.createIntent(suggestion, this);
	}
	
	protected void setupButtons(){
		ImageButton infoButton = (ImageButton) findViewById(R.id.infoButton);
		infoButton.setOnClickListener(new InfoButtonListener(this));
		
		ImageButton previousButton = getPreviousButton();
		previousButton.setOnClickListener(new PreviousHistoryListener(this));
		
		ImageButton nextButton = getNextButton();
		nextButton.setOnClickListener(new NextHistoryListener(this));
		
		Button connectionModeButton = getConnectionButton();
		connectionModeButton.setOnClickListener(new ShowDialogListener(this));
	}

	protected abstract void setupLayout();

	protected void setConnectionMode(int mode) {
		SharedPreferences connectivity = getSharedPreferences("connectivity", MODE_PRIVATE);
		SharedPreferences.Editor editor = connectivity.edit();
		editor.putInt("connectionMode", mode);
		// commit writes synchronously, so the next getConnectionMode already sees the new value.
		editor.commit();
	}

	protected final String getOfflineMessage(){
		int mode = getConnectionMode();
		int message;
		// Mode 0 means the user chose offline, so the text names that choice; any other mode means
		// no usable network was found.
		if (mode == 0) {
			message = R.string.noResultsBecauseOfflineState;
		}else {
			message = R.string.noConnectionAvailable;
		}
		
		return getResources().getString(message);
	}
	
	
	@Override
	public Context getApplicationContext() {
		// Callers get the PelvetoApplication; getPelvetoApplication calls super, because calling
		// this override from there would recurse without end.
		return getPelvetoApplication();
	}
	
	public final String getWordType(int wordType){
		return getPelvetoApplication().getResourceProvider().getWordType(wordType);
	}
	
	public PelvetoApplication getPelvetoApplication() {
		return (PelvetoApplication) super.getApplicationContext();
	}

	public HistoryManager getHistoryManager() {
		return getPelvetoApplication().getHistoryManager();
	}

	protected final boolean isConnectionUsable(){
		ConnectivityManager manager = getConnectivityManager();
		NetworkInfo info = manager.getActiveNetworkInfo();
		int mode = getConnectionMode();
		// Mode 0 or no available network is never usable. Otherwise mode 1 accepts any network
		// type and any other mode accepts only WiFi; for example, mode 2 on a mobile network
		// returns false.
		if (mode == 0 || info == null || !info.isAvailable()) {
			return false;
		}
		
		int type = info.getType();
		if (mode == 1 || type == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		
		return false;
	}

	private ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	}

	protected final AlertDialog showConnectionDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		LayoutInflater layoutInflater = getLayoutInflater();
		View connection = layoutInflater.inflate(R.layout.connection, null);
		builder.setView(connection);
		AlertDialog alertDialog = builder.create();
		// Binds the radio buttons to the dialog before returning it; the caller still has to show
		// it.
		setupConnectionDialog(alertDialog, connection);
		return alertDialog;
	}
	
	protected final void updateConnectionButton(){
		Button connectionButton = getConnectionButton();
		// Null when the current layout has no connection button, in which case nothing is updated.
		if (connectionButton != null) {
			int connectionMode = getConnectionMode();
			Resources resources = getResources();
			String[] connectionModeStrings = resources.getStringArray(R.array.connectionMode);
			// The stored mode indexes the string array directly, so the array needs an entry for
			// every mode value.
			String connectionString = connectionModeStrings[connectionMode];
			
			int deactiveColor = Color.rgb(255, 128, 0);
			
			connectionButton.setText(connectionString);
			
			int color;
			// White when usable over WiFi, orange when usable over another network type (possible
			// only in mode 1), and red when not usable.
			if (isConnectionUsable()) {
				ConnectivityManager manager = getConnectivityManager();
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
					color = Color.WHITE;
				}else {
					color = deactiveColor;
				}
			}else {
				color = Color.RED;
			}
			
			connectionButton.setTextColor(color);
		}
	}
	
	private AlertDialog setupConnectionDialog(AlertDialog dialog, View view){
		int connectionMode = getConnectionMode();
		
		for(int i = 0; i < connectionIds.length; i++){
			RadioButton radioButton = (RadioButton) view.findViewById(connectionIds[i]);
			// Only the button for the stored mode is checked; the tag carries i so the listener
			// can tell which mode was picked.
			if (i == connectionMode) {
				radioButton.setChecked(true);
			}
			
			radioButton.setTag(i);
			radioButton.setOnClickListener(new ConnectionModeListener(this, dialog));
		}
		return dialog;
	}

	private int getConnectionMode(){
		SharedPreferences connectivity = getSharedPreferences("connectivity", MODE_PRIVATE);
		// Returns 0 when no mode has been saved yet.
		return connectivity.getInt("connectionMode", 0);
	}

	protected final void updatePagingButtons() {
		
		HistoryManager controller = getPelvetoApplication().getHistoryManager();
		
		ImageButton prev = getPreviousButton();
		ImageButton next = getNextButton();
		
		int count = controller.count();
		int position = controller.getPosition();
		
		// For count 3, position 0 hides previous and shows next, position 2 does the reverse, and
		// position 1 shows both; count 0 hides both. INVISIBLE keeps each button's space in the
		// layout.
		if (count > 0 && position > 0) {
			prev.setEnabled(true);
			prev.setVisibility(View.VISIBLE);
		}else {
			prev.setEnabled(false);
			prev.setVisibility(View.INVISIBLE);
		}
		
		if (count > 0 && position < count - 1) {
			next.setEnabled(true);
			next.setVisibility(View.VISIBLE);
		}else {
			next.setEnabled(false);
			next.setVisibility(View.INVISIBLE);
		}
	}
	
	private Button getConnectionButton(){
		return (Button) findViewById(R.id.connectionModeButton);
	}
	
	protected final Button getSearchButton(){
		return (Button)findViewById(R.id.searchButton);
	}
	
	public final DictionaryController getEntryController(){
		return getPelvetoApplication().getDictionaryController();
	}
	
	private ImageButton getNextButton(){
		return (ImageButton) findViewById(R.id.nextButton);
	}
	
	private ImageButton getPreviousButton(){ //the layout id is spelled previusButton
		return (ImageButton) findViewById(R.id.previusButton);
	}
}
