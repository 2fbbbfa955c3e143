/*
 * Receives the DictionaryIndex once an asynchronous load ends, successful or not.
 */
package com.pelveto.android.controller;

public interface IndexCallback
{
	public void onIndexLoaded(DictionaryIndex index);
}
