/*
 * Shows an in-app message as a full-width banner dialog at the top or bottom of the screen. Its
 * content is loaded into a WebView, from a URL or as inline HTML, with a close button on top.
 * onAttach reads the message action and the modal flag, and onCreateDialog builds the dialog and
 * dims the screen behind it when modal. onStart positions and sizes the window, tells the window
 * listener, and loads the content. A load error, a tap on an item or the close button dismisses
 * the banner, while the back key and outside touches do not.
 */
package com.evdenor.manager.iam.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;

import com.evdenor.manager.PIOCommonUtils;
import com.evdenor.manager.PIOInAppMessageManager;
import com.evdenor.manager.PIOLogger;
import com.evdenor.manager.iam.EvdeNorMessageAction;
import com.evdenor.manager.iam.EvdeNorMessageViewType;

import java.net.URL;

public final class PIOMessageBannerFragment extends DialogFragment implements View.OnClickListener,
    EvdeNorWebView.EvdeNorWebViewEventListener {
    /**
     * Read from the "messageAction" argument; when it is null, nothing is shown.
     */
    private EvdeNorMessageAction mMessageAction;
    /**
     * Read when the fragment attaches; a modal banner dims the screen and keeps touches, a
     * non-modal one lets outside touches reach the activity.
     */
    private boolean mIsModal;
    private EvdeNorWebView mWebView;
    private Context mContext;
    private PIOIAMWindowInteractionListener mWindowInteractionListener;

    public PIOMessageBannerFragment() {
        // Required empty public constructor
        PIOLogger.v("PIOMBF init");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        PIOLogger.v("PIOMBF onAttach");
        super.onAttach(context);
        mContext = context;
        mIsModal = PIOInAppMessageManager.getInstance(getActivity()).isIAMBannerModal();
        Bundle extras = getArguments();
            PIOLogger.v("PIOMBF extras: "+extras);
            if (extras != null) {
                mMessageAction = extras.getParcelable("messageAction");
            } else {
                // With no arguments the banner is dismissed and mMessageAction stays null, so the
                // dialog gets no content and onStart shows nothing.
                close();
            }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (mMessageAction != null) {
            dialog.setContentView(getCustomView());
        }
        // With both turned off, only the close button, an item tap or a load error dismisses the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true; // Disable back button
                }
                return false;
            }
        });
        // FLAG_NOT_TOUCH_MODAL is cleared so touches outside stay with the dialog; setPosition
        // sets it again only for non-modal banners.
        if (mIsModal) {
            Window window = dialog.getWindow();
            if (window != null) {
                // setPosition later replaces the WRAP_CONTENT height with the configured banner
                // height.
                window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setDimAmount(0.6f);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            }
        }
        return dialog;
    }

    private View getCustomView() {
        PIOLogger.v("PIOMBF getCustomView");
        RelativeLayout container = new RelativeLayout(mContext);
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mWebView = new EvdeNorWebView(mContext);

        // Consuming ACTION_MOVE stops the content from being dragged or scrolled, while taps still
        // reach the page.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_MOVE){
                    return true;
                }
                return false;
            }
        });
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        mWebView.setLayoutParams(layoutParams);
        mWebView.registerEvdeNorWebViewEventListener(this);

        // The close button is built for the view type and added after the WebView, so the
        // RelativeLayout draws it on top.
        Button closeButton = PIOInAppMessageManager.getInstance(getActivity()).getCloseButton(getActivity(), mMessageAction.getViewType());
        closeButton.setOnClickListener(this);
        // add the WebView and the close button to the container
        container.addView(mWebView);
        container.addView(closeButton);
        return container;
    }

    /**
     * Currently this method handles both inline and url display of content
     * Check message action content and url to load html content properly
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mMessageAction == null) {
            return;
        }

        // set position for the current banner fragment
        setPosition(mMessageAction.getViewType());
        if (mWindowInteractionListener != null) {
            // onDestroy passes the same name string to onWindowClosed, so a listener can pair the
            // two calls.
            mWindowInteractionListener.onWindowDisplayed(this.getClass().getSimpleName() + mMessageAction.getViewType());
        }
        String content = mMessageAction.getContent();
        URL url = mMessageAction.getUrl();
        PIOLogger.v("PIOMBF oS content: "+content);
        // A URL takes precedence over inline content; with neither, the banner closes.
        if (url != null) {
            mWebView.loadUrl(url.toString());
        } else if (!TextUtils.isEmpty(content)) {
            // Inline HTML is loaded with no base URL, so relative links in it have nothing to
            // resolve against.
            mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else {
            close();
        }

    }

    @Override
    public void onDestroy() {
        PIOLogger.v("PIOMBF oD");
        if (mWindowInteractionListener != null) {
            mWindowInteractionListener.onWindowClosed(this.getClass().getSimpleName() + mMessageAction.getViewType());
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        close();
    }
    /**
     * Only one listener is held; a new registration replaces the previous one.
     */
    public void registerIAMWindowInteractionListener(PIOIAMWindowInteractionListener listener)  {
        PIOLogger.v("PIOMBF rOFIL");
        mWindowInteractionListener = listener;
    }
    public void unregisterOnFragmentInteractionListener() {
        mWindowInteractionListener = null;
    }

    // WebView event listener methods implemented below

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        PIOLogger.d("PIOMBF onReceivedError "+errorCode+", "+description+", "+failingUrl);
        // Any load error dismisses the banner instead of showing a broken page.
        close();
    }

    @Override
    public void onPageLoadStarted(String url, Bitmap favicon) {
        PIOLogger.d("PIOMBF onPageLoadStarted "+url);
    }

    @Override
    public void onPageLoadFinished(WebView view, String url) {
        PIOLogger.d("PIOMBF onPageLoadFinished "+url);
    }

    @Override
    public void onPageLoadProgressChanged(int progress) {
        PIOLogger.d("PIOMBF onPageLoadProgressChanged "+progress);
    }

    @Override
    public void onItemClick(String actionUrl) {
        PIOLogger.d("PIOMBF onItemClick "+actionUrl);
        // A tap on an item closes the banner; here the action URL is only logged.
        close();
    }

    @Override
    public void onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        PIOLogger.d("PIOMBF onApplyWindowInsets "+insets.toString());
    }

    private void close() {
        PIOLogger.v("PIOMBF finish");
        dismiss();
    }

    private void setPosition(EvdeNorMessageViewType viewType) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window == null) {
            PIOLogger.v("PIOMBF sP window is null, closing fragment");
            close();
            return;
        }

        // The configured banner height is in dp and is converted to pixels for the window height.
        int height = PIOCommonUtils.dpToPx(mContext, PIOInAppMessageManager.getInstance(mContext).getBannerHeight());

        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, height);
        if (!mIsModal) {
            // A non-modal banner lets outside touches pass through and does not dim the screen.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (viewType == EvdeNorMessageViewType.BANNER_HEADER) {
            window.setGravity(Gravity.TOP);
            // When the status bar is hidden, the window goes fullscreen, may draw into the display
            // cutout on API 28 and above, and ignores layout limits, so the banner can sit at the
            // very top.
            if (PIOInAppMessageManager.getInstance(mContext).isStatusBarHidden()) {
                int visibility = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                window.getDecorView().setSystemUiVisibility(visibility);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            } else {
                // Otherwise the window is shifted down by the status bar height; if that resource
                // is not found (id 0), the banner keeps top gravity with no offset.
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    int statusHeight = getResources().getDimensionPixelSize(resourceId);
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    wlp.x = 0;
                    wlp.y = statusHeight;
                    window.setAttributes(wlp);
                }
            }
        } else if (viewType == EvdeNorMessageViewType.BANNER_FOOTER) {
            window.setGravity(Gravity.BOTTOM);
            // The footer is raised by the navigation bar height only on API 30 and above; below
            // that it keeps bottom gravity with no offset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    int navigationHeight = mContext.getResources().getDimensionPixelSize(resourceId);
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    wlp.x = 0;
                    wlp.y = navigationHeight;
                    window.setAttributes(wlp);
                }
            }
        }
    }
}
