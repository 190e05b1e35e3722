/*
 * Edits one customer's chat room translation settings on a preference screen with an on/off switch
 * and two language lists. onCreatePreferences loads the XML and reads the customer code and
 * starting settings from the arguments. onViewCreated runs later and builds the sorted language
 * list and code map, fills both lists, and attaches ErrorDialogFactory listeners that update
 * summaries and enable the lists. The save menu item checks the choices and calls saveSettings.
 * saveSettings either finishes the activity when nothing changed or sets the saving flag and sends
 * the request, and SaveResultCallback handles both outcomes.
 */
package app.chat.expert;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.activities.CallbackTask;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.adapters.SortComparator;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.Language;
import com.dorvano.data.TranslationSettings;
import com.dorvano.assistance.speech.ActionConsumer;
import com.dorvano.assistance.speech.ResponseHandler;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.TimeInterval;
import com.jackfelle.jfkit.utilities.Utilities;

import app.chat.requests.ExpertNetworkManager;
import app.dispatch.LogTagSupplier;
import app.dispatch.LogTagged;
import app.dispatch.Logger2;
import compat.BundleHelper;
import dialogs.Dialogs;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import api.ApiProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ExpertChatRoomTranslationSettingsFragment extends PreferenceFragmentCompat
        implements LogTagged {

    // Constants

    private static final String CUSTOMER_CODE_KEY = "customer_code";
    /**
     * Argument keys. The customer code is read as a string; the settings are read as a Parcelable
     * before Android 13 and through BundleHelper from Android 13 on.
     */
    private static final String SETTINGS_KEY = "settings";

    // Static Methods

    public static void updateIndicatorVisibility(ExpertChatRoomTranslationSettingsFragment fragment,
            ActivityIndicatorView view) {
        // The indicator is visible exactly while saving is true.
        view.setVisibility(fragment.saving ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by the switch listener with the new switch value, so both language lists are enabled
     * only while translation is on; a list whose unwrapped preference is null is skipped.
     */
    public static void updatePreferencesEnabled(ExpertChatRoomTranslationSettingsFragment fragment,
            Boolean value) {
        final Preference company = Utilities.unwrapObject(fragment.companyLanguageRef);
        if (company != null) {
            company.setEnabled(value);
        }

        final Preference customer = Utilities.unwrapObject(fragment.customerLanguageRef);
        if (customer != null) {
            customer.setEnabled(value);
        }
    }

    /**
     * Shows the language's display name, or the raw code when the map has no entry for it, for
     * example any code seen before onViewCreated has filled the map.
     */
    public static void updatePreferenceSummary(ExpertChatRoomTranslationSettingsFragment fragment,
            Preference preference,
            String languageCode) {
        final Language language = fragment.languagesByCode.get(languageCode);
        if (language != null) {
            preference.setSummary(language.name);
        } else {
            preference.setSummary(languageCode);
        }
    }

    // Variables

    private final LogTagSupplier logTag = new LogTagSupplier("ExpertChatRoomTranslationSettingsFragment");
    /**
     * Weak references set in onViewCreated; each reader checks the unwrapped preference for null
     * before using it.
     */
    private WeakReference<ListPreference> companyLanguageRef;
    private WeakReference<ListPreference> customerLanguageRef;
    private WeakReference<SwitchPreferenceCompat> translationSwitchRef;
    /**
     * Null when the arguments lack it; saving then stops with a missing customer code error.
     */
    private String customerCode;
    private final List<Language> supportedLanguages = new ArrayList<>();
    /**
     * Filled in onViewCreated; when two languages share a code, the one later in sorted order
     * wins.
     */
    private final Map<String, Language> languagesByCode = new HashMap<>();
    private WeakReference<ActivityIndicatorView> indicatorRef;
    private boolean saving;
    /**
     * Starting settings. They seed the views, are compared in saveSettings to skip unchanged
     * saves, and supply extraOptions and extraData to new enabled settings.
     */
    private TranslationSettings settings = TranslationSettings.DISABLED;

    // Life Cycle

    public ExpertChatRoomTranslationSettingsFragment() {
        super();
        Logger2.logDebug(this.logTag, "Allocated.");
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.chat_room_translation_settings);

        // Create local variables.
        final Bundle parameters = this.getArguments();
        // Without arguments the code stays null and the settings stay DISABLED.
        if (parameters == null) {
            return;
        }
        this.customerCode = parameters.getString(ExpertChatRoomTranslationSettingsFragment.CUSTOMER_CODE_KEY);

        final TranslationSettings settings;
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            settings = (TranslationSettings) BundleHelper.getSettings(parameters);
        } else {
            settings = parameters.getParcelable(ExpertChatRoomTranslationSettingsFragment.SETTINGS_KEY);
        }
        // A missing Parcelable keeps the DISABLED default.
        if (settings != null) {
            this.settings = settings;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this the save item is not inflated and onOptionsItemSelected is never called.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.translation_menu, menu);
    }

    // Property Methods

    public final boolean isSaving() {
        return this.saving;
    }

    // Other Methods

    public final void showError(String description) {
        Logger2.logError(
            this,
            String.format(
                Locale.US, 
                "Failed to save translation settings: %s.", 
                description
            )
        );
        // The kind does not affect build; the dialog shows the general error title with a single
        // OK button.
        Dialogs.show(new ErrorDialogFactory(this, 1));
    }

    public final void saveSettings(String customerCode, TranslationSettings settings) {
        // Relies on TranslationSettings equality. For example, pressing save with the switch off
        // after DISABLED was loaded ends here with no network call.
        if (Objects.equals(this.settings, settings)) {
            Logger2.logInfo(this, "Skipping network call: translation settings have not been changed.");
            // The activity is finished as it would be after a save, and the saving flag is never
            // set.
            Logger2.logInfo(this, String.format(Locale.US, "Translation settings saved. [settings = '%s']", settings));
            final Activity activity = this.getActivity();
            if (activity != null) {
                activity.finish();
            }
            return;
        }

        // Start saving settings.
        this.setSaving(true);

        // Create local variables.
        final TimeInterval interval = new TimeInterval();
        interval.start();
        // The consumer receives both outcomes from SaveResultCallback, together with the interval
        // started above.
        final ActionConsumer consumer = new ActionConsumer(
            this,
            4,
            interval
        );

        // Save settings.
        final ApiProvider provider = (ApiProvider) ExpertCoreManager.getInstance().getNetworkManager();
        // Two instances of the same class serve as the success block and the failure block.
        final Blocks.Completion<TranslationSettings> completion = new Blocks.Completion<>(
            new SaveResultCallback(this, consumer),
            new SaveResultCallback(this, consumer)
        );
        final ExpertNetworkManager manager = (ExpertNetworkManager) provider;
        // Checked after setSaving(true), so an empty code is reported through the completion's
        // failure path, like a request error, and not through showError.
        if (TextUtils.isEmpty(customerCode)) {
            completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing customer code.", null), true);
            return;
        }
        final LogTagSupplier managerLogTag = manager.getLogTag();
        Logger2.logInfo(managerLogTag, String.format(Locale.US, "Saving chat room translation settings. [customerCode = '%s']", customerCode));
        // The CallbackTask carries the settings, completion and customer code to the network
        // manager's executor; the ResponseHandler holds the same completion.
        manager.getExecutor().execute(
            new CallbackTask(12, settings, managerLogTag, completion, customerCode),
            new ResponseHandler(1, completion)
        );
    }

    public final void setSaving(boolean value) {
        // Views are updated only when the value actually changes and the isAdded() check passes.
        // Otherwise onResume applies the state later.
        if (this.saving != value) {
            this.saving = value;
            if (this.isAdded()) {
                final ActivityIndicatorView view = Utilities.unwrapObject(this.indicatorRef);
                if (view != null) {
                    updateIndicatorVisibility(this, view);
                }
            }
        }
    }

    // Menu Methods

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_save_translation:
            // Save translation settings.
            if (this.saving) {
                return true;
            }
            Logger2.logInfo(this, "Checking selected translation settings.");

            // Variables.
            final String customerCode = this.customerCode;
            if (TextUtils.isEmpty(customerCode)) {
                this.showError("missing customer code");
                return true;
            }
            final SwitchPreferenceCompat tranlsationSwitch = Utilities.unwrapObject(
                this.translationSwitchRef
            );
            if (tranlsationSwitch == null) {
                this.showError("missing UI switch 'translation enabled'");
                return true;
            }

            // Save disabled settings.
            if (!tranlsationSwitch.isChecked()) {
                Logger2.logInfo(this, "Saving disabled translation settings.");
                this.saveSettings(customerCode, TranslationSettings.DISABLED);
                return true;
            }

            // Variables.
            final ListPreference companyPreference = Utilities.unwrapObject(this.companyLanguageRef);
            if (companyPreference == null) {
                this.showError("missing UI list 'company language'");
                return true;
            }
            final ListPreference customerPreference = Utilities.unwrapObject(this.customerLanguageRef);
            if (customerPreference == null) {
                this.showError("missing UI list 'customer language'");
                return true;
            }
            // A list with no selection, or a value missing from the map (for example when no
            // languages were loaded), yields null here.
            Language company = this.languagesByCode.get(companyPreference.getValue());
            if (company == null) {
                this.showError("missing company language");
                return true;
            }
            Language customer = this.languagesByCode.get(customerPreference.getValue());
            if (customer == null) {
                this.showError("missing customer language");
                return true;
            }

            // Save enabled settings.
            Logger2.logInfo(this, String.format(
                Locale.US,
                "Saving enabled translation settings. [companyLanguage = '%s'; customerLanguage = '%s']",
                company,
                customer
            ));
            // Extra options and data are copied from the starting settings, so an edit keeps them.
            this.saveSettings(customerCode, new TranslationSettings(company, customer, this.settings.extraOptions, this.settings.extraData));

            return true;

        default:
            // Other items fall through to default handling.
            return false;
        }
    }

    // Object Methods

    @Override
    public final void finalize()
            throws Throwable {
        Logger2.logDebug(this, "Finalized.");
        super.finalize();
    }

    // Fragment Methods

    @Override
    public final void onResume() {
        // Reapplies the indicator state, because setSaving skips the view while isAdded() fails.
        super.onResume();

        // Update views.
        final ActivityIndicatorView view = Utilities.unwrapObject(this.indicatorRef);
        if (view != null) {
            updateIndicatorVisibility(this, view);
        }
    }

    // LogTagged

    @Override
    public final LogTagSupplier getLogTag() {
        return logTag;
    }

    // Preference Fragment Compat Methods

    @Override
    public final void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);

        // Create local variables.
        final List<Language> supportedLanguages = this.supportedLanguages;
        final Map<String, Language> languagesByCode = this.languagesByCode;
        // Cleared first so a recreated view does not append a second copy of the languages.
        supportedLanguages.clear();
        languagesByCode.clear();

        final ArrayList<Language> languages = ExpertCoreManager.getInstance().getTranslationLanguages();
        if (!languages.isEmpty()) {
            // Sorts the manager's list in place before copying it, so the list entries follow the
            // comparator's order.
            languages.sort(new SortComparator(18));
            Utilities.replaceContents(supportedLanguages, languages);
            for (Language language : languages) {
                languagesByCode.put(language.code, language);
            }
        }

        // Parallel arrays: entry i shows names[i] and stores values[i], which is the same
        // language's code. An empty language list gives empty arrays.
        final String[] names = new String[supportedLanguages.size()];
        final String[] values = new String[names.length];
        for (int index = 0; index < names.length; index++) {
            final Language scope = supportedLanguages.get(index);
            names[index] = scope.name;
            values[index] = scope.code;
        }

        {
            // Create local variables.
            final Activity activity = this.getActivity();

            // The indicator is looked up in the activity's layout, not the fragment's, and gets
            // the saving text once found.
            if (activity != null) {
                // Configure views.
                final ActivityIndicatorView object = Utilities.castOrNull(
                    ActivityIndicatorView.class,
                    activity.findViewById(R.id.activity_indicator_view)
                );
                if (object != null) {
                    this.indicatorRef = new WeakReference<>(object);

                    // Configure views.
                    object.setText(this.getString(R.string.operator_chat_settings_saving_settings_warning));
                }
            }
        }

        // Find views.
        final var companyPreference = Utilities.castOrNull(ListPreference.class, this.findPreference("company_language"));
        if (companyPreference != null) {
            this.companyLanguageRef = new WeakReference<>(companyPreference);
            final TranslationSettings settings = this.settings;
            // The lists start enabled only when the starting settings are enabled; the switch
            // listener changes this later.
            companyPreference.setEnabled(settings.enabled);
            companyPreference.setEntries(names);
            companyPreference.setEntryValues(values);
            // Without a starting language the list keeps whatever summary and value it already
            // had.
            if (settings.companyLanguage != null) {
                companyPreference.setSummary(settings.companyLanguage.name);
                companyPreference.setValue(settings.companyLanguage.code);
            }
            // Kind 3 here and kind 0 below both take the summary branch of onPreferenceChange,
            // which sets the summary to the chosen language's name.
            companyPreference.setOnPreferenceChangeListener(new ErrorDialogFactory(this, 3));
        }
        final var customerPreference = Utilities.castOrNull(ListPreference.class, this.findPreference("customer_language"));
        if (customerPreference != null) {
            this.customerLanguageRef = new WeakReference<>(customerPreference);
            final TranslationSettings settings = this.settings;
            customerPreference.setEnabled(settings.enabled);
            customerPreference.setEntries(names);
            customerPreference.setEntryValues(values);
            if (settings.customerLanguage != null) {
                customerPreference.setSummary(settings.customerLanguage.name);
                customerPreference.setValue(settings.customerLanguage.code);
            }
            customerPreference.setOnPreferenceChangeListener(new ErrorDialogFactory(this, 0));
        }
        final var switchPreference = Utilities.castOrNull(SwitchPreferenceCompat.class, this.findPreference("translation_enabled"));
        if (switchPreference != null) {
            this.translationSwitchRef = new WeakReference<>(switchPreference);
            // The switch starts from the same enabled flag as the lists above, and its listener
            // keeps the lists in step afterwards.
            switchPreference.setChecked(this.settings.enabled);
            switchPreference.setOnPreferenceChangeListener(new ErrorDialogFactory(this, 2));
        }
    }
}
