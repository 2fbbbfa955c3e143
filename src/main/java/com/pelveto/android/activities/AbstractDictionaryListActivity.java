/*
 * Base for list screens that show dictionary results in a section adapter, plus a separate online
 * row filled by async lookups. Subclasses implement loadFromIntent, which also runs for each new
 * intent. They build their sections by calling setSectionAdapter first and then showResults,
 * createSectionHeader and createNoResultsView, because showResults adds to whichever section
 * adapter is current at the time. Tasks held by the application's dictionary controller and
 * history manager are cancelled on pause, stop and destroy.
 */
package com.pelveto.android.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelveto.android.PelvetoApplication;
import com.pelveto.android.R;
import com.pelveto.android.adapters.OnlineSearchRow;
import com.pelveto.android.adapters.ResultList;
import com.pelveto.android.controller.DictionaryController;
import com.pelveto.android.controller.HistoryManager;
import com.section.list.adapter.SectionAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Abstract base class for activities showing dictionary results.
 *
 *
 */
public abstract class AbstractDictionaryListActivity extends AbstractListActivity {	
	
	/**
	 * Replaced through setSectionAdapter when a subclass rebuilds its list; showResults always
	 * adds to the one currently stored here.
	 */
	private SectionAdapter sectionAdapter = new SectionAdapter();
	private OnlineSearchRow adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts with no items; showList later fills it or turns it into a message row.
		adapter = new OnlineSearchRow(this, Collections.emptyList());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Stored first so that a later getIntent returns this intent rather than the one the
		// activity was started with.
		setIntent(intent);
		loadFromIntent(intent);
	}
		
	@Override
	protected void onStop() {
		cancelTasks();
		super.onStop();
	}
	
	@Override
	protected final void setupButtons() {
		// Keeps the base info, paging and connection button wiring and adds the history button on
		// top.
		super.setupButtons();
		
		ImageButton button = (ImageButton)findViewById(R.id.historyButton);
		button.setOnClickListener(new HistoryButtonListener(this));
	}
	
	@Override
	protected void onDestroy() {
		cancelTasks();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		cancelTasks();
		super.onPause();
	}
	
	/**
	 * Cancel all no longer required async tasks.
	 */
	private void cancelTasks() {
		PelvetoApplication application = getPelvetoApplication();
		DictionaryController entryController = application.getDictionaryController();
		HistoryManager historyManager = application.getHistoryManager();
		
		entryController.cancelTasks();
		historyManager.cancelTasks();
	}
	
	protected final TextView createSectionHeader(int id){
		LayoutInflater inflater = getLayoutInflater();
		TextView section = (TextView) inflater.inflate(R.layout.section_header, null);
		Resources resources = getResources();
		section.setText(resources.getString(id));
		return section;
	}
	
	protected final DictionaryController prepareController(Intent intent){
		String languagePair = intent.getStringExtra("languagePair");
		PelvetoApplication application = getPelvetoApplication();
		DictionaryController controller = application.getDictionaryController();
		// Without a languagePair extra the controller keeps whatever pair it already has.
		if (languagePair != null) {
			controller.setLanguagePair(languagePair);
		}
		return controller;
	}
	
	protected void showList(List results){
		// Null and empty results are told apart: null shows the broken-connection text, an empty
		// list shows the plain no-results text, and only a non-empty list replaces the items.
		if (results == null) {
			Resources resources = getResources();
			String message = resources.getString(R.string.noResultsBecauseInternetBroken);
			adapter.showMessage(message);
		}else if (results.isEmpty()) {
			Resources resources = getResources();
			String message = resources.getString(R.string.noResultsState);
			adapter.showMessage(message);
		}else {
			adapter.setItems(results);
			adapter.notifyDataSetChanged();
		}
	}
	
	protected final void showResults(ResultList r){
		// A null or empty dictionary result becomes a single no-results row instead of an empty
		// section.
		if (r == null || r.isEmpty()) {
			sectionAdapter.addView(createNoResultsView(R.string.noResultsState));
		}else {
			sectionAdapter.addAdapter(r);
		}
	}
		
	protected final TextView createNoResultsView(int stringId){
		LayoutInflater layoutInflater = getLayoutInflater();
		TextView noResults = (TextView)layoutInflater.inflate(R.layout.no_dbresults, null);
		noResults.setText(getResources().getString(stringId));
		return noResults;
	}
	
	/**
	 * Get section adapter.
	 * @return section adapter.
	 */
	public final SectionAdapter getSectionAdapter(){
		return sectionAdapter;
	}
	
	/**
	 * Set section adapter.
	 * @param sectionAdapter section adapter.
	 */
	public final void setSectionAdapter(SectionAdapter sectionAdapter){
		this.sectionAdapter = sectionAdapter;
	}
	
	/**
	 * Get online search row.
	 * @return online search row.
	 */
	public final OnlineSearchRow getOnlineSearchRow(){
		return adapter;
	}
	
	/**
	 * Load dictionary from intent.
	 * @param intent intent.
	 */
	protected abstract void loadFromIntent(Intent intent);
}
