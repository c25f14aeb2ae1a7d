/*
 * Reports when a named in-app message window is shown and when it is closed.
 */
package com.evdenor.manager.iam.ui;

public interface PIOIAMWindowInteractionListener {
    void onWindowDisplayed(String windowName);
    void onWindowClosed(String windowName);


}
