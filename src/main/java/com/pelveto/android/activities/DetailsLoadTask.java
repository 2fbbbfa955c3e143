/*
 * Loads the bitext for one entry id in the background; the inherited callbacks show the running
 * message first and the loaded list afterwards.
 */
package com.pelveto.android.activities;

import android.util.Log;

import java.io.IOException;
import java.util.List;

public final class DetailsLoadTask extends AbstractSearchTask {

	final DetailsActivity detailsActivity;

	public DetailsLoadTask(DetailsActivity activity) {
		super(activity);
		this.detailsActivity = activity;
	}

	private List loadDetails(final Long... args) {
		try {
			// Only the first id is used, so execute needs at least one Long; an IOException is
			// logged and null is returned.
			return detailsActivity.getEntryController().fetchBitext(args[0]);
		} catch (IOException e) {
			Log.e("search", e.getMessage());
		}
		return null;
	}

	@Override
	protected final Object doInBackground(final Object... args) {
		return loadDetails((Long[]) args);
	}
}
