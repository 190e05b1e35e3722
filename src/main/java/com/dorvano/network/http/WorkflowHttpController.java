package com.dorvano.network.http;

import android.net.Uri;

/**
 * Controller of the workflow service; requests are sent with the shared client's get and post.
 */
public final class WorkflowHttpController extends HttpController {
    public WorkflowHttpController (Uri baseUri) {
        super(baseUri);
    }

    @Override
    public final String getControllerName () {
        return "HTTPWorkflowController";
    }
}
