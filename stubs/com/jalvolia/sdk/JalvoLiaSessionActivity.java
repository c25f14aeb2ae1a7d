// Stand-in for the JalvoLia SDK's session screen (a vendor's SDK, not served here). The real one
// films the user's face; this one has no camera, so its frame is blank. It hands the session to
// the app's processor and finishes with a result once the app's callback says the session is done
// or cancelled. Without an initialized SDK the session ends at once: the processor hears a status
// that says so, and no scan is made.
package com.jalvolia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class JalvoLiaSessionActivity extends Activity implements JalvoLiaFaceScanResultCallback {
  public static final int REQUEST_CODE = 1002;
  private static final String EXTRA_SESSION_TOKEN = "jalvolia.sessionToken";
  private static final String TAG = "JalvoLiaSDK";

  /** A processor is code, not parcelable data: the session launched last takes it. */
  private static JalvoLiaFaceScanProcessor pendingProcessor;

  public static void createAndLaunchSession(Activity activity, JalvoLiaFaceScanProcessor processor, String sessionToken) {
    pendingProcessor = processor;
    Intent intent = new Intent(activity, JalvoLiaSessionActivity.class);
    intent.putExtra(EXTRA_SESSION_TOKEN, sessionToken);
    activity.startActivityForResult(intent, REQUEST_CODE);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (JalvoLiaSDK.getStatus(this) != JalvoLiaSDKStatus.INITIALIZED) {
      pendingProcessor.processSessionWhileJalvoLiaSDKWaits(new JalvoLiaSessionResult(UUID.randomUUID().toString(),
        JalvoLiaSessionStatus.SDK_NOT_INITIALIZED, null, new String[0], new String[0]), this);
      cancel();
      return;
    }
    String sessionToken = getIntent().getStringExtra(EXTRA_SESSION_TOKEN);
    JalvoLiaSessionStatus status = sessionToken == null || sessionToken.isEmpty()
      ? JalvoLiaSessionStatus.INVALID_SESSION_TOKEN
      : JalvoLiaSessionStatus.SESSION_COMPLETED_SUCCESSFULLY;
    Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
    JalvoLiaSessionResult result = new JalvoLiaSessionResult(UUID.randomUUID().toString(), status,
      encode(frame, 90), new String[]{encode(frame, 90)}, new String[]{encode(frame, 30)});
    pendingProcessor.processSessionWhileJalvoLiaSDKWaits(result, this);
  }

  private static String encode(Bitmap frame, int quality) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    frame.compress(Bitmap.CompressFormat.JPEG, quality, out);
    return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
  }

  @Override
  public void uploadProgress(float uploadedPercent) {
    Log.i(TAG, "upload progress " + uploadedPercent);
  }

  @Override
  public boolean proceedToNextStep(String scanResultBlob) {
    boolean done = scanResultBlob != null && !scanResultBlob.isEmpty();
    if (done) {
      setResult(RESULT_OK);
      finish();
    }
    return done;
  }

  @Override
  public void cancel() {
    setResult(RESULT_CANCELED);
    finish();
  }
}
