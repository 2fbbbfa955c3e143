package com.pelveto.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.pelveto.android.PelvetoApplication;
import com.pelveto.android.R;
import com.pelveto.android.controller.ResourceProvider;
import com.pelveto.android.dictionary.LanguagePair;
import com.pelveto.android.dictionary.Suggestion;
import com.pelveto.android.view.HistoryCell;
import com.pelveto.android.view.HistoryDetailsCell;
import com.pelveto.android.view.HistorySearchCell;

import java.util.List;

/**
 * Adapter to show list of dictionary entries and previous search queries. 
 *
 */
public final class HistoryAdapter extends BaseItemAdapter{
	
	/**
	 * Constructor.
	 * @param context context.
	 * @param items items.
	 */
	public HistoryAdapter(Context context, List items) {
		// Each item must be a Suggestion: getItemViewType and getView cast every entry to it.
		super(context, items);
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, which is 0 or 1.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		Suggestion suggestion = (Suggestion) getItem(position);
		// 0 for entries with a bitext id (details layout), 1 for plain search queries. This split
		// must match the layout choice in getView.
		return  suggestion.hasBitextId()?0:1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Suggestion item = (Suggestion) getItem(position);
		
		int layout = item.hasBitextId()?R.layout.history_details_item:R.layout.history_search_item;
		HistoryCell cell;
		// A recycled view is reused only when its id equals the layout chosen for this item.
		// Otherwise a new cell is inflated, so the casts below never meet the other cell subclass.
		if (convertView != null && convertView.getId() == layout)
			cell = (HistoryCell) convertView;
		else {
			cell = (HistoryCell) getInflater().inflate(layout, null);
		}
		
		LanguagePair languagePair = item.getLanguagePair();
		ResourceProvider provider = getResourceProvider();
		cell.getFromFlag().setImageBitmap(provider.getFlagBitmap(languagePair.getSourceLocale()));
		cell.getToFlag().setImageBitmap(provider.getFlagBitmap(languagePair.getTargetLocale()));
		// A fresh listener on every bind, so a recycled cell opens the item it shows now, not the
		// one it showed before.
		cell.setOnClickListener(new HistoryClickListener(this, item));
		
		if (item.hasBitextId()) {
			// Safe to cast because the layout was picked by the same hasBitextId test.
			HistoryDetailsCell details = (HistoryDetailsCell) cell;
			details.setFromText(item.getSource());
			details.setToText(item.getTarget());
		}else {
			HistorySearchCell search = (HistorySearchCell) cell;
			search.setSearchTerm(item.getText());
		}
		
		return cell;
	}
	
	public final Intent createIntent(Suggestion item){
		return PelvetoApplication.createIntent(item, getContext());
	}
}
