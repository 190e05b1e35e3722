/*
 * Hosts the translation settings screen for one chat room, identified by the numeric id passed
 * through startActivity. onCreate sets up a black toolbar with a logo, shows a loading indicator,
 * registers a local receiver and asks the operator network interface for the room's settings. On
 * success the result becomes a TranslationDirection sent as a local broadcast, and the receiver
 * then hides the indicator and adds TranslationPreferenceFragment under a fixed tag, once. On
 * failure a toast is shown and the activity finishes. The receiver is registered before the
 * request, so even a fast reply finds it in place.
 */
package com.dorvano.client.layout.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvano.client.R;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.LayoutResourcesFactory;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.ChatRoomTranslationSettings;
import com.dorvano.data.CountryLanguage;
import com.dorvano.data.TranslationDirection;
import com.dorvano.logs.Logger;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

public class TranslationPreferenceActivity extends AppCompatActivity {

    /**
     * Action of the local broadcast that carries the fetched settings from the completion to
     * translationReciever.
     */
    public static final String TRANSLATION_DIRECTION_ACTION = "TRANSLATION_DIRECTION_ACTION";

    /**
     * Extra key under which the serializable TranslationDirection travels in that broadcast.
     */
    public static final String TRANSLATION_DIRECTION = "TRANSLATION_DIRECTION";

    /**
     * Extra key for the chat room's numeric id, read back by getNumericId.
     */
    static final String NUMERIC_ID = "NUMERIC_ID";

    /**
     * Launch helper: the id is the only extra, and it is later forwarded to the settings request
     * and to the fragment.
     */
    public static void startActivity(Activity sender, String numericIdentifier) {
        Intent intent = new Intent(sender, TranslationPreferenceActivity.class);
        intent.putExtra(NUMERIC_ID, numericIdentifier);
        sender.startActivity(intent);
    }

    private ActivityIndicatorView activityIndicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_activity);

        // setStatusBarColor exists only from Lollipop, so older versions keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(LayoutResourcesFactory.getSharedInstance().getNavigationBackIcon(this));
            // The title is blanked because setActionBarLogo puts a logo in the toolbar instead.
            getSupportActionBar().setTitle("");
        }

        setActionBarLogo(myToolbar, LayoutResourcesFactory.getSharedInstance(), true);
        activityIndicatorView = findViewById(R.id.activity_indicator_view);
        // Stays visible until translationReciever hides it, which happens once the settings have
        // arrived.
        activityIndicatorView.setVisibility(View.VISIBLE);
        activityIndicatorView.setText(getString(R.string.operator_chat_settings_loading_settings_warning));
        LocalBroadcastManager.getInstance(this).registerReceiver(translationReciever, new IntentFilter(TRANSLATION_DIRECTION_ACTION));

        // Both callbacks move to the UI thread with runOnUiThread before touching views,
        // broadcasting or finishing.
        Blocks.Completion<ChatRoomTranslationSettings> completion = new Blocks.Completion<>(
                fetchedTranslationSettings -> runOnUiThread(() -> {
                    Logger.logDebug(TranslationPreferenceActivity.this, "Broadcasting translation settings.");
                    CountryLanguage companyLanguage = fetchedTranslationSettings.getCompanyLanguage();
                    CountryLanguage customerLanguage = fetchedTranslationSettings.getCustomerLanguage();
                    // Missing languages become empty strings. The customer language is passed
                    // first, the company language second, then the voice flag.
                    TranslationDirection translationDirection = new TranslationDirection(Utilities.replaceIfNull(customerLanguage == null ? null : customerLanguage.toString(), ""), Utilities.replaceIfNull(companyLanguage == null ? null : companyLanguage.toString(), ""), fetchedTranslationSettings.isVoiceEnabled());
                    Intent intent = new Intent(TRANSLATION_DIRECTION_ACTION).putExtra(TRANSLATION_DIRECTION, translationDirection);
                    LocalBroadcastManager.getInstance(TranslationPreferenceActivity.this).sendBroadcast(intent);
                }),
                error -> runOnUiThread(() -> {
                    Logger.logDebug(TranslationPreferenceActivity.this, "Failed to fetch translation settings.", error);
                    Toast.makeText(TranslationPreferenceActivity.this, "", Toast.LENGTH_SHORT).show();
                    // A failed fetch closes the screen rather than leaving the loading indicator
                    // up.
                    TranslationPreferenceActivity.this.finish();
                }));
        // The request uses the id from the launching intent; its result arrives through the
        // completion above.
        OperatorCoreManager.getSharedInstance().getNetworkInterface().loadChatRoomTranslationSettings(getNumericId(), completion);

    }

    /**
     * Null when the activity was started without the NUMERIC_ID extra.
     */
    private String getNumericId() {
        return getIntent().getStringExtra(NUMERIC_ID);
    }

    /**
     * Replaces the toolbar's text title with the logo from the factory, here always the operator
     * variant, and paints the toolbar black.
     */
    private void setActionBarLogo(Toolbar toolbar, LayoutResourcesFactory layoutResourcesFactory, boolean isOperator) {

        ImageView customLogoImageView = toolbar.findViewById(R.id.actionbar_logo);
        customLogoImageView.setImageDrawable(layoutResourcesFactory.getLogo(this, isOperator));
        customLogoImageView.setVisibility(View.VISIBLE);

        TextView customTitleTextView = toolbar.findViewById(R.id.actionbar_text);
        customTitleTextView.setVisibility(View.GONE);

        int colorID = R.color.black;
        toolbar.setBackgroundColor(ContextCompat.getColor(this, colorID));
    }

    BroadcastReceiver translationReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            activityIndicatorView.setVisibility(View.GONE);
            // The tag check means a repeated broadcast, or one arriving while a fragment with that
            // tag is already present, does not add another copy.
            androidx.fragment.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag("translationFragment");
            if(fragment == null) {
                TranslationDirection translationDirection = (TranslationDirection) intent.getSerializableExtra(TRANSLATION_DIRECTION);
                androidx.fragment.app.Fragment newFragment = TranslationPreferenceFragment.getInstance(getNumericId(), translationDirection);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.pref_container,newFragment, "translationFragment");
                // commitAllowingStateLoss lets the transaction run even after the activity has
                // saved its state, where commit would throw; the fragment change may then be
                // missing from that saved state.
                transaction.commitAllowingStateLoss();
            } else {
                Logger.logInfo(TranslationPreferenceActivity.class.getSimpleName(), "Fragment on screen already");
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistered once the activity is destroyed; a result arriving while stopped is still received.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(translationReciever);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the system back action.
        onBackPressed();
        return true;
    }
}
