/*
 * Bridges an OkHttp call outcome to a Blocks.Completion. A successful status with a body delivers
 * the body itself. Any other response becomes a REQUEST_FAILED error wrapping a Server error with
 * the HTTP status code and body text. A transport failure becomes an HTTP_ERROR wrapping the
 * IOException.
 */
package com.dorvano.network.http;

import com.jackfelle.jfkit.data.Blocks;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ResponseCallback implements Callback {
    final Blocks.Completion completion;

    public ResponseCallback (Blocks.Completion completion) {
        this.completion = completion;
    }

    @Override
    public final void onResponse (Call call, Response response) {
        ResponseBody httpResponse;

        httpResponse = response.body();

        if (response.isSuccessful() && httpResponse != null) {
            // The completion must read the body before returning, because the response is closed
            // right after.
            completion.executeWithResult(httpResponse);
        } else {
            com.jackfelle.jfkit.data.Error error;

            error = new com.jackfelle.jfkit.data.Error(response.code(), "Server", HttpController.readBodyString(httpResponse), null);
            completion.executeWithError(ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Request failed.", error), false);
        }

        response.close();
    }

    @Override
    public final void onFailure (Call call, IOException e) {
        completion.executeWithError(ErrorFactory.create(ErrorCode.HTTP_ERROR, "HTTP call failed.", e), false);
    }
}
