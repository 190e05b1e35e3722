package com.dorvano.client.layout.fragments.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.Fragment;

/**
 * The help page in the device's language, loaded from AppGlobals.getHelpURL.
 */
public class HelpFragment extends Fragment {

    private static final String ARG_URL = "URL";

    private String url;

    public static HelpFragment newInstance(String url) {
        HelpFragment fragment = new HelpFragment();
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
