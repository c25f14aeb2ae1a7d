/*
 * The constructor installs three platform hooks (a WebViewClient, a WebChromeClient and an insets
 * listener), and each reads mEventListener only when its callback fires. Because of that, a
 * listener registered after construction still gets every later event, and while none is
 * registered each hook does its default work and forwards nothing. Link taps are turned away from
 * this view before loading, but server redirects of the current page are not.
 */
package com.evdenor.manager.iam.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.evdenor.manager.PIOLogger;
import com.evdenor.manager.PIORsysHyperlinkHandler;

/**
 * WebView of the In-App message windows. Page start, finish, progress, errors and window insets go
 * to the registered listener. A link the user follows is not loaded here: it goes to the listener's
 * onItemClick and to PIORsysHyperlinkHandler, which resolves and opens it.
 */
public class EvdeNorWebView extends WebView {

    /**
     * The single receiver of all forwarded events, or null. It is read at callback time, so
     * replacing it switches every hook at once.
     */
    private EvdeNorWebViewEventListener mEventListener;

    public interface EvdeNorWebViewEventListener {
        void onReceivedError(int errorCode, String description, String failingUrl);

        void onPageLoadStarted(String url, Bitmap favicon);

        void onPageLoadFinished(WebView view, String url);

        void onPageLoadProgressChanged(int progress);

        void onItemClick(String actionUrl);

        void onApplyWindowInsets(View v, WindowInsetsCompat insets);
    }

    public EvdeNorWebView(Context context) {
        super(context);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The super calls keep WebViewClient's default handling before the listener sees
                // the event.
                super.onPageStarted(view, url, favicon);
                if (mEventListener != null) {
                    mEventListener.onPageLoadStarted(url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mEventListener != null) {
                    mEventListener.onPageLoadFinished(view, url);
                }
            }

            // This form is called for errors of the main page only.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mEventListener != null) {
                    mEventListener.onReceivedError(errorCode, description, failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A server redirect of the message's own page keeps loading here.
                if (request.isRedirect()) {
                    // Returning false lets the WebView follow the redirect itself, without telling
                    // the listener or the link handler.
                    return false;
                }
                String url = request.getUrl().toString();
                PIOLogger.v("ENWV sOUL " + url);
                if (mEventListener != null) {
                    // The listener hears of the tap first, then the link handler gets the URL; the
                    // handler is given the application context rather than this view's context.
                    mEventListener.onItemClick(url);
                }
                PIORsysHyperlinkHandler.getInstance(getContext().getApplicationContext()).fetchDeeplinkUrlForWebUrl(url);
                // Returning true cancels the load here, so the tapped page never replaces the
                // message content.
                return true;
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mEventListener != null) {
                    mEventListener.onPageLoadProgressChanged(newProgress);
                }
            }
        });

        // This listener takes the place of the view's own inset handling.
        ViewCompat.setOnApplyWindowInsetsListener(this, new androidx.core.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                if (mEventListener != null) {
                    mEventListener.onApplyWindowInsets(v, insets);
                }
                // The insets are returned exactly as received, so nothing is consumed here and the
                // listener can only observe them.
                return insets;
            }
        });
    }

    public void registerEvdeNorWebViewEventListener(EvdeNorWebViewEventListener listener) {
        // A later call replaces the earlier listener; passing null stops all forwarding.
        mEventListener = listener;
    }
}
