package com.pelveto.android.activities;

import android.content.Intent;
import android.view.View;

import com.pelveto.android.dictionary.Suggestion;

/**
 * Like ShareEntryListener, but opens the next (older) history item, which HistoryManager.next
 * steps to.
 */
final class SendEntryListener implements View.OnClickListener {

	final AbstractListActivity activity;

	SendEntryListener(AbstractListActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final View v) {
		Suggestion languagePair = activity.getController().next();
		Intent sendIntent = activity.createIntent(languagePair);
		activity.startActivity(sendIntent);
	}
}
