package com.evdenor.manager;

/**
 * Told the result of resolving a link followed in an In-App message.
 */
public interface PIORsysIAMHyperlinkListener {
    void onSuccess(String requestUrl, String deeplinkUrl, String weblinkUrl);

    void onFailure(String requestUrl, String reason);
}
