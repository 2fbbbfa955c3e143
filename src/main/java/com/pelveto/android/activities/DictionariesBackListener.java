/*
 * Returns from the dictionaries screen to search; FLAG_ACTIVITY_CLEAR_TOP reuses an existing
 * search activity in the task and closes the activities above it.
 */
package com.pelveto.android.activities;

import android.content.Intent;
import android.view.View;

final class DictionariesBackListener implements View.OnClickListener {

	final DictionariesActivity activity;

	DictionariesBackListener(DictionariesActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final View v) {
		Intent resultIntent = new Intent(activity, SearchActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(resultIntent);
	}
}
