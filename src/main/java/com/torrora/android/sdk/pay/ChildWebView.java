/*
 * WebView with JavaScript and DOM storage enabled, wired at construction to the pay web and chrome
 * clients.
 */
package com.torrora.android.sdk.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class ChildWebView extends WebView {

    public ChildWebView(final Context context, AttributeSet attr) {
        super(context, attr);
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new PayWebViewClient(context));
        // The chrome client keeps this context and casts it to HWPayActivity when a new window
        // opens.
        setWebChromeClient(new PayWebChromeClient(context));
    }
}
