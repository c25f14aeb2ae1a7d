/*
 * Fetches the Firebase Cloud Messaging device token on a worker thread and stores it, with the
 * app's version code, in the device profiler. It then starts app registration. The sender comes
 * from the input data, or else from the configured project id. With neither set, the work fails
 * before Firebase is called. The device profiler is initialised before any other step.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Class that executes FCM Registration logic in background
 */
public class OCXFCMRegistrationWorker extends Worker {
    private final Data mWorkInputData;
    private final Context mContext;

    public OCXFCMRegistrationWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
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
        PIODeviceProfiler.INSTANCE.init(getApplicationContext());
        PIOLogger.d("PIOFCMRW dW FCM registration");
        if (mWorkInputData != null) {
            PIOLogger.v("PIOFCMRW dW dumping work...");
            PIOCommonUtils.dumpWorkData(mWorkInputData);

            String sender = mWorkInputData.getString("sender");

            // A missing or empty "sender" input falls back to the configured project id.
            if (TextUtils.isEmpty(sender)) {
                sender = PIOConfigurationManager.INSTANCE.getProjectId();
            }

            if (!TextUtils.isEmpty(sender)) {
                String deviceToken = null;
                try {
                    // Tasks.await blocks this worker thread until the token task finishes. On any
                    // failure the token stays null, and the steps below still run with that null
                    // token.
                    deviceToken = Tasks.await(FirebaseMessaging.getInstance().getToken());
                } catch (Throwable t) {
                    PIOLogger.v("PIOFCMRW dW Error initializing FCM: " + t.getMessage());
                }

                PIOLogger.v("PIOFCMRW dW Device Token: " + deviceToken);
                PIODeviceProfiler.INSTANCE.setDeviceToken(deviceToken);
                // A back-off time of 0 is stored once a token attempt has been made, whatever its
                // outcome.
                PIODeviceProfiler.INSTANCE.setBackOffTime(0L);
                try {
                    // If the package cannot be found, the error is only logged and the stored last
                    // version code is left as it was.
                    int appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;

                    PIODeviceProfiler.INSTANCE.setLastVersionCode(appVersion);
                } catch (PackageManager.NameNotFoundException e) {
                    PIOLogger.v("PIOFCMRW dW Exception: " + e.getMessage());
                }

                // Registration is started and success is returned without checking any result from
                // registerApp.
                PIORegistrationManager.INSTANCE.init(getApplicationContext());
                PIORegistrationManager.INSTANCE.registerApp();
                return Result.success();
            } else {
                PIOLogger.v("PIOFCMRW dW FCM Error: Sender ID not set");
                PIOLogger.v("PIOFCMRW dW Unable to get device token");
                return Result.failure();
            }
        } else {
            PIOLogger.w("PIOFCMRW dW Null Intent found. Skipping FCM Registration.");
            return Result.failure();
        }
    }

}
