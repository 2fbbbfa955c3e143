package com.pelveto.android;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pelveto.android.activities.DetailsActivity;
import com.pelveto.android.activities.SearchActivity;
import com.pelveto.android.controller.DictionaryController;
import com.pelveto.android.controller.DictionaryIndex;
import com.pelveto.android.controller.DownloadManager;
import com.pelveto.android.controller.HistoryManager;
import com.pelveto.android.controller.IndexCallback;
import com.pelveto.android.controller.ResourceProvider;
import com.pelveto.android.dictionary.LanguagePair;
import com.pelveto.android.dictionary.Suggestion;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.UUID;

/**
 * Application holding the controllers, the settings and the server configuration.
 */
public class PelvetoApplication extends Application implements IndexCallback {

	private final Properties config = new Properties();
	private DictionaryController dictionaryController;
	private HistoryManager historyManager;
	private ResourceProvider resourceProvider;
	private DownloadManager downloadManager;

	/**
	 * Opens a history item: an entry with a bitext id opens its details, a plain search runs the
	 * search again.
	 */
	public static Intent createIntent(Suggestion suggestion, Context context) {
		String languagePair = suggestion.getLanguagePair().getCode();
		Intent intent;
		if (suggestion.hasBitextId()) {
			intent = new Intent(context, DetailsActivity.class);
			intent.putExtra("bitextId", suggestion.getBitextId().longValue());
		} else {
			intent = new Intent(context, SearchActivity.class);
			intent.setAction(Intent.ACTION_SEARCH);
			intent.putExtra(SearchManager.QUERY, suggestion.getText());
			intent.putExtra("isAutoCompletion", false);
		}
		intent.putExtra("languagePair", languagePair);
		return intent;
	}

	public final SharedPreferences getPreferences() {
		return getSharedPreferences("settings", MODE_PRIVATE);
	}

	public final String getVersionName() throws PackageManager.NameNotFoundException {
		return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	}

	public final synchronized String getConfigValue(String key, String defaultValue) {
		if (config.isEmpty()) {
			try {
				InputStream in = getAssets().open("config.properties");
				try {
					config.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return config.getProperty(key, defaultValue);
	}

	/**
	 * The installed index lives in the files directory, so its base is a local file URL.
	 */
	public final URL getIndexSource() {
		try {
			return getFilesDir().toURI().toURL();
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	public final URL getAvailableSource() {
		return getConfigUrl("available-url");
	}

	public final URL getDownloadBaseUrl() {
		return getConfigUrl("download-url");
	}

	private URL getConfigUrl(String key) {
		try {
			return new URL(getConfigValue(key, null));
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The pair of the bundled dictionary.
	 */
	public final LanguagePair getDefaultLanguagePair() {
		return new LanguagePair("deen");
	}

	/**
	 * Made once and kept in the preferences, so every request of this installation carries it.
	 * (Context.getDeviceId already names the virtual device id, hence the other name.)
	 */
	public final synchronized UUID getDeviceUuid() {
		SharedPreferences preferences = getPreferences();
		String deviceId = preferences.getString("deviceId", null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			preferences.edit().putString("deviceId", deviceId).commit();
		}
		return UUID.fromString(deviceId);
	}

	public final synchronized DictionaryController getDictionaryController() {
		if (dictionaryController == null) {
			try {
				dictionaryController = new DictionaryController(this,
						getDefaultLanguagePair().getCode());
			} catch (PackageManager.NameNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		return dictionaryController;
	}

	public final synchronized HistoryManager getHistoryManager() {
		if (historyManager == null) {
			historyManager = new HistoryManager(this);
		}
		return historyManager;
	}

	public final synchronized ResourceProvider getResourceProvider() {
		if (resourceProvider == null) {
			resourceProvider = new ResourceProvider(getResources());
		}
		return resourceProvider;
	}

	public final synchronized DownloadManager getDownloadTaskManager() {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(getDictionaryController());
		}
		return downloadManager;
	}

	/**
	 * The pair codes that the dictionaries screen lists first: the current one.
	 */
	public final String[] getLanguageCodes() {
		return new String[] { getDictionaryController().getLanguagePair().getCode() };
	}

	public final void shareWithFriends(Activity activity) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareText) + " " + getMarketUri());
		activity.startActivity(Intent.createChooser(send, getString(R.string.shareWithFriends)));
	}

	public final void recommendInMarket(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, getMarketUri()));
	}

	private Uri getMarketUri() {
		return Uri.parse("market://details?id=" + getPackageName());
	}

	/**
	 * Runs after each successful start check: resumes saved downloads, then fetches the
	 * dictionaries the server offers.
	 */
	public final void onDictionariesInstalled() {
		getDownloadTaskManager().loadDownloads();
		getDictionaryController().getAvailableIndex().loadAsync(this);
	}

	/**
	 * Keeps the fetched index in its file, which the next start restores.
	 */
	@Override
	public final void onIndexLoaded(DictionaryIndex index) {
		index.writeIndex();
	}
}
