/*
 * Base for the HTTP controllers. Every request goes through the static execute, which sets the URL
 * and non-null headers, picks the method and enqueues the call on one client shared by all
 * controllers; the outcome reaches the completion through ResponseCallback. Subclasses hold a base
 * URI, use get, post or getWithParams to resolve an endpoint against it, and name themselves for
 * logging through getControllerName.
 */
package com.dorvano.network.http;

import android.net.Uri;

import com.dorvano.network.utilities.URIs;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.data.Blocks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.dispatch.Logger2;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public abstract class HttpController extends AudioComponent {
    private static final String TAG = "HTTPController";

    /**
     * Built once with 60-second connect, read and write timeouts and shared by every controller
     * instance.
     */
    private static final OkHttpClient httpClient;

    static {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(60L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(60L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(60L, TimeUnit.SECONDS);
        httpClient = clientBuilder.build();
    }

    /**
     * Headers whose value is null are skipped rather than sent.
     */
    public static final void execute(HTTPController.Method method, Uri url, Map<String, String> params, RequestBody body, Blocks.Completion completion) {
        String v;
        Request.Builder builder = new Request.Builder();
        builder.url(url.toString());
        if (params != null) {
            Iterator<String> keys = params.keySet()
                    .iterator();
            while (keys.hasNext()) {
                String k = keys.next();
                v = params.get(k);
                if (v != null) {
                    builder.header(k, v);
                }
            }
        }

        switch (method) {
            case POST:
                // Requests without a body send an empty JSON object.
                if (body == null) {
                    body = toJsonBody(new JSONObject());
                }
                builder.method("POST", body);
                break;
            case GET:
                builder.method("GET", null);
        }

        // The call runs asynchronously, so execute returns before the response arrives and the
        // completion is invoked later from OkHttp's callback.
        httpClient.newCall(builder.build()).enqueue(new ResponseCallback(completion));
    }

    public HttpController(Uri baseUri) {
        this.baseUri = baseUri;
    }

    /**
     * The name this controller logs under.
     */
    public abstract String getControllerName();

    @Override
    public String getComponentName() {
        return getControllerName();
    }

    /**
     * Set once by the constructor; every endpoint of this controller is resolved against it.
     */
    private final Uri baseUri;

    /**
     * Reads the whole body as text, which consumes it, so it can be read only once. A null body or
     * a read failure gives null.
     */
    public static String readBodyString (ResponseBody response) {
        if (response == null) {
            return null;
        }

        try {
            return response.string();
        } catch (IOException e) {
            Logger2.error(TAG, "Failed to get string from response body.");
            return null;
        }
    }

    public static RequestBody toJsonBody (JSONObject json) {
        // Sends the object's string form with the JSON media type in UTF-8.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
    }

    /**
     * Headers come from metadata; the result goes to the speech ResponseHandler types 2 and 3 rather
     * than straight to completion.
     */
    public final void getWithParams (HTTPController.AuthInfo metadata, String endpoint, Blocks.Completion completion) {
        Uri url;
        HashMap params;

        params = metadata.toHeaders();
        url = URIs.buildURI(baseUri, endpoint);

        execute(HTTPController.Method.GET, url, params, null, new Blocks.Completion<>(new com.dorvano.assistance.speech.ResponseHandler(2, completion), new com.dorvano.assistance.speech.ResponseHandler(3, completion)));
    }

    /**
     * Headers are passed as given, and the completion receives the raw ResponseBody through
     * ResponseCallback.
     */
    public final void get (String endpoint, HashMap<String, String> params, Blocks.Completion completion) {
        execute(HTTPController.Method.GET, URIs.buildURI(baseUri, endpoint), params, null, completion);
    }

    public final void post (String endpoint, HashMap<String, String> params, RequestBody body, Blocks.Completion completion) {
        execute(HTTPController.Method.POST, URIs.buildURI(baseUri, endpoint), params, body, completion);
    }
}
