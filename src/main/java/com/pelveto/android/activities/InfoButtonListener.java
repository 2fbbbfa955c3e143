/*
 * Opens the info screen from any list activity; no flags are set, so the info activity is simply
 * stacked on top.
 */
package com.pelveto.android.activities;

import android.content.Intent;
import android.view.View;

final class InfoButtonListener implements View.OnClickListener {

	final AbstractListActivity activity;

	InfoButtonListener(AbstractListActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final View v) {
		Intent aboutIntent = new Intent(activity, InfoActivity.class);
		activity.startActivity(aboutIntent);
	}
}
