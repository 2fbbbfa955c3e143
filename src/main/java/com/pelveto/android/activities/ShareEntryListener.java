package com.pelveto.android.activities;

import android.content.Intent;
import android.view.View;

import com.pelveto.android.dictionary.Suggestion;

/**
 * Opens the previous (newer) history item, which HistoryManager.previous steps to.
 */
final class ShareEntryListener implements View.OnClickListener {

	final AbstractListActivity activity;

	ShareEntryListener(AbstractListActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final View v) {
		Suggestion languagePair = activity.getController().previous();
		Intent shareIntent = activity.createIntent(languagePair);
		activity.startActivity(shareIntent);
	}
}
