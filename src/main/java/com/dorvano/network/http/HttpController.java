package com.dorvano.network.http;

import android.net.Uri;

import calls.Lifecycle;

import com.dorvano.assistance.speech.SpeechResponseHandler;
import com.dorvano.network.utilities.NetworkUtils;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.data.Blocks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import app.dispatch.Logger2;

import media.MediaTypeParser;

import net.ChatChannelBlock;
import net.ChatPhotoBlock;
import net.HttpClient;
import net.HttpResponse;
import net.ImageTask;
import net.RowsRefreshTask;
import net.ScrollRowTask;

import org.json.JSONObject;

import requests.RequestBuilder;

/**
 * Every subclass sends through one shared client and resolves endpoints against baseUri.
 */
public abstract class HttpController extends AudioComponent {
    private static final String TAG = "HTTPController";

    private static final HttpClient httpClient;

    static {
        // These 60-second connect, read and write limits apply to every request from every
        // controller.
        RowsRefreshTask clientBuilder = new RowsRefreshTask();
        clientBuilder.connectTimeout(60L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(60L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(60L, TimeUnit.SECONDS);
        httpClient = new HttpClient(clientBuilder);
    }

    /**
     * Sends asynchronously; on success the completion receives the raw response body.
     */
    public static final void execute(AssistanceNotifyBlock method, Uri url, Map<String, String> params, ScrollRowTask body, Blocks.Completion completion) {
        String v;
        RequestBuilder builder = new RequestBuilder(12);
        builder.url(url.toString());
        // Null params adds no headers, and headers whose value is null are skipped rather than
        // sent empty.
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
            // Any body passed with GET is ignored.
            case GET:
                builder.method("GET", null);
        }

        new Lifecycle(httpClient, builder.build(), false).enqueue(new ResponseCallback(completion));
    }

    public HttpController(Uri baseUri) {
        this.baseUri = baseUri;
    }

    private final Uri baseUri;

    /**
     * Returns null both for a null response and when reading fails; callers report either case as
     * a corrupted body.
     */
    public static String readBodyString (HttpResponse response) {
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

    /**
     * Serializes json as a UTF-8 "application/json" request body.
     */
    public static ChatPhotoBlock toJsonBody (JSONObject json) {
        Pattern MEDIA_TYPE_JSON;

        MEDIA_TYPE_JSON = ImageTask.PATTERN;
        return ChatChannelBlock.create(json.toString(), MediaTypeParser.parse("application/json; charset=utf-8"));
    }

    /**
     * Headers come from metadata; the result goes to SpeechResponseHandler types 2 and 3 rather
     * than straight to completion.
     */
    public final void getWithParams (LoggingFailureBlock metadata, String endpoint, Blocks.Completion completion) {
        Uri url;
        HashMap params;

        params = metadata.getHeaders();
        url = NetworkUtils.appendPath(baseUri, endpoint);

        execute(AssistanceNotifyBlock.GET, url, params, null, new Blocks.Completion<>(new SpeechResponseHandler(2, completion), new SpeechResponseHandler(3, completion)));
    }

    public final void get (String endpoint, HashMap<String, String> params, Blocks.Completion completion) {
        execute(AssistanceNotifyBlock.GET, NetworkUtils.appendPath(baseUri, endpoint), params, null, completion);
    }

    public final void post (String endpoint, HashMap<String, String> params, ScrollRowTask body, Blocks.Completion completion) {
        execute(AssistanceNotifyBlock.POST, NetworkUtils.appendPath(baseUri, endpoint), params, body, completion);
    }
}
