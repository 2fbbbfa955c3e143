/*
 * Lists the dictionaries for the application's language codes and shows download events in their
 * rows. As a DownloadListener it receives start, progress, finish and failure callbacks for a
 * DictionaryFiles. Each callback finds the matching row with findCell and updates it; a row that
 * is not currently on screen is skipped. setupButtons replaces the base wiring and only attaches
 * the back listener to the search button, so the base info, paging and connection listeners are
 * not set here.
 */
package com.pelveto.android.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.pelveto.android.R;
import com.pelveto.android.adapters.DictionaryAdapter;
import com.pelveto.android.controller.DownloadListener;
import com.pelveto.android.dictionary.DictionaryDescriptor;
import com.pelveto.android.dictionary.DictionaryFiles;
import com.pelveto.android.view.DictionaryCell;

import java.util.List;

/**
 * Activity listing the dictionaries and showing their download progress.
 *
 *
 */
public class DictionariesActivity extends AbstractListActivity implements DownloadListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String[] languageCodes = getPelvetoApplication().getLanguageCodes();
		List descriptors = getPelvetoApplication().getDictionaryController().findDescriptors(languageCodes);
		DictionaryAdapter adapter = new DictionaryAdapter(this, descriptors);
		
		getListView().setAdapter(adapter);
		
		setupButtons();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Progress callbacks start here, which also follows onCreate, and stop in onStop or
		// onNewIntent.
		getPelvetoApplication().getDownloadTaskManager().addListener(this);
	}
	
	@Override
	protected final void setupLayout() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.dictionaries);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.dictionaries_top_bar);
	}

	@Override
	protected final void setupButtons() {
		getSearchButton().setOnClickListener(new DictionariesBackListener(this));
	}

	private DictionaryCell findCell(DictionaryFiles files){
		// Rows are matched by their view tag, which has to equal this descriptor code string.
		String dictionaryId = files.getDescriptor().getCode();
		
		DictionaryCell cell = null;
		ListView listView = getListView();
		// Only the child views attached to the list are scanned, so a dictionary whose row has
		// scrolled out of view yields null.
		for(int i = 0; i < listView.getChildCount(); i++){
			View child = listView.getChildAt(i);
			if (child instanceof DictionaryCell) {
				if (dictionaryId.equals(child.getTag())) {
					cell = (DictionaryCell) child;
					break;
				}
			}
		}
		return cell;
	}
	
	@Override
	public final void onStarted(DictionaryFiles files) {
		DictionaryCell cell = findCell(files);
		
		if (cell != null) {
			cell.showProgress();
		}
	}
	
	@Override
	public final void onProgress(DictionaryFiles files, double progress,int phase) {
		DictionaryCell cell = findCell(files);
		if (cell != null) {
			cell.setProgress(progress, phase);
		}
	}

	@Override
	public final void onFinished(DictionaryFiles files, Exception e) {
		DictionaryCell cell = findCell(files);
		if (cell != null) {
			DictionaryAdapter adapter = (DictionaryAdapter) getListView().getAdapter();
			
			
			DictionaryDescriptor descriptor = files.getDescriptor();
			String description;
			// A null exception means success, and the row gets the adapter's normal description;
			// otherwise it gets the download error text. The button is hidden either way.
			if (e == null) {
				description = adapter.getDescription(descriptor); 
			}else {
				Resources resources = getResources();
				description = resources.getString(R.string.downloadError);
			}
			
			cell.setDescription(description);
			cell.setButtonShown(false);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Removed before the base activity handles the new intent.
		getPelvetoApplication().getDownloadTaskManager().removeListener(this);
		
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onStop() {
		getPelvetoApplication().getDownloadTaskManager().removeListener(this);
		
		super.onStop();
	}
	
	@Override
	public final void onFailed(DictionaryFiles files) {
		DictionaryCell cell = findCell(files);
		if (cell != null) {
			// Unlike onFinished, a failure only hides the button and leaves the description as it
			// was.
			cell.setButtonShown(false);
		}
	}
}
