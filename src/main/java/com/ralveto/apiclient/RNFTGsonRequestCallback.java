package com.ralveto.apiclient;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralveto.exception.RNFTException;
import com.ralveto.util.IOUtil;
import com.ralveto.util.RalveToCallback;
import com.ralveto.util.RalveToValidation;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * Custom OkHttp API client callback that uses an instance of Gson to parse the JSON responses.
 */
@SuppressWarnings("WeakerAccess")
public class RNFTGsonRequestCallback<T> implements Callback {
    private final Gson gson;
    private final Class<T> responseClass;
    private final RalveToCallback<T, RNFTException> callback;

    public RNFTGsonRequestCallback(Gson gson, Class<T> responseClass, RalveToCallback<T, RNFTException> callback) {
        this.gson = gson;
        this.responseClass = responseClass;
        this.callback = callback;
    }

    /**
     * RNFTApiClient uses this constructor, so responses are parsed with a default Gson, not the
     * client's own instance.
     */
    public RNFTGsonRequestCallback(Class<T> responseClass, RalveToCallback<T, RNFTException> callback) {
        this(new Gson(), responseClass, callback);
    }

    /**
     * Gets the Gson instance to parse the JSON response.
     * @return the Gson instance.
     */
    public Gson getGson() {
        return gson;
    }

    /**
     * Gets the response class to instantiate from the JSON response.
     * @return the response class.
     */
    public Class<T> getResponseClass() {
        return responseClass;
    }

    /**
     * Gets the callback to pass the result or the {@link RNFTException} error.
     * @return the callback.
     */
    public RalveToCallback<T, RNFTException> getCallback() {
        return callback;
    }

    /**
     * Handles request failure.
     * @param call the API call.
     * @param e the exception.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        // Also reached for cancelled calls and timeouts; the error message names the request URL.
        HttpUrl requestUrl = call.request().url();
        callback.onError(new RNFTException("Request error: " + requestUrl, e));
    }

    /**
     * Handles request response.
     * @param call the API call.
     * @param response the OkHttp response; an error in reading it reaches the callback's onError.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            HttpUrl requestUrl = call.request().url();

            // check response body is present
            RalveToValidation.checkNotNull(response.body(), requestUrl + " response body");

            // parse response JSON
            String bodyText = response.body().string();
            IOUtil.closeQuietly(response.body());
            // an HTTP error status is an error, whatever its body holds
            RalveToValidation.checkState(response.isSuccessful(), "%s response status %d",
                    requestUrl, response.code());
            // An empty body makes Gson return null, which is passed to onSuccess as is.
            T responseBody = getGson().fromJson(bodyText, getResponseClass());
            callback.onSuccess(responseBody);
        } catch (RNFTException e) {
            callback.onError(e);
        } catch (JsonSyntaxException e) {
            callback.onError(new RNFTException("JSON response parse error.", e));
        } catch (IOException e) {
            callback.onError(new RNFTException("Response read error.", e));
        }
    }
}
