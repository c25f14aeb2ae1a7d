/*
 * Fetches and stores in-app messages. An app-open event starts a fetch, but only while fetching is
 * enabled and once a fetch is due by two persisted timestamps. The message list arrives in
 * onSuccess(response) and is parsed. Each message whose action URI carries a url parameter has its
 * details parked in persistence under its event type, and a second request fetches its HTML.
 * onSuccess(response, eventType) rebuilds the parked entry into an EvdeNorEventAction whose action
 * URI embeds that HTML, and hands it to the local event processor. The same shared instance also
 * persists display settings, builds the close button, and finds or closes the message shown in the
 * foreground activity.
 */
package com.evdenor.manager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.oracle.cx.mobile.base.R;
import com.evdenor.manager.iam.EvdeNorEventAction;
import com.evdenor.manager.iam.EvdeNorMessageViewType;
import com.evdenor.manager.iam.ui.PIOMessageBannerFragment;
import com.evdenor.manager.iam.ui.EvdeNorMessageViewActivity;

import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for three sources: the message-list request manager, the form-link request manager and
 * the event manager. The two onSuccess/onFailure pairs differ only by the extra event type
 * argument, which the form-link callbacks carry.
 */
public class PIOInAppMessageManager implements PIORequestCompletionListener, PIOFormLinkCompletionListener, PIOEventManager.PIOEventListener {

    private Context mContext;
    private EvdeNorPersistenceManager mPersistenceManager;
    /**
     * Created by the first getInstance call and then reused, so the context passed on that first
     * call is the one every later call works with.
     */
    private static PIOInAppMessageManager INSTANCE;
    private PIOInAppMessageRequestManager mInAppMessageRequestManager;
    private PIOInAppMessageListener mInAppMessageListener;
    /**
     * Counts scheduled retries of a rate-limited message fetch. Each app-open event resets it to
     * zero, and the retry worker increments it.
     */
    private AtomicInteger mRetryCount;
    private Handler mMainHandler;
    private AtomicInteger mFormLinkRetryCount;
    /**
     * Set together with mActivityForCloseButton by setInAppMessageCloseButton. The stored
     * activity, not the one passed to getCloseButton, is used to measure this button and convert
     * its dp sizes.
     */
    private Button mCustomCloseButton;
    private Activity mActivityForCloseButton;
    private PIOFormLinkContentRequestManager mFormLinkContentRequestManager;

    /**
     * Registers itself with both request managers and the event manager, so every callback this
     * class implements is routed here from construction on.
     */
    private PIOInAppMessageManager(Context context) {

        mContext = context;
        mPersistenceManager = new EvdeNorPersistenceManager(mContext);
        mRetryCount = new AtomicInteger();
        mRetryCount.set(0);

        mFormLinkRetryCount = new AtomicInteger();
        mFormLinkRetryCount.set(0);

        mMainHandler = new Handler(Looper.getMainLooper());
        mInAppMessageRequestManager = new PIOInAppMessageRequestManager();
        mInAppMessageRequestManager.init(context);
        mInAppMessageRequestManager.registerCompletionListener(this);

        mFormLinkContentRequestManager = new PIOFormLinkContentRequestManager();
        mFormLinkContentRequestManager.init(context);
        mFormLinkContentRequestManager.registerCompletionListener(this);
        PIOEventManager.INSTANCE.registerEventListener(this);
    }

    /**
     * Once the instance exists, the context argument is ignored.
     */
    public static PIOInAppMessageManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PIOInAppMessageManager(context);
        }
        return INSTANCE;
    }


    /*
     * Returns the stored IAM next request date.
     *
     */
    private Date getNextRequestTime() {

        // Written by parseIAMMessages in ISO-8601 form with a numeric offset, which is why the
        // reader uses the same offset pattern.
        String nextRequestTime = mPersistenceManager.getString("iam_next_req_time");
        PIOLogger.v("PIOIAM gNRTS nextRequestTime: " + nextRequestTime);

        PIOLogger.v("[PIOInApp] Current date: " + PIOCommonUtils.getCurrentDateAsISO8601Str() + " InApp messages will be next fetched on date: " + nextRequestTime);

        Date date = null;
        // An empty or unparsable value yields null, which isTimeForIAMFetch treats as meaning a
        // fetch is due now.
        if (!TextUtils.isEmpty(nextRequestTime)) {
            try {
                date = PIOCommonUtils.getDate(nextRequestTime, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            } catch (ParseException e) {
                PIOLogger.d("PIOIAM gNRTS " + e.getMessage());
            }
        }
        return date;

    }

    /***
     * Updates the IAM next request timestamp.
     *
     * @param nextRequestTime
     */
    private void setNextRequestTime(String nextRequestTime) {
        mPersistenceManager.putString("iam_next_req_time", nextRequestTime);
    }

    /**
     * Time of the last response that parsed as a JSON object, written by onSuccess. It is null
     * before the first such response and after resetIAMContext.
     */
    Date getModifiedSince() {

        String dateStr = mPersistenceManager.getString("iam_modifiedSince");
        PIOLogger.v("PIOIAMM gMS modifiedSince: " + dateStr);

        Date date = null;
        if (!TextUtils.isEmpty(dateStr)) {
            try {
                date = PIOCommonUtils.getDate(dateStr, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            } catch (ParseException e) {
                PIOLogger.d("PIOIAMM gMS " + e.getMessage());
            }
        }
        return date;
    }

    private void setModifiedSince(String modifiedSince) {
        mPersistenceManager.putString("iam_modifiedSince", modifiedSince);
    }

    private boolean getInAppMessageFetchEnabled() {
        // Defaults to true, so fetching stays on until it is explicitly disabled.
        return mPersistenceManager.getBoolean("inAppFetchEnabled", true);
    }

    void setInAppMessageFetchEnabled(boolean isEnabled) {

        PIOLogger.v("PIOIAMM sIAMFE: " + isEnabled);
        PIOLogger.d("[PIOInApp] InApp messages prefetch enabled: " + isEnabled);

        mPersistenceManager.putBoolean("inAppFetchEnabled", isEnabled);
        // Disabling also deletes all stored events and both timestamps, so no server-imposed wait
        // survives into a later re-enable.
        if (!isEnabled) {
            clearAll();
        }
    }

    /**
     * Check whether the InApp Messages should be fetched now.
     *
     * @return boolean : true if the last fetch is more than 24 hours old or the next request time is unset or passed, false otherwise.
     */
    private boolean isTimeForIAMFetch() {

        Date modifiedSince = getModifiedSince();
        Date currentDate = new Date();
        PIOLogger.v("PIOIAMM iTFF modifiedSince: " + modifiedSince + " | currentDT: " + currentDate);

        PIOLogger.v("PIOIAMM iTFF nextRequestTS: " + getNextRequestTime() + " | currentDT: " + currentDate);

        // A last successful fetch more than 24 hours old overrides the server's next-request time,
        // which is cleared. For example, 25 hours since modifiedSince returns true at once, while
        // 23 hours falls through to the stored next time.
        long hours = PIOCommonUtils.getDateInterval(modifiedSince, currentDate, TimeUnit.HOURS);
        if (hours > 24) {
            setNextRequestTime(null);
            return true;
        }

        Date nextRequestTime = getNextRequestTime();
        // Otherwise a fetch is due when no next time is stored or when compareTimestamp places it
        // before now.
        return nextRequestTime == null || PIOCommonUtils.compareTimestamp(nextRequestTime, currentDate) < 0;
    }

    /*
     * Re-initializes IAM current context.
     *
     */
    private void resetIAMContext() {
        // Used by clearAll, so that neither the server wait nor the 24-hour window carries over
        // after a clear.
        setNextRequestTime(null);
        setModifiedSince(null);
    }

    private void purgeExpiredInAppMessages() {

        PIOLogger.v("PIOIAMM pEIAM Purging any expired messages ::");
        // Runs whenever fetching is enabled, before the timing check, so expired events are
        // dropped even when no fetch follows.
        EvdeNorLocalEventProcessor.getInstance(mContext).removeAllExpiredEvents();
    }

    /*
    Removes all the expired IAM messages and fetches new messages from server.
     */
    void fetchInAppMessages() {

        if (getInAppMessageFetchEnabled()) {
            purgeExpiredInAppMessages();
            if (!isTimeForIAMFetch()) {
                PIOLogger.v("PIOIAMM fIAM Skipping fetch...");
                PIOLogger.d("[PIOInApp] Not fetching In-App messages. Error: Next-fetch time is not reached.");
                return;
            }
            PIOLogger.v("PIOIAMM fIAM fetching messages ");
            PIOLogger.d("[PIOInApp] Fetch InApp messages initiated.");
            // The result arrives asynchronously through onSuccess or onFailure.
            mInAppMessageRequestManager.fetchInAppMessages();
        } else {
            PIOLogger.v("PIOIAMM fIAM In App Msgs fetch is disabled");
            PIOLogger.d("[PIOInApp] Not making In-App messages fetch request as In-App fetch is not enabled or SDK not configured. Call `setInAppMessageFetchEnabled()` to fetch the In-App messages and `configure()` to configure the SDK with correct API Key and Account Token");
        }

    }

    @Override
    public void onSuccess(PIOInternalResponse response) {
        // A null response changes nothing, so modifiedSince keeps its previous value.
        if (response != null) {

            PIOLogger.d("PIOIAMM oS JsonResponse for IAM Fetch :: " + response.getResponse());
            try {
                // Validates the response as JSON before storing it
                new JSONObject(response.getResponse());
                // Set only after the body parses, so an invalid body leaves the 24-hour window
                // measured from the previous good fetch.
                setModifiedSince(PIOCommonUtils.getCurrentDateStr("yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
                PIOLogger.d("[PIOInApp] Response received for fetching InApp messages. Response: " + response.getResponse());
                // Besides requesting form links, this overwrites the stored next-request time with
                // the value from the body.
                saveIAMMessages(response.getResponse());

            } catch (JSONException e) {
                PIOLogger.v(e.getMessage());
                return;
            }

        }
    }

    @PIOGenerated
    @Override
    public void onFailure(PIOInternalResponse response) {
        PIOLogger.v("PIOIAMM oF Error while getting messages");
        PIOLogger.v("PIOIAMM oF Reason: " + response.getResponse());
        PIOLogger.d("[PIOInApp] Fetch InApp messages failed. Error: " + response.getResponse());
        // Only HTTP 429 schedules a retry. Other failures wait for the next app-open event.
        if (response.getResponseCode() == 429) {
            // With no form-link URL or event type, the retry only fetches the message list again.
            retryFetch(null, null);
        }
    }

    @PIOGenerated
    private void retryFetch(String formLinkUrl, String eventType) {

        // A retry is scheduled while the counter is at most 5. The counter is incremented inside
        // the worker thread, so after successive failures of one app open's fetch getWaitTime sees
        // the values 1 through 6.
        if (mRetryCount.get() <= 5) {
            // The worker thread only computes the wait and posts. The delayed work itself runs on
            // the main looper through mMainHandler.
            Thread thread = new Thread(new Runnable() {
                @Override
                @PIOGenerated
                public void run() {
                    // The value goes straight to postDelayed, so getWaitTime's result is used as
                    // milliseconds.
                    long waitTime = PIOCommonUtils.getWaitTime(mRetryCount.incrementAndGet());
                    PIOLogger.v("PIOMCM rFM waiting " + waitTime + "...");
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the next time makes isTimeForIAMFetch return true, so the
                            // retry is held back only by the enabled flag.
                            setNextRequestTime(null);
                            // A form link is retried only when both its URL and event type are
                            // present, and the message list is fetched again in either case.
                            if (!TextUtils.isEmpty(formLinkUrl) && !TextUtils.isEmpty(eventType)) {
                                fetchFormLinkForIAM(formLinkUrl, eventType);
                            }
                            fetchInAppMessages();
                        }
                    }, waitTime);
                }
            });
            thread.start();
        }
    }

    /**
     * Parses the InApp Messages received and requests their form link content.
     *
     * @param messagesStr String - json String consisting of InApp Messages.
     */
    private void saveIAMMessages(String messagesStr) {


        List<PIOInAppMessage> messageList = new ArrayList<>();
        // A null body produces no messages and no requests.
        if (messagesStr != null) {
            messageList = parseIAMMessages(messagesStr);

            // The list is walked twice so that form-link requests for $ExplicitAppOpen messages
            // are issued before those for any other event type.
            for (PIOInAppMessage message : messageList) {

                //we should fetch form link if it is $ExplicitAppOpen event type
                if (message.getIamEventType().equals("$ExplicitAppOpen")) {
                    requestForFormlinkFetch(message);
                }
            }
            for (PIOInAppMessage message : messageList) {
                if (!message.getIamEventType().equals("$ExplicitAppOpen")) {
                    requestForFormlinkFetch(message);
                }
            }

        }
    }

    /**
     * Parks the message and starts its HTML request. Messages are parked under their event type,
     * so a later message with the same type replaces an earlier one's parked entry.
     */
    private void requestForFormlinkFetch(PIOInAppMessage message) {


        String formlinkUrl = parseFormLinkUrlFromActionUri(message.getIamActionUri());
        if (!TextUtils.isEmpty(formlinkUrl)) {
            PIOLogger.d("FormLink :: " + formlinkUrl);
            PIOLogger.d("[PIOInApp] Fetch HTML content for InApp message, Formlink URL: " + formlinkUrl);
            // Parking must happen before the request starts, because onSuccess(response,
            // eventType) rebuilds the event from the parked entry.
            storeTempIAM(message);
            // The event type rides along with the request and comes back as the key for finding
            // the parked entry.
            fetchFormLinkForIAM(formlinkUrl, message.getIamEventType());
        } else {
            PIOLogger.d("[PIOInApp] HTML content URL is not available for the InApp message: " + message.toString());
        }

    }

    /**
     * Parses the JSON in String format to the PIOInAppMessage objects.
     *
     * @param messageString String - JSON String consisting of InApp Messages.
     * @return List<PIOInAppMessage> - returns a list of InApp Messages.
     */
    private List<PIOInAppMessage> parseIAMMessages(String messageString) {
        PIOLogger.v("PIOIAMM sM parseIAMMessages");
        List<PIOInAppMessage> messageList = new ArrayList<>();
        if (!TextUtils.isEmpty(messageString)) {
            PIOCommonUtils.printToLog(messageString);
            try {
                JSONObject messageObject = new JSONObject(messageString);
                // A trailing Z becomes +00:00 to match the offset pattern used when the value is
                // read back. For example, T10:00:00Z turns into T10:00:00+00:00.
                String nextRequestTime = PIOCommonUtils.optString(messageObject, "next_req_time");
                if (!TextUtils.isEmpty(nextRequestTime)) {
                    nextRequestTime = nextRequestTime.replaceAll("Z$", "+00:00");
                }
                // Whatever optString returns for this field is stored as it is, replacing the
                // previous next-request time, even when the field is absent.
                setNextRequestTime(nextRequestTime);

                // Without event_actions the list is empty, but the next-request time above has
                // already been stored.
                JSONArray eventArray = messageObject.optJSONArray("event_actions");
                if (eventArray != null) {
                    for (int i = 0; i < eventArray.length(); i++) {
                        JSONObject eventsObj = eventArray.optJSONObject(i);
                        String engagementId = PIOCommonUtils.optString(eventsObj, "ei");
                        JSONObject messageEventObject = eventsObj.optJSONObject("p_event_action");
                        String eventType = PIOCommonUtils.optString(messageEventObject, "event_type");
                        String startTS = PIOCommonUtils.optString(messageEventObject, "start_ts");
                        if (!TextUtils.isEmpty(startTS)) {
                            startTS = startTS.replaceAll("Z$", "+00:00");
                        }
                        String expiryTS = PIOCommonUtils.optString(messageEventObject, "expiry_ts");
                        if (!TextUtils.isEmpty(expiryTS)) {
                            expiryTS = expiryTS.replaceAll("Z$", "+00:00");
                        }

                        String actionUri = PIOCommonUtils.optString(messageEventObject, "action_uri");
                        // The scheme is normalised before Uri.parse, so the parked URI and the
                        // later form-link lookup both see the rewritten scheme.
                        actionUri = processActionUriScheme(actionUri);
                        PIOInAppMessage iamObj = new PIOInAppMessage();
                        iamObj.setEngagementID(engagementId);
                        iamObj.setIamStartTS(startTS);
                        iamObj.setIamExpiryTS(expiryTS);
                        if (actionUri != null) {
                            iamObj.setIamActionUri(Uri.parse(actionUri));
                        }
                        iamObj.setIamEventType(eventType);

                        messageList.add(iamObj);
                    }
                }
            } catch (JSONException e) {
                // A JSON error partway through keeps the messages already added, and those are
                // returned.
                PIOLogger.d("PIOMCM sM " + e.getMessage());
            }
        }
        return messageList;
    }

    private void storeTempIAM(PIOInAppMessage message) {

        if (message != null) {
            String eventName = message.getIamEventType();

            // Persistence holds string sets, so each field is tagged with a prefix that
            // onSuccess(response, eventType) uses to sort it back out. Concatenating a null value
            // stores the literal text null after the prefix, for example _starttsnull.
            Set<String> iamStrSet = new HashSet<>();
            iamStrSet.add("_startts" + message.getIamStartTS());
            iamStrSet.add("_endts" + message.getIamExpiryTS());
            iamStrSet.add("_actionuri" + message.getIamActionUri());

            mPersistenceManager.putStringSet(eventName, iamStrSet);
        }
    }

    /**
     * @param actionUri Uri - action Uri carrying the form link url parameter
     * @return String - url for the form link.
     */
    private String parseFormLinkUrlFromActionUri(Uri actionUri) {

        // The form-link URL is the value of the url key in the action URI, and it is empty or
        // missing when the key is absent.
        String formLinkUrl = PIOCommonUtils.findKVPairInUri(actionUri, "url", mContext);

        PIOLogger.d("PIOIAMM pFLUFAU : " + formLinkUrl);
        return formLinkUrl;

    }

    /**
     * Call requestManager to fetch the content for formLinkUrl
     *
     * @param formLinkUrl String - form link Url
     */
    private void fetchFormLinkForIAM(String formLinkUrl, String eventType) {
        PIOLogger.v("PIOIAMM fFLIAM formLinkUrl :" + formLinkUrl);
        if (!TextUtils.isEmpty(formLinkUrl)) {
            mFormLinkContentRequestManager.fetchContentForFormLinkURL(formLinkUrl, eventType);
        } else {
            PIOLogger.d("[PIOInApp] Formlink URL not available to fetch the content.");
        }

    }


    @Override
    public void onSuccess(PIOInternalResponse response, String eventType) {

        PIOLogger.v("PIOIAMM oS FormlinkResp ::" + response.getResponse() + "EventType ::" + eventType);
        PIOLogger.d("[PIOInApp] Response received for fetching HTML content for InApp message. Response: " + response.getResponse());
        EvdeNorEventAction actionObj = new EvdeNorEventAction();

        if (response != null && eventType != null) {
            // Reads the entry parked by storeTempIAM for this event type. A missing or empty entry
            // means nothing is built, stored or tracked.
            Set<String> eventActionDetails = mPersistenceManager.getStringSet(eventType);

            if (eventActionDetails != null && eventActionDetails.size() > 0) {
                List<String> list = new ArrayList<>(eventActionDetails);
                if (list.size() > 0) {

                    for (String eventActionDetail : list) {

                        PIOLogger.v("PIOIAMM oS eventActionDetail: " + eventActionDetail);
                        if (eventActionDetail.startsWith("_startts")) {

                            // Removing the prefix restores the timestamp exactly as it was parked.
                            actionObj.setStartTS(eventActionDetail.replace("_startts", ""));

                        } else if (eventActionDetail.startsWith("_endts")) {

                            actionObj.setExpiryTS(eventActionDetail.replace("_endts", ""));

                        } else if (eventActionDetail.startsWith("_actionuri")) {

                            String actionUriStr = eventActionDetail.replace("_actionuri", "");
                            int index = actionUriStr.indexOf("url");
                            actionUriStr = actionUriStr.substring(0, index);
                            try {

                                // URL-encoding lets the HTML survive as a single query value. If
                                // encoding throws, the URI keeps only the truncated prefix.
                                actionUriStr = actionUriStr + "html=" + URLEncoder.encode(response.getResponse(), "UTF-8");
                            } catch (Exception e) {
                                PIOLogger.v("PIOIAMM oS Exception: " + e.getMessage());
                            }

                            PIOLogger.v("PIOIAMM oS action uri: " + actionUriStr);

                            actionObj.setActionUri(actionUriStr);


                        }
                    }
                }
                // Now we have complete picture of every data of event of particular eventype.
                mPersistenceManager.remove(eventType);
                // The event type is set after the loop because the parked entry does not store it;
                // it is known only from the key.
                actionObj.setEventType(eventType);
                // The event is stored first. trackInAppMessage then re-tracks the app open only
                // for $ExplicitAppOpen while the app is open.
                validateAndStoreEvent(actionObj);
                trackInAppMessage(actionObj);

            }

        }


    }

    @Override
    public void onFailure(PIOInternalResponse response, String eventType) {
        // A form-link failure is only logged. The parked entry stays under its event type until a
        // later success for the same type consumes it.
        PIOLogger.d("Error occurred while fetching formlink for eventType :: " + eventType + ": Error reason :: " + response.getResponse());
        PIOLogger.d("[PIOInApp] Fetch HTML content for InApp message failed. Error: " + response.getResponse());
    }


    /**
     * Validate the EvdeNorEventAction needs to be saved or not based on
     * its action URL and event overlap check.
     *
     * @param iamEvent EvdeNorEventAction event, which contains IAM action and other related details.
     */
    private void validateAndStoreEvent(EvdeNorEventAction iamEvent) {

        PIOLogger.v("PIOIAMM sE");
        EvdeNorLocalEventProcessor eventProcessor = EvdeNorLocalEventProcessor.getInstance(mContext);
        EvdeNorEventAction eventStored = null;
        String actionUri = iamEvent.getActionUri();
        // Requires a non-empty action URI that isValidActionUrl accepts. Anything else is dropped
        // without being stored.
        if (!TextUtils.isEmpty(actionUri) && PIOCommonUtils.isValidActionUrl(mContext, Uri.parse(actionUri))) {

            // Whatever checkEventOverlap returns is stored, not iamEvent itself. A null result
            // means nothing is stored.
            eventStored = eventProcessor.checkEventOverlap(iamEvent);
            if (eventStored != null) {
                eventProcessor.storeEventData(eventStored);
            }

        }
    }

    private void trackInAppMessage(EvdeNorEventAction event) {

        if (event.getEventType().equals("$ExplicitAppOpen")) {
            // Re-tracking happens only while the lifecycle manager reports the app as open, so
            // HTML that arrives in the background stores the event without tracking it.
            if (PIOAppLifecycleManager.INSTANCE.getCurrentAppStatus().equals(PIOAppLifecycleManager.AppStatus.OPEN)) {
                PIOLogger.v("PIOIAMM tIAM Tracking IAM: " + event.getEventType() + ", " + event.getActionUri());
                EvdeNorManager.getInstance(mContext).trackEvent("$ExplicitAppOpen");
            }
        }

    }

    /**
     * Replaces an underscore-containing app id in the Uri scheme with the app id derived from it.
     */
    private String processActionUriScheme(String uri) {

        try {
            Uri actionUri = Uri.parse(uri);
            String currentScheme = actionUri.getScheme();
            String schemeAppId = PIOCommonUtils.getSchemeAppId(currentScheme);
            String newAppId = "";
            // The scheme is replaced with pio- plus the derived id only when the extracted id
            // contains an underscore and yields a non-empty id. Otherwise the URI is rebuilt with
            // its original scheme.
            if (!TextUtils.isEmpty(schemeAppId) && schemeAppId.contains("_")) {

                newAppId = PIOCommonUtils.getAppIdFromApiKey(schemeAppId);
                if (!TextUtils.isEmpty(newAppId)) {
                    currentScheme = "pio-" + newAppId;
                }
            }

            return actionUri.buildUpon().scheme(currentScheme).build().toString();

        } catch (Exception e) {
            PIOLogger.v("PIOIAMM pAUS Invalid uri: " + e.getMessage());
            return uri;
        }

    }


    @Override
    public void onEventTracked(PIOEvent event) {

        PIOLogger.v("PIOIAMM oET " + event);
        // Events are ignored until configuration is complete or when the event is null.
        if (PIOConfigurationManager.INSTANCE.isConfigured() && event != null) {

            String eventType = event.getEventName();
            // Only the app-open events trigger a fetch, with a fresh retry count, and that fetch
            // remains subject to the enabled flag and the next-request time.
            switch (eventType) {
                case "$ExplicitAppOpen":
                case "$DeepLinkAppOpen":
                case "$PushAppOpen":

                    mRetryCount.set(0);
                    fetchInAppMessages();
                    break;
            }
        }
    }

    void clearAll() {
        PIOLogger.v("PIOIAMM cA Clearing the IAM messages");
        PIOLogger.d("[PIOInApp] Removed all InApp messages.");
        EvdeNorLocalEventProcessor.getInstance(mContext).removeAllEvents();
        // Also clears both timestamps, so the next app-open check finds no stored next-request
        // time.
        resetIAMContext();
    }

    void hideStatusBar(boolean isHide) {
        mPersistenceManager.putBoolean("hide_status_bar", isHide);
    }

    public boolean isStatusBarHidden() {
        return mPersistenceManager.getBoolean("hide_status_bar", false);

    }

    boolean setBannerHeight(int height) {
        // The accepted range is 100 to 200 inclusive. For example, 150 is stored, while 99 or 201
        // returns false and leaves the stored value unchanged. On success, the result of putInt is
        // returned.
        if (height < 100) {
            PIOLogger.v("PIOIAMM sBH Banner height cannot be less than 100dp");
            return false;
        } else if (height > 200) {
            PIOLogger.v("PIOIAMM sBH Banner height cannot be more than 200dp");
            return false;
        } else {
            return mPersistenceManager.putInt("bannerHeight", height);
        }
    }

    public int getBannerHeight() {
        // Defaults to 100, the smallest accepted height.
        return mPersistenceManager.getInt("bannerHeight", 100);
    }

    void setInAppMessageCloseButton(Activity activity, Button closeButton) {

        // A null activity leaves the earlier button and activity in place. A null button with a
        // real activity clears the custom button, so the default one is built from then on.
        if (activity != null) {

            mActivityForCloseButton = activity;
            if (closeButton == null) {
                PIOLogger.v("PIOIAMM sIAMCB closeButton is null");
            }
            mCustomCloseButton = closeButton;
        } else {
            PIOLogger.v("PIOIAMM sIAMCB Activity is null");
        }
    }

    public Button getCloseButton(Activity activity, EvdeNorMessageViewType messageViewType) {
        Button button;
        int top = 0;
        int right = 0;
        int bottom = 0;
        int left = 0;
        RelativeLayout.LayoutParams layoutParams;
        if (mCustomCloseButton != null) {
            // A view can have only one parent, and the same custom instance is reused for each
            // shown message, so it is detached from its last container first.
            if (mCustomCloseButton.getParent() != null) {
                ViewGroup parentView = (ViewGroup) mCustomCloseButton.getParent();
                parentView.removeView(mCustomCloseButton);
            }

            button = mCustomCloseButton;
            // With no layout params the width comes from getCloseButtonWidth, otherwise the old
            // width is kept. The height is forced to 30dp either way.
            if (button.getLayoutParams() == null) {
                layoutParams = new RelativeLayout.LayoutParams(getCloseButtonWidth(mActivityForCloseButton, mCustomCloseButton), PIOCommonUtils.dpToPx(mActivityForCloseButton, 30));
            } else {
                ViewGroup.LayoutParams layoutParamOld = mCustomCloseButton.getLayoutParams();
                layoutParams = new RelativeLayout.LayoutParams(layoutParamOld.width, PIOCommonUtils.dpToPx(mActivityForCloseButton, 30));
            }
        } else {
            // Without a custom button, a fresh 30dp by 30dp button with the bundled close drawable
            // is made on the given activity.
            button = new Button(activity);
            button.setBackgroundResource(R.drawable.evdenor_ic_close);

            layoutParams = new RelativeLayout.LayoutParams(PIOCommonUtils.dpToPx(activity, 30), PIOCommonUtils.dpToPx(activity, 30));
        }

        // Top and right margins depend on the view type and are converted with the application
        // context. BANNER keeps all margins at zero.
        switch (messageViewType) {
            case INTERSTITIAL:
                top = PIOCommonUtils.dpToPx(mContext, 5);
                right = PIOCommonUtils.dpToPx(mContext, 5);
                break;
            case FULLSCREEN:
                top = PIOCommonUtils.dpToPx(mContext, 10);
                right = PIOCommonUtils.dpToPx(mContext, 6);
                break;
            case BANNER:
                break;
        }


        layoutParams.setMargins(left, top, right, bottom);
        // Pins the button to the top-right corner of a RelativeLayout parent.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        button.setLayoutParams(layoutParams);

        return button;
    }


    private int getCloseButtonWidth(Activity activity, Button closeButton) {

        // Allowed width runs from 30dp to 30% of the screen width. For example, on a 1080px screen
        // at density 3 the maximum is 324px and the minimum is 90px.
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int maxWidth = (int) (displayMetrics.widthPixels * 0.3);
        int minWidth = PIOCommonUtils.dpToPx(activity, 30);

        int closeButtonWidth = closeButton.getWidth();

        // A width of 0, as for a button that has not been laid out, takes the maximum. A width out
        // of range falls back to the minimum, so with the numbers above 400px gives 90 while 200
        // stays 200.
        if (closeButtonWidth == 0) {
            return maxWidth;
        } else if (closeButtonWidth > maxWidth || closeButtonWidth < minWidth) {

            return minWidth;
        }
        return closeButtonWidth;
    }

    void addInAppMessageListener(PIOInAppMessageListener inAppMessageListener) {
        // A null listener is ignored rather than clearing the current one;
        // removeInAppMessageListener clears it.
        if (inAppMessageListener == null) {
            PIOLogger.v("PIOIAMM aIAML Listener is null");
            return;
        }

        mInAppMessageListener = inAppMessageListener;
    }

    void removeInAppMessageListener() {
        mInAppMessageListener = null;
    }

    public void notifyInAppMessageViewClosed() {
        // Both notify methods do nothing while no listener is set.
        if (mInAppMessageListener != null) {
            mInAppMessageListener.onInAppMessageViewClosed();
        }
    }

    public void notifyInAppMessageViewDisplayed() {
        if (mInAppMessageListener != null) {
            mInAppMessageListener.onInAppMessageViewDisplayed();
        }
    }

    void setIAMBannerAsModal(boolean modal) {
        mPersistenceManager.putBoolean("banner_modal", modal);
    }

    public boolean isIAMBannerModal() {
        return mPersistenceManager.getBoolean("banner_modal", false);
    }

    /**
     * Closes the displayed In-App Message.
     *
     * @return boolean - true if InApp Message dismissed, else false
     */
    boolean closeInAppMessageWindow() {
        // Closes whichever form is on top: the full message activity or a banner fragment in the
        // foreground activity.
        Activity currentActivity = PIOAppLifecycleManager.INSTANCE.getForegroundActivity();
        if (currentActivity == null) {
            PIOLogger.v("PIOIAMM iIAMD No foreground Activity found");
            return false;
        }


        // finish() does not take effect at once: the activity stays resumed until it is paused, so
        // whether it is now finishing tells whether the message was dismissed.
        if (currentActivity instanceof EvdeNorMessageViewActivity) {
            currentActivity.finish();
            // Returns the finishing flag right after finish(), because the activity stays resumed
            // until it is paused.
            return currentActivity.isFinishing();
        }
        return closeFragment(PIOMessageBannerFragment.class);
    }

    /**
     * Check if InApp Message is displayed or not.
     *
     * @return boolean - true if InApp Message displayed, else false
     */
    boolean isIAMDisplayed() {

        Activity currentActivity = PIOAppLifecycleManager.INSTANCE.getForegroundActivity();
        if (currentActivity == null) {
            PIOLogger.v("PIOIAMM iIAMD No foreground Activity found");
            return false;
        }

        // True when the foreground activity is the message activity itself, or when it hosts a
        // banner fragment that is added and resumed.
        return currentActivity instanceof EvdeNorMessageViewActivity
                || isFragmentDisplayed(PIOMessageBannerFragment.class);
    }

    private boolean closeFragment(Class<? extends Fragment> fragmentClass) {
        Activity currentActivity = PIOAppLifecycleManager.INSTANCE.getForegroundActivity();
        // A foreground activity that is not a FragmentActivity cannot host the banner, so the
        // method returns false.
        if (currentActivity instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) currentActivity).getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragmentClass.isInstance(fragment)) {
                    // Only the first matching fragment is removed. commitAllowingStateLoss lets
                    // the removal go ahead even after the activity has saved its state, and true
                    // means the transaction was committed, not that the fragment is already gone.
                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isFragmentDisplayed(Class<? extends Fragment> fragmentClass) {

        Activity currentActivity = PIOAppLifecycleManager.INSTANCE.getForegroundActivity();
        // Without a FragmentActivity in the foreground, or when fragmentClass is null, the method
        // reports false.
        if (currentActivity instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) currentActivity).getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragmentClass != null) {
                for (Fragment fragment : fragments) {
                    // A fragment counts as displayed only when it is added and resumed, not merely
                    // present in the manager. The banner is a DialogFragment without a view of its
                    // own, so isVisible() would never hold for it.
                    if (fragment != null && fragmentClass.isInstance(fragment) && fragment.isAdded() && fragment.isResumed()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
