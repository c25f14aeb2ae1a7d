package com.ralveto.util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports to the listener (when there is one) how many of its bytes have
 * been written, in steps of at most 8 KiB as they go out.
 */
public class ProgressRequestBody extends RequestBody {
  private static final long STEP_SIZE = 8 * 1024;

  public interface Listener {
    void onUploadProgressChanged(long bytesWritten, long totalSize);
  }

  private final RequestBody requestBody;
  private final Listener listener;

  public ProgressRequestBody(RequestBody requestBody, Listener listener) {
    this.requestBody = requestBody;
    this.listener = listener;
  }

  @Override
  public MediaType contentType() {
    return requestBody.contentType();
  }

  @Override
  public long contentLength() throws IOException {
    return requestBody.contentLength();
  }

  @Override
  public void writeTo(BufferedSink sink) throws IOException {
    final long totalSize = contentLength();
    BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
      private long bytesWritten = 0L;

      @Override
      public void write(Buffer source, long byteCount) throws IOException {
        while (byteCount > 0) {
          long step = Math.min(byteCount, STEP_SIZE);
          super.write(source, step);
          byteCount -= step;
          bytesWritten += step;
          if (listener != null) {
            listener.onUploadProgressChanged(bytesWritten, totalSize);
          }
        }
      }
    });
    requestBody.writeTo(progressSink);
    progressSink.flush();
  }
}
