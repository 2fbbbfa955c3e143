/*
 * Background task base for the dictionary list screens. Before the work starts, it shows a
 * search-running message in the activity's online row. When the work ends, it casts the result to
 * a List and passes it, null included, to the activity's showList.
 */
package com.pelveto.android.activities;

import android.os.AsyncTask;

import com.pelveto.android.R;

import java.util.List;

public abstract class AbstractSearchTask extends AsyncTask {

	final AbstractDictionaryListActivity activity;

	public AbstractSearchTask(AbstractDictionaryListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
    protected void onPostExecute(final Object result) {
        List resultList = (List) result;
        activity.showList(resultList);
    }

	@Override
    protected void onPreExecute() {
		activity.getOnlineSearchRow().showMessage(
				activity.getResources().getString(R.string.noResultsBecauseSearchRunning));
	}
}
