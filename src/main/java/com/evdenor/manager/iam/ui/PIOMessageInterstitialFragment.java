/*
 * Shows a full-screen in-app message as a web view filling a RelativeLayout, with a close button
 * drawn above it. onAttach reads the "content" and "url" arguments, and onStart loads the URL if
 * there is one, else the HTML content, else closes. The registered window listener is told when
 * the message is displayed and when it closes. Closing is triggered by the close button, a web
 * view load error or an item click in the page. When the manager reports the status bar as hidden,
 * the host window is switched to full-screen edge-to-edge drawing in onAttach, and onDestroy
 * clears the no-limits flag again.
 */
package com.evdenor.manager.iam.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.evdenor.manager.PIOInAppMessageManager;
import com.evdenor.manager.PIOLogger;
import com.evdenor.manager.iam.EvdeNorMessageViewType;

import java.net.URL;

public final class PIOMessageInterstitialFragment extends Fragment implements View.OnClickListener, EvdeNorWebView.EvdeNorWebViewEventListener {

    /**
     * Set through registerIAMWindowInteractionListener and may be null, so every notification
     * checks it first.
     */
    private PIOIAMWindowInteractionListener mWindowInteractionListener;
    private Context                         mContext;
    private String                          mContent;
    /**
     * When non-null this takes precedence over mContent in onStart.
     */
    private URL                             mUrl;
    private EvdeNorWebView                   mWebView;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, so all
     * input arrives through the arguments bundle instead.
     */
    @SuppressWarnings("unused")
    public PIOMessageInterstitialFragment() {
        PIOLogger.v("PIOMIF init");
    }

    @Override
    public void onAttach(Context context) {
        PIOLogger.v("PIOMIF onAttach");
        super.onAttach(context);

        final Activity activity = getActivity();
        if (null != activity) {
            // The window changes below are made only when the manager asks for a hidden status
            // bar.
            if (PIOInAppMessageManager.getInstance(context).isStatusBarHidden()) {

                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_FULLSCREEN);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // The cutout mode exists only from API 28, so older devices keep the default
                    // and draw around the cutout.
                    activity.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
            }
        }

        mContext = context;

        PIOLogger.v("PIOMIF extras: " + getArguments());

        final Bundle args = getArguments();
        if (null != args) {
            mContent = args.getString("content");
            // "url" must hold a serialized java.net.URL, since any other Serializable type makes
            // this cast throw ClassCastException.
            mUrl     = (URL) args.getSerializable("url");
        }
        else {
            // With no arguments there is nothing to show, so the listener, if one is registered,
            // is asked to close.
            close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PIOLogger.v("PIOMIF onCreateView");

        // root view
        RelativeLayout rl = new RelativeLayout(mContext);
        ViewGroup.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl.setLayoutParams(rlLayoutParams);

        // webview
        mWebView = new EvdeNorWebView(mContext);
        RelativeLayout.LayoutParams wvLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(wvLayoutParams);
        // receive page load, error and item click events from the web view
        mWebView.registerEvdeNorWebViewEventListener(this);

        // The manager supplies a close button styled for the interstitial type, and clicks on it
        // go to onClick.
        Button closeButton = PIOInAppMessageManager.getInstance(getActivity()).getCloseButton(getActivity(), EvdeNorMessageViewType.INTERSTITIAL);
        closeButton.setOnClickListener(this);

        // RelativeLayout draws children in the order they are added, so adding the button after
        // the web view keeps it on top.
        rl.addView(mWebView);
        rl.addView(closeButton);

        return rl;
    }

    @Override
    public void onStart() {
        super.onStart();
        PIOLogger.v("PIOMIF oS content: " + mContent);

        // onStart runs after onCreateView, so mWebView already exists for the loads below.
        if (null != mWindowInteractionListener) {
            mWindowInteractionListener.onWindowDisplayed("PIOMessageInterstitialFragment");
        }

        if (null != mUrl) {
            mWebView.loadUrl(mUrl.toString());
        }
        else if (!TextUtils.isEmpty(mContent)) {
            // A null base URL loads the string as an inline UTF-8 HTML document rather than
            // fetching it.
            mWebView.loadDataWithBaseURL(null,mContent, "text/html", "utf-8", null);
        }
        else {
            close();
        }
    }

    @Override
    public void onDestroy() {
        PIOLogger.v("PIOMIF oD");

        final Activity activity = getActivity();
        if (null != activity) {
            // This undoes the flag added in onAttach, and clearing a flag that was never set has
            // no effect.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        close();
    }

    void registerIAMWindowInteractionListener(final PIOIAMWindowInteractionListener listener) {
        PIOLogger.v("PIOMIF rOFIL");
        mWindowInteractionListener = listener;
    }

    /**
     * Once cleared, close() and onStart no longer notify anyone.
     */
    void unregisterOnFragmentInteractionListener() {
        mWindowInteractionListener = null;
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        PIOLogger.d("PIOMIF onReceivedError " + errorCode + ", " + description + ", " + failingUrl);
        close();
    }

    @Override
    public void onPageLoadStarted(String url, Bitmap favicon) {
        PIOLogger.d("PIOMIF onPageLoadStarted " + url);
    }

    @Override
    public void onPageLoadFinished(WebView view, String url) {
        PIOLogger.d("PIOMIF onPageLoadFinished " + url);
    }

    @Override
    public void onPageLoadProgressChanged(int newProgress) {
        PIOLogger.d("PIOMIF onPageLoadProgressChanged " + newProgress);
    }

    /**
     * A tap on an item in the page ends the message, and the URL is only logged here.
     */
    @Override
    public void onItemClick(String url) {
        PIOLogger.d("PIOMIF onItemClick " + url);
        close();
    }

    @Override
    public void onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        PIOLogger.d("PIOMIF oAWI " + windowInsetsCompat.toString());
    }

    /**
     * Does not remove the fragment itself; it passes the fragment's name to the listener, and with
     * no listener registered it only logs.
     */
    private void close() {
        PIOLogger.v("PIOMIF finish");
        if (null != mWindowInteractionListener) {
            mWindowInteractionListener.onWindowClosed("PIOMessageInterstitialFragment");
        }
    }
}
