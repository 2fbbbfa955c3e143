package com.pelveto.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelveto.android.R;

/**
 * Row for a downloadable dictionary. The button is replaced by a progress bar and text while a
 * download runs.
 */
public class DictionaryCell extends RelativeLayout {
	public DictionaryCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DictionaryCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private TextView getButton() {
		return (TextView) findViewById(R.id.button);
	}

	private ProgressBar getProgressBar() {
		return (ProgressBar) findViewById(R.id.progress);
	}

	private TextView getProgressText() {
		return (TextView) findViewById(R.id.progressText);
	}
	
	public final ImageView getFromFlag() {
		return (ImageView) findViewById(R.id.from_flag);
	}
	
	public final ImageView getToFlag() {
		return (ImageView) findViewById(R.id.to_flag);
	}
	
	public final void setFromLanguage(CharSequence fromLanguage) {
		final TextView languageView = (TextView) findViewById(R.id.from_language);
		languageView.setText(fromLanguage);
	}
	
	public final void setToLanguage(CharSequence toLanguage) {
		final TextView languageView = (TextView) findViewById(R.id.to_language);
		languageView.setText(toLanguage);
	}

	public final void setDescription(CharSequence description) {
		final TextView descriptionView = (TextView) findViewById(R.id.description);
		descriptionView.setText(description);
	}

	public final void setButtonClickListener(OnClickListener listener) {
		getButton().setOnClickListener(listener);
	}

	/**
	 * @param progress
	 *            a value indicating how far through the current set of steps
	 *            the process is
	 * @param index
	 *            a numerical indication of how far through the whole process we
	 *            are, or a negative value if unknown. This is used to index into
	 *            the download string array resource
	 */
	public final void setProgress(double progress, int index) {
		final Resources resources = getResources();
		final String[] downloadNames = resources.getStringArray(R.array.downloadDictionary);

		// update the progress bar
		final ProgressBar progressBar = getProgressBar();
		if (index < 0) {
			progressBar.setIndeterminate(true);
		} else {
			final double progressValue = Math.round((index + progress) * getProgressBar().getMax() / 2);
			progressBar.setIndeterminate(false);
			progressBar.setProgress((int) progressValue);
		}

		// The text array is offset by one. Index -1 (unknown) uses entry 0, and index 0 uses entry
		// 1. The array needs at least index+2 entries.
		final String string = downloadNames[(index + 1)];
		getProgressText().setText(string);
	}

	/**
	 * @param shown
	 *            whether the button is shown to the user
	 */
	public final void setButtonShown(boolean shown) {

		// show the button if necessary
		if (shown) {
			getButton().setVisibility(View.VISIBLE);

		} else {
			getButton().setVisibility(View.GONE);
		}

		// reset other views
		setProgress(0, -1);
		getProgressBar().setVisibility(View.GONE);
		getProgressText().setVisibility(View.GONE);
	}

	public final void setButtonText(CharSequence buttonText) {
		getButton().setText(buttonText);
	}

	public final void showProgress() {
		// Starts every download display in the indeterminate state.
		setProgress(0, -1);
		getButton().setVisibility(View.GONE);
		getProgressBar().setVisibility(View.VISIBLE);
		getProgressText().setVisibility(View.VISIBLE);
	}
}
