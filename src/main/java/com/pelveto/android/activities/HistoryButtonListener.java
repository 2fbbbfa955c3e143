/*
 * Opens the history screen from any dictionary list activity; no flags are set, so it is pushed on
 * top of the current screen.
 */
package com.pelveto.android.activities;

import android.content.Intent;
import android.view.View;

final class HistoryButtonListener implements View.OnClickListener {

	final AbstractDictionaryListActivity activity;

	HistoryButtonListener(AbstractDictionaryListActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final View v) {
		Intent historyIntent = new Intent(activity, HistoryActivity.class);
		activity.startActivity(historyIntent);
	}
}
