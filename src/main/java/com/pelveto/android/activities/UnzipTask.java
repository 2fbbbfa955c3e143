/*
 * Background task that unpacks the bundled dictionaries zip into the app's files directory, behind
 * a progress dialog. Each allowed entry is copied through a temporary .unzip file and then renamed
 * onto its target, and the controller's index is cleared after each one. When mergeIndex succeeds,
 * extraction is skipped. On success, the UI thread opens search, dismisses the dialog, tells the
 * application and finishes the install activity.
 */
package com.pelveto.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.pelveto.android.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips dictionary files in a background task.
 */
public final class UnzipTask extends AsyncTask {

	private final Context context;

	private final ProgressDialog progressDialog;

	final InstallActivity activity;

	public UnzipTask(InstallActivity activity, Context context, ProgressDialog progressDialog) {
		super();
		this.activity = activity;
		this.context = context;
		this.progressDialog = progressDialog;
	}

	private void extractEntry(final ZipEntry entry, final InputStream zipStream,
			final File targetFile) throws IOException {
		String filename = entry.getName();
		final String tempFileName = filename + ".unzip";
		// Data goes first to a ".unzip" temp file and is renamed to the target only after being
		// fully written and closed.
		OutputStream fileStream = new BufferedOutputStream(
				context.openFileOutput(tempFileName, Context.MODE_PRIVATE));
		File tempFile = new File(targetFile.getParentFile(), tempFileName);
		try {
			byte b[] = new byte[0x80000]; // 512KiB
			int n;
			// read returns -1 at the end of the current zip entry, so only that entry's bytes are
			// copied.
			while ((n = zipStream.read(b)) >= 0) {
				fileStream.write(b, 0, n);
			}
			fileStream.close();
			// Nulling the stream keeps the finally block from closing it a second time.
			fileStream = null;
			tempFile.renameTo(targetFile);

			// The controller's index is cleared after every extracted file.
			activity.getController().clearIndex();
		} finally {
			if (fileStream != null) {
				fileStream.close();
			}
		}
	}

	private Boolean unzipAll() {
		// When mergeIndex returns true, nothing is extracted and the task reports success.
		if (activity.mergeIndex()) {
			return true;
		}
		try {
			// show message
			String message = activity.getResources().getString(R.string.unzipDialogMessage);
			// doInBackground runs off the UI thread, so the dialog message is posted through
			// runOnUiThread.
			activity.runOnUiThread(new UpdateMessageRunnable(this, message));

			long start = System.currentTimeMillis();
			ZipInputStream zipStream = activity.openDictionariesZip();
			File dataDir = context.getFilesDir();
			try {
				ZipEntry currentEntry = zipStream.getNextEntry();
				while (currentEntry != null) {
					File targetFile = new File(dataDir, currentEntry.getName());
					// Entries are skipped if they resolve outside the files directory (for example
					// "../x"), are index entries, or already exist.
					if (isInsideDirectory(dataDir, targetFile)
							&& !InstallActivity.isIndexEntry(currentEntry) && !targetFile.exists()) {
						// skip index entries and files that already exist
						extractEntry(currentEntry, zipStream, targetFile);
					}
					currentEntry = zipStream.getNextEntry();
				}
			} finally {
				// The zip stream is closed even when extraction throws.
				zipStream.close();
			}

			long time = System.currentTimeMillis() - start;
			// Duration is logged at error level under "unzip".
			Log.e("unzip", String.format("TIME: %.3fms", time / 1000.0));

			return true;

		} catch (IOException e) {
			// Any IOException aborts the remaining entries and yields false.
			Log.e("unzip", e.getMessage(), e);
			return false;
		}
	}

	private static boolean isInsideDirectory(final File dir, final File file) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling such as "/data/files2/x" from matching base
		// "/data/files".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	public final ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	@Override
	protected final Object doInBackground(final Object... args) {
		return unzipAll();
	}

	@Override
	protected final void onPostExecute(final Object result) {
		Boolean b = (Boolean) result;
		super.onPostExecute(b);
		// On false, nothing happens here, so the progress dialog stays shown and the activity
		// stays open.
		if (b) {
			Intent startSearch = new Intent(context, SearchActivity.class);
			activity.startActivity(startSearch);
			progressDialog.dismiss();
			activity.getPelvetoApplication().onDictionariesInstalled();
			activity.finish();
		}
	}
}
