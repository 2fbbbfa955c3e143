/*
 * A history row that also shows a from text and a to text, writing each into a child text view
 * found by id.
 */
package com.pelveto.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelveto.android.R;

public class HistoryDetailsCell extends HistoryCell {
	public HistoryDetailsCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HistoryDetailsCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Looked up on every call; throws NullPointerException if the layout lacks this id.
	 */
	public final void setFromText(CharSequence fromText) {
		final TextView view = (TextView) findViewById(R.id.fromText);
		view.setText(fromText);
	}
	
	public final void setToText(CharSequence toText) {
		final TextView view = (TextView) findViewById(R.id.toText);
		view.setText(toText);
	}
}
