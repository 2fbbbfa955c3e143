/*
 * When a history row is tapped, builds an intent for that row's suggestion through the history
 * adapter and starts it from the adapter's context.
 */
package com.pelveto.android.adapters;

import android.content.Intent;
import android.view.View;

import com.pelveto.android.dictionary.Suggestion;

/**
 * On click listener for the cells of the history list.
 *
 *
 */
final class HistoryClickListener implements View.OnClickListener {
	
	final Suggestion item;
	final HistoryAdapter adapter;
	
	HistoryClickListener(HistoryAdapter adapter, Suggestion item) {
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intent = adapter.createIntent(item);
		adapter.getContext().startActivity(intent);
	}	
}
