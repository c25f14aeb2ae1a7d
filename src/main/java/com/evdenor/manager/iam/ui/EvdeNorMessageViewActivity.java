package com.evdenor.manager.iam.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentOnAttachListener;

import com.evdenor.manager.PIOInAppMessageManager;
import com.evdenor.manager.PIOLogger;

/**
 * Holds the interstitial and full screen In-App messages. Its intent extras ("content" and "url")
 * become the arguments of a PIOMessageInterstitialFragment, whose close finishes the activity.
 */
public class EvdeNorMessageViewActivity extends FragmentActivity implements PIOIAMWindowInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before the fragment is restored or added, so the fragment always reports here.
        getSupportFragmentManager().addFragmentOnAttachListener(new FragmentOnAttachListener() {
            @Override
            public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
                if (fragment instanceof PIOMessageInterstitialFragment) {
                    ((PIOMessageInterstitialFragment) fragment).registerIAMWindowInteractionListener(EvdeNorMessageViewActivity.this);
                }
            }
        });
        super.onCreate(savedInstanceState);
        PIOLogger.v("ENMVA oC");

        if (savedInstanceState == null) {
            PIOMessageInterstitialFragment fragment = new PIOMessageInterstitialFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, "PIOMessageInterstitialFragment")
                    .commit();
        }
    }

    /**
     * Every close goes through here: the close button, the back key and
     * PIOInAppMessageManager.closeInAppMessageWindow.
     */
    @Override
    public void finish() {
        super.finish();
        PIOInAppMessageManager.getInstance(getApplicationContext()).notifyInAppMessageViewClosed();
    }

    @Override
    public void onWindowDisplayed(String windowName) {
        PIOLogger.v("ENMVA oWD " + windowName);
        PIOInAppMessageManager.getInstance(getApplicationContext()).notifyInAppMessageViewDisplayed();
    }

    @Override
    public void onWindowClosed(String windowName) {
        PIOLogger.v("ENMVA oWC " + windowName);
        finish();
    }
}
