/*
 * Runs one engagement-tracking call on a WorkManager background thread. It reads an engagement
 * type and id from the work's input data and passes them to the shared manager's trackEngagement.
 * Any exception is logged and turned into a failure result.
 */
package com.evdenor.manager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Class that executes Engagement tracking logic in background
 */
public class OCXEngagementProcessorWorker extends Worker {
    public static String EVDENOR_ENGAGEMENT_TYPE = "evdenor_engagement_type";
    public static String EVDENOR_ENGAGEMENT_ID = "engagement_id";

    private final Data mWorkInputData;
    private final Context mContext;

    public OCXEngagementProcessorWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        mContext = appContext;
        mWorkInputData = workerParams.getInputData();
    }

    @Override
    public ForegroundInfo getForegroundInfo() {
        return super.getForegroundInfo();
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            if (mWorkInputData != null) {
                // A missing type key falls back to 1.
                int engagementType = mWorkInputData.getInt(EVDENOR_ENGAGEMENT_TYPE, 1);
                // The id is null when the key is absent, and it is passed on as null.
                String engagementId = mWorkInputData.getString(EVDENOR_ENGAGEMENT_ID);

                EvdeNorManager.sharedInstance(mContext).trackEngagement(engagementType, engagementId, null);
                return Result.success();
            } else {
                PIOLogger.v("OCXEPW dW Null input-data. Skipped handling engagement.");
                return Result.failure();
            }
        } catch (Exception e) {
            // The exception is only logged, and control falls through to the failure result below.
            PIOLogger.v("OCXEPW dW " + e.getMessage());
        }
        return Result.failure();
    }

}
