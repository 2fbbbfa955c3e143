/*
 * Shows the stored search history, choosing between a filled layout and an empty layout by the
 * history manager's count.
 */
package com.pelveto.android.activities;

import android.os.Bundle;
import android.view.Window;
import android.widget.ImageButton;

import com.pelveto.android.R;
import com.pelveto.android.adapters.HistoryAdapter;
import com.pelveto.android.controller.HistoryManager;

import java.util.List;

/**
 * Activity for history.
 *
 */
public class HistoryActivity extends AbstractListActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		HistoryManager controller = getHistoryManager();
		
		int count = controller.count();
		// Same test that setupLayout used, so the list, the trash button and the paging buttons
		// are set up only when the history layout was chosen.
		if (count > 0) {
			List list = getHistoryManager().getAll();
			HistoryAdapter historyAdapter = new HistoryAdapter(this, list);
			getListView().setAdapter(historyAdapter);
			historyAdapter.notifyDataSetChanged();
			
			ImageButton clearHistory = (ImageButton) findViewById(R.id.trash_button);
			clearHistory.setOnClickListener(new ClearHistoryListener(this, historyAdapter));
			updatePagingButtons();
		}
		
		setupButtons();
		// Set after setupButtons, which leaves the search button alone, so the history back
		// listener is attached in both layouts.
		getSearchButton().setOnClickListener(new HistoryBackListener(this));
	}
	
	@Override
	protected final void setupLayout() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		HistoryManager controller = getHistoryManager();
		int count = controller.count();
		if (count > 0) {
			setContentView(R.layout.history);
		}else {
			setContentView(R.layout.empty_history);
		}
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.history_top_bar);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the connection button each time the screen returns, because the mode may have
		// changed on another screen.
		updateConnectionButton();
	}
}
