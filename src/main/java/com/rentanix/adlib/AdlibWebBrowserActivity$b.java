/*
 * Web view client for the browser activity held in a. http and https links load in the same view,
 * except that a link equal to the activity's field i clears that field and steps back in history
 * instead. Any other scheme is handed to an ACTION_VIEW intent and the activity then finishes. The
 * activity's view d is visible from page start to page finish, and form resubmissions are always
 * resent.
 */
package com.rentanix.adlib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.rentanix.adlib.exad.view.NonLeakingWebView$a;

final class AdlibWebBrowserActivity$b extends NonLeakingWebView$a {
	
	final AdlibWebBrowserActivity a;

	public AdlibWebBrowserActivity$b(AdlibWebBrowserActivity p_activity, Context context) {
		super(context);
		this.a = p_activity;
	}

	@Override
	public void onFormResubmission(final WebView view, final Message dontResend, final Message resend) {
		// Resends the form data without asking the user, so reposted pages reload silently.
		resend.sendToTarget();
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		
		if(url.startsWith("http:") || url.startsWith("https:")) {
			// Loading the remembered url again goes back instead
			if(!this.a.i.equals("") && this.a.i.equals(url)) {
				// Clearing i first means a later load of the same url takes the normal loadUrl
				// path.
				this.a.i = "";
				view.goBack();
			} else {
				view.loadUrl(url);
			}
		} else {
			// Other schemes are handed to an external app
			try {
				Context app = (Context) b.get();
				// When get() returns null nothing is started and the activity stays open; if
				// startActivity throws, the catch below swallows it and finish is skipped.
				if (app != null) {
					app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					this.a.finish();
				}
			} catch (Exception e) {
				
			}
		}
		// Returning true for every url means the WebView never loads on its own; each url goes
		// through one of the branches above.
		return true;
	}

	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		
		this.a.d.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);
		
		this.a.d.setVisibility(View.INVISIBLE);
	}
	
}
