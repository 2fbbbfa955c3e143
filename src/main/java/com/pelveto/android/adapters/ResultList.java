/*
 * Shows matched local entries, one row per entry, with the flag, word type and text of each side,
 * and opens DetailsActivity for a tapped row. getView stores the entry in the row's tag and
 * onClick reads it back, so one adapter instance listens to every row; DetailsAdapter reuses all
 * of this unchanged.
 */
package com.pelveto.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.pelveto.android.activities.DetailsActivity;
import com.pelveto.android.controller.ResourceProvider;
import com.pelveto.android.dictionary.MatchedEntry;
import com.pelveto.android.dictionary.Term;
import com.pelveto.android.R;
import com.pelveto.android.view.DictionaryEntryView;
import com.pelveto.android.view.SentenceView;

import java.util.List;

/**
 * Rows of local dictionary entries. Tapping a row opens the details of its entry.
 */
public class ResultList extends BaseItemAdapter implements View.OnClickListener {

	public ResultList(Context context, List entries) {
		super(context, entries);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MatchedEntry entry = (MatchedEntry) getItem(position);
		DictionaryEntryView row = (DictionaryEntryView) getInflater().inflate(R.layout.dictionary_entry, null);
		SentenceView[] sides = row.getSentenceViews();
		showTerm(sides[0], entry.sourceTerm());
		showTerm(sides[1], entry.targetTerm());
		row.setTag(entry);
		row.setOnClickListener(this);
		return row;
	}

	private void showTerm(SentenceView side, Term term) {
		ResourceProvider provider = getResourceProvider();
		side.getFlagView().setImageBitmap(provider.getFlagBitmap(term.getLocale()));
		// The term's word type goes through the resource provider to become the label shown, such
		// as noun in DetailsTest.
		side.getWordTypeView().setText(provider.getWordType(term.getWordType()));
		side.getTextView().setText(term.getText());
	}

	@Override
	public final void onClick(View v) {
		MatchedEntry entry = (MatchedEntry) v.getTag();
		Intent intent = new Intent(getContext(), DetailsActivity.class);
		// The entry id travels as the bitextId extra, the same key that a history item with a
		// bitext id uses, so both paths lead to the same details screen.
		intent.putExtra("bitextId", entry.getEntryId());
		intent.putExtra("languagePair", entry.getLanguagePair().getCode());
		getContext().startActivity(intent);
	}
}
