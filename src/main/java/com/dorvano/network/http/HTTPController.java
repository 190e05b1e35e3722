package com.dorvano.network.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.dorvano.network.utilities.URIs;
import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.data.Image;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Base of the HTTP controllers: every request goes through one shared client, with paths resolved
 * against the controller's base URI.
 */
public abstract class HTTPController extends AppObject {

    public enum Method {
        GET,
        POST
    }

    /**
     * HTTP authorization of a signed-in user: the user's code and the web token the server gave at
     * sign-in.
     */
    public static class AuthInfo {
        public final String userCode;
        public final String webToken;

        public AuthInfo(String userCode, String webToken) {
            this.userCode = userCode;
            this.webToken = webToken;
        }

        public HashMap<String, String> toHeaders() {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-access-user", userCode);
            headers.put("x-access-token", webToken);
            return headers;
        }
    }

    // Connect, read and write limits of 60 seconds apply to every request of every controller.
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .build();

    private final Uri baseURI;

    public HTTPController(Uri baseURI) {
        this.baseURI = baseURI;
    }

    public Uri getBaseURI() {
        return baseURI;
    }

    protected void request(Method method, String path, Map<String, String> headers, RequestBody body, Blocks.Completion<ResponseBody> completion) {
        request(method, URIs.buildURI(baseURI, path), headers, body, completion);
    }

    /**
     * Sends asynchronously. Headers whose value is null are skipped; a POST without a body sends an
     * empty JSON object. On success the completion gets the response body, which is closed once the
     * completion returns.
     */
    protected static void request(Method method, Uri uri, Map<String, String> headers, RequestBody body, Blocks.Completion<ResponseBody> completion) {
        Request.Builder builder = new Request.Builder().url(uri.toString());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        if (method == Method.POST) {
            builder.post(body != null ? body : newRequestBody(new JSONObject()));
        } else {
            builder.get();
        }
        httpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                completion.executeWithError(ErrorFactory.newError(ErrorCode.HTTP_ERROR, "HTTP call failed.", e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody responseBody = response.body();
                try {
                    // A successful status without a body still fails, carrying the status code.
                    if (response.isSuccessful() && responseBody != null) {
                        completion.executeWithResult(responseBody);
                    } else {
                        Error error = new Error(response.code(), ErrorFactory.SERVER_DOMAIN, getStringFromResponseBody(responseBody), null);
                        completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Request failed.", error));
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Returns null for a null body and when reading fails.
     */
    public static String getStringFromResponseBody(ResponseBody responseBody) {
        if (responseBody == null) {
            return null;
        }
        try {
            return responseBody.string();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Serializes the object as a UTF-8 "application/json" request body.
     */
    public static RequestBody newRequestBody(JSONObject jsonObject) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }

    /**
     * Downloads a chat image; the completion gets it as the full-size image.
     */
    protected void downloadChatImage(AuthInfo authInfo, String path, Blocks.Completion<Image> completion) {
        request(Method.GET, path, authInfo.toHeaders(), null, new Blocks.Completion<ResponseBody>(responseBody -> {
            Bitmap bitmap = BitmapFactory.decodeStream(responseBody.byteStream());
            if (bitmap == null) {
                completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Downloaded image is corrupted."));
                return;
            }
            completion.executeWithResult(new Image(() -> bitmap, null));
        }, error -> completion.executeWithError(ErrorFactory.newError(ErrorCode.REQUEST_FAILED, "Failed to download image.", error))));
    }
}
