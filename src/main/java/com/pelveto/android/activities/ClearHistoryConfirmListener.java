/*
 * Runs when the user confirms the clear-history dialog: it empties the entries shown by the
 * adapter and then clears the stored history through the activity's history manager.
 */
package com.pelveto.android.activities;

import android.content.DialogInterface;

final class ClearHistoryConfirmListener implements DialogInterface.OnClickListener {

	final ClearHistoryListener listener;

	ClearHistoryConfirmListener(ClearHistoryListener listener) {
		this.listener = listener;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		listener.adapter.clearEntries();
		listener.activity.getHistoryManager().clear();
	}
}
