/*
 * Each tap asks the activity's shared HistoryManager to step one item toward the newest and starts
 * the intent that the activity builds for the item returned, so the step and the start always
 * happen together.
 */
package com.pelveto.android.activities;

import android.content.Intent;
import android.view.View;

import com.pelveto.android.dictionary.Suggestion;

/**
 * Opens the previous (newer) history item, which HistoryManager.previous steps to.
 */
final class PreviousHistoryListener implements View.OnClickListener {

	final AbstractListActivity activity;

	PreviousHistoryListener(AbstractListActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final View v) {
		Suggestion suggestion = activity.getHistoryManager().previous();
		Intent intent = activity.createIntent(suggestion);
		activity.startActivity(intent);
	}
}
