/*
 * Sends the SDK's HTTP requests over HttpURLConnection. request checks the SDK-enabled flag, then
 * sends type 1 requests through get and every other type through post. Both paths open a
 * connection through getConnection, which wraps it for Firebase Performance, applies the
 * configured timeouts and headers, and enables output only for POST. Each network step is
 * bracketed by AppDynamics InstrumentationCallbacks calls, and networkError is reported before an
 * IOException is rethrown. get follows 301, 302 and 303 redirects itself. post hands the
 * connection to getResponse, which turns 4xx replies into ORAEventSendDataException and 5xx
 * replies into ORAEventSendException.
 */
package com.oracle.cx.mobilesdk;

import android.text.TextUtils;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.oracle.cx.mobilesdk.contracts.IORAHttpHandler;
import com.oracle.cx.mobilesdk.exceptions.ORAEventSendDataException;
import com.oracle.cx.mobilesdk.exceptions.ORAEventSendException;
import com.oracle.cx.mobilesdk.http.ORARequest;
import com.oracle.cx.mobilesdk.http.ORAResponse;
import com.oracle.cx.mobilesdk.utils.ORALogger;
import com.evdenor.manager.PIOCommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

class ORAHttpHandler implements IORAHttpHandler {

    private static final String TAG = "ORAHttpHandler";

    //http private methods
    private ORAResponse get(String eventUrl, Map<String, String> requestHeaders)
            throws ORAEventSendException, ORAEventSendDataException {
        // Reads the status line, follows a redirect if there is one, then reads the body.
        // IOExceptions become ORAEventSendException and any other exception becomes
        // ORAEventSendDataException. Unlike post, a 4xx or 5xx status raises no exception here;
        // the status is returned inside the ORAResponse.
        ORALogger.i(TAG, "Starting GET to: " + eventUrl);
        PIOCommonUtils.dumpMap(requestHeaders);

        // Both are declared outside the try so the finally block can close the stream and
        // disconnect even when a step fails part way.
        HttpURLConnection connection = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(eventUrl);
            connection = getConnection(url, requestHeaders, "GET");

            // each connection access is reported to the AppDynamics agent
            InstrumentationCallbacks.requestAboutToBeSent(connection);
            int responseCode;
            try {
                // getResponseCode implicitly connects and sends the request if that has not
                // happened yet, so it is the call the callbacks bracket.
                responseCode = connection.getResponseCode();
                InstrumentationCallbacks.requestHarvestable(connection);
            } catch (IOException e) {
                InstrumentationCallbacks.networkError(connection, e);
                throw e;
            }
            InstrumentationCallbacks.requestAboutToBeSent(connection);
            String responseMessage;
            try {
                responseMessage = connection.getResponseMessage();
                InstrumentationCallbacks.requestHarvestable(connection);
            } catch (IOException e) {
                InstrumentationCallbacks.networkError(connection, e);
                throw e;
            }
            // Only 301, 302 and 303 are followed. A non-empty Location recurses into get with the
            // same headers; for example, a 302 with a Location returns whatever the GET to that
            // Location returns, and this connection is still disconnected by finally. A redirect
            // without Location falls through and is returned as an ordinary response.
            if ((responseCode == HttpURLConnection.HTTP_MOVED_PERM) ||
                    (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) ||
                    (responseCode == HttpURLConnection.HTTP_SEE_OTHER)) {
                InstrumentationCallbacks.requestAboutToBeSent(connection);
                String location = connection.getHeaderField("Location");
                InstrumentationCallbacks.requestHarvestable(connection);
                if (!TextUtils.isEmpty(location)) {
                    ORALogger.i(TAG, "Response code is " + responseCode
                            + ", Redirecting to " + location);
                    return get(location, requestHeaders);
                }
            }

            ORALogger.d(TAG, "Response code: " + responseCode);
            ORALogger.d(TAG, "Response message: " + responseMessage);

            // If the normal stream fails, the error stream is read instead, so error bodies end up
            // in the response. An error reply with no body has no error stream, and no body.
            inputStream = getInputStream(connection);
            String responseBody = inputStream != null ? readStream(inputStream) : null;
            logResponseMsg(responseBody);
            return new ORAResponse(responseCode, responseMessage, responseBody);
        } catch (IOException e) {
            ORALogger.e(TAG, "Error getting data from: " + eventUrl, e);
            throw new ORAEventSendException(e);
        } catch (Exception e) {
            ORALogger.e(TAG, "unknown exception", e);
            throw new ORAEventSendDataException(e);
        } finally {
            // A failing close is only logged, so it does not replace the result or exception of
            // the try block.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                ORALogger.e(TAG, "Error while closing input stream: ", e);
            }
        }
    }

    private ORAResponse post(String eventUrl, Map<String, String> requestHeaders, String postData, boolean isGzipEnabled)
            throws ORAEventSendException, ORAEventSendDataException, IOException {
        // Builds the whole payload before connecting, so its exact byte count is known for
        // fixed-length streaming. A null postData sends a zero-byte body. IOExceptions reach the
        // caller unchanged, an ORAEventSendException from getResponse is wrapped again, and other
        // exceptions become ORAEventSendDataException.
        ORALogger.d(TAG, "Starting POST to: " + eventUrl);

        byte[] payload = new byte[0];
        // get payload byte array
        if (postData != null) {
            if (isGzipEnabled) {
                // The compressed length, not the string length, is what fixed-length mode uses
                // below.
                payload = gzip(postData);
            } else {
                payload = postData.getBytes(ORAUtils.getUTF8CharSet());
            }
        }
        // report payload to the debug hook
        ORADebugHook.getInstance().debugEvent(ORADebugHook.ORADebugEventType.HTTP_POST, postData);

        HttpURLConnection connection = null;
        OutputStream outputStream = null;

        try {
            // open connection & setup
            URL url = new URL(eventUrl);
            connection = getConnection(url, requestHeaders, "POST");
            // set the fixed length for streaming mode
            connection.setFixedLengthStreamingMode(payload.length);
            // Fixed-length mode has to be set before getOutputStream opens the connection, and the
            // body written must then be exactly payload.length bytes.
            InstrumentationCallbacks.requestAboutToBeSent(connection);
            try {
                outputStream = connection.getOutputStream();
                InstrumentationCallbacks.requestSent(connection);
            } catch (IOException e) {
                InstrumentationCallbacks.networkError(connection, e);
                throw e;
            }

            //write and flush
            outputStream.write(payload);
            outputStream.flush();

            // The response is read before finally closes the output stream and disconnects.
            return getResponse(connection);
        } catch (IOException e) {
            throw e;
        } catch (ORAEventSendException e) {
            throw new ORAEventSendException(e);
        } catch (Exception e) {
            throw new ORAEventSendDataException(e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }

                if (connection != null) {
                    connection.disconnect();
                }

            } catch (IOException e) {
                ORALogger.e(TAG, "Error while closing output streams: ", e);
            }
        }
    }

    private HttpURLConnection getConnection(URL url, Map<String, String> headers, String method)
            throws IOException {
        // The Firebase Performance wrapper measures this connection's traffic. The cast relies on
        // the wrapped object still being an HttpURLConnection.
        HttpURLConnection httpConnection =
                (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

        // Both timeouts come from base config settings, in milliseconds.
        httpConnection.setConnectTimeout(ORABaseConfigSettings.HTTP_CONNECT_TIMEOUT_MILLIS
                .getIntValue());
        httpConnection.setReadTimeout(ORABaseConfigSettings.HTTP_READ_TIMEOUT_MILLIS.getIntValue());
        httpConnection.setDoInput(true);
        httpConnection.setUseCaches(false);
        addHeaders(httpConnection, headers);
        httpConnection.setRequestMethod(method);

        // Enable write for post connection.
        if (method.equals("POST")) {
            httpConnection.setDoOutput(true);
        }

        return httpConnection;
    }

    private void addHeaders(HttpURLConnection connection, Map<String, String> headers) {
        // A null or empty map adds no headers. setRequestProperty replaces any earlier value set
        // for the same key.
        if (headers != null && headers.size() != 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    private InputStream getInputStream(HttpURLConnection connection) {
        try {
            // Any IOException is logged rather than thrown, and the error stream is returned
            // instead. That stream can be null, so callers must check the result.
            return InstrumentationCallbacks.getInputStream(connection);
        } catch (IOException e) {
            ORALogger.e(TAG, "Error while getting input stream: ", e);
            return InstrumentationCallbacks.getErrorStream(connection);
        }
    }

    private String readStream(InputStream inputStream) throws IOException {
        // Reads in 1024-byte chunks until read returns -1, then decodes all bytes as UTF-8 at
        // once, so a multi-byte character split across two chunks still decodes correctly. The
        // input stream is not closed here; callers close it.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        outputStream.flush();

        byte[] responseData = outputStream.toByteArray();
        outputStream.close();

        return new String(responseData, ORAUtils.getUTF8CharSet());
    }

    private ORAResponse getResponse(HttpURLConnection connection) throws ORAEventSendException,
            ORAEventSendDataException {

        // Both streams start as null so finally closes only the streams that were actually opened.
        InputStream errorStream = null;
        InputStream inputStream = null;
        // Starts at 0 so that a failure before any status arrives is handled below as a send
        // error, not a data error.
        int responseCode = 0;

        try {
            InstrumentationCallbacks.requestAboutToBeSent(connection);
            try {
                responseCode = connection.getResponseCode();
                InstrumentationCallbacks.requestHarvestable(connection);
            } catch (IOException e) {
                InstrumentationCallbacks.networkError(connection, e);
                throw e;
            }
            ORALogger.d(TAG, "Response code: " + responseCode);

            String responseBody = null;
            // Any 2xx status, 200 to 299 inclusive, counts as success, and its body is read as the
            // response body.
            if (HttpURLConnection.HTTP_OK <= responseCode && 299 >= responseCode) {
                inputStream = InstrumentationCallbacks.getInputStream(connection);
                responseBody = readStream(inputStream);
                logResponseMsg(responseBody);
            } else {
                String errorMessage = "<none>";
                if (InstrumentationCallbacks.getErrorStream(connection) != null) {
                    errorStream = InstrumentationCallbacks.getErrorStream(connection);
                    errorMessage = readStream(errorStream);
                }
                logResponseMsg(errorMessage);

                // A 4xx reply means the server rejected the request itself, so the data exception
                // signals that the event is dropped, as the log says.
                if (HttpURLConnection.HTTP_BAD_REQUEST <= responseCode &&
                        499 >= responseCode) {
                    ORAEventSendDataException e = new ORAEventSendDataException("http post responseCode: " +
                            responseCode);
                    ORALogger.e(TAG, "Client Error: ", e);
                    ORALogger.e(TAG, "Event send data exception. Event dropped: ", e);
                    throw e;
                }

                // A 5xx reply is a server fault and is reported as ORAEventSendException. Other
                // codes, such as 304, throw nothing and return with a null body.
                if (HttpURLConnection.HTTP_INTERNAL_ERROR <= responseCode &&
                        599 >= responseCode) {
                    ORAEventSendException e = new ORAEventSendException("http post responseCode: " +
                            responseCode);
                    ORALogger.e(TAG, "Server Error: ", e);
                    throw e;
                }
            }

            // The body is passed both as the response message and as the response body.
            return new ORAResponse(responseCode, responseBody, responseBody);
        } catch (IOException e) {
            // An IOException after a 2xx status, such as a failure while reading a 200 body,
            // counts as a data error. One raised before any status (responseCode still 0) or after
            // a non-2xx status counts as a send error.
            if (HttpURLConnection.HTTP_OK <= responseCode && 299 >= responseCode) {
                ORALogger.e(TAG, "Error with data " + e.getMessage());
                throw new ORAEventSendDataException(e);
            } else {
                ORALogger.e(TAG, "Error posting data to " + e.getMessage());
                throw new ORAEventSendException(e);
            }
        } finally {
            // closeStream ignores null, so streams that were never opened are skipped.
            closeStream(errorStream);
            closeStream(inputStream);
        }
    }

    private void closeStream(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            ORALogger.e(TAG, "Error while closing input streams: ", e);
        }
    }

    private void logResponseMsg(String response) {
        // TextUtils.isEmpty treats null as empty, so the null body that get produces when there is
        // no stream is logged as empty.
        if (TextUtils.isEmpty(response)) {
            ORALogger.d(TAG, "Response body is empty");
        } else {
            ORALogger.d(TAG, "Response body: " + response);
        }
    }

    private byte[] gzip(String data) {
        // Encodes the data as UTF-8 and compresses it in memory. Closing the GZIP stream writes
        // its trailer, which is why toByteArray is read only after the close. A write error is
        // logged, and whatever bytes were already produced are returned.
        byte[] bytes = data.getBytes(ORAUtils.getUTF8CharSet());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        GZIPOutputStream gzipOutputStream = null;

        try {
            gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(bytes);
        } catch (IOException e) {
            ORALogger.e(TAG, "IOException while compress bytes array: ", e);
        }

        if (gzipOutputStream != null) {
            try {
                gzipOutputStream.close();
            } catch (IOException e) {
                ORALogger.e(TAG, "IOException while close gzip output stream: ", e);
            }
        }

        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public ORAResponse request(ORARequest request)
            throws ORAEventSendException, ORAEventSendDataException, IOException {
        // When the SDK is disabled no network call is made, and a synthetic 200 response is
        // returned in its place.
        if (!ORABaseDataCollector.getInstance().isSDKEnabled()) {
            return new ORAResponse(HttpURLConnection.HTTP_OK,
                    "Request Aborted",
                    "SDK Disabled");
        }

        ORAResponse response;
        // request type 1 is GET, anything else is POST
        if (request.getRequestType() == 1) {
            response = get(request.getUrl(), request.getRequestHeaders());
        } else {
            response = post(request.getUrl(), request.getRequestHeaders(), request.getRequestPayload(), request.isCompress());
        }

        return response;
    }
}
