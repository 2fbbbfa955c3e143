/*
 * Serves the online section in one of two modes, chosen by the message field. While a message is
 * set, the adapter reports a single row, the one message view inflated up front, and ignores the
 * items. setItems clears the message and returns to one bitext row per scored entry. Each entry
 * row shows both terms with their flags, the text run through the bold markup parser, and the
 * term's link.
 */
package com.pelveto.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelveto.android.R;
import com.pelveto.android.controller.BoldMarkupParser;
import com.pelveto.android.controller.ResourceProvider;
import com.pelveto.android.dictionary.ScoredEntry;
import com.pelveto.android.dictionary.Term;
import com.pelveto.android.view.BitextAttributeView;
import com.pelveto.android.view.BitextView;
import com.pelveto.android.view.SentenceView;

import java.util.Collections;
import java.util.List;

/**
 * The online section: either one message row or the example sentences found online.
 */
public final class OnlineSearchRow extends BaseItemAdapter {

	/**
	 * Inflated once in the constructor and returned for every message row, so a listener set on
	 * its button stays between getView calls.
	 */
	private final View messageRow;
	private String message;

	public OnlineSearchRow(Context context, List items) {
		super(context, items);
		messageRow = getInflater().inflate(R.layout.online_message, null);
	}

	/**
	 * Shows one message row in place of the sentences. The row's button shows only once a
	 * listener is set on it again.
	 */
	public final void showMessage(String message) {
		this.message = message;
		super.setItems(Collections.emptyList());
		getSearchButton().setOnClickListener(null);
		notifyDataSetChanged();
	}

	public final View getSearchButton() {
		return messageRow.findViewById(R.id.onlineSearchButton);
	}

	@Override
	public final void setItems(List items) {
		message = null;
		super.setItems(items);
	}

	@Override
	public final int getCount() {
		// A message makes the count exactly one, so position 0 is the only row asked for and
		// getItem returns the message for it.
		return message != null ? 1 : super.getCount();
	}

	@Override
	public final Object getItem(int position) {
		return message != null ? message : super.getItem(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (message != null) {
			((TextView) messageRow.findViewById(R.id.message)).setText(message);
			View button = getSearchButton();
			button.setVisibility(button.hasOnClickListeners() ? View.VISIBLE : View.GONE);
			return messageRow;
		}
		ScoredEntry entry = (ScoredEntry) getItem(position);
		BitextView row = (BitextView) getInflater().inflate(R.layout.bitext, null);
		SentenceView[] sides = row.getSentenceViews();
		BitextAttributeView[] attributes = row.getAttributeViews();
		showTerm(sides[0], attributes[0], entry.sourceTerm());
		showTerm(sides[1], attributes[1], entry.targetTerm());
		return row;
	}

	private void showTerm(SentenceView side, BitextAttributeView attributes, Term term) {
		ResourceProvider provider = getResourceProvider();
		side.getFlagView().setImageBitmap(provider.getFlagBitmap(term.getLocale()));
		CharSequence text;
		try {
			// The parser needs one root element around the marked-up sentence.
			text = new BoldMarkupParser().parse("<s>" + term.getText() + "</s>");
		} catch (Exception e) {
			// If parsing fails, the failure is logged and the raw text, markup included, is shown,
			// so one bad sentence still yields a row.
			Log.w("markup", e);
			text = term.getText();
		}
		side.getTextView().setText(text);
		// Only the term's URL is passed; the other two arguments of showLink are null.
		attributes.showLink(term.getUrl(), null, null);
	}
}
