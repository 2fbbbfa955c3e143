package com.pelveto.android.adapters;

import android.content.Context;

import java.util.List;

/**
 * The related entries that the details screen lists under an entry.
 */
public final class DetailsAdapter extends ResultList {

	public DetailsAdapter(Context context, List entries) {
		super(context, entries);
	}
}
