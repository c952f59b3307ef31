/*
 * Keeps every link clicked in the help WebView inside that view by loading the URL itself and
 * returning true.
 */
package com.lanridex.apps.rethink;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        view.loadUrl(url);
        return true;
    }
}
