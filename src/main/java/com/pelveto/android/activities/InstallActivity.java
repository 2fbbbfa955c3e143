/*
 * Unpacks the dictionaries bundled in the dictionaries.zip asset while a progress dialog is shown;
 * UnzipTask, started in onCreate, does the work. mergeIndex reads the index.xml entry of that
 * archive into a DictionaryIndex and merges it into the application's dictionary controller. It
 * then reports whether every dictionary file listed in that index exists on disk. The activity
 * finishes itself whenever it pauses, stops or is destroyed, and a pause also dismisses the
 * dialog.
 */
package com.pelveto.android.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.pelveto.android.PelvetoApplication;
import com.pelveto.android.R;
import com.pelveto.android.controller.DictionaryController;
import com.pelveto.android.controller.DictionaryIndex;
import com.pelveto.android.dictionary.DictionaryDescriptor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Activity that unpacks the dictionaries bundled in the assets and merges their index.
 *
 *
 */
public class InstallActivity extends Activity {
	
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.unzip);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.logobar);
		
		String title = getResources().getString(R.string.unzipDialogTitle);
		String message = getResources().getString(R.string.unzipDialogCheck);
		progressDialog = ProgressDialog.show(this, title, message, false);
		
		new UnzipTask(this, this, progressDialog).execute(new Context[0]);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		this.finish();
	}

	public final DictionaryController getController() {
		return getPelvetoApplication().getDictionaryController();
	}
	
	public final PelvetoApplication getPelvetoApplication(){
		return (PelvetoApplication)super.getApplicationContext();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		this.finish();
	}
	
	/**
	 * Reads the bundled index, merges it and checks that all its dictionary files exist.
	 * @return true if every dictionary file of the index exists.
	 */
	protected final boolean mergeIndex() {
		try {
			long start = System.currentTimeMillis();
			
			DictionaryIndex jarIndex = readIndex();
			
			long difference = System.currentTimeMillis() - start;
			double seconds = difference / 1000.0;
			Log.i("unzip", String.format("read: %.3fms", seconds));
			
			DictionaryController controller = getController();
			controller.mergeIndex(jarIndex);
			
			// Measured from the same start, so this figure includes the read time as well as the
			// merge.
			long totalDifference = System.currentTimeMillis() - start;
			double totalSeconds = totalDifference / 1000.0;
			Log.i("unzip", String.format("merge: %.3fms", totalSeconds));
			
			Iterator i = jarIndex.getDictionaries().values().iterator();
			boolean ok = true;
			while (i.hasNext()) {
				DictionaryDescriptor dictionaryDescriptor = (DictionaryDescriptor) i
						.next();
				File db = jarIndex.getDictionaryFile(dictionaryDescriptor
						.getCode());
				
				// Stops at the first missing file; an index that lists no dictionaries returns
				// true.
				if (!db.exists()) {
					ok = false;
					break;
				}
			}
			return ok;
		} catch (IOException e) {
			// The IOException is rethrown unchecked, so callers see the failure as a
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}
	
	private DictionaryIndex readIndex() throws IOException {
		DictionaryController controller = getController();
		DictionaryIndex localIndex = controller.getIndex();
		// The new index takes its base URL, index file and version from the local index and its
		// content from the archive entry.
		String version = localIndex.getVersion();
		DictionaryIndex jarIndex = null;
		
		ZipInputStream dictionariesZip = openDictionariesZip();
		try {
			ZipEntry nextEntry = dictionariesZip.getNextEntry();
			boolean found = false;
			while(nextEntry != null){
				if (isIndexEntry(nextEntry)) {
					found = true;
					
					// Built while the stream is positioned on the index entry and before the
					// finally closes it, so the constructor has to read everything it needs right
					// here.
					jarIndex = new DictionaryIndex(localIndex.getBaseUrl(), localIndex.getIndexFile(), getFilesDir(), dictionariesZip, version);
					break;
				}
				nextEntry = dictionariesZip.getNextEntry();
			}
			// An archive without an index.xml entry, including an empty archive, fails here; the
			// finally still closes the stream.
			if (!found) {
				throw new RuntimeException("Index not found");
			}
		}finally{
			dictionariesZip.close();
		}
		return jarIndex;
	}
	
	protected static boolean isIndexEntry(ZipEntry entry) {
		// Exact name match, so an index.xml inside a folder of the archive does not count.
		return "index.xml".equals(entry.getName());
	}
	
	protected final ZipInputStream openDictionariesZip() throws IOException {
		// The caller owns the returned stream and has to close it, as readIndex does in its
		// finally.
		return new ZipInputStream(new BufferedInputStream(getAssets().open("dictionaries.zip")));
	}
}
