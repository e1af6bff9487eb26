/*
 * Sends blocking GET and POST requests to the API server and turns each reply envelope into an
 * ApiResponse. request wraps one such call in an AsyncTask, so the network part runs on the
 * executor from ExecutorHolder and the callback runs in onPostExecute, on the main thread. call
 * never throws: an I/O error or any runtime failure while parsing becomes STATUS_NETWORK_ERROR
 * with the exception's message. withToken and encode build the query strings that the services
 * pass in.
 */
package com.selnotro.atwork.api.sdk.net;

import android.content.Context;
import android.os.AsyncTask;

import com.foreverht.threadpool.ExecutorHolder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.infrastructure.config.AppConfig;
import com.selnotro.atwork.infrastructure.shared.AccountManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP calls to the API server at AppConfig.apiUrl. Answers are the server's envelope
 * {"status", "message", "result"}; the result is parsed into the model class given.
 */
public class HttpClient {

    private static final Gson GSON = new Gson();

    /**
     * Applied separately to connecting and to reading, 15 seconds each.
     */
    private static final int TIMEOUT_MS = 15000;

    public static ApiResponse get(String path, Class<?> modelClass) {
        return call("GET", path, null, null, modelClass);
    }

    public static ApiResponse post(String path, Object body, Class<?> modelClass) {
        // A null body is sent as the empty object {}, and any other body is written through Gson.
        String json = body == null ? "{}" : GSON.toJson(body);
        return call("POST", path, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8", modelClass);
    }

    /** Posts raw bytes (a file) of the given content type. */
    public static ApiResponse postBytes(String path, byte[] body, String contentType, Class<?> modelClass) {
        return call("POST", path, body, contentType, modelClass);
    }

    /** The raw bytes at path (an image), or null when they can't be had. */
    public static byte[] getBytes(String path) {
        try {
            HttpURLConnection connection = open("GET", path);
            // Any status other than 200 gives null, as does an IOException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return read(connection.getInputStream());
        } catch (IOException e) {
            return null;
        }
    }

    /** The full address of path on the API server. */
    public static String url(String path) {
        String base = AppConfig.apiUrl;
        // Exactly one slash separates the base and the path whether or not apiUrl ends with one:
        // base B or B/ with path v1/medias both give B/v1/medias.
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    /** A blocking call to the server. */
    public interface Call {
        ApiResponse run();
    }

    /** The model that a successful answer gives the callback. */
    public interface Result<T> {
        T of(ApiResponse response);
    }

    /** Runs the call off the main thread and answers the callback on it. */
    public static <T> void request(Call call, Result<T> result, ApiCallback<T> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return call.run();
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // result.of runs only on success and may see a null resultModel when the server
                // sent no result.
                if (response.isSuccess()) {
                    callback.onSuccess(result.of(response));
                } else {
                    callback.onError(response.status, response.message);
                }
            }
        }.executeOnExecutor(ExecutorHolder.getExecutor());
    }

    /** The path and query (ending in "?" or "&") with the login user's access token added. */
    public static String withToken(Context context, String pathAndQuery) {
        // pathAndQuery must already end in ? or &, so "v1/sessions?" becomes
        // "v1/sessions?access_token=" followed by the encoded token.
        return pathAndQuery + "access_token=" + encode(AccountManager.getInstance().getAccessToken(context));
    }

    public static String encode(String value) {
        try {
            // null encodes as an empty string, and form encoding turns "a b&c" into "a+b%26c".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ApiResponse call(String method, String path, byte[] body, String contentType, Class<?> modelClass) {
        ApiResponse response = new ApiResponse();
        try {
            HttpURLConnection connection = open(method, path);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Codes of 400 and above are read from the error stream, so an envelope sent with an
            // HTTP error still gives its own status and message; if that stream is null the read
            // throws and the catch reports a network error.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // A body that is not a JSON object, or one that lacks status, throws here and becomes
            // STATUS_NETWORK_ERROR.
            JsonObject envelope = JsonParser.parseString(new String(read(in), StandardCharsets.UTF_8)).getAsJsonObject();
            response.status = envelope.get("status").getAsInt();
            // A missing or JSON-null message is stored as an empty string.
            response.message = envelope.has("message") && !envelope.get("message").isJsonNull() ? envelope.get("message").getAsString() : "";
            JsonElement result = envelope.get("result");
            // resultModel stays null when no model class was given or the result is absent or
            // null; a failed parse of the result is caught below, and it replaces the server's
            // status with -1.
            if (modelClass != null && result != null && !result.isJsonNull()) {
                response.resultModel = GSON.fromJson(result, modelClass);
            }
        } catch (IOException | RuntimeException e) {
            response.status = ApiResponse.STATUS_NETWORK_ERROR;
            response.message = e.getMessage();
        }
        return response;
    }

    private static HttpURLConnection open(String method, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url(path)).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
