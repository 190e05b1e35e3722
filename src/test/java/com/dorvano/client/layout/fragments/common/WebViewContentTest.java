package com.dorvano.client.layout.fragments.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Parcel;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewContentTest {

    private static WebViewContent throughParcel(WebViewContent content) {
        Parcel parcel = Parcel.obtain();
        try {
            content.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return WebViewContent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void pageAddressSurvivesTheFragmentArgumentsAndLoads() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());

        throughParcel(new SecondaryContentItem("http://127.0.0.1/help/en/US")).load(webView);

        assertEquals("http://127.0.0.1/help/en/US", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void bundledTextSurvivesTheFragmentArgumentsAndLoadsAsHtml() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());

        throughParcel(new PrimaryContentItem("<p>Privacy</p>")).load(webView);

        assertEquals("<p>Privacy</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", shadowOf(webView).getLastLoadDataWithBaseURL().mimeType);
    }
}
