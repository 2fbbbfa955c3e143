/*
 * A sentence-pair layout that also exposes its disclosure image, looked up by id from its inflated
 * children.
 */
package com.pelveto.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelveto.android.R;

public class DictionaryEntryView extends SentencePairLayout {
	public DictionaryEntryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DictionaryEntryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Searches children on every call, without caching.
	 */
	public final ImageView getDisclosure() {
		return (ImageView) findViewById(R.id.disclosure);
	}
}
