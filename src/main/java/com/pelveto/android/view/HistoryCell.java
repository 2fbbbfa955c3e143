/*
 * A history row exposing its from and to flag images; subclasses add their own text fields.
 */
package com.pelveto.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelveto.android.R;

public class HistoryCell extends LinearLayout {
	public HistoryCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HistoryCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Looked up per call, not cached; null if the id is absent.
	 */
	public final ImageView getFromFlag() {
		return (ImageView) findViewById(R.id.from_flag);
	}
	
	public final ImageView getToFlag() {
		return (ImageView) findViewById(R.id.to_flag);
	}
}
