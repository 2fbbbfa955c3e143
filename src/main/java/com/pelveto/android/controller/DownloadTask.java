/*
 * Runs one dictionary download on an AsyncTask background thread in three phases. It fetches the
 * gzip archive, resuming by byte range when part of it is already on disk. It then unzips the
 * archive to a temporary file and renames that file to the dictionary's database file. Progress
 * goes to the DownloadManager on the UI thread, tagged with the current phase. Any exception is
 * kept in error and handed to notifyFinished.
 */
package com.pelveto.android.controller;

import android.os.AsyncTask;
import android.util.Log;

import com.pelveto.android.dictionary.ContentRange;
import com.pelveto.android.dictionary.DictionaryFiles;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public final class DownloadTask extends AsyncTask
{
	private final DownloadManager manager;
	private final DictionaryFiles download;
	private Exception error;
	/**
	 * Holds the current phase: 0 while downloading, 1 while unzipping, 2 when done.
	 * onProgressUpdate reports it next to each fraction.
	 */
	private int progress;

	public DownloadTask(DownloadManager manager, DictionaryFiles download)
	{
		super();
		this.manager = manager;
		this.download = download;
	}

	/**
	 * Publishes a fraction of 0 so listeners see the new phase start from an empty bar.
	 */
	private void setProgress(int p)
	{
		this.progress = p;
		this.publishProgress(new Double[] { 0d });
	}

	private void copyStream(InputStream in, OutputStream out, ProgressCounter counter) throws IOException
	{
		if (!(out instanceof BufferedOutputStream))
		{
			// Output gets a 2 MiB buffer unless it is already buffered. Both streams are closed
			// even when a read or write fails.
			out = new BufferedOutputStream(out, 2 * 1024 * 1024);
		}
		try
		{
			int bytesRead;
			byte[] buffer = new byte[8192];

			bytesRead = in.read(buffer);
			while (bytesRead >= 0)
			{
				out.write(buffer, 0, bytesRead);

				counter.advance(bytesRead);
				// Progress is published after every read, that is once for each chunk of at most
				// 8192 bytes.
				this.publishProgress(new Double[] { counter.getFraction() });

				bytesRead = in.read(buffer);
			}
		}
		finally
		{
			out.close();
			in.close();
		}
	}

	private Boolean runDownload()
	{
		try
		{
			this.setProgress(0);
			// Download the gzipped dictionary archive.
			HttpURLConnection urlConnection = DownloadManager.openConnection(download);

			if (urlConnection != null)
			{
				try
				{
					InputStream contentStream = urlConnection.getInputStream();
					ContentRange range = DownloadManager.getDownloadRange(urlConnection, download.getDescriptor());

					long byteOffset = range.getStart();
					// A positive offset opens the file in append mode, so resumed bytes follow the
					// ones already saved. An offset of 0 truncates the file.
					FileOutputStream targetStream = new FileOutputStream(download.getCompressedFile(), byteOffset > 0);
					// The counter starts at the offset, so a download resumed at byte 400 of 1000
					// begins at 0.4.
					ProgressCounter counter = new ProgressCounter(byteOffset, range.getTotal());

					this.copyStream(contentStream, targetStream, counter);
				}
				finally
				{
					urlConnection.disconnect();
				}
			}
			this.setProgress(1);
			// Unzip the downloaded archive.
			File gzippedFile = download.getCompressedFile();
			GZIPInputStream in = new GZIPInputStream(new FileInputStream(gzippedFile), 2 * 1024 * 1024);
			File unzippedFile = download.getUnzippedFile();
			File destination = this.manager.getController().getDatabaseFile(download.getDescriptor());
			FileOutputStream out;
			try
			{
				out = new FileOutputStream(unzippedFile);
			}
			catch (IOException error)
			{
				// If the output file can't be opened, the gzip input is closed here before the
				// error is rethrown.
				in.close();
				throw error;
			}
			// During unzipping the fraction is measured against the uncompressed size from the
			// descriptor.
			ProgressCounter counter = new ProgressCounter(0, download.getDescriptor().getSize());
			this.copyStream(in, out, counter);
			// Unpacking to a separate file and renaming keeps a partial unzip from
			// taking the database's place. A failed rename fails the download.
			if (!unzippedFile.renameTo(destination))
			{
				Log.e("download", "extractDownload(): Can't rename '" + unzippedFile + "' to '" + destination + "'.");
				throw new IOException("Can't rename '" + unzippedFile + "' to '" + destination + "'.");
			}
			this.setProgress(2);
		}
		catch (Exception error)
		{
			Log.e("download", "doInBackground(): url=" + this.download.getUrl());
			this.error = error;
		}
		finally
		{
			// Runs after success and failure alike. After a good rename the unzipped file no
			// longer exists, so only the archive is left to delete.
			DownloadManager.cleanUp(this.download);
		}
		return true;
	}

	public final DictionaryFiles getDownload()
	{
		return this.download;
	}

	@Override
	protected final Object doInBackground(Object[] args)
	{
		return this.runDownload();
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean success = (Boolean) result;
		super.onPostExecute(success);
		if (success)
		{
			this.manager.notifyFinished(this.download, this.error);
		}
		else
		{
			this.manager.notifyFailed(this.download);
		}
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		this.manager.notifyStarted(this.download);
	}

	@Override
	protected final void onProgressUpdate(Object[] values)
	{
		// Every publish in this class sends a one-element Double array, so only dd[0] is read.
		Double[] dd = (Double[]) values;
		super.onProgressUpdate(dd);
		this.manager.notifyProgress(this.download, dd[0].doubleValue(), this.progress);
	}
}
