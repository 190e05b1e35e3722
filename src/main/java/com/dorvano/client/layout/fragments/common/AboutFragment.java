package com.dorvano.client.layout.fragments.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.Fragment;

/**
 * The app's about page, loaded from the flavor's about address; HelpFragment shows the help page
 * the same way.
 */
public class AboutFragment extends Fragment {

    private static final String ARG_URL = "URL";

    private String url;

    public static AboutFragment newInstance(String url) {
        return withUrl(new AboutFragment(), url);
    }

    /** Hands the page's address to a new web page fragment, read back in onCreate. */
    static <T extends AboutFragment> T withUrl(T fragment, String url) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null or empty address leaves the web view blank.
        WebView webView = view.findViewById(R.id.webView);
        if ((webView != null) && (url != null) && !url.isEmpty()) {
            webView.loadUrl(url);
        }
    }
}
