/*
 * Displays an HTML string, passed in as a fragment argument, inside the WebView of
 * R.layout.fragment_terms. newInstance stores the text and a title resource id in the arguments,
 * and onCreate reads them back. Once the activity is created, showURL loads the text into the view
 * that onCreateView inflated.
 */
package com.dorvano.client.layout.fragments.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorvano.client.R;
import com.dorvano.client.layout.fragments.Fragment;
import com.dorvano.persistence.PersistenceManager;

public class PrivacyAndTermsFragment extends Fragment {

    // The fragment initialization parameters.
    private static final String ARG_PARAM1 = "HTML_TEXT";
    private static final String ARG_TITLE_RESID = "TITLE_RESID";

    private String htmlText;

    private int titleResID;

    public static PrivacyAndTermsFragment newInstance(String textToShow, int titleResID){

        PrivacyAndTermsFragment fragment = new PrivacyAndTermsFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, textToShow);
        args.putInt(ARG_TITLE_RESID, titleResID);

        fragment.setArguments(args);

        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            htmlText = getArguments().getString(ARG_PARAM1);

            titleResID = getArguments().getInt(ARG_TITLE_RESID);

        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_terms, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so getView in showURL can find the inflated layout.
        showURL();

    }

    /**
     * In operator mode the bottom navigation is always hidden; otherwise the request is ignored
     * and the superclass is not called.
     */
    @Override
    protected void setVisibilityBottomNavigation(boolean visibilityBottomNavigation) {

        if (PersistenceManager.getSharedInstance().isOperatorModeActive())
            super.setVisibilityBottomNavigation(false);

    }

    /**
     * Loads the HTML text into the web view.
     */
    protected void showURL() {

        // Null or empty text leaves the web view untouched, and a missing view or WebView is
        // skipped the same way.
        if (htmlText != null && ! htmlText.equals("")) {

            final View view = getView();

            if (view != null) {

                final WebView webView = view.findViewById(R.id.webView);

                if (webView != null) {
                    webView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null);
                }

            }

        }

    }

}
