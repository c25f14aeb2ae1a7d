package com.evdenor.manager.iam;

/**
 * How an In-App message is shown, as named by the "style" parameter of its action URI.
 */
public enum EvdeNorMessageViewType {
    INTERSTITIAL,
    FULLSCREEN,
    BANNER,
    BANNER_HEADER,
    BANNER_FOOTER
}
