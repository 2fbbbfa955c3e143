/*
 * A history row that shows a search term beside the inherited flag images.
 */
package com.pelveto.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelveto.android.R;

public class HistorySearchCell extends HistoryCell {

	public HistorySearchCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HistorySearchCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Finds the text view on each call; a missing id throws NullPointerException.
	 */
	public final void setSearchTerm(CharSequence searchTerm) {
		((TextView) findViewById(R.id.searchTerm)).setText(searchTerm);
	}
}
