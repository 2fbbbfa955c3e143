package com.pelveto.android.activities;

import android.app.AlertDialog;
import android.view.View;

final class ConnectionModeListener implements View.OnClickListener {

	final AlertDialog dialog;

	final AbstractListActivity activity;

	ConnectionModeListener(AbstractListActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public final void onClick(final View v) {
		// The clicked view's tag must hold an Integer mode; a missing tag fails when unboxed.
		int mode = (Integer) v.getTag();
		activity.setConnectionMode(mode);
		activity.updateConnectionButton();
		// The dialog closes only after the mode and the button have been updated.
		dialog.dismiss();
	}
}
