package com.pelveto.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Browser;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelveto.android.R;

import java.net.URL;

/**
 * Shows a source link's host with its icon, plus a warning image. Tapping the link opens it with
 * ACTION_VIEW.
 */
public class BitextAttributeView extends LinearLayout implements View.OnClickListener {
	public BitextAttributeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BitextAttributeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private Uri linkUri;

	@Override
	public void onClick(View view) {
		final Context context = this.getContext();
		// The listener is attached only when showLink gets a non-null URL, and linkUri is set in
		// that same branch.
		final Intent intent = new Intent(Intent.ACTION_VIEW, linkUri);
		// Tagging the intent with this package lets the browser reuse one window for all links
		// from this app.
		intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
		context.startActivity(intent);
	}

	public final void showLink(URL theLinkUrl, Bitmap theLinkImage, Bitmap theWarningImage) {

		// get the views
		final TextView link = (TextView) findViewById(R.id.link);
		final ImageView linkIcon = (ImageView) findViewById(R.id.link_icon);

		// test to see if we have a link
		if (theLinkUrl == null) {

			// if we have no link we hide both the view and its icon
			linkIcon.setVisibility(View.GONE);
			link.setVisibility(View.GONE);
		} else {

			// if we have a link show both the view and its icon
			linkIcon.setVisibility(View.VISIBLE);
			linkIcon.setImageBitmap(theLinkImage);
			linkUri = Uri.parse(theLinkUrl.toExternalForm());
			link.setVisibility(View.VISIBLE);
			// Only the host name is displayed, not the full URL.
			link.setText(theLinkUrl.getHost());

			// make sure we react to clicks
			link.setOnClickListener(this);
		}

		// set the warning image
		((ImageView) findViewById(R.id.warning_triangle)).setImageBitmap(theWarningImage);
	}
}
