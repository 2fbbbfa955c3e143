/*
 * Opens the connection-mode dialog built by the activity when the connection button is clicked.
 */
package com.pelveto.android.activities;

import android.view.View;

final class ShowDialogListener implements View.OnClickListener {

	final AbstractListActivity activity;

	ShowDialogListener(AbstractListActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final View v) {
		activity.showConnectionDialog().show();
	}
}
