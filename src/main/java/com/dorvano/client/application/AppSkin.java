package com.dorvano.client.application;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.data.Company;
import com.dorvano.data.CountryLanguage;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.roots.AppObject;
import com.dorvano.roots.AppRoot;
import com.dorvano.utilities.DateConverter;
import com.dorvano.utilities.JSON;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.data.MutableCopying;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.ObserversController;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is used for applying or removing the skin associated to a company.
 * An app skin determines the look and flow of the app while is applied.
 */
final public class AppSkin extends AppObject {

    /**
     * Defines the currently available attributes of a locally available theme.
     */
    public static class Theme extends AppObject implements
        MutableCopying
    {
        // CHECK: RELEASE COPY PROPERTIES IF ATTRIBUTES CHANGE!

        /** The color used in area backgrounds, if present. */
        protected Integer _backgroundColor;
        /** The color used in button backgrounds, if present. */
        protected Integer _buttonBackgroundColor;
        /** The color used in button titles, if present. */
        protected Integer _buttonTextColor;
        /** The color used in status bar backgrounds, if present. */
        protected Integer _statusBarBackgroundColor;
        /** The color used in text, if present. */
        protected Integer _textColor;
        /** The color used in titles, if present. */
        protected Integer _titleTextColor;
        /** The color used in top bar backgrounds, if present. */
        protected Integer _topBarBackgroundColor;

        /** The image used in area backgrounds, if present. */
        protected Image _backgroundImage;
        /** The image used in logo, if present. */
        protected Image _logoImage;

        /** Gets the color used in area backgrounds, if present. */
        public Integer getBackgroundColor() {
            return _backgroundColor;
        }
        /** Gets the color used in button backgrounds, if present. */
        public Integer getButtonBackgroundColor() {
            return _buttonBackgroundColor;
        }
        /** Gets the color used in button titles, if present. */
        public Integer getButtonTextColor() {
            return _buttonTextColor;
        }
        /** Gets the color used in status bar backgrounds, if present. */
        public Integer getStatusBarBackgroundColor() {
            return _statusBarBackgroundColor;
        }
        /** Gets the color used in text, if present. */
        public Integer getTextColor() {
            return _textColor;
        }
        /** Gets the color used in titles, if present. */
        public Integer getTitleTextColor() {
            return _titleTextColor;
        }
        /** Gets the color used in top bar backgrounds, if present. */
        public Integer getTopBarBackgroundColor() {
            return _topBarBackgroundColor;
        }

        /** Gets the image used in area backgrounds, if present. */
        public Image getBackgroundImage() {
            return _backgroundImage;
        }
        /** Gets the image used in logo, if present. */
        public Image getLogoImage() {
            return _logoImage;
        }

        /**
         * Constructor.
         */
        protected Theme() {
            super(false);
        }

        /**
         * Constructor.
         *
         * @param backgroundColor The color used in area backgrounds.
         * @param buttonBackgroundColor The color used in button backgrounds.
         * @param buttonTextColor The color used in button titles.
         * @param statusBarBackgroundColor The color used in status bar
         * backgrounds.
         * @param textColor The color used in text.
         * @param titleTextColor The color used in titles.
         * @param topBarBackgroundColor The color used in top bar backgrounds.
         * @param backgroundImage The image used in background.
         * @param logoImage The image used in logo.
         */
        public Theme(
            Integer backgroundColor,
            Integer buttonBackgroundColor,
            Integer buttonTextColor,
            Integer statusBarBackgroundColor,
            Integer textColor,
            Integer titleTextColor,
            Integer topBarBackgroundColor,
            Image backgroundImage,
            Image logoImage)
        {
            this();
            _backgroundColor = backgroundColor;
            _buttonBackgroundColor = buttonBackgroundColor;
            _buttonTextColor = buttonTextColor;
            _statusBarBackgroundColor = statusBarBackgroundColor;
            _textColor = textColor;
            _titleTextColor = titleTextColor;
            _topBarBackgroundColor = topBarBackgroundColor;
            _backgroundImage = backgroundImage;
            _logoImage = logoImage;
        }

        /** {@inheritDoc} */
        @NonNull
        @Override
        public Theme copy() {
            // Theme has no setters, so sharing this instance is equivalent to copying it.
            // MutableTheme overrides this to return a real copy.
            return this;
        }

        /**
         * Copies properties from source to destination.
         * @param source       - The source object for the properties to be
         *                     copied.
         * @param destination  - The destination object where the properties are
         *                     copied.
         */
        protected static void copyProperties(
                @NonNull Theme source, @NonNull Theme destination) {
            // Every field must appear here, or copy and mutableCopy will silently drop it.
            destination._backgroundColor = source._backgroundColor;
            destination._buttonBackgroundColor = source._buttonBackgroundColor;
            destination._buttonTextColor = source._buttonTextColor;
            destination._statusBarBackgroundColor =
                    source._statusBarBackgroundColor;
            destination._textColor = source._textColor;
            destination._titleTextColor = source._titleTextColor;
            destination._topBarBackgroundColor = source._topBarBackgroundColor;
            destination._backgroundImage = source._backgroundImage;
            destination._logoImage = source._logoImage;
        }

        /**
         * {@inheritDoc}
         *
         * @return A {@link MutableTheme}.
         */
        @NonNull
        @Override
        public MutableTheme mutableCopy() {
            MutableTheme mutableCopy = new MutableTheme();
            copyProperties(this, mutableCopy);
            return mutableCopy;
        }

        /** {@inheritDoc} */
        @Override
        public int hashCode() {
            // The sum covers the same fields that equals compares, so equal themes hash alike.
            return Utilities.hashCode(getBackgroundColor()) +
                    Utilities.hashCode(getButtonBackgroundColor()) +
                    Utilities.hashCode(getButtonTextColor()) +
                    Utilities.hashCode(getStatusBarBackgroundColor()) +
                    Utilities.hashCode(getTextColor()) +
                    Utilities.hashCode(getTitleTextColor()) +
                    Utilities.hashCode(getTopBarBackgroundColor()) +
                    Utilities.hashCode(getBackgroundImage()) +
                    Utilities.hashCode(getLogoImage());
        }

        /** {@inheritDoc} */
        @SuppressWarnings("SimplifiableIfStatement")
        @Override
        public boolean equals(Object object) {
            // Perform easy check.
            if (object == this) {
                return true;
            }

            // A MutableTheme can equal a Theme with the same values, which lets setTheme skip
            // no-op updates whatever the concrete class.
            Theme theme = Utilities.filterByType(object, Theme.class);
            if (theme == null) {
                return false;
            }

            if (!Utilities.areObjectsEqual(
                    getBackgroundColor(), theme.getBackgroundColor())) {
                return false;
            }

            if (!Utilities.areObjectsEqual(getButtonBackgroundColor(),
                    theme.getButtonBackgroundColor()))
            {
                return false;
            }

            if (!Utilities.areObjectsEqual(
                    getButtonTextColor(), theme.getButtonTextColor())) {
                return false;
            }

            if (!Utilities.areObjectsEqual(getStatusBarBackgroundColor(),
                    theme.getStatusBarBackgroundColor()))
            {
                return false;
            }

            if (!Utilities.areObjectsEqual(
                    getTextColor(), theme.getTextColor())) {
                return false;
            }

            if (!Utilities.areObjectsEqual(
                    getTitleTextColor(), theme.getTitleTextColor())) {
                return false;
            }

            if (!Utilities.areObjectsEqual(getTopBarBackgroundColor(),
                    theme.getTopBarBackgroundColor()))
            {
                return false;
            }

            if (!Utilities.areObjectsEqual(
                    getBackgroundImage(), theme.getBackgroundImage())) {
                return false;
            }

            if (!Utilities.areObjectsEqual(
                    getLogoImage(), theme.getLogoImage())) {
                return false;
            }

            return true;
        }
    }

    /**
     * Defines an editable version of {@link Theme}.
     */
    public static class MutableTheme extends Theme {

        /**
         * {@inheritDoc}
         */
        public MutableTheme() {
            super();
        }

        /**
         * {@inheritDoc}
         * @param backgroundColor {@inheritDoc}
         * @param buttonBackgroundColor {@inheritDoc}
         * @param buttonTextColor {@inheritDoc}
         * @param statusBarBackgroundColor {@inheritDoc}
         * @param textColor {@inheritDoc}
         * @param titleTextColor {@inheritDoc}
         * @param topBarBackgroundColor {@inheritDoc}
         * @param backgroundImage {@inheritDoc}
         * @param logoImage {@inheritDoc}
         */
        public MutableTheme(Integer backgroundColor,
                       Integer buttonBackgroundColor,
                       Integer buttonTextColor,
                       Integer statusBarBackgroundColor,
                       Integer textColor,
                       Integer titleTextColor,
                       Integer topBarBackgroundColor,
                       Image backgroundImage,
                       Image logoImage) {

            super(backgroundColor, buttonBackgroundColor, buttonTextColor,
                    statusBarBackgroundColor, textColor, titleTextColor,
                    topBarBackgroundColor, backgroundImage, logoImage);
        }

        /** {@inheritDoc} */
        @NonNull
        @Override
        public Theme copy() {
            // The protected constructor is used so the result is a plain Theme with no setters.
            Theme copy = new Theme();
            copyProperties(this, copy);
            return copy;
        }

        /** Sets the color used in area backgrounds. */
        public void setBackgroundColor(Integer backgroundColor) {
            _backgroundColor = backgroundColor;
        }

        /** Sets the color used in button backgrounds. */
        public void setButtonBackgroundColor(Integer buttonBackgroundColor) {
            _buttonBackgroundColor = buttonBackgroundColor;
        }

        /** Sets the color used in button titles. */
        public void setButtonTextColor(Integer buttonTextColor) {
            _buttonTextColor = buttonTextColor;
        }

        /** Sets the color used in status bar backgrounds. */
        public void setStatusBarBackgroundColor(
                Integer statusBarBackgroundColor) {
            _statusBarBackgroundColor = statusBarBackgroundColor;
        }

        /** Sets the color used in text. */
        public void setTextColor(Integer textColor) {
            _textColor = textColor;
        }

        /** Sets the color used in titles. */
        public void setTitleTextColor(Integer titleTextColor) {
            _titleTextColor = titleTextColor;
        }

        /** Sets the color used in top bar backgrounds. */
        public void setTopBarBackgroundColor(Integer topBarBackgroundColor) {
            _topBarBackgroundColor = topBarBackgroundColor;
        }

        /** Sets the image used in area backgrounds. */
        public void setBackgroundImage(Image backgroundImage) {
            _backgroundImage = backgroundImage;
        }

        /** Sets the image used in logo. */
        public void setLogoImage(Image logoImage) {
            _logoImage = logoImage;
        }
    }

    /**
     * Defines the localized strings displayed while the app skin is applied.
     */
    public static class LocalizedStrings extends AppObject implements
        MutableCopying
    {
        // CHECK: RELEASE COPY PROPERTIES IF ATTRIBUTES CHANGE!

        /** The button title. */
        protected String _buttonTitle;
        /** The language that uniquely identifies these localized strings. */
        @NonNull
        protected CountryLanguage _language;
        /** The text. */
        protected String _text;
        /** The title. */
        protected String _title;

        /** Gets the button title. */
        public String getButtonTitle() {
            return _buttonTitle;
        }
        /** Gets the language that uniquely identifies these localized
         * strings. */
        @NonNull
        public CountryLanguage getLanguage() {
            return _language;
        }
        /** Gets the text. */
        public String getText() {
            return _text;
        }
        /** Gets the title. */
        public String getTitle() {
            return _title;
        }

        /**
         * Constructor.
         *
         * @param language The language that uniquely identifies these localized
         * strings.
         */
        protected LocalizedStrings(@NonNull CountryLanguage language) {
            super(false);
            _language = language;
        }

        /**
         * Constructor.
         *
         * @param language The language that uniquely identifies these localized
         * strings.
         * @param buttonTitle The button title.
         * @param text The text.
         * @param title The title.
         */
        public LocalizedStrings(@NonNull CountryLanguage language,
                                String buttonTitle,
                                String text,
                                String title)
        {
            this(language);
            _buttonTitle = buttonTitle;
            _text = text;
            _title = title;
        }

        /** {@inheritDoc} */
        @NonNull
        @Override
        public LocalizedStrings copy() {
            return this;
        }

        /**
         * Copies properties from source to destination.
         *
         * @param source       - The source object for the properties to be
         *                     copied.
         * @param destination  - The destination object where the properties are
         *                     copied.
         */
        protected static void copyProperties(
                @NonNull LocalizedStrings source,
                @NonNull LocalizedStrings destination) {
            // The language is left out because both copy paths pass it to the constructor of the
            // destination.
            destination._buttonTitle = source._buttonTitle;
            destination._text = source._text;
            destination._title = source._title;
        }

        /**
         * {@inheritDoc}
         *
         * @return A {@link MutableLocalizedStrings}.
         */
        @NonNull
        @Override
        public MutableLocalizedStrings mutableCopy() {
            // The language goes in through the constructor, because copyProperties does not copy
            // it.
            MutableLocalizedStrings mutableCopy =
                    new MutableLocalizedStrings(getLanguage());
            copyProperties(this, mutableCopy);
            return mutableCopy;
        }

        /** {@inheritDoc} */
        @Override
        public int hashCode() {
            return Utilities.hashCode(getButtonTitle()) +
                    Utilities.hashCode(getLanguage()) +
                    Utilities.hashCode(getText()) +
                    Utilities.hashCode(getTitle());
        }

        /** {@inheritDoc} */
        @SuppressWarnings("SimplifiableIfStatement")
        @Override
        public boolean equals(Object object) {
            // This check also rejects null before the identity test.
            if (!(object instanceof LocalizedStrings)) {
                return false;
            }

            // Perform easy check.
            if (this == object) {
                return true;
            }

            LocalizedStrings localizedStrings = (LocalizedStrings) object;
            if (!Utilities.areObjectsEqual(
                    getButtonTitle(), localizedStrings.getButtonTitle())) {
                return false;
            }

            if (!Utilities.areObjectsEqual(
                    getLanguage(), localizedStrings.getLanguage()))
            {
                return false;
            }

            if (!Utilities.areObjectsEqual(
                    getText(), localizedStrings.getText())) {
                return false;
            }

            if (!Utilities.areObjectsEqual(
                    getTitle(), localizedStrings.getTitle())) {
                return false;
            }

            return true;
        }
    }

    /**
     * Defines an editable version of {@link LocalizedStrings}.
     */
    public static class MutableLocalizedStrings extends LocalizedStrings {

        /**
         * {@inheritDoc}
         */
        public MutableLocalizedStrings(@NonNull CountryLanguage language) {
            super(language);
        }

        /**
         * {@inheritDoc}
         * @param buttonTitle {@inheritDoc}
         * @param text {@inheritDoc}
         * @param title {@inheritDoc}
         */
        public MutableLocalizedStrings(@NonNull CountryLanguage language,
                                        String buttonTitle,
                                        String text,
                                        String title)
        {
            super(language, buttonTitle, text, title);
        }

        /** {@inheritDoc} */
        @NonNull
        @Override
        public LocalizedStrings copy() {
            // Returns a plain LocalizedStrings, so later setter calls on this object do not reach
            // the copy.
            LocalizedStrings copy = new LocalizedStrings(getLanguage());
            copyProperties(this, copy);
            return copy;
        }

        /**
         * Sets the button title.
         *
         * @param value The button title.
         */
        public void setButtonTitle(String value) {
            _buttonTitle = value;
        }

        /**
         * Sets the language that uniquely identifies these localized strings.
         *
         * @param value The language that uniquely identifies these localized
         *              strings.
         */
        public void setLanguage(CountryLanguage value) {
            _language = value;
        }

        /**
         * Sets the text.
         *
         * @param value The text.
         */
        public void setText(String value) {
            _text = value;
        }

        /**
         * Sets the title.
         *
         * @param value The title.
         */
        public void setTitle(String value) {
            _title = value;
        }
    }

    /**
     * Defines the observer of the app skin changes.
     */
    public interface Observer {
        /**
         * Called when the company code changes.
         *
         * @param newCompanyCode The new company code.
         * @param oldCompanyCode The old company code.
         */
        void onAppSkinCompanyCodeChanged(String newCompanyCode, String oldCompanyCode);

        /**
         * Called when the company selection mandatory value changes.
         *
         * @param newIsCompanySelectionMandatory The new company selection
         *                                       mandatory value.
         */
        void onAppSkinCompanySelectionMandatoryChanged(
                boolean newIsCompanySelectionMandatory);

        /**
         * Called when the last modified date changes.
         *
         * @param newLastModifiedDate The new last modified date.
         * @param oldLastModifiedDate The old last modified date.
         */
        void onAppSkinLastModifiedDateChanged(
                Date newLastModifiedDate, Date oldLastModifiedDate);

        /**
         * Called when the localized strings change.
         *
         * @param newLocalizedStringsMap The new localized strings map.
         * @param oldLocalizedStringsMap The old localized strings map.
         */
        void onAppSkinLocalizedStringsChanged(
                @NonNull Map<CountryLanguage, LocalizedStrings> newLocalizedStringsMap,
                @NonNull Map<CountryLanguage, LocalizedStrings> oldLocalizedStringsMap);

        /**
         * Called when the sign up mandatory value changes.
         *
         * @param newIsSignUpMandatory The new sign up mandatory value.
         */
        void onAppSkinSignUpMandatoryChanged(boolean newIsSignUpMandatory);

        /**
         * Called when the theme changes.
         *
         * @param newTheme The new theme.
         * @param oldTheme The old theme.
         */
        void onAppSkinThemeChanged(Theme newTheme, Theme oldTheme);
    }

    /**
     * Defines a basic {@link Observer} implementation.
     *
     * @param <T> The type of the owner object that this observer relates to.
     */
    public static abstract class BaseObserver<T> extends
        com.jackfelle.jfkit.utilities.BaseObserver<T> implements
        Observer
    {
        /**
         * Constructor.
         *
         * @param owner The owner object that this observer relates to.
         */
        public BaseObserver(T owner) {
            super(owner);
        }

        /** {@inheritDoc} */
        @Override
        public void onAppSkinCompanyCodeChanged(String newCompanyCode, String oldCompanyCode) {}

        /** {@inheritDoc} */
        @Override
        public void onAppSkinCompanySelectionMandatoryChanged(
                boolean newIsCompanySelectionMandatory)
        {}

        /** {@inheritDoc} */
        @Override
        public void onAppSkinLastModifiedDateChanged(
                Date newLastModifiedDate, Date oldLastModifiedDate)
        {}

        /** {@inheritDoc} */
        @Override
        public void onAppSkinLocalizedStringsChanged(
                @NonNull Map<CountryLanguage, LocalizedStrings> newLocalizedStringsMap,
                @NonNull Map<CountryLanguage, LocalizedStrings> oldLocalizedStringsMap) {}

        /** {@inheritDoc} */
        @Override
        public void onAppSkinSignUpMandatoryChanged(boolean newIsSignUpMandatory) {}

        /** {@inheritDoc} */
        @Override
        public void onAppSkinThemeChanged(Theme newTheme, Theme oldTheme) {}
    }

    /** The observers controller for the app skin observers. */
    @NonNull
    private static final ObserversController<Observer>
            _observersController = new ObserversController<>();
    /** The queue where the app skin operations get added to. */
    @NonNull
    private static final OperationQueue _queue =
            OperationQueue.newSerialQueue(
                    AppSkin.class.getSimpleName());

    /** The company code of the currently applied skin. */
    private static String _companyCode;
    /** Whether or not the company selection is forced to happen. */
    private static boolean _companySelectionMandatory;
    /** The last modified date of the currently applied skin. */
    private static Date _lastModifiedDate;
    /** The localized strings, mapped by language. */
    @NonNull
    private static final Map<CountryLanguage, LocalizedStrings>
            _localizedStrings;
    /** Whether or not the currently applied skin forces the sign up. */
    private static boolean _signUpMandatory;
    /** The theme of the currently applied skin. */
    private static Theme _theme;

    static {
        // Restore the persisted skin, if any.
        PersistenceManager persistence = PersistenceManager.getSharedInstance();
        // This runs once, when the class is first used, so the persisted skin is in place before
        // any getter or applySkin call.
        String companyCode = persistence.getCustomLayoutCompanyCode();
        // The company code alone decides whether a skin is applied; with no code, every other
        // field starts from its default, whatever else is persisted.
        boolean applied = (companyCode != null);

        _companyCode = companyCode;
        _companySelectionMandatory =
                applied && persistence.isCompanySelectionMandatory();
        _lastModifiedDate =
                applied ? persistence.getCustomLayoutLastModifiedDate() : null;
        // The map instance is created once and never replaced. Later updates clear and refill it,
        // so code that locks on it always locks the same object.
        _localizedStrings =
                applied ? loadLocalizedStringsFromPersistence() : new HashMap<>();
        _signUpMandatory =
                applied && persistence.isRegistrationMandatory();
        // When a skin is applied, the theme is never null here, because loadThemeFromPersistence
        // returns an empty theme when no attributes are stored.
        _theme = applied ? loadThemeFromPersistence() : null;
    }

    /**
     * Performs app skin operations.
     *
     * @return A {@link OperationQueue}.
     */
    @NonNull
    private static OperationQueue getQueue() {
        return _queue;
    }

    /**
     * Whether or not a skin is currently applied.
     *
     * @return The boolean.
     */
    public static boolean isApplied() {
        // This depends only on the company code, the same rule the static initializer uses when
        // restoring.
        return (getCompanyCode() != null);
    }

    /**
     * Gets the company code of the currently applied skin.
     *
     * @return The string.
     */
    public synchronized static String getCompanyCode() {
        return _companyCode;
    }

    /**
     * Sets the company code of the currently applied skin.
     *
     * @param value The string.
     */
    private synchronized static void setCompanyCode(String value) {
        // Check for value differences.
        final String oldValue = _companyCode;
        // Each setter returns early on equal values, so persistence is written and observers hear
        // only about real changes.
        if (Utilities.areObjectsEqual(oldValue, value)) {
            return;
        }

        // Apply values.
        _companyCode = value;

        // Save values.
        PersistenceManager.getSharedInstance()
                .setCustomLayoutCompanyCode(value);

        // Notify observers.
        final String newValue = value;
        getObserversController().notifyObservers(
                observer -> observer.onAppSkinCompanyCodeChanged(newValue, oldValue));
    }

    /**
     * Whether or not the customer is forced to select a company before
     * proceeding.
     *
     * @return The boolean.
     */
    public synchronized static boolean isCompanySelectionMandatory() {
        return _companySelectionMandatory;
    }

    /**
     * Sets whether or not the customer is forced to select a company before
     * proceeding.
     *
     * @param value The boolean.
     */
    private synchronized static void setCompanySelectionMandatory(boolean value) {
        // Check for value differences.
        if (_companySelectionMandatory == value) {
            return;
        }

        // Apply value.
        _companySelectionMandatory = value;

        // Save value.
        PersistenceManager.getSharedInstance()
                .setCompanySelectionMandatory(value);

        // Notify observers.
        getObserversController().notifyObservers(
                observer -> observer.onAppSkinCompanySelectionMandatoryChanged(value));
    }

    /**
     * Gets the currently applied skin last modified date.
     *
     * @return The date.
     */
    public synchronized static Date getLastModifiedDate() {
        return _lastModifiedDate;
    }

    /**
     * Sets the currently applied skin last modified date.
     *
     * @param value The date.
     */
    private synchronized static void setLastModifiedDate(Date value) {
        // Check for value differences.
        final Date oldValue = _lastModifiedDate;
        if (Utilities.areObjectsEqual(oldValue, value)) {
            return;
        }

        // Apply values.
        _lastModifiedDate = value;

        // Save values.
        PersistenceManager.getSharedInstance()
                .setCustomLayoutLastModifiedDate(value);

        // Notify observers.
        final Date newValue = value;
        getObserversController().notifyObservers(
                observer -> observer.onAppSkinLastModifiedDateChanged(
                        newValue, oldValue));
    }

    /**
     * Gets the localized strings map to their translations.
     * Synchronize on the returned object when accessing it.
     */
    @NonNull
    protected static Map<CountryLanguage, LocalizedStrings> getLocalizedStrings() {
        // The returned map is live. Callers must synchronize on it, and its identity never
        // changes.
        return _localizedStrings;
    }

    /**
     * Gets the localized strings for the given language.
     *
     * @param language The language.
     *
     * @return The localized strings, if found.
     */
    public static LocalizedStrings getLocalizedStrings(
            @NonNull CountryLanguage language)
    {
        Map<CountryLanguage, LocalizedStrings> localizedStringsMap =
                getLocalizedStrings();
        // The lock keeps the read from overlapping a clear and putAll in setLocalizedString.
        synchronized (localizedStringsMap) {
            return localizedStringsMap.get(language);
        }
    }

    /**
     * Sets the localized strings map to their translations.
     *
     * @param value The map.
     */
    protected static void setLocalizedString(
            @Nullable Map<CountryLanguage, LocalizedStrings> value) {
        // Sanitize map.
        value = Utilities.replaceIfNull(
                value, HashMap::new);

        // Check for value differences.
        Map<CountryLanguage, LocalizedStrings> localizedStringsMap =
                getLocalizedStrings();
        // This lock is the map itself, not the class lock the other setters use. Readers through
        // getLocalizedStrings() have to lock the same object.
        synchronized (localizedStringsMap) {
            // A snapshot is taken before clearing, because observers receive the old map after the
            // live one has been overwritten.
            final Map<CountryLanguage, LocalizedStrings> oldValue =
                    new HashMap<>(localizedStringsMap);
            if (Utilities.areObjectsEqual(oldValue, value)) {
                return;
            }

            // Apply values.
            localizedStringsMap.clear();
            // Clear and putAll happen under the same lock, so readers never see a half-filled map.
            localizedStringsMap.putAll(value);

            // Save values.
            saveLocalizedStringsIntoPersistence(value);

            // Notify observers.
            final Map<CountryLanguage, LocalizedStrings> newValue = value;
            // Observers receive the caller's map, not the live one, and the snapshot as the old
            // value. A null argument reaches them as an empty map.
            getObserversController().notifyObservers(
                    observer -> observer.onAppSkinLocalizedStringsChanged(
                            newValue, oldValue));
        }
    }

    /**
     * Whether or not the sign up is forced by the currently applied app skin.
     *
     * @return The boolean.
     */
    public synchronized static boolean isSignUpMandatory() {
        return _signUpMandatory;
    }

    /**
     * Sets whether or not the sign up must be forced.
     *
     * @param value The boolean.
     */
    private synchronized static void setSignUpMandatory(boolean value) {
        // Check for value differences.
        if (_signUpMandatory == value) {
            return;
        }

        // Apply values.
        _signUpMandatory = value;

        // Save value.
        PersistenceManager.getSharedInstance()
                .setRegistrationMandatory(value);

        // Notify observers.
        getObserversController().notifyObservers(
                observer -> observer.onAppSkinSignUpMandatoryChanged(value));
    }

    /**
     * Gets the currently applied app skin theme.
     *
     * @return The {@link Theme}.
     */
    public synchronized static Theme getTheme() {
        return _theme;
    }

    /**
     * Sets the currently applied app skin theme.
     *
     * @param value The {@link Theme}.
     */
    private synchronized static void setTheme(Theme value) {
        // Check for value differences.
        Theme oldValue = _theme;
        if (Utilities.areObjectsEqual(oldValue, value)) {
            return;
        }

        // Apply value.
        _theme = value;

        // Save value.
        saveThemeIntoPersistence(value);

        // Notify observers.
        AppSkin.Theme newValue = value;
        getObserversController().notifyObservers(
                observer -> observer.onAppSkinThemeChanged(newValue, oldValue));
    }

    /**
     * Gets the observers controller for {@link Observer}.
     *
     * @return The {@link ObserversController}.
     */
    @NonNull
    private static ObserversController<Observer> getObserversController() {
        return _observersController;
    }

    /**
     * Adds an observer of the app skin.
     *
     * @param observer The {@link Observer}.
     */
    public static void addObserver(
            @NonNull Observer observer) {
        getObserversController().addObserver(observer);
    }

    /**
     * Removes an observer of the app skin.
     *
     * @param observer The {@link Observer}.
     */
    public static void removeObserver(
            @NonNull Observer observer) {
        getObserversController().removeObserver(
                observer);
    }

    /**
     * Applies a new skin by downloading it from the backend.
     *
     * @param companyCode The unique code of the company.
     * @param completion The {@link Blocks.Completion} to be executed when the
     * operation finishes.
     */
    public synchronized static void applySkin(
            String companyCode,
            Blocks.Completion<Company> completion)
    {
        // Prepare hooks.
        Hook<Throwable> errorHook = new Hook<>();
        Hook<Company> companyHook = new Hook<>();

        // Prepare operations.
        List<Operation> operations = new ArrayList<>();
        // A null or empty code means removing the skin; no network steps are queued in that case.
        if (Strings.isNullOrEmptyString(companyCode)) {
            Operation resetSkinOperation =
                    newResetSkinOperation();
            operations.add(resetSkinOperation);
        } else {
            Hook<Date> lastModifiedDateHook = new Hook<>();

            Operation checkSkinUpdatesOperation =
                    newCheckSkinUpdatesOperation(
                            companyCode, lastModifiedDateHook, errorHook);
            operations.add(checkSkinUpdatesOperation);

            Hook<Boolean> shouldDownloadUpdatesHook = new Hook<>();
            Operation checkSkinLastModifiedDateOperation =
                    newCheckSkinLastModifiedDateOperation(
                            companyCode,
                            lastModifiedDateHook,
                            shouldDownloadUpdatesHook,
                            errorHook);
            operations.add(checkSkinLastModifiedDateOperation);

            Operation downloadSkinUpdatesOperation =
                    newDownloadSkinUpdatesOperation(
                            companyCode,
                            lastModifiedDateHook,
                            shouldDownloadUpdatesHook,
                            companyHook,
                            errorHook);
            operations.add(downloadSkinUpdatesOperation);
        }

        // Execute operations.
        OperationQueue queue = getQueue();
        // Pending skin work from an earlier call is cancelled before the new chain is queued, so
        // the most recent request wins. A cancelled download reports an error to its own
        // completion block.
        queue.cancelAllOperations();
        // The queue is serial, so the check, compare and download steps run one after another and
        // read each other's results through the shared hooks.
        queue.addOperations(operations);

        // Notify completion block if needed.
        if (completion == null) {
            return;
        }

        // The completion block runs on the background queue only after every queued step has
        // finished, so the hooks hold their final values.
        Operation completionOperation = new BlockOperation(() -> {
            // Notify result.
            Throwable error = errorHook.get();
            if (error == null) {
                // The company hook stays empty on reset and on a skipped download, so callers get
                // an empty Company on success, never null.
                Company company = Utilities.replaceIfNull(
                        companyHook.get(), Company::new);
                completion.executeWithResult(company);
            } else {
                completion.executeWithError(error);
            }
        });
        // The dependencies cover only this call's operations; a later applySkin cancels them, and
        // this completion then sees the cancellation error.
        completionOperation.addDependencies(operations);
        OperationQueue.getBackgroundQueue().addOperation(
                completionOperation);
    }

    /**
     * Loads the localized strings map from persistence.
     *
     * @return The map.
     */
    @NonNull
    private static Map<CountryLanguage, LocalizedStrings>
            loadLocalizedStringsFromPersistence()
    {
        // Prepare map.
        Map<CountryLanguage, LocalizedStrings> localizedStringsMap =
                new HashMap<>();

        // Entries whose value is not an object, or whose key does not parse as a language, are
        // skipped, so corrupt entries shrink the map but do not stop the restore.
        JSONObject json = PersistenceManager.getSharedInstance()
                .getCustomSessionCodeSettings();
        if (json == null) {
            return localizedStringsMap;
        }

        // Loop through each language object.
        for (final Iterator<String> k = json.keys();
             k.hasNext();) {
            // Read key.
            final String key = k.next();

            // Retrieve object.
            JSONObject languageObject = JSON.optJSONObject(json, key);
            if (languageObject == null) {
                continue;
            }

            // Retrieve language.
            CountryLanguage language =
                    CountryLanguage.newFromCountryLanguageString(key);
            // A language that appears twice after parsing keeps the entry that is read last.
            if (language == null) {
                continue;
            }

            // Create localized strings.
            String buttonTitle = JSON.optString(
                    languageObject, "button");
            String text = JSON.optString(
                    languageObject, "text");
            String title = JSON.optString(
                    languageObject, "title");

            LocalizedStrings localizedStrings = new LocalizedStrings(
                    language, buttonTitle, text, title);

            // Store localized strings.
            localizedStringsMap.put(language, localizedStrings);
        }

        return localizedStringsMap;
    }

    /**
     * Loads the app skin theme from persistence.
     *
     * @return The {@link Theme}.
     */
    private static Theme loadThemeFromPersistence() {
        JSONObject json = PersistenceManager.getSharedInstance()
                .getCustomLayoutAttributes();
        // A skin can be applied with no stored attributes; an empty theme keeps getTheme()
        // non-null in that case.
        if (json == null) {
            return new Theme();
        }

        MutableTheme theme = new MutableTheme();

        theme.setBackgroundColor(
                JSON.optInteger(json, "backgroundColor"));
        theme.setButtonBackgroundColor(
                JSON.optInteger(json, "buttonBackgroundColor"));
        theme.setButtonTextColor(JSON.optInteger(json, "buttonTextColor"));
        theme.setStatusBarBackgroundColor(
                JSON.optInteger(json, "statusBarBackgroundColor"));
        theme.setTextColor(JSON.optInteger(json, "textColor"));
        theme.setTitleTextColor(JSON.optInteger(json, "titleTextColor"));
        theme.setTopBarBackgroundColor(
                JSON.optInteger(json, "topBarBackgroundColor"));

        // Each image gets a loader block that reads persistence, instead of bitmap data read at
        // this point.
        theme.setBackgroundImage(new Image(
                () -> PersistenceManager.getSharedInstance()
                        .getCustomLayoutImageBackgroundLogo(), null));
        theme.setLogoImage(new Image(
                () -> PersistenceManager.getSharedInstance()
                        .getCustomLayoutImageLogo(), null));

        // An immutable copy is returned so the values cannot change once they are published as the
        // current theme.
        return theme.copy();
    }

    /**
     * Creates a new {@link Operation} for checking the differences between the
     * currently applied app skin and the new one.
     *
     * @param companyCode The unique code of the company.
     * @param resultHook The result hook.
     * @param errorHook The error hook.
     *
     * @return An {@link Operation}.
     */
    @NonNull
    private static Operation newCheckSkinLastModifiedDateOperation(
            String companyCode,
            Hook<Date> lastModifiedDateHook,
            Hook<Boolean> resultHook,
            Hook<Throwable> errorHook)
    {
        return new BlockOperation(() -> {
            // Check last error.
            Throwable lastError = errorHook.get();
            if (lastError != null) {
                return;
            }

            // Retrieve last modified date.
            Date lastModifiedDate = lastModifiedDateHook.get();
            // The previous step either failed, which is caught above, or left the date hook empty;
            // a missing date is turned into an error so the download step stops too.
            if (lastModifiedDate == null) {
                lastError = new com.jackfelle.jfkit.data.Error(AppSkin
                        .class
                        .getSimpleName(),
                        Integer.MAX_VALUE,
                        "Missing last modified date.");
                errorHook.set(lastError);
                return;
            }

            // Log checking message.
            String currentCompanyCode = getCompanyCode();
            Logger.logDebug(
                    AppSkin.class,
                    String.format(
                            Locale.US,
                            "Checking app skin company code. [new = '%s'; old = '%s']",
                            companyCode,
                            currentCompanyCode));

            // Ensure company codes match.
            if (currentCompanyCode == null ||
                    !Utilities.areObjectsEqual(currentCompanyCode, companyCode))
            {
                // A different company, or no skin applied at all, always forces a download,
                // whatever the dates say.
                resultHook.set(true);
                return;
            }

            // Ensure last modified date has changed.
            Date currentLastModifiedDate = getLastModifiedDate();
            Logger.logDebug(
                    AppSkin.class,
                    String.format(
                            Locale.US,
                            "Checking app skin last modified date. [new = '%s'; old = '%s']",
                            DateConverter.iso8601StringFromDate(
                                    lastModifiedDate),
                            DateConverter.iso8601StringFromDate(
                                    currentLastModifiedDate)));

            // A skin for the same company is downloaded only when the server date is strictly
            // later. With both dates at 10:00 the result is false and the download is skipped;
            // with a server date of 10:05 it is true. A skin with no stored date is always
            // refreshed.
            boolean skinNeedUpdate = (
                    currentLastModifiedDate == null ||
                    (lastModifiedDate.after(
                            currentLastModifiedDate)));
            resultHook.set(skinNeedUpdate);
        });
    }

    /**
     * Creates a new {@link Operation} for checking skin updates from the
     * backend.
     *
     * @param companyCode The unique code of the company.
     * @param resultHook The result hook.
     * @param errorHook The error hook.
     *
     * @return An {@link Operation}.
     */
    @NonNull
    private static Operation newCheckSkinUpdatesOperation(
            String companyCode,
            Hook<Date> resultHook,
            Hook<Throwable> errorHook)
    {
        // The hook lets the network callback finish the operation that started it. It is filled
        // after construction and emptied on completion, so the operation does not stay reachable
        // through its own block.
        Hook<AsynchronousBlockOperation> operationHook =
                new Hook<>();

        // The third block of the completion finishes the operation after either outcome, so the
        // queue advances even when the check fails.
        AsynchronousBlockOperation operation = new AsynchronousBlockOperation(
                () -> {
                    // Log checking message.
                    Logger.logInfo(AppSkin.class, String.format(
                            Locale.US,
                            "Checking app skin updates. [companyCode = '%s']",
                            companyCode));
                    CustomerCoreManager.getInstance().getNetworkInterface()
                            .checkSkinUpdates(
                            companyCode,
                            new Blocks.Completion<Date>(
                                    lastModifiedDate -> {
                                // Log result.
                                Logger.logInfo(AppSkin.class, String.format(
                                        Locale.US,
                                        "App skin updates checked. [lastModifiedDate = '%s']",
                                        DateConverter.iso8601StringFromDate(
                                                lastModifiedDate)));

                                // Notify result.
                                resultHook.set(lastModifiedDate);
                            },
                            error -> {
                                // Log error.
                                Logger.logError(
                                        AppSkin.class,
                                        "Failed to check app skin updates.",
                                        error);

                                // Notify error.
                                errorHook.set(error);
                            },
                            () -> {
                                // Retrieve operation.
                                AsynchronousBlockOperation asyncOperation =
                                        operationHook.get();

                                // Set operation result.
                                AsynchronousBlockOperation.finishOperation(
                                        asyncOperation);
                            }));
                });

        // Release hook on completion.
        operation.setCompletion(() -> operationHook.set(null));

        // Set operation for hook usage.
        operationHook.set(operation);

        return operation;
    }

    /**
     * Creates a new {@link Operation} for downloading skin updates from the
     * backend.
     *
     * @param companyCode The unique code of the company.
     * @param lastModifiedDateHook The lastModifiedDate hook.
     * @param shouldDownloadUpdatesHook The hook used to obtain whether or not
     * the updates should be downloaded.
     * @param resultHook The result hook.
     * @param errorHook The error hook.
     *
     * @return An {@link Operation}.
     */
    @NonNull
    private static Operation newDownloadSkinUpdatesOperation(
            String companyCode,
            Hook<Date> lastModifiedDateHook,
            Hook<Boolean> shouldDownloadUpdatesHook,
            Hook<Company> resultHook,
            Hook<Throwable> errorHook)
    {
        Hook<AsynchronousBlockOperation> operationHook =
                new Hook<>();

        // Every exit of the asynchronous operation has to call finishOperation, or the serial
        // queue stalls and the completion operation never runs. The failure and success blocks
        // both end by finishing it.
        Blocks.FailureBlock failureBlock = error -> {
            // Log error.
            Logger.logError(
                    AppSkin.class,
                    String.format(
                            Locale.US,
                            "Failed to install app skin updates. [companyCode = '%s']",
                            companyCode),
                    error);

            // Notify error.
            errorHook.set(error);

            // Retrieve operation.
            AsynchronousBlockOperation asyncOperation =
                    operationHook.get();

            // Set operation result.
            AsynchronousBlockOperation.finishOperation(asyncOperation);
        };

        Blocks.Block successBlock = () -> {
            // Log success.
            Logger.logDebug(AppSkin.class, String.format(
                    Locale.US,
                    "App skin updates installed. [companyCode = '%s']",
                    companyCode));

            // Retrieve operation.
            AsynchronousBlockOperation asyncOperation =
                    operationHook.get();

            // Set operation result.
            AsynchronousBlockOperation.finishOperation(
                    asyncOperation);
        };

        // The operation reaches itself through operationHook, which is filled in just before it is
        // returned and cleared on completion.
        AsynchronousBlockOperation operation = new AsynchronousBlockOperation(
                () -> {
                    // Check last error.
                    Throwable lastError = errorHook.get();
                    // An error from an earlier step is kept as it is; the operation just finishes
                    // so the queue can move on.
                    if (lastError != null) {
                        // Retrieve operation.
                        AsynchronousBlockOperation asyncOperation =
                                operationHook.get();

                        // Set operation result.
                        AsynchronousBlockOperation.finishOperation(
                                asyncOperation);
                        return;
                    }

                    // Retrieve should download updates result.
                    Boolean shouldDownloadUpdates =
                            shouldDownloadUpdatesHook.get();
                    // A missing decision counts as a failure. A false decision finishes
                    // successfully without touching the stored skin or the company hook.
                    if (shouldDownloadUpdates == null) {
                        lastError = new com.jackfelle.jfkit.data.Error(
                                AppSkin.class.getSimpleName(),
                                Integer.MAX_VALUE,
                                "Missing should download value.");
                        failureBlock.execute(lastError);
                        return;
                    }

                    // Check if should download updates is false.
                    if (!shouldDownloadUpdates) {
                        // Log skipping message.
                        Logger.logDebug(AppSkin.class, String.format(
                                Locale.US,
                                "Skipping app skin updates. [companyCode = '%s']",
                                companyCode));

                        // Notify success immediately.
                        successBlock.execute();
                        return;
                    }

                    // Log downloading message.
                    Logger.logDebug(AppSkin.class, String.format(
                            Locale.US,
                            "Downloading app skin updates. [companyCode = '%s']",
                            companyCode));
                    CustomerCoreManager.getInstance().getNetworkInterface()
                            .downloadSkinUpdates(companyCode,
                            new Blocks.Completion<>(response -> {
                        // Read result.
                        JSONObject companyJSONObject =
                                response;

                        // Read company data.
                        Company
                                company = newCompanyFromJSONObject(
                                companyJSONObject,
                                companyCode);
                        resultHook.set(company);

                        Map<CountryLanguage, LocalizedStrings>
                                localizedStringsMap = null;
                        // Read session data if present.
                        JSONObject jsonObject =
                                JSON.optJSONObject(
                                        companyJSONObject, "session");
                        // Without a "session" object the map stays null; saveData turns that into
                        // an empty map, which drops any strings stored before.
                        if (jsonObject != null) {
                            localizedStringsMap = new HashMap<>();

                            // Read session content.
                            CountryLanguage defaultLanguage =
                                    new CountryLanguage();
                            // The untranslated session strings are stored under a
                            // default-constructed language key, next to the per-language
                            // translations.
                            LocalizedStrings
                                    defaultStrings =
                                    newLocalizedStringsFromJSONObject(
                                            jsonObject,
                                            defaultLanguage);
                            if (defaultStrings != null) {
                                localizedStringsMap.put(
                                        defaultLanguage,
                                        defaultStrings);
                            }

                            // Read session translations.
                            JSONObject translationsObject =
                                    Utilities.replaceIfNull(
                                            JSON.optJSONObject(
                                                    jsonObject, "translations"),
                                            JSONObject::new);
                            // Translation keys that do not parse as a language are skipped. So are
                            // values that are not objects, because
                            // newLocalizedStringsFromJSONObject returns null for them.
                            for (final Iterator<String>
                                         k = translationsObject.keys();
                                 k.hasNext();) {
                                // Read key.
                                final String key = k.next();

                                // Read language.
                                CountryLanguage language =
                                        CountryLanguage
                                                .newFromCountryLanguageString(
                                                        key);
                                if (language == null) {
                                    continue;
                                }

                                // Read localized strings
                                LocalizedStrings
                                        localizedStrings =
                                        newLocalizedStringsFromJSONObject(
                                                JSON.optJSONObject(
                                                        translationsObject,
                                                        key),
                                                language);
                                if (localizedStrings != null) {
                                    localizedStringsMap.put(
                                            language,
                                            localizedStrings);
                                }
                            }
                        }

                        // Read theme if present.
                        final Theme
                                theme = newThemeFromJSONObject(
                                companyJSONObject);

                        // Update favorites list.
                        PersistenceManager persistence =
                                PersistenceManager.getSharedInstance();
                        boolean shouldFavoriteCompany;
                        List<Company> linkedCompaniesList =
                                newLinkedCompaniesFromJSONArray(
                                        JSON.optJSONArray(
                                                companyJSONObject, "linkedCompanies"));
                        boolean sharedCloneApp = AppRoot.isSharedCloneApp();
                        boolean forcedFavoritesModeActive = AppFlavor.get()
                                .isCompanySelectionForcedFavoritesModeActive();

                        int offset;
                        // In a shared clone app with forced favorites mode active, the favorites
                        // are cleared here before the list is checked, so they end up empty even
                        // when no linked company gets added below.
                        if (sharedCloneApp) {
                            if (forcedFavoritesModeActive) {
                                persistence.clearFavoritedCompanies();
                            }
                            offset = 1;
                        } else {
                            offset = 0;
                        }

                        // A shared clone app needs at least two linked companies before any are
                        // favorited, every other app needs one. For example, a shared clone app
                        // with a one-entry list gives false, while a plain app with the same list
                        // gives true.
                        shouldFavoriteCompany =
                                linkedCompaniesList != null &&
                                        linkedCompaniesList.size()
                                                > offset;

                        // In every other case the old favorites are cleared only when a new list
                        // is about to replace them; if the list is too short, the old favorites
                        // stay.
                        if (shouldFavoriteCompany) {
                            if (!sharedCloneApp ||
                                    !forcedFavoritesModeActive) {
                                persistence.clearFavoritedCompanies();
                            }
                            persistence.addFavoritedCompanies(
                                    linkedCompaniesList);

                            // Check whether the default company is among
                            // the linked companies.
                            Company mainCompany = persistence.getDefaultCompany();
                            // With no default company stored, the flag stays true. A stored
                            // default company that appears among the linked companies turns it
                            // off.
                            if (mainCompany != null) {
                                boolean shouldSetFirstLinkedCompanyAsMain = true;
                                for (Company linkedCompany :
                                        linkedCompaniesList) {
                                    if (Utilities.areObjectsEqual(
                                            mainCompany.getCode(),
                                            linkedCompany.getCode())) {
                                        shouldSetFirstLinkedCompanyAsMain = false;
                                        break;
                                    }
                                }
                                // From here on the flag is what saveData stores as "company
                                // selection mandatory": true when the linked list qualified and
                                // the default company is missing from it.
                                shouldFavoriteCompany = shouldSetFirstLinkedCompanyAsMain;
                            }
                        }

                        // Read the forced sign up.
                        boolean signUpMandatory;
                        JSONObject serverSettingsJSONObject =
                                response;

                        // This reads the same response object as companyJSONObject; the mandatory
                        // registration flag sits at the top level of the company payload.
                        signUpMandatory =
                                JSON.getBoolean(
                                        serverSettingsJSONObject, "mandatoryRegistration");

                        // Save skin data.
                        saveData(
                                JSON.optString(
                                        companyJSONObject, "company",
                                        companyCode),
                                shouldFavoriteCompany,
                                lastModifiedDateHook.get(),
                                signUpMandatory,
                                theme,
                                localizedStringsMap);

                        // Notify success.
                        successBlock.execute();
                    }, failureBlock));
                });

        // Create and set operation completion.
        operation.setCompletion(() -> {
            // Report cancellation as an error.
            AsynchronousBlockOperation asyncOperation =
                    operationHook.get();
            // Cancellation is turned into an error so the completion of applySkin reports failure
            // instead of success with an empty company. An error already set by the failure block
            // is overwritten with this one.
            if (asyncOperation != null && asyncOperation.isCanceled()) {
                errorHook.set(new com.jackfelle.jfkit.data.Error(
                        AppSkin.class.getSimpleName(),
                        Integer.MAX_VALUE,
                        "Operation cancelled."));
            }

            // Release hook.
            operationHook.set(null);
        });

        // Set operation for hook usage.
        operationHook.set(operation);

        return operation;
    }

    /**
     * Creates a new {@link Operation} to reset the currently applied app skin.
     */
    @NonNull
    private static Operation newResetSkinOperation() {
        return new BlockOperation(
                () -> {
                    // Remove data.
                    String companyCode = getCompanyCode();
                    // The code is read before saveData clears it, only for the log message below.
                    // The remaining values return the skin to its not-applied state, the same
                    // state the static initializer builds when nothing is persisted.
                    saveData(
                            null,
                            false,
                            null,
                            false,
                            null,
                            null);

                    // Nothing is logged when no skin was applied, so resetting twice does not look
                    // like two uninstalls.
                    if (companyCode != null) {
                        // Log removed message.
                        Logger.logDebug(
                                AppSkin.class,
                                String.format(
                                Locale.US,
                        "App skin uninstalled. [companyCode = '%s']",
                                        companyCode));
                    }
                });
    }

    /**
     * Resets the app skin to the default one.
     */
    public static void removeSkin(Blocks.SimpleCompletion completion) {
        Blocks.Completion<Company> handler;
        if (completion == null) {
            handler = null;
        } else {
            // The adapter drops the Company result, because a removal has no company to report.
            handler = new Blocks.Completion<>(
                    result -> completion.execute(), completion::executeWithError);
        }

        // A null code takes the reset branch of applySkin, so removal also cancels any pending
        // download.
        applySkin(null, handler);
    }

    /**
     * Saves the received data to persistence.
     */
    private synchronized static void saveData(
            String companyCode,
            boolean isCompanySelectionMandatory,
            Date lastModifiedDate,
            boolean isSignUpMandatory,
            Theme theme,
            Map<CountryLanguage, LocalizedStrings> localizedStringsMap)
    {
        // Save skin program data.
        setCompanyCode(companyCode);

        // Save company selection mandatory.
        setCompanySelectionMandatory(isCompanySelectionMandatory);

        // Save lastModifiedDate date.
        setLastModifiedDate(lastModifiedDate);

        // Save localized strings.
        setLocalizedString(localizedStringsMap);

        // Save sign up mandatory value.
        setSignUpMandatory(isSignUpMandatory);

        // Save theme.
        setTheme(theme);
    }

    /**
     * Saves the received localized strings map into persistence.
     *
     * @param value The map.
     */
    private static void saveLocalizedStringsIntoPersistence(
            @Nullable Map<CountryLanguage, LocalizedStrings> value)
    {
        // The sanitizing setter always passes a non-null map, so it stores an empty object, not
        // null, when the strings are reset.
        PersistenceManager.getSharedInstance()
                .setCustomSessionCodeSettings(value == null ? null : JSON.newJSONObject(
                        json -> {
                    // Cycle through each language.
                    for (CountryLanguage language : value.keySet()) {
                        // Retrieve localized strings.
                        LocalizedStrings localizedStrings = value
                                .get(language);
                        if (localizedStrings == null) {
                            continue;
                        }

                        // Save localized strings
                        // as JSONObject into json object.
                        // The language is saved
                        // as a key of the json object.
                        String key =
                                language.toString();
                        // Keys are written with toString and read back with
                        // newFromCountryLanguageString; if the two formats drift apart, the load
                        // loop drops those entries.
                        JSONObject obj =
                                JSON.newJSONObject(
                                        languageJSON -> {
                                    // Save button title.
                                    String buttonTitle =
                                            localizedStrings
                                                    .getButtonTitle();
                                    languageJSON.putOpt(
                                            "button", buttonTitle);

                                    // Save text.
                                    String text =
                                            localizedStrings
                                                    .getText();
                                    languageJSON.putOpt(
                                            "text", text);

                                    // Save title.
                                    String title =
                                            localizedStrings
                                                    .getTitle();
                                    languageJSON.putOpt(
                                            "title", title);
                                });
                        // putOpt leaves out null values, so a language whose strings are all null
                        // is stored as an empty object.
                        json.putOpt(key, obj);
                    }
                }));
    }

    /**
     * Saves the received theme into persistence.
     *
     * @param theme The {@link Theme}.
     */
    private static void saveThemeIntoPersistence(@Nullable Theme theme) {
        PersistenceManager persistence = PersistenceManager.getSharedInstance();
        // A null theme clears the attributes and both images, so a later restore finds no theme
        // data.
        if (theme == null) {
            // Reset theme.
            persistence.setCustomLayoutAttributes(null);
            persistence.setCustomLayoutImageBackgroundLogo(null);
            persistence.setCustomLayoutImageLogo(null);
            return;
        }

        // org.json put with a null value removes the key, so colors that are not set are left out
        // of the stored attributes.
        persistence.setCustomLayoutAttributes(JSON.newJSONObject(
                json -> {
            // Save attributes.
            json.put(
                    "backgroundColor",
                    theme.getBackgroundColor());
            json.put(
                    "buttonBackgroundColor",
                    theme.getButtonBackgroundColor());
            json.put(
                    "buttonTextColor",
                    theme.getButtonTextColor());
            json.put(
                    "statusBarBackgroundColor",
                    theme.getStatusBarBackgroundColor());
            json.put(
                    "textColor",
                    theme.getTextColor());
            json.put(
                    "titleTextColor",
                    theme.getTitleTextColor());
            json.put(
                    "topBarBackgroundColor",
                    theme.getTopBarBackgroundColor());
        }));

        // Save images.
        Image image = theme.getBackgroundImage();
        // Images are stored as bitmaps fetched from the Image, not as the base64 text they were
        // decoded from.
        persistence.setCustomLayoutImageBackgroundLogo(image == null ? null : image.getImage());
        image = theme.getLogoImage();
        persistence.setCustomLayoutImageLogo(image == null ? null : image.getImage());
    }

    /**
     * Retrieves {@link Color} from json value.
     *
     * @param value The object.
     *
     * @return A {@link Color}.
     */
    private static Integer getColorFromJSONValue(Object value) {
        // An Integer is taken as the color as it is. A string goes through Color.parseColor, and
        // any other JSON type gives null.
        if (value == null) {
            return null;
        }

        // Check if the color is present as integer.
        Integer color = Utilities.filterByType(value, Integer.class);
        if (color != null) {
            return color;
        }

        // Retrieve the string.
        final String string = Utilities.filterByType(value, String.class);
        if (string == null) {
            return null;
        }

        // Retrieve color from string.
        try {
            // parseColor accepts "#RRGGBB" and "#AARRGGBB" as well as a few color names. For
            // example, "#FF0000" gives 0xFFFF0000, which is -65536.
            color = Color.parseColor(string);
        } catch (IllegalArgumentException error) {
            Logger.logError(AppSkin.class,
                    String.format(
                            Locale.US,
                            "Failed to parse color string. [string = '%s']",
                            string),
                    error);
        }

        // After a parse failure, color is still the null from the Integer check, so a bad string
        // leaves that color unset; the theme does not fail.
        return color;
    }

    /**
     * Creates the {@link Company} from the received {@link JSONObject}.
     * @param company The {@link JSONObject} that contains the company's data.
     * @param companyCode The {@link String} value of the company's code.
     * @return The newly created {@link Company}.
     */
    private static Company newCompanyFromJSONObject(JSONObject company,
                                                    String companyCode)
    {
        // With a null company the result hook stays empty and callers get an empty Company from
        // applySkin.
        if (company == null || companyCode == null) {
            return null;
        }

        // The chat and queue flags default to true when the payload leaves them out.
        Company resultCompany = new Company(companyCode);
        // Apply chat management areas settings.
        resultCompany.setChatAllowed(
                JSON.getBoolean(
                        company, "company_chat_allowed", Boolean.TRUE));
        // Apply name.
        resultCompany.setName(
                JSON.optString(company, "company_name"));
        // Apply queue management areas settings.
        resultCompany.setQueueAllowed(
                JSON.getBoolean(
                        company, "company_queue_allowed", Boolean.TRUE));

        return resultCompany;
    }

    /**
     * Creates the {@link Image} from the received {@link String} value
     * that contains the base64 encoded bytes of the image.
     *
     * @param data the base64 encoded bytes of an image.
     *
     * @return A {@link Image}.
     */
    private static Image newImageFromJSONString(String data) {
        // An empty or missing string leaves that image unset, not an empty image.
        if (Strings.isNullOrEmptyString(data)) {
            return null;
        }

        final byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        if (bytes == null) {
            return null;
        }

        // Decoding into a bitmap is deferred to the loader; BitmapFactory returns null for bytes
        // it cannot decode.
        return new Image(() -> BitmapFactory.decodeByteArray(bytes,
                0, bytes.length), null);
    }

    /**
     * Creates the linked companies from the received {@link JSONArray}.
     */
    @Nullable
    private static List<Company> newLinkedCompaniesFromJSONArray(
            @Nullable JSONArray jsonArray)
    {
        // A missing array gives null, while an array with no valid entries gives an empty list;
        // both keep the favorites step from adding anything.
        if (jsonArray == null) {
            return null;
        }

        final List<Company> companiesList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject companyJsonObject = JSON.optJSONObject(jsonArray, i);
            final Company company =
                    Company.decodeNetworkDataFromAppSkin(companyJsonObject);
            // Entries that cannot be decoded into a Company are skipped, so the list can be
            // shorter than the array.
            if (company == null) {
                continue;
            }

            // Add company to list.
            companiesList.add(company);
        }

        return companiesList;
    }

    /**
     * Creates a {@link LocalizedStrings} from a {@link JSONObject}.
     *
     * @param json The {@link JSONObject} used in construction.
     * @param language The language that uniquely identifies these localized
     * strings.
     */
    @Nullable
    private static LocalizedStrings newLocalizedStringsFromJSONObject(
            @Nullable JSONObject json,
            @NonNull CountryLanguage language) {
        // Sanitize json.
        if (json == null) {
            // Null lets the callers skip a language instead of storing empty strings for it.
            return null;
        }

        // Prepare localized strings.
        MutableLocalizedStrings mutableLocalizedStrings =
                new MutableLocalizedStrings(language);

        // Store properties.
        mutableLocalizedStrings.setButtonTitle(
                JSON.optString(json, "button"));
        mutableLocalizedStrings.setText(JSON.optString(json, "text"));
        mutableLocalizedStrings.setTitle(JSON.optString(json, "title"));

        // Create localized strings.
        return mutableLocalizedStrings.copy();
    }

    /**
     * Creates {@link Theme} from JSONObject.
     *
     * @param json The {@link JSONObject} used in theme creation.
     *
     * @return A {@link Theme}.
     */
    private static Theme newThemeFromJSONObject(JSONObject json) {
        // Only a null payload gives a null theme. A payload without attributes or resources still
        // gives a theme with every value unset.
        if (json == null) {
            return null;
        }

        MutableTheme theme = new MutableTheme();

        JSONObject jsonObject = JSON.optJSONObject(json, "attributes");
        if (jsonObject != null) {
            theme.setBackgroundColor(getColorFromJSONValue(
                    JSON.opt(
                            jsonObject, "backgroundColor")));
            theme.setButtonBackgroundColor(getColorFromJSONValue(
                    JSON.opt(
                            jsonObject,
                            "buttonBackgroundColor")));
            theme.setButtonTextColor(getColorFromJSONValue(
                    JSON.opt(
                            jsonObject, "buttonTextColor")));
            theme.setStatusBarBackgroundColor(getColorFromJSONValue(
                    JSON.opt(
                            jsonObject,
                            "statusBarBackgroundColor")));
            theme.setTextColor(getColorFromJSONValue(
                    JSON.opt(
                            jsonObject, "textColor")));
            theme.setTitleTextColor(getColorFromJSONValue(
                    JSON.opt(
                            jsonObject, "titleTextColor")));
            theme.setTopBarBackgroundColor(getColorFromJSONValue(
                    JSON.opt(
                            jsonObject,"topBarBackgroundColor")));
        }

        // Read images if present.
        jsonObject = JSON.optJSONObject(json, "resources");
        // Images are replaced only when a resources object is present; without it the new theme
        // has no images.
        if (jsonObject != null) {
            theme.setBackgroundImage(newImageFromJSONString(
                    JSON.optString(
                            jsonObject, "background")));
            theme.setLogoImage(newImageFromJSONString(
                    JSON.optString(
                            jsonObject, "logo")));
        }

        // The caller gets an immutable Theme, so equality checks against the stored theme compare
        // values that can no longer change.
        return theme.copy();
    }
}
