/*
 * Runs the license-and-privacy consent screen as three stacked pages, and only one of them is
 * visible at a time. The first is a summary with two checkboxes and an accept button, the second a
 * detail page with two more checkboxes and an OK button, and the third a full-text page with a web
 * view and a back button. Tick state lives in the PrivacyInfo loaded when the fragment is
 * constructed. Every checkbox click goes through toggleTicked, which updates that model, lets
 * checkAccept enable or disable accept, and then lets checkTicked rewrite all four checkboxes from
 * the model. Links inside the HTML question texts are routed by key to the detail page or to the
 * full texts, and accepting hands that same PrivacyInfo to the listener.
 */
package com.dorvano.client.layout.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.AppResources;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.TextViewLinkHandler;
import com.dorvano.client.persistence.PersistenceManagerHelper;
import com.dorvano.data.PrivacyInfo;
import com.dorvano.data.PrivacyItem;
import com.dorvano.client.layout.DefensiveURLSpan;
import com.dorvano.logs.Logger;
import com.dorvano.utilities.Views;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public class LicenseAndPrivacyFragment extends Fragment {

    /**
     * Page and text markers: showPrivacyText uses them to pick which raw HTML to load, and
     * previousPage stores them so the back button knows where to return.
     */
    private static final int PRIVACY_PRIVACY = 1;
    private static final int PRIVACY_LICENSE = 2;

    private WebView webView = null;
    /**
     * Page the full-text view returns to. The start value 0 matches neither marker, so back does
     * nothing until a text link has set it.
     */
    private int previousPage = 0;
    /**
     * Kept so checkAccept can enable the button after the layout is prepared; checkAccept returns
     * early while this is still null.
     */
    private Button acceptButton = null;
    /**
     * Loaded once when the fragment object is constructed. It holds both the question texts and
     * the tick flags that the checkboxes mirror, and it is the object passed on acceptance.
     */
    private PrivacyInfo privacyInfo = PersistenceManagerHelper.loadPrivacyAgreementInfo();

    public static LicenseAndPrivacyFragment newInstance() {
        return new LicenseAndPrivacyFragment();
    }

    /**
     * Swaps each URLSpan in the view's text for a DefensiveURLSpan over the same start and end,
     * keeping the link target. Text that is not a SpannableString is left untouched, and this is
     * only called in smart-glasses mode.
     */
    private void fixTextView(TextView tv) {
        CharSequence charSequence = tv.getText();

        if (!(charSequence instanceof SpannableString)) {
            return;
        }

        SpannableString buffer = (SpannableString) charSequence;

        URLSpan[] spans = buffer.getSpans(0, buffer.length(), URLSpan.class);

        for (URLSpan span : spans) {
            int start = buffer.getSpanStart(span);
            int end = buffer.getSpanEnd(span);

            // The old span is removed before the new one is set, so the range never carries both
            // URL spans.
            buffer.removeSpan(span);
            DefensiveURLSpan newSpan = new DefensiveURLSpan(span.getURL());
            buffer.setSpan(newSpan, start, end, 0);
        }
    }

    /**
     * Dispatches the href keys used in the question HTML: "detail" opens the detail page, and the
     * two text keys load the matching document into the web view. Any other string is ignored.
     */
    private void followLink(String urlString) {
        switch (urlString) {
            case "detail":
                showPrivacyDetails();
                break;

            case "text_privacy":
                // Both text links record the summary as the return page, so back from either full
                // text lands on the summary.
                previousPage = PRIVACY_PRIVACY;
                showPrivacyText(PRIVACY_PRIVACY);
                break;

            case "text_license":
                previousPage = PRIVACY_PRIVACY;
                showPrivacyText(PRIVACY_LICENSE);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutID = R.layout.fragment_license_and_privacy;
        return inflater.inflate(layoutID, container, false);
    }

    @Override
    protected void onPrepareLayout(View view, Bundle savedInstanceState) {
        super.onPrepareLayout(view, savedInstanceState);

        // Every listener below fetches the fragment through this reference and returns without
        // acting once it has been cleared.
        final WeakReference<LicenseAndPrivacyFragment> weakThis = new WeakReference<>(this);

        TextViewLinkHandler linkHandler = new TextViewLinkHandler() {
            @Override
            public void onLinkClick(String url) {
                LicenseAndPrivacyFragment referencedInList = weakThis.get();
                if (referencedInList == null) {
                    return;
                }

                // An empty href is dropped here, so followLink only sees non-empty keys.
                if (Strings.isEmptyString(url)) {
                    return;
                }

                referencedInList.followLink(url);
            }
        };

        // Question texts come from the model: summary items 0 and 1 go to the summary page, and
        // detail items 0 and 1 go to the detail page, with a missing item giving empty text. The
        // fourth view gets no link handler, so links in it are not routed through followLink.
        TextView textView1 = view.findViewById(R.id.privacy_question_1);
        textView1.setText(Html.fromHtml(getSummaryItemText(0)));
        textView1.setMovementMethod(linkHandler);

        TextView textView2 = view.findViewById(R.id.privacy_question_2);
        textView2.setText(Html.fromHtml(getSummaryItemText(1)));
        textView2.setMovementMethod(linkHandler);

        TextView textView3 = view.findViewById(R.id.privacy_detail_question_1);
        textView3.setText(Html.fromHtml(getDetailItemText(0)));
        textView3.setMovementMethod(linkHandler);

        TextView textView4 = view.findViewById(R.id.privacy_detail_question_2);
        textView4.setText(Html.fromHtml(getDetailItemText(1)));

        webView = view.findViewById(R.id.webView);
        if (webView != null) {
            // Transparent, so the container background set in onUpdateLayout shows behind the
            // HTML.
            webView.setBackgroundColor(Color.TRANSPARENT);
        }

        CheckBox cbLicense = view.findViewById(R.id.cbLicense);
        // Next-focus ids chain the summary controls as license, privacy, accept and the detail
        // controls as detail 1, detail 2, OK, for directional-key navigation.
        cbLicense.setNextFocusRightId(R.id.cbPrivacy);
        // Checkbox-to-model mapping: cbLicense is summary item 0, cbPrivacy is summary item 1, and
        // cbPrivacyDetail1 and 2 are detail items 0 and 1. The first argument says whether the
        // index is into the detail array.
        cbLicense.setOnClickListener(v -> {
            LicenseAndPrivacyFragment referencedInList = weakThis.get();
            if (referencedInList == null) {
                return;
            }
            referencedInList.toggleTicked(false, 0);
        });

        CheckBox cbPrivacy = view.findViewById(R.id.cbPrivacy);
        cbPrivacy.setNextFocusLeftId(R.id.cbLicense);
        cbPrivacy.setNextFocusRightId(R.id.btn_accept1);
        cbPrivacy.setOnClickListener(v -> {
            LicenseAndPrivacyFragment referencedInList = weakThis.get();
            if (referencedInList == null) {
                return;
            }
            referencedInList.toggleTicked(false, 1);
        });

        CheckBox cbPrivacyDetail1 = view.findViewById(R.id.cbPrivacyDetail1);
        cbPrivacyDetail1.setNextFocusRightId(R.id.cbPrivacyDetail2);
        cbPrivacyDetail1.setOnClickListener(v -> {
            LicenseAndPrivacyFragment referencedInList = weakThis.get();
            if (referencedInList == null) {
                return;
            }
            referencedInList.toggleTicked(true, 0);
        });

        CheckBox cbPrivacyDetail2 = view.findViewById(R.id.cbPrivacyDetail2);
        cbPrivacyDetail2.setNextFocusLeftId(R.id.cbPrivacyDetail1);
        cbPrivacyDetail2.setNextFocusRightId(R.id.btn_ok);
        cbPrivacyDetail2.setOnClickListener(v -> {
            LicenseAndPrivacyFragment referencedInList = weakThis.get();
            if (referencedInList == null) {
                return;
            }
            referencedInList.toggleTicked(true, 1);
        });

        acceptButton = view.findViewById(R.id.btn_accept1);
        // Starts disabled; only checkAccept enables it, after a tick change leaves every mandatory
        // item ticked.
        acceptButton.setEnabled(false);
        acceptButton.setNextFocusLeftId(R.id.cbPrivacy);
        acceptButton.setOnClickListener(v -> {
            LicenseAndPrivacyFragment referencedInList = weakThis.get();
            if (referencedInList == null) {
                return;
            }
            // Passes the fragment's PrivacyInfo, with its current tick flags, to the hosting
            // listener.
            referencedInList.getListener().onPrivacyAccept(privacyInfo);
        });

        Button buttonOk = view.findViewById(R.id.btn_ok);
        buttonOk.setNextFocusLeftId(R.id.cbPrivacyDetail2);
        buttonOk.setOnClickListener(v -> {
            LicenseAndPrivacyFragment referencedInList = weakThis.get();
            if (referencedInList == null) {
                return;
            }
            // OK only switches back to the summary; toggleTicked has already stored the detail
            // ticks in the model and reflected them on summary item 1.
            referencedInList.showSummary();
        });

        Button buttonBack = view.findViewById(R.id.btn_back);
        buttonBack.setOnClickListener(v -> {
            LicenseAndPrivacyFragment referencedInList = weakThis.get();

            if (referencedInList == null) {
                return;
            }

            // Returns to the summary for PRIVACY_PRIVACY and to the detail page for
            // PRIVACY_LICENSE, and does nothing for any other value.
            if (previousPage == PRIVACY_PRIVACY) {
                referencedInList.showSummary();
            } else if (previousPage == PRIVACY_LICENSE) {
                referencedInList.showPrivacyDetails();
            }
        });

        if (AppGlobals.SMARTGLASSES_MODE_ACTIVE) {
            // In smart-glasses mode the links of all four texts are rewrapped; this runs after
            // setText, so it sees the spans produced by Html.fromHtml.
            fixTextView(textView1);
            fixTextView(textView2);
            fixTextView(textView3);
            fixTextView(textView4);

            // Custom focus color for smartglasses
            if (AppGlobals.SMARTGLASSES_FOCUSABLE_MODE_ACTIVE) {

                // Shared by all four checkboxes: a focused box gets a dark gray background and
                // loses it when focus leaves, so the current focus is visible without touch input.
                View.OnFocusChangeListener listener = (view1, hasFocus) -> {
                    int color = hasFocus ? Color.DKGRAY : Color.TRANSPARENT;
                    view1.setBackgroundColor(color);
                };

                Views.setOnViewFocusChangeListener(cbLicense, listener);
                Views.setOnViewFocusChangeListener(cbPrivacy, listener);
                Views.setOnViewFocusChangeListener(cbPrivacyDetail1, listener);
                Views.setOnViewFocusChangeListener(cbPrivacyDetail2, listener);
            }
        }

        // Move initial focus to the first checkbox
        cbLicense.requestFocus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the summary the only visible page when the activity is created, whatever the
        // layout file shows by default.
        showSummary();
    }

    /**
     * Returns the text of the detail item at index, or an empty string when the index is at or
     * past the end, so a model with fewer items shows blank text.
     */
    public String getDetailItemText(int index) {
        PrivacyItem[] detailItems = privacyInfo.getDetailItems();
        if (index >= detailItems.length) {
            return "";
        }

        return detailItems[index].getText();
    }

    /**
     * Same lookup over the summary items; for example, with one summary item, index 1 yields ""
     * and the second question shows nothing.
     */
    public String getSummaryItemText(int index) {
        PrivacyItem[] summaryItems = privacyInfo.getSummaryItems();
        if (index >= summaryItems.length) {
            return "";
        }

        return summaryItems[index].getText();
    }

    /**
     * Updates the model for one click and keeps summary item 1 and the detail items consistent,
     * with that summary item acting as an all-of switch for the details. Assumes at least two
     * summary items and a detail item at the given index. Afterwards checkAccept and checkTicked
     * resync the button and all four checkboxes.
     */
    private void toggleTicked(boolean detail, int index) {
        PrivacyItem[] detailItems = privacyInfo.getDetailItems();
        PrivacyItem[] summaryItems = privacyInfo.getSummaryItems();

        if (detail) {
            boolean value = !detailItems[index].isTicked();
            detailItems[index].setTicked(value);

            // Summary item 1 follows the details: with details [ticked, unticked], ticking detail
            // 1 gives [ticked, ticked] and sets it ticked, while unticking either detail clears
            // it.
            boolean allitems = true;
            for (PrivacyItem item : detailItems) {
                if (!item.isTicked()) {
                    allitems = false;
                    break;
                }
            }
            summaryItems[1].setTicked(allitems);
        } else {

            boolean value = !summaryItems[index].isTicked();
            summaryItems[index].setTicked(value);

            // Toggling summary item 1 copies its new value to every detail item, so unticking it
            // clears all details; summary item 0 has no linked items.
            if (index == 1) {
                for (PrivacyItem detailItem : detailItems) {
                    detailItem.setTicked(value);
                }
            }
        }

        // checkTicked also overwrites the state the CheckBox set on its own click, so what is
        // shown always comes from the model.
        checkAccept();
        checkTicked();
    }

    /**
     * Loads the chosen document into the web view, sets the page title and then switches to the
     * full-text page. Unknown types return before anything changes, and with no web view nothing
     * happens, not even the page switch.
     */
    private void showPrivacyText(int type) {
        if (webView == null) {
            return;
        }

        // Defaults are the license document and title; PRIVACY_PRIVACY overrides both, and
        // PRIVACY_LICENSE keeps them.
        int rawRes = R.raw.license2;
        int messageRes = R.string.privacy_license_title;

        switch (type) {
            case PRIVACY_PRIVACY:
                rawRes = R.raw.privacy2;
                messageRes = R.string.privacy_privacy_title;
                break;

            case PRIVACY_LICENSE:
                break;

            default:
                return;
        }

        // Without a context the empty string is loaded, giving a blank page.
        String data = "";
        Context context = getContext();
        if (context != null) {
            data = AppResources.getRawString(context, rawRes);
            // A missing raw resource becomes "", so the web view gets an empty page rather than null.
            data = Utilities.replaceIfNull(data, "");
        }

        // A null base URL and a null history URL load the HTML as inline data in UTF-8.
        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);

        View view = getView();
        if (view != null) {
            TextView textView = view.findViewById(R.id.privacyTitle);

            if (textView != null) {
                textView.setText(getString(messageRes));
            }
        }

        showLicenseOrPrivacyFullText();
    }

    /**
     * Each show method hides the other two pages before showing its own, so once the view exists
     * exactly one of the three is visible.
     */
    private void showSummary() {
        showLayout(R.id.license_and_privacy2, false);
        showLayout(R.id.license_and_privacy3, false);
        showLayout(R.id.license_and_privacy1, true);
    }

    private void showPrivacyDetails() {
        showLayout(R.id.license_and_privacy1, false);
        showLayout(R.id.license_and_privacy3, false);
        showLayout(R.id.license_and_privacy2, true);
    }

    private void showLicenseOrPrivacyFullText() {
        showLayout(R.id.license_and_privacy1, false);
        showLayout(R.id.license_and_privacy2, false);
        showLayout(R.id.license_and_privacy3, true);
    }

    /**
     * Does nothing before the view exists or if the id is not found. GONE is used so hidden pages
     * take no space in the layout.
     */
    private void showLayout(int layoutID, boolean status) {
        View view = getView();
        if (view == null) {
            return;
        }

        RelativeLayout layout = view.findViewById(layoutID);
        if (layout != null) {
            layout.setVisibility(status ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Enables accept only when every mandatory item in both arrays is ticked. Unticked optional
     * items do not block it, and empty arrays leave it enabled.
     */
    private void checkAccept() {
        if (acceptButton == null) {
            return;
        }

        boolean allitems = true;

        for (PrivacyItem item : privacyInfo.getSummaryItems()) {
            if (item.isMandatory() && !item.isTicked()) {
                allitems = false;
                break;
            }
        }

        // Runs even if the summary loop already failed, but it can only clear allitems, never set
        // it back.
        for (PrivacyItem item : privacyInfo.getDetailItems()) {
            if (item.isMandatory() && !item.isTicked()) {
                allitems = false;
                break;
            }
        }

        acceptButton.setEnabled(allitems);
    }

    /**
     * Writes the model's tick flags onto the four checkboxes; assumes both arrays hold at least
     * two items.
     */
    private void checkTicked() {
        View view = getView();
        if (view == null) {
            return;
        }

        PrivacyItem[] detailItems = privacyInfo.getDetailItems();
        PrivacyItem[] summaryItems = privacyInfo.getSummaryItems();

        CheckBox cbLicense = view.findViewById(R.id.cbLicense);
        cbLicense.setChecked(summaryItems[0].isTicked());

        CheckBox cbPrivacy = view.findViewById(R.id.cbPrivacy);
        cbPrivacy.setChecked(summaryItems[1].isTicked());

        CheckBox cbPrivacyDetail1 = view.findViewById(R.id.cbPrivacyDetail1);
        cbPrivacyDetail1.setChecked(detailItems[0].isTicked());

        CheckBox cbPrivacyDetail2 = view.findViewById(R.id.cbPrivacyDetail2);
        cbPrivacyDetail2.setChecked(detailItems[1].isTicked());
    }

    /**
     * Applies theme colors from the shared LayoutResourcesFactory to each of the three pages,
     * skipping any page whose container is not in the view.
     */
    @Override
    protected void onUpdateLayout(View view) {
        super.onUpdateLayout(view);

        Context context = view.getContext();
        LayoutResourcesFactory layoutResourcesFactory = LayoutResourcesFactory.getSharedInstance();

        Integer backgroundColor = getBackgroundColor(layoutResourcesFactory, context);
        Integer buttonTextColor = getButtonTextColor(layoutResourcesFactory, context);
        Integer checkboxTintColor = getCheckboxTintColor(layoutResourcesFactory, context);
        Integer textColor = getTextColor(layoutResourcesFactory, context);
        Integer titleTextColor = getTitleTextColor(layoutResourcesFactory, context);

        //
        // Container View
        //

        Views.setViewBackground(view, backgroundColor);

        //
        // Summary Layout
        //

        View summaryLayout = view.findViewById(R.id.license_and_privacy1);
        if (summaryLayout != null) {
            //
            // Text Colors
            //

            TextView titleTextView = summaryLayout.findViewById(R.id.pageTitle);
            Views.setTextColor(titleTextView, titleTextColor);

            TextView question1View = summaryLayout.findViewById(R.id.privacy_question_1);
            // Links take the title color, while the rest of the question text takes the body
            // color.
            Views.setLinkTextColor(question1View, titleTextColor);
            Views.setTextColor(question1View, textColor);

            TextView question2View = summaryLayout.findViewById(R.id.privacy_question_2);
            Views.setLinkTextColor(question2View, titleTextColor);
            Views.setTextColor(question2View, textColor);

            //
            // Accept Button
            //

            Button acceptButton = summaryLayout.findViewById(R.id.btn_accept1);
            Views.setTextColor(acceptButton, buttonTextColor);
            Views.setViewBackground(acceptButton, layoutResourcesFactory.getButtonBackground(context));

            //
            // Checkbox Color
            //

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && checkboxTintColor != null) {
                // A single empty state set matches every state, so the checkbox button gets the
                // same tint whether checked, focused or pressed. Button tint lists need Lollipop,
                // and a null tint leaves the default.
                int[][] states = new int[][]{
                        new int[]{}
                };
                int[] colors = new int[]{checkboxTintColor};

                ColorStateList colorStateList = new ColorStateList(states, colors);

                CheckBox checkboxLicense = summaryLayout.findViewById(R.id.cbLicense);
                if (checkboxLicense != null) {
                    checkboxLicense.setButtonTintList(colorStateList);
                }

                CheckBox checkboxPrivacy = summaryLayout.findViewById(R.id.cbPrivacy);
                if (checkboxPrivacy != null) {
                    checkboxPrivacy.setButtonTintList(colorStateList);
                }
            }
        }

        //
        // Detail Layout
        //

        View detailLayout = view.findViewById(R.id.license_and_privacy2);
        if (detailLayout != null) {
            //
            // Text Colors
            //

            TextView titleTextView = detailLayout.findViewById(R.id.pageTitle);
            Views.setTextColor(titleTextView, titleTextColor);

            TextView detailQuestion1View = detailLayout.findViewById(R.id.privacy_detail_question_1);
            Views.setLinkTextColor(detailQuestion1View, titleTextColor);
            Views.setTextColor(detailQuestion1View, textColor);

            TextView detailQuestion2View = detailLayout.findViewById(R.id.privacy_detail_question_2);
            Views.setLinkTextColor(detailQuestion2View, titleTextColor);
            Views.setTextColor(detailQuestion2View, textColor);

            //
            // OK Button
            //

            Button okButton = detailLayout.findViewById(R.id.btn_ok);
            Views.setTextColor(okButton, buttonTextColor);
            Views.setViewBackground(okButton, layoutResourcesFactory.getButtonBackground(context));

            //
            // Checkbox Color
            //

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && checkboxTintColor != null) {

                // Same single-state tint as on the summary page, applied to the two detail
                // checkboxes.
                int[][] states = new int[][]{
                        new int[]{}
                };
                int[] colors = new int[]{checkboxTintColor};

                ColorStateList colorStateList = new ColorStateList(states, colors);

                CheckBox cbPrivacyDetail1View = detailLayout.findViewById(R.id.cbPrivacyDetail1);
                if (cbPrivacyDetail1View != null) {
                    cbPrivacyDetail1View.setButtonTintList(colorStateList);
                }

                CheckBox cbPrivacyDetail2View = detailLayout.findViewById(R.id.cbPrivacyDetail2);
                if (cbPrivacyDetail2View != null) {
                    cbPrivacyDetail2View.setButtonTintList(colorStateList);
                }
            }
        }

        //
        // Full Text Layout
        //

        View fullTextLayout = view.findViewById(R.id.license_and_privacy3);
        if (fullTextLayout != null) {

            //
            // Title
            //

            TextView titleTextView = fullTextLayout.findViewById(R.id.privacyTitle);
            // The full-text page has no checkboxes, so only its title and back button are themed.
            Views.setTextColor(titleTextView, titleTextColor);

            //
            // Back Button
            //

            Button backButton = fullTextLayout.findViewById(R.id.btn_back);
            Views.setTextColor(backButton, buttonTextColor);
            Views.setViewBackground(backButton, layoutResourcesFactory.getButtonBackground(context));
        }
    }
}
