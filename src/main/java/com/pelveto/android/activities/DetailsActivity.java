/*
 * Shows one dictionary entry: its source and target terms at the top, the local search results for
 * it, and an online section that is filled asynchronously. loadFromIntent rebuilds the whole
 * section adapter for the id in the bitextId extra and records the query in history. It starts
 * DetailsLoadTask only when the connection mode and the network allow it; otherwise the online row
 * shows the offline message.
 */
package com.pelveto.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelveto.android.R;
import com.pelveto.android.adapters.DetailsAdapter;
import com.pelveto.android.controller.DictionaryController;
import com.pelveto.android.dictionary.MatchedEntry;
import com.pelveto.android.dictionary.SearchQuery;
import com.pelveto.android.dictionary.Term;
import com.section.list.adapter.SectionAdapter;

import java.util.List;

/**
 * Activity to show all dictionary data for specific dictionary entry.
 *
 *
 */
public class DetailsActivity extends AbstractDictionaryListActivity {
	
	private DetailsLoadTask loadTask;
	private long bitextId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
			
		// Called after super.onCreate, once setupLayout has set the content view that holds these
		// buttons.
		setupButtons();
		findViewById(R.id.searchButton).setOnClickListener(new DetailsBackListener(this));
		getListView().setEmptyView(findViewById(R.id.emptyView));
		loadFromIntent(getIntent());
	}
	
	@Override
	protected final void setupLayout() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.all_results);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.details_top_bar);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		updateConnectionButton();
		updatePagingButtons();
	}

	@Override
	protected final void loadFromIntent(final Intent intent) {
		// Falls back to 0 when the extra is missing.
		long id = intent.getLongExtra("bitextId", 0);
		
		DictionaryController controller = prepareController(intent);
		
		MatchedEntry entry = controller.findEntry(id);
		SearchQuery query = new SearchQuery(entry);
		List searchResult = controller.search(query);
		DetailsAdapter dbAdapter = new DetailsAdapter(this, searchResult);
		
		LayoutInflater layoutInflater = getLayoutInflater();
		RelativeLayout topView = (RelativeLayout) layoutInflater.inflate(R.layout.details_cell, null);
		TextView fromText = (TextView) topView.findViewById(R.id.fromText);
		TextView toText = (TextView) topView.findViewById(R.id.toText);
		TextView fromType = (TextView) topView.findViewById(R.id.fromWordType);
		TextView toType = (TextView) topView.findViewById(R.id.toWordType);
		
		Term from = entry.sourceTerm();
		Term to = entry.targetTerm();
		
		fromText.setText(from.getText());
		toText.setText(to.getText());
		
		fromType.setText(getWordType(from.getWordType()));
		toType.setText(getWordType(to.getWordType()));
		
		SectionAdapter sectionAdapter = new SectionAdapter();
		
		getHistoryManager().add(query);
		
		// Stored before startLoadTask, which passes it to the new task.
		bitextId = id;
		
		// Must be set before showResults, which adds the results to the current section adapter.
		setSectionAdapter(sectionAdapter);
		// Section order: entry cell, dictionary header, local results, online header, online row.
		sectionAdapter.addView(topView);
		sectionAdapter.addView(createSectionHeader(R.string.pelvetoDictionaryHeader));
		
		showResults(dbAdapter);
		sectionAdapter.addView(createSectionHeader(R.string.pelvetoOnlineHeader));
		sectionAdapter.addAdapter(getOnlineSearchRow());
		if (isConnectionUsable()) {
			startLoadTask();
		}else {
			getOnlineSearchRow().showMessage(getOfflineMessage());
		}
		
		setListAdapter(sectionAdapter);
		getListView().setScrollingCacheEnabled(false);
	}
	
	@Override
	protected final void showList(List results){
		super.showList(results);
		// Turned off again each time the online rows are shown, just as loadFromIntent does for
		// the first list.
		getListView().setScrollingCacheEnabled(false);
	}
	
	@Override
	protected final void setConnectionMode(int mode) {
		super.setConnectionMode(mode); 
		// Switching to a usable mode starts the online lookup for the entry on screen.
		if (isConnectionUsable()) {
			startLoadTask();
		}
	}
	
	/**
	 * Cancels a running load task and starts a new one for the current entry.
	 */
	private synchronized void startLoadTask(){
		// An earlier task that is still running is cancelled with interruption allowed, so only
		// the newest task stays active.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
		
		DetailsLoadTask details = new DetailsLoadTask(this);
		details.execute(new Long[]{Long.valueOf(bitextId)});
		loadTask = details;
	}
}
