/*
 * Handles the clear-history button by building an alert dialog. Only the positive button, through
 * ClearHistoryConfirmListener, clears anything; the negative button has no listener and just
 * closes the dialog.
 */
package com.pelveto.android.activities;

import android.app.AlertDialog;
import android.view.View;

import com.pelveto.android.R;
import com.pelveto.android.adapters.HistoryAdapter;

final class ClearHistoryListener implements View.OnClickListener {

	final HistoryAdapter adapter;

	final HistoryActivity activity;

	ClearHistoryListener(HistoryActivity activity, HistoryAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	public final void onClick(final View v) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(activity.getResources().getString(R.string.deleteSearchHistoryDialog));
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		// Passing this listener gives the confirm handler both the adapter and the activity it
		// needs.
		alert.setPositiveButton(
				activity.getResources().getString(R.string.deleteSearchHistoryButton),
				new ClearHistoryConfirmListener(this));
		alert.setNegativeButton(activity.getResources().getString(
				R.string.dontdeleteSearchHistoryButton), null);
		alert.show();
	}
}
