package com.pelveto.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pelveto.android.R;

/**
 * This view holds a bitext between two languages.
 */
public class BitextView extends SentencePairLayout {
	public BitextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BitextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Index 0 is the from side and index 1 is the to side.
	 */
	private final BitextAttributeView[] attributeViews = new BitextAttributeView[2];

	/**
	 * Lookups are cached once the from view is found. Until then, each call searches again, so
	 * early calls return nulls.
	 */
	public final BitextAttributeView[] getAttributeViews() {

		// find the views if necessary
		if (attributeViews[0] == null) {
			attributeViews[0] = (BitextAttributeView) findViewById(R.id.from_attributes);
			attributeViews[1] = (BitextAttributeView) findViewById(R.id.to_attributes);
		}

		// return the object
		return attributeViews;
	}
}
