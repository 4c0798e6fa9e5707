/*
 * Wraps a full-size, JavaScript-enabled WebView in a FrameLayout and reports page events to one
 * OnItemClickListener. Page-finished and error events come from the WebViewClient on the main
 * thread. Calls from the page's JavaScript arrive through JsBridge on a background thread and are
 * posted back to the main thread first. The host must forward its pause, resume and destroy calls,
 * and it can use goBack for back presses.
 */
package com.velsarix.nofold.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Holds the member page's WebView. The page calls window.android.buy(type, url, joinType) and
 * window.android.prize(); both reach OnItemClickListener on the main thread.
 */
public class WebViewWrapper extends FrameLayout {
    private final WebView webView;
    /**
     * May be null; every callback checks it first, so events before setOnItemClickListener are
     * dropped.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(String type, String url, String joinType);

        void onClickPrize();

        void onLoadSuccess();

        void onLoadFail();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // Only the methods of JsBridge marked @JavascriptInterface are reachable from the page.
        webView.addJavascriptInterface(new JsBridge(), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onLoadSuccess();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This form of onReceivedError also fires for failed subresources, not only the
                // main page, so a failing image can report onLoadFail too.
                if (listener != null) {
                    listener.onLoadFail();
                }
            }
        });
        // The WebView fills the wrapper, so the wrapper's layout decides its size.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Steps back in the page history; false when there is nothing to go back to.
     */
    public boolean goBack() {
        if (!webView.canGoBack()) {
            return false;
        }
        webView.goBack();
        return true;
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    /**
     * Removes the WebView from the hierarchy before destroying it; the wrapper can't load pages
     * after this.
     */
    public void onDestroy() {
        removeView(webView);
        webView.destroy();
    }

    /**
     * Called by the page's JavaScript on a background thread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void buy(final String type, final String url, final String joinType) {
            // post runs the Runnable on the UI thread through this view's handler, because
            // listener code may touch views.
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onClick(type, url, joinType);
                    }
                }
            });
        }

        @JavascriptInterface
        public void prize() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onClickPrize();
                    }
                }
            });
        }
    }
}
