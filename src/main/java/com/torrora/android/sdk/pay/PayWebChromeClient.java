/*
 * Routes window requests from a pay WebView to the hosting activity's child view: new windows are
 * shown in childWebView, and closing a ChildWebView hides it.
 */
package com.torrora.android.sdk.pay;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.torrora.android.sdk.pay.activity.HWPayActivity;

public class PayWebChromeClient extends WebChromeClient {
    private final Context context;

    public PayWebChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public void onCloseWindow(WebView window) {
        if (window != null && window instanceof ChildWebView) {
            window.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The context must be an HWPayActivity with a non-null childWebView, or the cast or field
        // access throws.
        HWPayActivity activity = (HWPayActivity) context;

        activity.childWebView.setVisibility(View.VISIBLE);
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(activity.childWebView);
        // Sending the message hands the child view to the opener, and returning true reports that
        // the window was created.
        resultMsg.sendToTarget();
        return true;
    }
}
