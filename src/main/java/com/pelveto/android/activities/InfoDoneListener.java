/*
 * Closes the info screen: it records the first run through InfoActivity.markFirstRun, returns to
 * search with FLAG_ACTIVITY_CLEAR_TOP, then finishes itself.
 */
package com.pelveto.android.activities;

import android.content.Intent;
import android.view.View;

final class InfoDoneListener implements View.OnClickListener {

	final InfoActivity activity;

	InfoDoneListener(InfoActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final View v) {
		Intent resultIntent = new Intent(activity, SearchActivity.class);
		InfoActivity.markFirstRun(activity);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(resultIntent);
		activity.finish();
	}
}
