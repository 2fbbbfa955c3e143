package com.pelveto.android.controller;

import com.pelveto.android.dictionary.DictionaryFiles;

/**
 * Lifecycle callbacks for one download. In onFinished, a null error means success.
 */
public interface DownloadListener
{
	/**
	 * This method is executed on the UI thread.
	 */
	public void onStarted(DictionaryFiles download);

	/**
	 * This method is executed on the UI thread.
	 */
	public void onProgress(DictionaryFiles download, double fractionComplete, int phase);

	/**
	 * This method is executed on the UI thread.
	 */
	public void onFinished(DictionaryFiles download, Exception error);

	/**
	 * Called when the download did not complete.
	 */
	public void onFailed(DictionaryFiles download);
}
