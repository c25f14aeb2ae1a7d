/*
 * Turns a URI from the work input into an in-app message action and shows it. The URI must first
 * pass the action-URL check. parseUrl then reads the query parameters style, html and url into an
 * EvdeNorMessageAction, and the content presenter displays that action. Missing input, a rejected
 * URI or a failed parse each end in Result.failure, with nothing shown.
 */
package com.evdenor.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.evdenor.manager.iam.EvdeNorMessageAction;
import com.evdenor.manager.iam.EvdeNorMessageViewType;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Class that executes URL handling logic in background
 */
public class OCXUrlHandlerWorker extends Worker {
    private final Data workInputData;

    public OCXUrlHandlerWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.workInputData = workerParams.getInputData();
    }

    @Override
    public ForegroundInfo getForegroundInfo() {
        return super.getForegroundInfo();
    }

    @NonNull
    @Override
    public Result doWork() {
        PIOLogger.v("OCXUHW dW");

        // There are two input shapes. With "uri", any engagement id is stored. Otherwise
        // "evdenor_uri" is used with an optional "evdenor_event_type". The event type is applied
        // only in that second case.
        if (workInputData != null) {
            String uriString = workInputData.getString("uri");
            Uri dataUri = null;
            // An empty or missing "uri" leaves dataUri null, which sends control to the
            // "evdenor_uri" branch below.
            if (!TextUtils.isEmpty(uriString)) {
                dataUri = Uri.parse(uriString);
            }

            PIOLogger.v("PIOUHS dataUri: " + dataUri);

            String eventType = null;

            if (dataUri != null) {
                // Event Processing
                if (workInputData.hasKeyWithValueOfType(EvdeNorManager.EVDENOR_ENGAGEMENTID_KEY, String.class)) {
                    String engagementKey = workInputData.getString(EvdeNorManager.EVDENOR_ENGAGEMENTID_KEY);
                    PIOEngagementManager.getInstance(getApplicationContext()).storeEngagementKey(engagementKey);
                }
            } else {
                // Event Processing
                String evdeNorUri = workInputData.getString("evdenor_uri");

                eventType = workInputData.getString("evdenor_event_type");
                if (!TextUtils.isEmpty(evdeNorUri)) {
                    dataUri = Uri.parse(evdeNorUri);
                }
            }

            if (dataUri != null) {
                if (PIOCommonUtils.isValidActionUrl(getApplicationContext(), Uri.parse(dataUri.toString()))) {
                    EvdeNorMessageAction messageAction = parseUrl(dataUri);
                    // A null action means the query could not be parsed or its style was not
                    // recognised.
                    if (messageAction != null) {
                        PIOLogger.v("PIOUHS messageAction: " + messageAction);
                        // An empty event type leaves the action's event type untouched.
                        if (!TextUtils.isEmpty(eventType)) {
                            messageAction.setEventType(eventType);
                        }
                        new PIOContentPresenter(getApplicationContext()).showMessageView(messageAction);
                        return Result.success();
                    } else {
                        return Result.failure();
                    }
                } else {
                    PIOLogger.v("OCXUHW dW Uri invalid. Skipping URL Handling.");
                    return Result.failure();
                }
            } else {
                PIOLogger.v("OCXUHW dW Uri null. Skipping URL Handling.");
                return Result.failure();
            }
        } else {
            PIOLogger.v("OCXUHW dW Null input data. Skipping URL Handling.");
            return Result.failure();
        }
    }

    /**
     * Builds a message action from the URI's encoded query. It splits the query on '&' and each
     * pair on its first '='. Keys are matched without regard to case, unknown keys are ignored,
     * and a repeated key overwrites the earlier value. Example: "html=a%20b&x" sets the content to
     * "a b"; "x" gets an empty value and matches no key. It returns null on a bad style, a bad url
     * value or a decoding error.
     */
    private EvdeNorMessageAction parseUrl(Uri uri) {
        PIOLogger.v("PIOUHS parseUrl: " + uri);

        // Separate key-value pairs in query
        String uriQuery = uri.getEncodedQuery();
        String[] queryParts = uriQuery.split("&");
        String queryKey;

        try {
            EvdeNorMessageAction action = new EvdeNorMessageAction();
            for (String queryPart : queryParts) {
                // Separate key from value; a pair without '=' gets an empty value
                int idx = queryPart.indexOf("=");
                // Keys are compared in their encoded form; only values are URL-decoded.
                queryKey = idx < 0 ? queryPart : queryPart.substring(0, idx);
                // URLDecoder turns '+' into a space and throws IllegalArgumentException on a
                // malformed percent escape, which the catch below handles.
                String value = URLDecoder.decode(idx < 0 ? "" : queryPart.substring(idx + 1), "UTF-8");
                PIOLogger.v("PIOUHS queryParts: " + queryKey + "," + value);
                if (!TextUtils.isEmpty(queryKey)) {
                    // A style that getIAMViewType cannot map aborts the whole parse, even if other
                    // keys were already applied.
                    if ("style".equalsIgnoreCase(queryKey)) {
                        EvdeNorMessageViewType viewType = PIOCommonUtils.getIAMViewType(value);
                        PIOLogger.v("PIOUHS viewType: " + viewType);
                        if (viewType != null) {
                            action.setViewType(viewType);
                        } else {
                            return null;
                        }
                    } else if ("html".equalsIgnoreCase(queryKey)) {
                        action.setContent(value);
                    } else if ("url".equalsIgnoreCase(queryKey)) {
                        // A value that is not a valid URL throws MalformedURLException, so the
                        // parse returns null.
                        action.setUrl(new URL(value));
                    }
                }
            }
            // An action is returned even when no recognised key was present, with none of its
            // fields set.
            return action;
        } catch (MalformedURLException | IllegalArgumentException | UnsupportedEncodingException e) {
            PIOLogger.v("PIOUHS pU Error parsing " + uri + " - " + e.getMessage());
        }
        return null;
    }

}
