/*
 * Opens the dictionaries screen from search; SearchActivity attaches this listener only when the
 * dictionary controller reports multiple index entries.
 */
package com.pelveto.android.activities;

import android.content.Intent;
import android.view.View;

final class OpenDictionariesListener implements View.OnClickListener {

	final SearchActivity activity;

	OpenDictionariesListener(SearchActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final View v) {
		Intent dictionariesIntent = new Intent(activity, DictionariesActivity.class);
		activity.startActivity(dictionariesIntent);
	}
}
