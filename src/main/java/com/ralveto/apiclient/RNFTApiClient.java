package com.ralveto.apiclient;

import com.appdynamics.eumagent.runtime.networkrequests.OkHttp3;
import com.jalvolia.sdk.JalvoLiaSDK;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.ralveto.apiclient.dto.Enrollment3dRequestDTO;
import com.ralveto.apiclient.dto.Enrollment3dResponseDTO;
import com.ralveto.apiclient.dto.Match3d3dRequestDTO;
import com.ralveto.apiclient.dto.Match3d3dResponseDTO;
import com.ralveto.apiclient.dto.SessionTokenResponseDTO;
import com.ralveto.exception.RNFTException;
import com.ralveto.model.RNFTConfig;
import com.ralveto.util.ProgressRequestBody;
import com.ralveto.util.RalveToCallback;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * JalvoLia API client to call the JalvoLia Server SDK API.
 */
@SuppressWarnings({"unused"})
public class RNFTApiClient {
    // Media type for the JSON request bodies; the charset makes OkHttp encode the body string as
    // UTF-8.
    public static final String MEDIA_TYPE_JSON_UTF_8 = "application/json; charset=utf-8";

    /**
     * JalvoLia API configuration params.
     */
    private final RNFTConfig config;

    /**
     * For parsing JSON response (converting JSON string to object instance).
     */
    private final Gson gson;

    /**
     * OkHttp client instance.
     */
    private final OkHttpClient apiClient;

    // The OkHttp client is built once here and shared by every request, so its dispatcher sees all
    // calls made through this instance.
    public RNFTApiClient(RNFTConfig config, Gson gson) {
        this.config = config;
        this.gson = gson;
        this.apiClient = createApiClient();
    }

    public RNFTApiClient(RNFTConfig config) {
        this(config, new Gson());
    }

    /**
     * Gets the JalvoLia configuration params.
     * @return JalvoLia configuration params.
     */
    public RNFTConfig getConfig() {
        return config;
    }

    /**
     * Gets the Gson instance to parse Server API JSON responses.
     * @return Gson instance.
     */
    public Gson getGson() {
        return gson;
    }

    /**
     * Gets the API client instance.
     * @return API client instance.
     */
    protected OkHttpClient getApiClient() {
        return apiClient;
    }

    /**
     * Creates the OkHttp API client instance.
     * @return OkHttp client instance.
     */
    private OkHttpClient createApiClient() {
        // callTimeout bounds the whole call, so no request outlives 180 s even when connect, write
        // and read each stay under their own 180 s limit.
        long timeout = 180L; // in seconds!
        return new OkHttpClient.Builder()
            .callTimeout(timeout, TimeUnit.SECONDS)
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(timeout, TimeUnit.SECONDS)
            .writeTimeout(timeout, TimeUnit.SECONDS)
            .build();
    }

    /**
     * Utility method to cancel all queued and running requests.
     */
    public void cancelPendingRequests() {
        // Queued calls are cancelled first so none is promoted into a running slot while the
        // running ones are cancelled. Each cancelled call ends in its callback's onFailure.
        OkHttpClient client = getApiClient();
        for(Call call: client.dispatcher().queuedCalls()) {
            call.cancel();
        }
        for(Call call: client.dispatcher().runningCalls()) {
            call.cancel();
        }
    }

    /**
     * Creates the OkHttp request to fetch the {@link SessionTokenResponseDTO} JalvoLia session token.
     * @return the OkHttp request instance
     */
    public Request createSessionTokenRequest() {
        // The path is appended as is, so a base URL ending in "/" gives "//session-token". The
        // config is read on every call, so later config changes apply to new requests.
        String url = getConfig().getBaseUrl() + "/session-token";

        // No session exists yet, so the user agent is built with an empty session ID. Unlike the
        // POST requests, this one carries no tag.
        Request.Builder builder = new Request.Builder()
            // set the device key ID
            .header("X-Device-Key", this.config.getDeviceKeyIdentifier())

            // set the minimum required JalvoLia SDK user agent
            .header("User-Agent", JalvoLiaSDK.createJalvoLiaAPIUserAgentString(""))
            .header("X-User-Agent", JalvoLiaSDK.createJalvoLiaAPIUserAgentString(""))
            .url(url)
            .get();

        // Passes the builder to the AppDynamics request hook just before build().
        OkHttp3.Request.Builder.build.Enter(builder);
        return builder.build();
    }

    /**
     * Performs an asynchronous HTTP GET request to fetch the {@link SessionTokenResponseDTO} JalvoLia session token.
     * @param callback the callback when the request completes or if an error occurs.
     * @return the OkHttp client call instance
     */
    public Call getSessionToken(final RalveToCallback<SessionTokenResponseDTO, RNFTException> callback) {
        Request request = createSessionTokenRequest();
        // Enqueued through Firebase Performance so the call is measured. The callback runs on an
        // OkHttp worker thread, not the caller's thread. The returned Call lets the caller cancel
        // just this request.
        Call call = getApiClient().newCall(request);
        FirebasePerfOkHttpClient.enqueue(call, new RNFTGsonRequestCallback<>(SessionTokenResponseDTO.class, callback));
        return call;
    }

    /**
     * Creates the OkHttp request to post the {@link Match3d3dRequestDTO JalvoLia 3D-DB 3D-to-3D Match request}.
     * @param sessionId the JalvoLia session ID for the request
     * @param requestDTO the 3D-DB 3D-to-3D Match request DTO
     * @param progressListener (optional) progress listener
     * @return the OkHttp request instance
     */
    public Request createMatch3d3dRequest(
        String sessionId,
        Match3d3dRequestDTO requestDTO,
        ProgressRequestBody.Listener progressListener) {

        String url = getConfig().getBaseUrl() + "/match-3d-3d";
        // Default Gson leaves null fields out of the JSON; a null DTO serialises to "null".
        String json = getGson().toJson(requestDTO);

        // Tagged with this client instance; the session ID goes into both user-agent headers.
        Request.Builder builder = new Request.Builder()
            .url(url)
            .tag(this)
            .header("Content-Type", "application/json")
            .header("X-Device-Key", getConfig().getDeviceKeyIdentifier())

            // set the JalvoLia minimum required user agent to make the request
            .header("User-Agent", JalvoLiaSDK.createJalvoLiaAPIUserAgentString(sessionId))
            .header("X-User-Agent", JalvoLiaSDK.createJalvoLiaAPIUserAgentString(sessionId))
            .post(new ProgressRequestBody(
                RequestBody.create(MediaType.parse(MEDIA_TYPE_JSON_UTF_8), json),
                progressListener));
        OkHttp3.Request.Builder.build.Enter(builder);
        return builder.build();
    }

    /**
     * Performs an asynchronous HTTP POST request to post the {@link Match3d3dRequestDTO JalvoLia 3D-DB 3D-to-3D Match request}.
     * @param sessionId the JalvoLia session ID for the request
     * @param requestDTO the 3D-DB 3D-to-3D Match request DTO
     * @param progressListener (optional) progress listener
     * @param callback the callback when the request completes or if an error occurs.
     * @return the OkHttp client call instance
     */
    public Call postMatch3d3d(
        String sessionId,
        Match3d3dRequestDTO requestDTO,
        ProgressRequestBody.Listener progressListener,
        final RalveToCallback<Match3d3dResponseDTO, RNFTException> callback) {

        // Same flow as getSessionToken: measured by Firebase Performance, callback on an OkHttp
        // worker thread.
        Request request = createMatch3d3dRequest(sessionId, requestDTO, progressListener);
        Call call = getApiClient().newCall(request);
        FirebasePerfOkHttpClient.enqueue(call, new RNFTGsonRequestCallback<>(Match3d3dResponseDTO.class, callback));
        return call;
    }

    /**
     * Creates the OkHttp request to post the {@link Enrollment3dRequestDTO enrollment request} to enroll a user
     * into the 3D-DB.
     * @param sessionId the JalvoLia session ID for the request
     * @param requestDTO the 3D-DB enrollment request DTO
     * @param progressListener (optional) progress listener
     * @return the OkHttp request instance
     */
    public Request createEnrollment3dRequest(
        String sessionId,
        Enrollment3dRequestDTO requestDTO,
        ProgressRequestBody.Listener progressListener) {

        // Same headers and body layout as createMatch3d3dRequest; only the path and the DTO type
        // differ.
        String url = getConfig().getBaseUrl() + "/enrollment-3d";
        String json = getGson().toJson(requestDTO);

        Request.Builder builder = new Request.Builder()
            .url(url)
            .tag(this)
            .header("Content-Type", "application/json")
            .header("X-Device-Key", getConfig().getDeviceKeyIdentifier())

            // set the JalvoLia minimum required user agent to make the request
            .header("User-Agent", JalvoLiaSDK.createJalvoLiaAPIUserAgentString(sessionId))
            .header("X-User-Agent", JalvoLiaSDK.createJalvoLiaAPIUserAgentString(sessionId))
            .post(new ProgressRequestBody(
                RequestBody.create(MediaType.parse(MEDIA_TYPE_JSON_UTF_8), json),
                progressListener));
        OkHttp3.Request.Builder.build.Enter(builder);
        return builder.build();
    }

    /**
     * Performs an asynchronous HTTP POST request to enroll a user into the 3D-DB.
     * @param sessionId the JalvoLia session ID for the request
     * @param requestDTO the 3D-DB enrollment request DTO
     * @param progressListener (optional) progress listener
     * @param callback the callback when the request completes or if an error occurs.
     * @return the OkHttp client call instance
     */
    public Call postEnrollment3d(
        String sessionId,
        Enrollment3dRequestDTO requestDTO,
        ProgressRequestBody.Listener progressListener,
        final RalveToCallback<Enrollment3dResponseDTO, RNFTException> callback) {

        // Same flow as postMatch3d3d, parsed into Enrollment3dResponseDTO.
        Request request = createEnrollment3dRequest(sessionId, requestDTO, progressListener);
        Call call = getApiClient().newCall(request);
        FirebasePerfOkHttpClient.enqueue(call, new RNFTGsonRequestCallback<>(Enrollment3dResponseDTO.class, callback));
        return call;
    }
}
