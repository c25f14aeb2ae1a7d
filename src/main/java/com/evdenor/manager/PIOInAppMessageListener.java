package com.evdenor.manager;

/**
 * Told when an In-App message view is displayed and when it is closed.
 */
public interface PIOInAppMessageListener {
    void onInAppMessageViewClosed();

    void onInAppMessageViewDisplayed();
}
