/*
 * Turns an EvdeNorMessageAction into a visible message by switching on its view type inside a
 * runnable posted to the main looper. Banner types go to showBanner, which attaches a
 * PIOMessageBannerFragment to the foreground FragmentActivity with this presenter as its window
 * listener. The fragment's displayed and closed callbacks are then forwarded to
 * PIOInAppMessageManager. Interstitial and full screen types go to showInterstitial, which
 * launches EvdeNorMessageViewActivity.
 */
package com.evdenor.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.evdenor.manager.iam.EvdeNorMessageAction;
import com.evdenor.manager.iam.ui.EvdeNorMessageViewActivity;
import com.evdenor.manager.iam.ui.PIOIAMWindowInteractionListener;
import com.evdenor.manager.iam.ui.PIOMessageBannerFragment;

/**
 * Shows an In-App message: banners as a dialog fragment on the foreground activity, interstitial
 * and full screen messages in their own activity. It runs on the main thread and tells the
 * In-App message manager when a banner is displayed and closed.
 */
class PIOContentPresenter implements PIOIAMWindowInteractionListener {

    /**
     * Used to start the message activity and to look up the In-App message manager. It need not be
     * an Activity, because showInterstitial adds FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mContext;
    private Handler mMainHandler;

    PIOContentPresenter(Context context) {
        mContext = context;
        // Bound to the main looper, so the view-type switch runs on the UI thread whichever thread
        // calls showMessageView.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    void showMessageView(final EvdeNorMessageAction messageAction) {
        PIOLogger.v("PIOCP sMV " + messageAction);
        // Checked before posting, because a switch on a null enum throws, and it would do so on
        // the main thread.
        if (messageAction == null || messageAction.getViewType() == null) {
            PIOLogger.v("PIOCP sMV no view type, nothing to show");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (messageAction.getViewType()) {
                    case BANNER:
                    case BANNER_HEADER:
                    case BANNER_FOOTER:
                        showBanner(messageAction);
                        break;
                    case INTERSTITIAL:
                    case FULLSCREEN:
                        showInterstitial(messageAction);
                        break;
                }
            }
        });
    }

    private void showBanner(EvdeNorMessageAction messageAction) {
        Activity activity = PIOAppLifecycleManager.INSTANCE.getForegroundActivity();
        // instanceof is false for null too. Both a missing foreground activity and a plain
        // Activity drop the banner, since the dialog fragment needs a support FragmentManager.
        if (!(activity instanceof FragmentActivity)) {
            PIOLogger.v("PIOCP sB no foreground FragmentActivity to show the banner on: " + activity);
            return;
        }

        Bundle args = new Bundle();
        // Passed as a Parcelable argument, so the action survives if the system recreates the
        // fragment.
        args.putParcelable("messageAction", messageAction);
        PIOMessageBannerFragment fragment = new PIOMessageBannerFragment();
        fragment.setArguments(args);
        // Makes the banner's display and close reach onWindowDisplayed and onWindowClosed below.
        fragment.registerIAMWindowInteractionListener(this);
        fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "PIOMessageBannerFragment");
    }

    /**
     * The activity gets the content and URL as the arguments of its interstitial fragment. It
     * reports being displayed and closed itself.
     */
    private void showInterstitial(EvdeNorMessageAction messageAction) {
        Intent intent = new Intent(mContext, EvdeNorMessageViewActivity.class);
        intent.putExtra("content", messageAction.getContent());
        intent.putExtra("url", messageAction.getUrl());
        // Required when mContext is not an Activity, since starting an activity from such a
        // context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void onWindowDisplayed(String windowName) {
        PIOLogger.v("PIOCP oWD " + windowName);
        PIOInAppMessageManager.getInstance(mContext).notifyInAppMessageViewDisplayed();
    }

    @Override
    public void onWindowClosed(String windowName) {
        PIOLogger.v("PIOCP oWC " + windowName);
        PIOInAppMessageManager.getInstance(mContext).notifyInAppMessageViewClosed();
    }
}
