/*
 * Customer screen for entering a six-digit session code with an on-screen keypad, with a
 * long-press paste from the clipboard, or prefilled from the last validated code. The digits are
 * stored as the binding's session code value, and updateView rewrites them into a dash-grouped
 * display in the header binding. When entry completes, the code is wrapped in a SessionCode and
 * passed to the host listener's sendCheckSessionId. onPrepareLayout loads localized title,
 * subtitle and button text with string-resource fallbacks. onUpdateLayout recolors the status bar,
 * toolbar, start button and labels from the shared LayoutResourcesFactory, and the bottom
 * navigation is always hidden.
 */
package com.dorvano.client.layout.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.AppSkinManager;
import com.dorvano.client.application.ImageTask;
import com.dorvano.client.databinding.FragmentHomeCustomerSessionCodeBinding;
import com.dorvano.client.databinding.HeaderCustomerSessionCodeStartNewAssistanceBinding;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.client.layout.OnActyFragmentsListener;
import com.dorvano.client.layout.OnActyNumericKeypadListener;
import com.dorvano.data.CountryLanguage;
import com.dorvano.data.SessionCode;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.PersistenceManager;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HomeCustomerSessionIdFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeCustomerSessionIdFragment extends Fragment implements OnActyNumericKeypadListener {

    /**
     * Assigned in onCreateView; onPrepareLayout, the paste handler and updateView dereference it,
     * so onCreateView must have run before them.
     */
    private FragmentHomeCustomerSessionCodeBinding mBinding = null;
    private HeaderCustomerSessionCodeStartNewAssistanceBinding mBindingHeader = null;

    /**
     * Maximum number of digits the keypad accepts, and the exact length a pasted code must have.
     */
    private int CODE_LENGTH = 6;

    /**
     * Null until onClickNumberComplete runs; each press replaces it with a new object.
     */
    private SessionCode mSessionId = null;
    public SessionCode getSessionId() {
        return mSessionId;
    }

    public HomeCustomerSessionIdFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment HomeCustomerSessionIdFragment.
     */
    public static HomeCustomerSessionIdFragment newInstance() {
        HomeCustomerSessionIdFragment fragment = new HomeCustomerSessionIdFragment();
        return fragment;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_home_customer_session_code, container, false);
        mBindingHeader = mBinding.headerStartNewAssistance;
        final View sessionCodeEditText = mBindingHeader.editTextHomeOperatorSessioncode;
        // post defers hiding the keyboard until the view is laid out and has a window token to
        // pass to hideSoftInputFromWindow.
        sessionCodeEditText.post(() -> hideSoftKeyboard(sessionCodeEditText));
        return mBinding.getRoot();
    }

    private void hideSoftKeyboard(View view){
        InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void pasteSessionCodeFromClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clipData = clipboardManager.getPrimaryClip();

        if (clipData == null) {
            return;
        }

        // Only the first clip item is considered; any further items are ignored.
        ClipData.Item item = clipData.getItemAt(0);

        if (item == null) {
            return;
        }

        CharSequence text = item.getText();

        // A paste is accepted only if it is exactly CODE_LENGTH characters, all digits; "12345a"
        // or a five-digit string is silently ignored. The header gets the formatted value and the
        // binding gets the raw digits.
        if (text != null && text.length() == CODE_LENGTH && Strings.isStringMadeOfCharacters(text.toString(), "0123456789")) {
            String code = text.toString();
            mBindingHeader.setValueViewSessionCode(AppGlobals.formatNumericID(code));
            mBinding.setValueSessionCode(code);
            Toast.makeText(getActivity(), "Copied from the clipboard.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onUpdateLayout(View view) {
        super.onUpdateLayout(view);

        Context context = view.getContext();
        LayoutResourcesFactory layoutResourcesFactory = LayoutResourcesFactory.getSharedInstance();

        // All skin values are read once per update and then applied to the individual views below.
        int titleTextColor = layoutResourcesFactory.getTitleTextColor(context);
        Drawable buttonBackground = layoutResourcesFactory.getButtonBackgroundForCustomerHomeSessionCodeScreen(context);
        int statusBarBackgroundColor = layoutResourcesFactory.getStatusBarBackgroundColor(context);
        int buttonTextColor = layoutResourcesFactory.getButtonTextColor(context);
        int textColor = layoutResourcesFactory.getTextColor(context);
        int topBarBackgroundColor = layoutResourcesFactory.getTopBarBackgroundColor(context);

        // Background color.

        if (getActivity() != null && getActivity().getWindow() != null) {
            try {
                // Window.setStatusBarColor exists only from API 21, hence the version guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Activity activity = getActivity();
                    activity.getWindow().setStatusBarColor(statusBarBackgroundColor);
                }
            } catch (NullPointerException | Resources.NotFoundException exception) {
                Logger.logError(HomeCustomerSessionIdFragment.this, "Failed to set status bar color.", exception);
            }
        }

        // Get Started Button.

        if (buttonBackground != null) {
            Button getStartedButton = view.findViewById(R.id.btnStart0);
            // View.setBackground needs API 16; on older devices the button keeps its default
            // background but still gets the text color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getStartedButton.setBackground(buttonBackground);
            }
            getStartedButton.setTextColor(buttonTextColor);
        }

        // Toolbar
        androidx.appcompat.widget.Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.my_toolbar);
        if (toolbar != null) {
            // The toolbar lives in the activity layout, so it is found through getActivity rather
            // than the fragment view.
            toolbar.setBackgroundDrawable(new ColorDrawable(topBarBackgroundColor));
        }

        // Labels
        TextView textView = view.findViewById(R.id.typeSessionCode);
        textView.setTextColor(titleTextColor);

        textView = view.findViewById(R.id.content);
        textView.setTextColor(textColor);

    }

    @Override
    protected void onPrepareLayout(View view, Bundle savedInstanceState) {
        super.onPrepareLayout(view, savedInstanceState);

        mBinding.setListener(this);

        // Set Type Session Code Listeners
        WeakReference<HomeCustomerSessionIdFragment> weakThis = new WeakReference<>(this);

        // The long-click listener holds only a weak reference, so the view does not keep the
        // fragment strongly reachable.
        mBindingHeader.editTextHomeOperatorSessioncode.setOnLongClickListener(v -> {
            HomeCustomerSessionIdFragment strongThis = weakThis.get();
            if (strongThis != null) {
                strongThis.pasteSessionCodeFromClipboard();
            }
            // Returning true consumes the long click, so the view's own long-press handling does
            // not also run.
            return true;
        });

        SessionCode sessionCode = PersistenceManager.getSharedInstance().getLatestValidatedSessionId();
        // Prefilling happens only for a non-empty stored code. Digits are added only for Button
        // views tagged numericKey, so passing the session code field to updateView reformats the
        // stored code into the header display.
        if(sessionCode != null && sessionCode.getCode() != null && !sessionCode.getCode().isEmpty()) {
            mBinding.setValueSessionCode(sessionCode.getCode());
            updateView(view.findViewById(R.id.editTextHomeOperatorSessioncode));
        }

        //Get localized strings for session id screen
        ImageTask localizedStrings;

        // When the default locale's language cannot be turned into a CountryLanguage, a
        // default-constructed instance is used instead.
        CountryLanguage mCountryLanguage = Utilities.replaceIfNull(
                CountryLanguage.newFromCountryLanguageString(Locale.getDefault().getLanguage()),
                CountryLanguage::new
        );



        localizedStrings = AppSkinManager.getLocalizedStrings(mCountryLanguage.toString());

        String buttonTitle = null;
        String subtitle = null;
        String title = null;

        // Each of the three strings falls back on its own to the matching string resource when the
        // localized value is missing.
        if (localizedStrings != null) {
            buttonTitle = localizedStrings.button;
            subtitle = localizedStrings.text;
            title = localizedStrings.title;
        }

        Context context = view.getContext();
        mBindingHeader.setStringTypeSessionCode(Utilities.replaceIfNull(title, context.getString(R.string.customer_home_session_code_header)));
        mBindingHeader.setStringTypeDescription(Utilities.replaceIfNull(subtitle, context.getString(R.string.customer_home_session_code_text)));
        ((Button) view.findViewById(R.id.btnStart0)).setText(Utilities.replaceIfNull(buttonTitle,  context.getString(R.string.customer_home_session_code_button)).toUpperCase(Locale.getDefault()));
    }

    @Override
    protected void setVisibilityBottomNavigation(boolean isVisible){
        // Ignores its argument and always hides the navigation, which also overrides the base
        // onPrepareLayout's request to show it.
        super.setVisibilityBottomNavigation(false);
    }

    @Override
    public void onClickNumberComplete(View view) {
        // Without a host listener nothing is sent and mSessionId keeps its previous value.
        OnActyFragmentsListener listener = getListener();
        if (listener == null) {
            return;
        }

        mSessionId = new SessionCode();
        if (mBinding != null) {
            // The code is sent as stored, so it may be null or shorter than CODE_LENGTH if the
            // user pressed complete early.
            mSessionId.setCode(mBinding.getValueSessionCode());
        }

        listener.sendCheckSessionId(mSessionId);
    }

    @Override
    public void onClickKeyboard(View view) {
        updateView(view);
    }

    public void updateView(View view) {
        String sessionId = mBinding.getValueSessionCode();
        // Key views must carry a tag, because getTag().toString() is called on it. The first digit
        // starts the code and later digits are appended only while the length is below
        // CODE_LENGTH; for example "12345" plus "6" gives "123456", and further presses are
        // ignored.
        if( (view instanceof Button)  && (view.getTag().toString().equalsIgnoreCase("numericKey")) ) {
            Button number = (Button) view;
            if( (sessionId != null) && (! sessionId.isEmpty()) ) {
                if( sessionId.length() < CODE_LENGTH){
                    sessionId = sessionId.concat(number.getText().toString());
                }
            } else {
                sessionId = number.getText().toString();
            }
        }else if( (view instanceof ImageView) && (view.getTag().toString().equalsIgnoreCase("deleteKey")) ) {
            if( (sessionId != null) && (! sessionId.isEmpty()) ) {
                // Delete drops the last character; on a null or empty code nothing changes.
                sessionId = sessionId.substring(0, sessionId.length() - 1);
            }
        }

        mBinding.setValueSessionCode(sessionId);

        String customerID = null;
        if (sessionId != null) {
            // Format the customer ID.
            customerID = sessionId.replaceAll("(.{3})", "$1-");

            if (sessionId.length() == CODE_LENGTH) {
                // The trailing dash is trimmed only at full length, so "123456" shows as "123-456"
                // while "123" still shows "123-".
                customerID = customerID.substring(0, customerID.length() - 1);
            }
        }

        mBindingHeader.setValueViewSessionCode(customerID);
    }

    @Override
    public void onDestroy() {
        // Only delegates; removing the observer is handled in the base class's onDestroy.
        super.onDestroy();
    }

    public interface OnListFragmentInteractionListener {

        void onListFragmentInteraction( SessionCode item );
    }
}
