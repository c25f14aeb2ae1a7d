/*
 * Bridges a face-scan SDK to React Native JavaScript through promises and device events. The two
 * initialize methods resolve or reject their promise from the SDK's completion callback.
 * createAndLaunchSession starts the SDK's session activity, and each time the SDK hands over a
 * session result it is stored in currentSession and emitted to JS as a progress event. JS then
 * reports upload progress, cancels, or passes the encrypted server response to
 * sessionProceedToNextStep, all of which act on that stored session. When an activity result comes
 * back with this module's request code, a done event is emitted.
 */
package com.ralveto;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.jalvolia.sdk.JalvoLiaFaceScanProcessor;
import com.jalvolia.sdk.JalvoLiaFaceScanResultCallback;
import com.jalvolia.sdk.JalvoLiaSDK;
import com.jalvolia.sdk.JalvoLiaSessionActivity;
import com.jalvolia.sdk.JalvoLiaSessionResult;
import com.ralveto.exception.RNFTException;
import com.ralveto.model.mapper.RNFTSessionResultMapper;
import com.ralveto.processor.FaceScanSession;

import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicLong;

@ReactModule(name = JalvoliaModule.NAME)
public class JalvoliaModule extends ReactContextBaseJavaModule {
    /**
     * Serves both as the module name seen from JS and as the prefix of both event names.
     */
    public static final String NAME = "RalveTo";
    /**
     * Event names are prefixed with the module name, e.g.
     * "RalveTo.processSessionWhileJalvoLiaSDKWaits".
     */
    public static final String SESSION_PROGRESS_EVENT_NAME = NAME+'.'+"processSessionWhileJalvoLiaSDKWaits";
    public static final String SESSION_DONE_EVENT_NAME = NAME+'.'+"onJalvoLiaSDKCompletelyDone";
    /**
     * Only activity results carrying this code trigger the done event.
     */
    private static final int JALVOLIA_ACTIVITY_REQUEST_CODE = 1002;
    private final ReactApplicationContext reactContext;
    private final AtomicLong sessionIdFactory = new AtomicLong();
    /**
     * Null before the first session result arrives, and again after a cancel or a step that
     * finishes the session.
     */
    private FaceScanSession currentSession;

    /**
     * Emits through RCTDeviceEventEmitter, so JS listeners subscribe by eventName.
     */
    private void sendEvent(
      String eventName,
      WritableMap params
    ) {
        reactContext
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit(eventName, params);
    }

    public String getName() {
        return NAME;
    }

    public FaceScanSession getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(FaceScanSession currentSession) {
        this.currentSession = currentSession;
    }

    /**
     * A matching request code emits the done event with an empty map whatever the resultCode, and
     * the extras keys are only logged.
     */
    private final ActivityEventListener activityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
            Log.i(NAME, "onActivityResult: resultCode: "+resultCode+" | requestCode: "+requestCode);
            if (requestCode == JALVOLIA_ACTIVITY_REQUEST_CODE) {
                Log.i(NAME,"onActivityResult: extra keys: "+(intent != null && intent.getExtras() != null ? new LinkedHashSet<>(intent.getExtras().keySet()) : null));
                sendEvent(SESSION_DONE_EVENT_NAME, Arguments.createMap());
            }
        }
    };

    public JalvoliaModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Registered once here, so results are seen for the module's whole lifetime.
        reactContext.addActivityEventListener(activityEventListener);
    }

    @ReactMethod
    public void addListener(String eventName) {
        // Required by the JS event emitter; nothing to set up
    }

    @ReactMethod
    public void removeListeners(Integer count) {
        // Required by the JS event emitter; nothing to tear down
    }

    @ReactMethod
    public void initializeInDevelopmentMode(String deviceKeyIdentifier, String faceScanEncryptionKey, Promise promise) {
        JalvoLiaSDK.initializeInDevelopmentMode(reactContext, deviceKeyIdentifier, faceScanEncryptionKey, new JalvoLiaSDK.InitializeCallback() {
            @Override
            public void onCompletion(boolean successful) {
                if (successful) {
                    promise.resolve(null);
                } else {
                    // The rejection message is the SDK status as read when the callback runs.
                    promise.reject(new RNFTException(JalvoLiaSDK.getStatus(reactContext).toString()));
                }
            }
        });
    }

    @ReactMethod
    public void initializeInProductionMode(String faceScanEncryptionKey, String deviceKeyIdentifier, String publicFaceScanCertificate, Promise promise) {
        JalvoLiaSDK.initializeInProductionMode(reactContext, faceScanEncryptionKey, deviceKeyIdentifier, publicFaceScanCertificate, new JalvoLiaSDK.InitializeCallback() {
            @Override
            public void onCompletion(boolean successful) {
                if (successful) {
                    promise.resolve(null);
                } else {
                    promise.reject(
                        new RNFTException(JalvoLiaSDK.getStatus(reactContext).toString())
                    );
                }
            }
        });
    }

    @ReactMethod
    public void createAndLaunchSession(String sessionToken, Promise promise) {
        JalvoLiaFaceScanProcessor faceScanProcessor = new JalvoLiaFaceScanProcessor() {
            @Override
            public void processSessionWhileJalvoLiaSDKWaits(JalvoLiaSessionResult sessionResult, JalvoLiaFaceScanResultCallback faceScanResultCallback) {
                // Each callback replaces the previous session, so the session methods below always
                // act on the latest result.
                setCurrentSession(new FaceScanSession(sessionResult, faceScanResultCallback));
                sendSessionProgress(sessionResult);
            }
        };

        JalvoLiaSessionActivity.createAndLaunchSession(
            reactContext.getCurrentActivity(),
            faceScanProcessor,
            sessionToken
        );
        // Resolves as soon as the launch is requested, not when the session ends, so progress and
        // completion reach JS only as events.
        promise.resolve(null);
    }

    private void sendSessionProgress(JalvoLiaSessionResult sessionResult) {
        sendEvent(SESSION_PROGRESS_EVENT_NAME, RNFTSessionResultMapper.toWritableMap(sessionResult));
    }

    /**
     * Expects a session set by the SDK callback. The JS number arrives as a double and is narrowed
     * to float, so 0.5 reaches the SDK as 0.5f.
     */
    @ReactMethod
    public void sessionUploadProgress(double uploadedPercent, Promise promise) {
        getCurrentSession()
            .getFaceScanResultCallback()
            .uploadProgress((float) uploadedPercent);
        promise.resolve(null);
    }

    @ReactMethod
    public void sessionCancel(Promise promise) {
        getCurrentSession()
            .getFaceScanResultCallback()
            .cancel();

        // Clearing after cancel makes currentSession resolve null until the SDK hands over a new
        // result.
        endCurrentSession();
        promise.resolve(null);
    }

    @ReactMethod
    public void sessionProceedToNextStep(String responseEncrypted, Promise promise) {
        boolean isSessionDone = getCurrentSession()
            .getFaceScanResultCallback()
            .proceedToNextStep(responseEncrypted);

        // If proceedToNextStep returns false the session is kept for the next call; if it returns
        // true it is dropped.
        if (isSessionDone) {
            endCurrentSession();
        }

        promise.resolve(isSessionDone);
    }

    private void endCurrentSession() {
        setCurrentSession(null);
    }

    @ReactMethod
    public void currentSession(Promise promise) {
        // Resolves null rather than rejecting when no session is active, so JS can poll safely.
        if (getCurrentSession() != null) {
            promise.resolve(
                RNFTSessionResultMapper.toWritableMap(
                    getCurrentSession().getSessionResult()
                )
            );
        } else {
            promise.resolve(null);
        }
    }
}
