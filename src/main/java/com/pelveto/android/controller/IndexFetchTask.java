/*
 * Runnable that loadAsync starts on a daemon thread. It fetches the index, then calls the callback
 * on that same thread, even after a failure.
 */
package com.pelveto.android.controller;

final class IndexFetchTask implements Runnable
{
	final DictionaryIndex index;
	final IndexCallback callback;
	
	IndexFetchTask(DictionaryIndex index, IndexCallback callback)
	{
		this.index = index;
		this.callback = callback;
	}

	public final void run()
	{
		try
		{
			this.index.fetchIndex();
			this.callback.onIndexLoaded(this.index);
		}
		catch (Exception error)
		{
			this.callback.onIndexLoaded(this.index);
		}
	}
}
