/*
 * Expert-side front-end controller that keeps the base URI as given and only adds its log name.
 */
package com.dorvano.network.http;

import android.net.Uri;

public final class ExpertFrontEndController extends BaseFrontEndController {
    public ExpertFrontEndController (Uri baseUri) {
        super(baseUri);
    }

    @Override
    public final String getControllerName () {
        return "HTTPExpertFrontEndController";
    }
}
