/*
 * Builds one row per dictionary descriptor and picks each row's state from two lookups: the
 * dictionary controller's installed index and the download manager's running tasks. Each row is
 * tagged with its pair code. The adapter is the click listener for both the row and its button,
 * and tells the two apart by the view's class. A new row is inflated on every call, so no recycled
 * view carries an old listener or state into another row.
 */
package com.pelveto.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.pelveto.android.PelvetoApplication;
import com.pelveto.android.R;
import com.pelveto.android.activities.SearchActivity;
import com.pelveto.android.controller.DownloadManager;
import com.pelveto.android.controller.ResourceProvider;
import com.pelveto.android.dictionary.DictionaryDescriptor;
import com.pelveto.android.view.DictionaryCell;

import java.util.List;

/**
 * Rows of the installed and available dictionaries. An installed row opens the search on its
 * pair; an available one has a download button.
 */
public final class DictionaryAdapter extends BaseItemAdapter implements View.OnClickListener {

	public DictionaryAdapter(Context context, List descriptors) {
		super(context, descriptors);
	}

	public final String getDescription(DictionaryDescriptor descriptor) {
		// The size is shown in whole kilobytes by integer division, so 2,560 compressed bytes show
		// as 2 and anything under 1,024 bytes shows as 0.
		return getResourceProvider().format(R.string.dictionaryDescription,
				descriptor.getCount(), descriptor.getCompressedSize() / 1024);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		DictionaryDescriptor descriptor = (DictionaryDescriptor) getItem(position);
		String code = descriptor.getCode();
		DictionaryCell cell = (DictionaryCell) getInflater().inflate(R.layout.dictionary_cell, null);
		cell.setTag(code);
		ResourceProvider provider = getResourceProvider();
		cell.getFromFlag().setImageBitmap(provider.getFlagBitmap(descriptor.getSourceLocale()));
		cell.getToFlag().setImageBitmap(provider.getFlagBitmap(descriptor.getTargetLocale()));
		cell.setFromLanguage(descriptor.getSourceLocale().getDisplayLanguage());
		cell.setToLanguage(descriptor.getTargetLocale().getDisplayLanguage());
		cell.setDescription(getDescription(descriptor));

		PelvetoApplication application = getApplication();
		// Being installed wins over a running download, and only a pair that is neither installed
		// nor downloading gets a button with this adapter as its listener.
		boolean installed = application.getDictionaryController().getIndex().getDictionary(code) != null;
		if (installed) {
			cell.setButtonShown(false);
			cell.setOnClickListener(this);
		} else if (application.getDownloadTaskManager().getTask(code) != null) {
			cell.showProgress();
		} else {
			cell.setButtonShown(true);
			cell.setButtonText(getContext().getString(R.string.downloadButton));
			cell.setButtonClickListener(this);
		}
		return cell;
	}

	/**
	 * The row opens the search on its pair; the row's button downloads the dictionary.
	 */
	@Override
	public final void onClick(View v) {
		if (v instanceof DictionaryCell) {
			Intent search = new Intent(getContext(), SearchActivity.class);
			search.setAction(Intent.ACTION_SEARCH);
			search.putExtra("languagePair", (String) v.getTag());
			search.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getContext().startActivity(search);
		} else {
			// The code takes the button's parent to be the cell, so the parent's tag is the pair
			// code set in getView.
			String code = (String) ((View) v.getParent()).getTag();
			DownloadManager downloads = getApplication().getDownloadTaskManager();
			try {
				downloads.downloadDictionary(code);
			} catch (Exception e) {
				// An exception from starting the download is only logged, so the click handler
				// returns normally.
				Log.e("download", "downloadDictionary(" + code + ")", e);
			}
		}
	}
}
