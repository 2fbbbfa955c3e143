package com.pelveto.android.activities;

import android.content.Intent;
import android.view.View;

import com.pelveto.android.dictionary.Suggestion;

/**
 * Starts the intent that createIntent builds from the controller's getLanguagePair value.
 */
final class ShareEntryListener implements View.OnClickListener {

	final AbstractListActivity activity;

	ShareEntryListener(AbstractListActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final View v) {
		Suggestion languagePair = activity.getController().getLanguagePair();
		Intent shareIntent = activity.createIntent(languagePair);
		activity.startActivity(shareIntent);
	}
}
