/*
 * Main search screen. Every search arrives as an ACTION_SEARCH intent, whether it comes from a
 * submit, the search button or typing. loadFromIntent rebuilds a sectioned list from that intent:
 * local results first, then the online row. An explicit query is saved to history and sent online
 * at once. A typed, autocompletion query only shows local results; its online search waits for a
 * scroll or a tap on the online row's button. The autoCompletion and lastQuery fields are shared
 * with the listener classes and steer these choices. The dictionary and history controllers are
 * released on pause, stop and destroy.
 */
package com.pelveto.android.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelveto.android.PelvetoApplication;
import com.pelveto.android.R;
import com.pelveto.android.adapters.OnlineSearchRow;
import com.pelveto.android.adapters.ResultList;
import com.pelveto.android.controller.DictionaryController;
import com.pelveto.android.controller.HistoryManager;
import com.pelveto.android.controller.ResourceProvider;
import com.pelveto.android.dictionary.LanguagePair;
import com.pelveto.android.dictionary.SearchQuery;
import com.section.list.adapter.SectionAdapter;

import java.util.List;

public class SearchActivity extends AbstractDictionaryListActivity implements View.OnClickListener {

	/**
	 * The running online search, kept so startSearch can cancel it before launching the next one.
	 */
	private SearchTask searchTask;

	/**
	 * Query text from the last ACTION_SEARCH intent; it stays null until one arrives.
	 */
	private String query;

	/**
	 * True when the current query came from typing rather than an explicit submit; the online
	 * search is then deferred.
	 */
	private boolean autoCompletion = false;

	private final TextWatcher textWatcher = new SearchTextWatcher(this);

	/**
	 * Text last written into the field by loadFromIntent. The text watcher compares against it, so
	 * that programmatic write does not start another search.
	 */
	private String lastQuery = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EditText searchField = getSearchField();
		searchField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		searchField.addTextChangedListener(textWatcher);
		searchField.setOnKeyListener(new SearchKeyListener(this));

		findViewById(R.id.clear_autocompletetext).setOnClickListener(new ClearTextListener(this));
		findViewById(R.id.button_search).setOnClickListener(new SearchClickListener(this));

		View chooseDictionaryView = findViewById(R.id.chooseDictionary);
		DictionaryController dc = getPelvetoApplication().getDictionaryController();
		// The dictionary chooser is shown and clickable only when there is more than one index
		// entry to choose from.
		if (dc.hasMultipleIndexEntries()) {
			chooseDictionaryView.setVisibility(View.VISIBLE);
			chooseDictionaryView.setOnClickListener(new OpenDictionariesListener(this));
		} else {
			chooseDictionaryView.setVisibility(View.GONE);
		}

		View menuButton = findViewById(R.id.button_overflow);
		// The overflow button gets this activity as click listener, so a plain click opens the
		// context menu registered here.
		registerForContextMenu(menuButton);
		menuButton.setOnClickListener(this);

		SharedPreferences prefs = getPelvetoApplication().getPreferences();
		// If firstRun is false or missing, the info screen opens and this activity finishes.
		// Otherwise the results layout is set up and the launching intent is processed.
		boolean firstRun = prefs.getBoolean("firstRun", false);
		if (firstRun) {
			setContentView(R.layout.all_results);

			setupButtons();

			getListView().setOnScrollListener(new SearchScrollListener(this));
			getListView().setEmptyView(findViewById(R.id.emptyView));

			loadFromIntent(getIntent());
		} else {
			Intent infoIntent = new Intent(this, InfoActivity.class);
			startActivity(infoIntent);
			finish();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.mainMenuTitle));

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean superCall = true;
		switch (item.getItemId()) {
		case R.id.shareWithFriendsMenuItem:
			superCall = false;
			getPelvetoApplication().shareWithFriends(this);
			break;
		case R.id.recommendInMarketMenuItem:
			superCall = false;
			getPelvetoApplication().recommendInMarket(this);
		}
		// Share and recommend are handled here and reported as consumed; any other item falls
		// through to the superclass.
		return superCall ? super.onContextItemSelected(item) : true;
	}

	@Override
	public void onClick(final View v) {
		openContextMenu(v);
	}

	/**
	 * Cancels the currently active asynchronous search if any and starts a new one.
	 */
	final void startSearch() {
		// cancel(true) keeps the older task from delivering its result through onPostExecute over
		// the newer search.
		if (searchTask != null && !searchTask.isCancelled()) {
			searchTask.cancel(true);
		}
		SearchTask newSearchTask = new SearchTask(this);
		// The query is captured now; later edits to the field do not affect this task.
		newSearchTask.execute(new String[] { query });
		searchTask = newSearchTask;
	}

	final boolean hasValidQuery() {
		// At least two characters are required: "a" is rejected, "ab" is accepted, and null fails.
		return query != null && query.length() > 1;
	}

	@Override
	protected final void loadFromIntent(final Intent intent) {
		// The action is checked on getIntent(), while the query and flag are read from the intent
		// passed in.
		final Intent i = getIntent();
		if (Intent.ACTION_SEARCH.equals(i.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			autoCompletion = intent.getBooleanExtra("isAutoCompletion",
					false);

			prepareController(intent);

			PelvetoApplication application = getPelvetoApplication();
			DictionaryController controller = application.getDictionaryController();
			LanguagePair languagePair = controller.getLanguagePair();

			// A new section adapter is built on each search: a local header with its rows, then an
			// online header and the online row.
			SectionAdapter sectionAdapter = new SectionAdapter();

			OnlineSearchRow onlineRow = getOnlineSearchRow();
			setSectionAdapter(sectionAdapter);

			sectionAdapter.addView(createSectionHeader(R.string.pelvetoDictionaryHeader));
			if (hasValidQuery()) {
				SearchQuery query = new SearchQuery(languagePair, this.query, autoCompletion);
				// A typed query is only marked with markFailed; it is not written back to the
				// field or added to history.
				if (autoCompletion) {
					query.markFailed();
				} else {
					HistoryManager historyManager = application.getHistoryManager();

					// store both queries
					String sourceText = this.query;
					// lastQuery is set before setText, so the watcher sees matching text and
					// returns instead of starting a new search.
					lastQuery = sourceText;
					getSearchField().setText(sourceText);
					// Selecting the whole text lets the next typed character replace it.
					getSearchField().setSelection(0, sourceText.length());

					historyManager.add(query);
					hideKeyboard();
				}
				// The online row has three outcomes: deferred with a search button for typed
				// queries, started now when a connection is usable, or showing the offline
				// message.
				if (autoCompletion) {
					onlineRow.showMessage(getResources().getString(
							R.string.noResultsBecauseSearchButtonNotClicked));
					onlineRow.getSearchButton().setOnClickListener(new SearchButtonListener(this));
				} else if (isConnectionUsable()) {
					startSearch();
				} else {
					onlineRow.showMessage(getOfflineMessage());
				}

				// Execute the query, populate the list adapter with the
				// results and show them

				List results = controller.search(query);
				// The local dictionary search runs synchronously here, whatever the online row's
				// outcome.
				showResults(new ResultList(this, results));

			} else {
				// Queries of zero or one character show the same too-short message in both
				// sections.
				sectionAdapter.addView(createNoResultsView(R.string.noResultsBecauseLessThanTwoCharacters));
				onlineRow.showMessage(getResources().getString(
						R.string.noResultsBecauseLessThanTwoCharacters));
			}

			sectionAdapter.addView(createSectionHeader(R.string.pelvetoOnlineHeader));
			sectionAdapter.addAdapter(onlineRow);
			setListAdapter(sectionAdapter);
			getListView().setScrollingCacheEnabled(false);

		}
	}

	@Override
	protected final void setupLayout() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // make sure this is
		// called before
		// setContentView!
		setContentView(R.layout.empty_list_view);
		// The custom title is applied after setContentView, once the feature was requested
		// beforehand.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.search_top_bar);
	}

	@Override
	public final PelvetoApplication getPelvetoApplication() {
		return super.getPelvetoApplication();
	}

	@Override
	public Context getApplicationContext() {
		// Returns the application object itself as the context, the same object
		// getPelvetoApplication gives.
		return super.getPelvetoApplication();
	}

	protected final boolean isAutoCompletion() {
		return autoCompletion;
	}

	protected final void clearAutoCompletion() {
		autoCompletion = false;
	}

	@Override
	protected final void showList(final List result) {
		// The section adapter is notified so the whole sectioned list redraws; the keyboard stays
		// up while the user is still typing.
		super.showList(result);
		getSectionAdapter().notifyDataSetChanged();
		if (!autoCompletion) {
			hideKeyboard();
		}
		getListView().setScrollingCacheEnabled(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseControllers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseControllers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Buttons and language flags are re-read on every resume, so a language pair changed
		// elsewhere shows up here.
		updateConnectionButton();
		updatePagingButtons();
		LanguagePair languagePair = getPelvetoApplication().getDictionaryController().getLanguagePair();
		ImageView fromLangIView = (ImageView) findViewById(R.id.from_flag);
		ImageView toLangIView = (ImageView) findViewById(R.id.to_flag);
		ResourceProvider rp = getPelvetoApplication().getResourceProvider();
		fromLangIView.setImageBitmap(rp.getFlagBitmap(languagePair.getSourceLocale()));
		toLangIView.setImageBitmap(rp.getFlagBitmap(languagePair.getTargetLocale()));
	}

	@Override
	protected void onStop() {
		super.onStop();
		releaseControllers();
	}

	/**
	 * Called from onPause, onStop and onDestroy, so a normal shutdown releases both controllers
	 * several times.
	 */
	private void releaseControllers() {
		PelvetoApplication application = getPelvetoApplication();
		DictionaryController dc = application.getDictionaryController();
		HistoryManager historyManager = application.getHistoryManager();
		dc.release();
		historyManager.release();
	}

	public final EditText getSearchField() {
		// Looked up on each call rather than cached, so it follows whatever layout is currently
		// set.
		return (EditText) findViewById(R.id.autocomplete_text);
	}

	public final String getLastQuery() {
		return lastQuery;
	}

	public final void clearLastQuery() {
		lastQuery = null;
	}

	/**
	 * Submits a query if it is not empty.
	 */
	public final boolean submitSearch() {
		// Surrounding spaces are trimmed: "  " becomes empty and returns false without starting
		// anything.
		final String keyword = getSearchField().getText().toString().trim();
		final Intent searchIntent = new Intent(this, SearchActivity.class);
		if (keyword.length() > 0) {
			searchIntent.putExtra(SearchManager.QUERY, keyword);
			searchIntent.setAction(Intent.ACTION_SEARCH);
			searchIntent.putExtra("fromActivity", "SearchBar");
			// Marked as not autocompletion, so the new search is added to history and goes online
			// at once.
			searchIntent.putExtra("isAutoCompletion", false);
			startActivity(searchIntent);
			hideKeyboard();
			return true;
		}
		return false;
	}

	protected final void hideKeyboard() {
		View focus = getCurrentFocus();
		// The keyboard is hidden only while an EditText holds focus, using the search field's
		// window token.
		if (focus instanceof EditText) {
			final InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getSearchField().getWindowToken(), 0);
		}
	}

}
