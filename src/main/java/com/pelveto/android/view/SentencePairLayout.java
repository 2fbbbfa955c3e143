/*
 * Base for layouts whose two sentence views are found once by id and then reused.
 */
package com.pelveto.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelveto.android.R;

/**
 * Base layout holding a pair of sentence views, one for each language.
 */
public abstract class SentencePairLayout extends RelativeLayout {
	protected SentencePairLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected SentencePairLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Index 0 holds the from view, index 1 the to view.
	 */
	private final SentenceView[] sentenceViews = new SentenceView[2];

	public final SentenceView[] getSentenceViews() {
		// Only slot 0 is checked; if lookup returned null, it retries next call.
		if (sentenceViews[0] == null) {
			sentenceViews[0] = (SentenceView) this.findViewById(R.id.from_sentence_view);
			sentenceViews[1] = (SentenceView) this.findViewById(R.id.to_sentence_view);
		}
		return sentenceViews;
	}
}
