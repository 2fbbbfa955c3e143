/*
 * Submits the search when Enter or numpad Enter goes down in the search field and consumes that
 * event. Key-up and other keys return false, so the field handles them.
 */
package com.pelveto.android.activities;

import android.view.KeyEvent;
import android.view.View;

final class SearchKeyListener implements View.OnKeyListener {

	final SearchActivity activity;

	SearchKeyListener(SearchActivity activity) {
		this.activity = activity;
	}

	public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
				activity.submitSearch();
				return true;
			}
		}
		return false;
	}
}
