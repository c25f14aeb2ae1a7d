package com.evdenor.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager to fetch Deeplink/Weblink Url and execute the same.
 */
public class PIORsysHyperlinkHandler implements PIOCompletionListener {

    /**
     * Created lazily. The context from the first getInstance call is kept, and later contexts are
     * ignored.
     */
    private static PIORsysHyperlinkHandler INSTANCE;

    private Context                                mContext;
    private EvdeNorPersistenceManager               mPersistenceManager;
    private List<PIORsysIAMHyperlinkListener>      mHyperlinkListeners;
    private String                                 mRequestUrl;
    private String                                 mDeeplinkUrl;
    private String                                 mWeblinkUrl;
    private String                                 mErrorReason;

    private PIORsysHyperlinkHandler(Context context) {
        mContext = context;
        mPersistenceManager = new EvdeNorPersistenceManager(context);

        // The field is always null at this point, so the list is always created.
        // CopyOnWriteArrayList lets notifyListeners iterate while listeners are being added.
        if (mHyperlinkListeners == null) {
            mHyperlinkListeners = new CopyOnWriteArrayList<>();
        }
    }

    /**
     * Get singleton instance to the PIORsysHyperlinkHandler.
     *
     * @param context Application context
     * @return {@link PIORsysHyperlinkHandler} instance.
     */
    public static PIORsysHyperlinkHandler getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PIORsysHyperlinkHandler(context);
        }

        return INSTANCE;
    }

    /**
     * Fetch corresponding Deeplink URL for given Webview Url from
     * Responsys Mobile Content end-point and open that URL via device.
     *
     * @param requestUrl Web URL for which Deeplink URL needs to be fetched.
     */
    public void fetchDeeplinkUrlForWebUrl(String requestUrl) {
        if (TextUtils.isEmpty(requestUrl)) {
            PIOLogger.v("PIORHH fDFWU Url is empty");
            return;
        }

        // Kept for the listener callbacks. A new request overwrites it, so callbacks report the
        // latest URL.
        mRequestUrl = requestUrl;

        // Custom-scheme URLs never reach the server. With the flag set, onSuccess receives the
        // tapped link as the deeplink, with no weblink.
        if (isCustomUri(requestUrl)) {
            PIOLogger.v("PIORHH fDUFW custom uri: " + requestUrl);

            if (getExecuteRsysWebUrl()) {
                mDeeplinkUrl = requestUrl;
                mWeblinkUrl = null;
                /* Notify users custom uri detected */
                notifyListeners(true);
            } else {
                /* Open the URL via Device */
                openUrl(requestUrl);
            }
        } else {
            PIOLogger.v("PIORHH fDUFW non-custom uri: " + requestUrl);
            fetchDeeplinkForUrl(requestUrl);
        }
    }

    /**
     * Fetch Deeplink/Weblink for given url.
     *
     * @param requestUrl URL which needs to be resolved to Deeplink/Weblink.
     */
    private void fetchDeeplinkForUrl(String requestUrl) {
        // Registration happens before the fetch so that the callback cannot arrive unregistered.
        // Both callbacks unregister this handler again.
        if (isPubWebUrl(requestUrl)) {
            PIOLogger.v("PIORHH fDFWU Resolving pub-web url: " + requestUrl);

            /* Register to get *pub* url callback */
            PIORsysLinkRequestManager.getInstance(mContext).registerCompletionListener(this);

            /* Fetch corresponding mobilelink-url for given weblink-url */
            PIORsysLinkRequestManager.getInstance(mContext).fetchMobilelinkForWebUrl(requestUrl);
        } else {
            // An http/https URL whose path is not a pub path goes to listeners as a failure, or is
            // opened directly when the flag is off.
            PIOLogger.v("PIORHH fDFWU " + requestUrl + " is not a Responsys pub-web Url");

            /* Handle non pub-url */
            if (getExecuteRsysWebUrl()) {
                /* Notify users pub-web is not valid uri */
                notifyListeners(false);
            } else {
                /* Open the given url via Device */
                openUrl(requestUrl);
            }
        }
    }

    /**
     * Open URL via Device
     *
     * @param url URL to be executed.
     */
    @PIOGenerated
    public void openUrl(String url) {
        Intent deeplinkIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));

        // setFlags replaces any existing flags. RETAIN_IN_RECENTS is added afterwards so it is
        // kept. NEW_TASK is needed when starting an activity from a non-activity context.
        deeplinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        deeplinkIntent.addFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);

        // When no app can handle the URL, the failure is only logged. Listeners are not told.
        try {
            mContext.startActivity(deeplinkIntent);
        } catch (ActivityNotFoundException e) {
            PIOLogger.v("Incorrect Custom URI link: " + url);
            PIOLogger.v("PIORHH oU No application found to handle " + url);
            PIOLogger.v("PIORHH oU " + e.getMessage());
        }
    }

    /**
     * Check if the given url has "/pub/pacc" or "/pub/pcc" as path.
     *
     * @param url url to be executed.
     * @return <code>true</code> if url is identified as pub-web URL
     * <code>false</code> otherwise.
     */
    private boolean isPubWebUrl(String url) {
        Uri weblinkUri = Uri.parse(url);
        PIOLogger.v("PIORHH iPWU url: " + url);

        if (weblinkUri == null) {
            return false;
        }

        String path = weblinkUri.getPath();
        PIOLogger.v("PIORHH iPWU url path: " + path);
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        /* Path must match exactly, ignoring case */
        return "/pub/pacc".equalsIgnoreCase(path) ||
                "/pub/pcc".equalsIgnoreCase(path);
    }

    /**
     * Check if the given url is non-http/https scheme i.e custom uri.
     *
     * @param url url to be executed
     * @return <code>true</code> if url is non-http/non-https scheme &
     * <code>false</code> otherwise
     */
    private boolean isCustomUri(String url) {
        Uri uri = Uri.parse(url);

        if (uri == null) {
            return false;
        }

        String scheme = uri.getScheme();
        PIOLogger.v("PIORHH iCU uri: " + uri + ", scheme: " + scheme);

        return !TextUtils.isEmpty(scheme)
                && !"http".equalsIgnoreCase(scheme)
                && !"https".equalsIgnoreCase(scheme);
    }

    /**
     * Check if SDK is allowed to open given Web Url
     *
     * @return <code>true</code> if SDK is set to open Weburl &
     * <code>false</code> otherwise.
     */
    boolean getExecuteRsysWebUrl() {
        return mPersistenceManager.getBoolean("executeRsysWebUrl");
    }

    /**
     * Set Execute Web Url flag
     *
     * @param flag Set <code>true</code> to enable
     *             <code>false</code> to disable.
     */
    void setExecuteRsysWebUrl(boolean flag) {
        mPersistenceManager.putBoolean("executeRsysWebUrl", flag);
    }

    /**
     * Notify all registered listeners for Pub-Web request  status
     *
     * @param success <code>true</code> if request is fetched&
     *                <code>false</code> otherwise.
     */
    private void notifyListeners(boolean success) {
        PIOLogger.v("PIORHH nL success: " + success);

        // The constructor always creates the list, so this guard returns only if the field is
        // later cleared.
        if (mHyperlinkListeners == null) {
            PIOLogger.v("PIORHH nL call init first");
            return;
        }

        PIOLogger.v("PIORHH nL listener count: " + mHyperlinkListeners.size());
        for (PIORsysIAMHyperlinkListener listener : mHyperlinkListeners) {
            PIOLogger.v("PIORHH nL listener: " + listener);

            if (success) {
                // The success callback passes the deeplink and weblink of the latest response, or
                // of the custom link.
                listener.onSuccess(mRequestUrl, mDeeplinkUrl, mWeblinkUrl);
            } else {
                listener.onFailure(mRequestUrl, mErrorReason);
            }
        }
    }

    /**
     * <pre>
     * Sample response.
     *
     * {"pushId":"-1234567890123456789"
     * "mobileDeepLinkUrl":"samplemcsdk://open"
     * "webLinkUrl":"http://www.web.example"
     * }
     * </pre>
     */
    @PIOGenerated
    @Override
    public void onCompletion(PIOInternalResponse response) {
        /* Un-register into Pub-Web callbacks */
        PIORsysLinkRequestManager.getInstance(mContext).unregisterCompletionListener(this);

        /* Server request is success, retrieve response */
        String responseString = response.getResponse();
        // With the flag off, an empty response or a JSON error has no visible effect and no URL is
        // opened.
        if (TextUtils.isEmpty(responseString)) {
            PIOLogger.v("PIORHH oS empty response received");
            mErrorReason = "Empty Response Payload";

            if (getExecuteRsysWebUrl()) {
                /* Notify users server response is empty */
                notifyListeners(false);
            }
        } else {
            try {
                /* Response is expected to be in JSON format */
                JSONObject respObject = new JSONObject(responseString);

                mDeeplinkUrl = PIOCommonUtils.optString(respObject, "mobileDeepLinkUrl");
                mWeblinkUrl = PIOCommonUtils.optString(respObject, "webLinkUrl");

                PIOLogger.v("PIORHH oS Deeplink: " + mDeeplinkUrl + ", Weblink: " + mWeblinkUrl);

                if (getExecuteRsysWebUrl()) {
                    /* Notify users server response is success */
                    notifyListeners(true);
                } else {
                    // The deeplink is preferred over the weblink when both are present. If both
                    // are empty, nothing is opened.
                    if (!TextUtils.isEmpty(mDeeplinkUrl)) {
                        /* Use device to open MobileDeeplink Url */
                        openUrl(mDeeplinkUrl);
                    } else if (!TextUtils.isEmpty(mWeblinkUrl)) {
                        /* Use device to open WebLink Url */
                        openUrl(mWeblinkUrl);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mErrorReason = e.getMessage();

                if (getExecuteRsysWebUrl()) {
                    /* Notify users server response format is unknown */
                    notifyListeners(false);
                }
            }
        }
    }

    @PIOGenerated
    @Override
    public void onFailure(String reason) {
        PIOLogger.v("PIORHH oF reason: " + reason);

        /* Un-register into Pub-Web callbacks */
        PIORsysLinkRequestManager.getInstance(mContext).unregisterCompletionListener(this);

        // The reason is kept so that notifyListeners can pass it to onFailure.
        mErrorReason = reason;

        if (getExecuteRsysWebUrl()) {
            /* Notify users server request failed */
            notifyListeners(false);
        }
    }

    /**
     * Register {@link PIORsysIAMHyperlinkListener} instance.
     *
     * @param listener {@link PIORsysIAMHyperlinkListener} instance.
     */
    void registerIAMHyperlinkListener(PIORsysIAMHyperlinkListener listener) {
        if (listener == null || mHyperlinkListeners == null) {
            PIOLogger.v("PIORHH rIAMHL listener not added");
            return;
        }

        // Duplicates are detected with equals, so the same listener is notified only once per
        // event.
        if (!mHyperlinkListeners.contains(listener)) {
            mHyperlinkListeners.add(listener);
        } else {
            PIOLogger.v("PIORHH rIAMHL " + listener + " is already registered");
        }
    }

}
