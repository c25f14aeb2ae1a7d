/*
 * Forwards upload progress to the SDK's result callback as a fraction between 0 and 1 of the bytes
 * written so far.
 */
package com.ralveto.processor;

import com.jalvolia.sdk.JalvoLiaFaceScanResultCallback;
import com.ralveto.util.ProgressRequestBody;

public class FaceScanUploadProgressListener implements ProgressRequestBody.Listener {
  private final JalvoLiaFaceScanResultCallback faceScanResultCallback;

  public FaceScanUploadProgressListener(JalvoLiaFaceScanResultCallback faceScanResultCallback) {
    this.faceScanResultCallback = faceScanResultCallback;
  }

  @Override
  public void onUploadProgressChanged(long bytesWritten, long totalSize) {
    // The cast comes before the division so that floating-point division is used; for example, 512
    // of 2048 bytes gives 0.25, while long division would give 0.
    this.faceScanResultCallback.uploadProgress((float) bytesWritten / totalSize);
  }
}
