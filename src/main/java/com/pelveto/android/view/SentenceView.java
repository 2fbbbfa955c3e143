/*
 * A sentence row exposing its flag image, word type label and text, each fetched from the view
 * tree by id on every call.
 */
package com.pelveto.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelveto.android.R;

public class SentenceView extends LinearLayout {
	public SentenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SentenceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns null when the inflated layout has no child with this id.
	 */
	public final ImageView getFlagView() {
		return (ImageView) findViewById(R.id.flag_view);
	}
	
	public final TextView getWordTypeView() {
		return (TextView) findViewById(R.id.word_type_view);
	}

	public final TextView getTextView() {
		return (TextView) findViewById(R.id.text_view);
	}
}
