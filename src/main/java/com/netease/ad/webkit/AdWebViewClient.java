/*
 * Keeps every navigation inside the WebView, shows the activity's indeterminate spinner from page
 * start to page finish, and reports each finished page to a PageEventListener. Each page start
 * also resets BrowserLayout's shared back-press counter. A failed URL is reloaded once, and SSL
 * errors cancel the load.
 */
package com.netease.ad.webkit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.ad.widget.BrowserLayout;

public class AdWebViewClient extends WebViewClient {
    final Activity activity;
    PageEventListener pageListener;
    String lastFailedUrl;

	private Context context;

    public AdWebViewClient(Context context) {
    	this.context = context;
        // The context must be an Activity; any other Context fails this cast.
        activity = (Activity)this.context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.setProgressBarIndeterminateVisibility(false);
        super.onPageFinished(view, url);
        if(pageListener != null) {
            pageListener.onPageLoaded();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Clears the press-twice-to-exit count, so after a new page starts two fresh back presses
        // are needed to leave.
        BrowserLayout.resetBackCount();
        activity.setProgressBarIndeterminateVisibility(true);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // one reload for each failing url; the reload failing again loads nothing more
        if (!failingUrl.equals(lastFailedUrl)) {
            // Only the last failed URL is remembered: A fails and is reloaded, A fails again and
            // nothing happens, B fails and is reloaded, then A is retried again.
            lastFailedUrl = failingUrl;
            view.loadUrl(failingUrl);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling stops loading any page whose certificate fails validation.
        handler.cancel();
    }

    public void setPageEventListener(PageEventListener listener) {
        this.pageListener = listener;
    }

    //override URL routine
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading here and returning true means links never leave this view for another app.
        view.loadUrl(url);
        return true;
    }
}
