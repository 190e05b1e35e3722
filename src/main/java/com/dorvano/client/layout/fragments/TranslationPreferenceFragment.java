/*
 * Presents a preference screen where translation for one chat room is switched on or off, a
 * company and a customer language are picked, and the choice is saved to the server. Arguments
 * from getInstance seed currentTranslationDirection in onCreatePreferences. onViewCreated wires
 * the switch and, through initalize, both language lists, whose change listeners write straight
 * into that shared direction object. The save menu item calls save, which sends the request
 * through switchTranslation and shows the activity's indicator. A successful reply is rebroadcast
 * locally as TRANSLATION_DIRECTION_ACTION, and the receiver registered in onCreateView then hides
 * the indicator and finishes the activity; a failed request goes to onSaveFailed instead.
 */
package com.dorvano.client.layout.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.ChatRoomTranslationSettings;
import com.dorvano.data.CountryLanguage;
import com.dorvano.data.Language;
import com.dorvano.data.TranslationDirection;
import com.dorvano.logs.Logger;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.TreeMap;

/**
 * This class represents the translation modal fragment
 */

public class TranslationPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Key used both for the fragment argument and for the extra on the local broadcast that
     * carries the saved direction.
     */
    final static String TRANSLATION_DIRECTION = "TRANSLATION_DIRECTION";
    final static String NUMERIC_ID = "NUMERIC_ID";
    /**
     * Read from the arguments and passed unchanged as the first argument of every
     * saveChatRoomTranslationSettings call.
     */
    private String numericId;

    /**
     * Looked up in the hosting activity's layout, not this fragment's, so the activity must
     * contain R.id.activity_indicator_view for onViewCreated to work.
     */
    private ActivityIndicatorView activityIndicatorView;


    private SwitchPreferenceCompat translationEnable;
    ListPreference prefLangCompany;
    ListPreference prefLangCustomer;
    /**
     * Maps language code to display name; a TreeMap keeps the codes sorted, so its keySet and
     * values arrays line up index by index when used as list entry values and entries.
     */
    TreeMap<String, String> langHashMap = new TreeMap<>();

    /**
     * Shared mutable state: the language list listeners edit it in place and switchTranslation
     * reads it when saving.
     */
    private TranslationDirection currentTranslationDirection = new TranslationDirection();

    /**
     * Puts the chat room id and the current direction into the arguments Bundle that
     * onCreatePreferences reads back, so creating the fragment this way is what supplies those
     * values.
     */
    public static androidx.fragment.app.Fragment getInstance(String numericId, TranslationDirection currentTranslation){
        Bundle args = new Bundle();
        args.putString(NUMERIC_ID, numericId);
        args.putSerializable(TRANSLATION_DIRECTION, currentTranslation);
        final androidx.fragment.app.Fragment fragment = new TranslationPreferenceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registered here and removed in onDestroyView, so the receiver only listens while the
        // view exists; the broadcast it waits for comes from the success callbacks in
        // switchTranslation.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(translationReciever,
                new IntentFilter("TRANSLATION_DIRECTION_ACTION"));
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        // getActivity can already be null at this point, in which case unregistering is skipped.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(translationReciever);
        }
        super.onDestroyView();
    }

    /**
     * Handles the save confirmation by hiding and clearing the indicator that save showed, then
     * closing the activity.
     */
    BroadcastReceiver translationReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TranslationDirection translationDirection = (TranslationDirection) intent.getSerializableExtra(TRANSLATION_DIRECTION);

            // Guard against the activity being gone before
            // the save changes call has finished.
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                activityIndicatorView.setVisibility(View.GONE);
                activityIndicatorView.setText(null);

                activity.finish();
            }
        }
    };

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

        // Loads the switch and both list preferences that onViewCreated and initalize later look
        // up by key.
        addPreferencesFromResource(R.xml.translations_preferences);

        // A duplicate code overwrites the earlier name, so each code appears once in the lists.
        for(Language language : AppDelegate.getInstance().getLanguages()) {
                langHashMap.put(language.code, language.name);
        }

        Bundle bundleArgs = getArguments();
        // getArguments is used without a null check, which holds when the fragment is built
        // through getInstance.
        numericId = bundleArgs.getString(NUMERIC_ID);

        TranslationDirection translationDirection = (TranslationDirection) bundleArgs.getSerializable(TRANSLATION_DIRECTION);

        if (translationDirection != null) {
            currentTranslationDirection = translationDirection;
        } else {
            currentTranslationDirection = new TranslationDirection();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the save action; this only runs because onCreate calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.translation_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save_translation) {
            // Returning true marks the item as handled so the event is not passed on.
            save(translationEnable, prefLangCompany, prefLangCustomer);
            return true;
        } else  {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initalize and the listener below use this field and the indicator, so both are looked up
        // before them.
        translationEnable = findPreference("translation_enable");
        activityIndicatorView = getActivity().findViewById(R.id.activity_indicator_view);
        activityIndicatorView.setText(null);
        initalize();

        // Enables or disables both language lists to follow the switch as the user toggles it;
        // returning true lets the switch keep the new value.
        translationEnable.setOnPreferenceChangeListener((preference, newValue) -> {
            if (newValue instanceof Boolean) {
                final Boolean booleanValue = ((Boolean) newValue);
                prefLangCompany.setEnabled(booleanValue);
                prefLangCustomer.setEnabled(booleanValue);
            }

            return true;
        });

        // The switch starts on exactly when the stored direction is valid, matching the enabled
        // state initalize gave the lists.
        translationEnable.setChecked(currentTranslationDirection.isValid());
    }




    /**
     * Fills both list preferences from langHashMap and the current direction. For example, with de
     * mapped to German and en to English, the entries become German, English and the entry values
     * de, en. A summary is set only for a side whose language is valid.
     */
    private void initalize() {

        final String[] langArray = langHashMap.keySet().toArray(new String[langHashMap.keySet().size()]);
        final String[] langNameArray = langHashMap.values().toArray(new String[langHashMap.values().size()]);

        prefLangCompany = findPreference("pref_lang_from");

        prefLangCompany.setValue(currentTranslationDirection.getCompanyLang());
        prefLangCompany.setEnabled(currentTranslationDirection.isValid());
        prefLangCompany.setEntries(langNameArray);
        prefLangCompany.setEntryValues(langArray);

        if (currentTranslationDirection.isValidCompany()) {
            final String value = langHashMap.get(currentTranslationDirection.getCompanyLang());
            prefLangCompany.setSummary(value);
        }

        // The method reference decides which side of the shared direction this list updates.
        addOnDirectionChangedCallback(prefLangCompany, TranslationDirection::setCompanyLang);

        prefLangCustomer = findPreference("pref_lang_to");
        prefLangCustomer.setValue(currentTranslationDirection.getCustomerLang());
        prefLangCustomer.setEntries(langNameArray);
        prefLangCustomer.setEntryValues(langArray);
        prefLangCustomer.setEnabled(currentTranslationDirection.isValid());

        if (currentTranslationDirection.isValidCustomer()) {
            final String value =  langHashMap.get(currentTranslationDirection.getCustomerLang());

            prefLangCustomer.setSummary(value);
        }

        addOnDirectionChangedCallback(prefLangCustomer, TranslationDirection::setCustomerLang);
    }


    /**
     * A checked switch saves the chosen languages, and an unchecked one clears them. The indicator
     * stays visible until the broadcast receiver hides it. On failure, onSaveFailed hides it and
     * shows a message.
     */
    private void save(SwitchPreferenceCompat enabledTranslation, ListPreference companyTranslation, ListPreference customerTranslation) {

        // Passing the inverse of isChecked makes an unchecked switch take the clearing branch of
        // switchTranslation even when a valid direction is stored.
        switchTranslation(!enabledTranslation.isChecked());

        activityIndicatorView.setText(getString(R.string.operator_chat_settings_saving_settings_warning));
        activityIndicatorView.setVisibility(View.VISIBLE);
    }


    /**
     * Attaches a change listener to one language list that writes the chosen code into
     * currentTranslationDirection through onDirectionChanged and shows the matching name as the
     * summary.
     */
    private void addOnDirectionChangedCallback(ListPreference listPref, OnDirectionChanged onDirectionChanged) {
        listPref.setOnPreferenceChangeListener((preference, newValue) -> {
            if (newValue instanceof String) {
                final String langCode = ((String) newValue);
                onDirectionChanged.onChanged(currentTranslationDirection, langCode);

                final String value = langHashMap.get(newValue);
                listPref.setSummary(value);

                // After a change to either list, if the company language is valid, the customer
                // list is rebuilt from a copy of langHashMap without that code, so the same
                // language cannot be offered on both sides; with company de, the customer list
                // offers only en in the example above.
                if (currentTranslationDirection.isValidCompany()) {

                    final TreeMap<String, String> hashMap = new TreeMap<>(langHashMap);

                    hashMap.remove(currentTranslationDirection.getCompanyLang());

                    final String[] langArray = hashMap.keySet().toArray(new String[hashMap.keySet().size()]);
                    final String[] langNameArray = hashMap.values().toArray(new String[hashMap.values().size()]);

                    prefLangCustomer.setEntries(langNameArray);
                    prefLangCustomer.setEntryValues(langArray);
                }
            }

            // Must return true to set state
            return true;
        });
    }

    /**
     * Sends the settings for numericId and returns true only when a language pair was sent. With a
     * valid direction and translation kept on, both codes are parsed into CountryLanguage values;
     * otherwise null languages are sent to clear translation.
     */
    private boolean switchTranslation(boolean disableTranslation) {
        if (currentTranslationDirection.isValid() && !disableTranslation) {
            CountryLanguage companyLanguage = CountryLanguage.newFromCountryLanguageString(currentTranslationDirection.getCompanyLang());
            CountryLanguage customerLanguage = CountryLanguage.newFromCountryLanguageString(currentTranslationDirection.getCustomerLang());

            Logger.logDebug(this, "Saving translation preferences.");

            OperatorCoreManager.getSharedInstance().getNetworkInterface().saveChatRoomTranslationSettings(numericId, companyLanguage, customerLanguage, new Blocks.Completion<ChatRoomTranslationSettings>(chatRoomTranslationSettings -> {
                Logger.logDebug(TranslationPreferenceFragment.this, "Translation preferences saved.");
                FragmentActivity activity = getActivity();

                // If the activity is gone there is nothing to notify, so the broadcast is skipped.
                if (activity == null) {
                    return;
                }

                // The broadcast is built from the server's reply rather than the local selection,
                // with a null language turned into an empty string; the constructor takes the
                // customer language first.
                final CountryLanguage customerLanguage1 = chatRoomTranslationSettings.getCustomerLanguage();
                final CountryLanguage companyLanguage1 = chatRoomTranslationSettings.getCompanyLanguage();
                final String newCompanyLang = Utilities.replaceIfNull(companyLanguage1 == null ? null : companyLanguage1.toString(), "");
                final String newCustomerLang = Utilities.replaceIfNull(customerLanguage1 == null ? null : customerLanguage1.toString(), "");
                final boolean isVoiceEnabled = chatRoomTranslationSettings.isVoiceEnabled();
                final TranslationDirection translationDirection = new TranslationDirection(newCustomerLang, newCompanyLang, isVoiceEnabled);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("TRANSLATION_DIRECTION_ACTION").
                        putExtra(TRANSLATION_DIRECTION, translationDirection));
                            // Simply dismiss window. View will
                            // automatically update if needed.
            }, e -> {
                // Errors are logged and routed to onSaveFailed, which takes the indicator down
                // again.
                Logger.logError(TranslationPreferenceFragment.this, "Failed to save translation preferences.", e);
                onSaveFailed();
            }));

            // Return true here since only server update can (will)
            // change visibility, if needed.
            return true;
        } else if (!currentTranslationDirection.isValid() || disableTranslation) {
            // Same reply handling as the branch above, but both languages are sent as null.
            OperatorCoreManager.getSharedInstance().getNetworkInterface().saveChatRoomTranslationSettings(numericId, null, null, new Blocks.Completion<ChatRoomTranslationSettings>(chatRoomTranslationSettings -> {
                Logger.logDebug(TranslationPreferenceFragment.this, "Translation preferences saved.");
                FragmentActivity activity = getActivity();

                if (activity == null) {
                    return;
                }

                final CountryLanguage customerLanguage1 = chatRoomTranslationSettings.getCustomerLanguage();
                final CountryLanguage companyLanguage = chatRoomTranslationSettings.getCompanyLanguage();
                final String newCompanyLang = Utilities.replaceIfNull(companyLanguage == null ? null : companyLanguage.toString(), "");
                final String newCustomerLang = Utilities.replaceIfNull(customerLanguage1 == null ? null : customerLanguage1.toString(), "");
                final boolean isVoiceEnabled = chatRoomTranslationSettings.isVoiceEnabled();
                final TranslationDirection translationDirection = new TranslationDirection(newCustomerLang, newCompanyLang, isVoiceEnabled);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("TRANSLATION_DIRECTION_ACTION").
                        putExtra(TRANSLATION_DIRECTION, translationDirection));
                // Simply dismiss window. View will
                // automatically update if needed.
            }, e -> {
                Logger.logError(TranslationPreferenceFragment.this, "Failed to save translation preferences.", e);
                onSaveFailed();
            }));

            // Translation is being switched off.
            return false;
        } else {
            return false;
        }
    }

    /**
     * Posts the UI work through runOnUiThread so it happens on the main thread whichever thread
     * calls the error callback; when the activity is gone nothing is shown.
     */
    private void onSaveFailed() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            activityIndicatorView.setVisibility(View.GONE);
            activityIndicatorView.setText(null);
            Toast.makeText(activity, "Failed to save translation preferences.", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {

        super.onDisplayPreferenceDialog(preference);
    }

    /**
     * Setter for one side of a TranslationDirection, supplied by the setCompanyLang and
     * setCustomerLang method references in initalize.
     */
    interface OnDirectionChanged {
        void onChanged(TranslationDirection translationDirection, String newValue);
    }
}
