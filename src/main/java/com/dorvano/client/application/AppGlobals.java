/*
 * Holds process-wide client state and helpers: a locale-based help address, nine-digit ID
 * formatting, push token registration routed by operator or customer mode, smartglasses capability
 * flags fixed at class load, and six connection flags for the customer and operator sides. Each
 * flag setter is synchronized on the class and ignores calls that don't change the value.
 * Otherwise it logs, notifies every registered Observer and, for some transitions, runs side
 * effects. Becoming connected on either side re-registers the push token, and the customer
 * connected flag also switches chat message handling on or off. Observers register through
 * addObserver and may extend BaseObserver to override only the callbacks they need.
 */
package com.dorvano.client.application;

import com.dorvano.client.core.CustomerIncomingChatMessageHandler;
import com.dorvano.core.managers.CoreManager;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.roots.AppObject;
import com.dorvano.roots.AppRoot;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.ObserversController;

import java.util.Locale;

public abstract class AppGlobals extends AppObject
{
    public static final boolean CANDIDATE_ARRAY_MODE_ENABLED = true;

    /**
     * Builds the help address from the shared server host plus the default locale's language and
     * country, e.g. a device in en_US gives host/fecli/help/en/US; a locale with no country leaves
     * an empty last segment, giving host/fecli/help/en/.
     */
    public static String getHelpURL()
    {
        Locale language = Locale.getDefault();
        String languageCode = language.getLanguage();
        String countryCode = language.getCountry();

        return String.format(Locale.US,"%s/%s/%s", AppRoot.getSharedDefaultServerHost() + "/fecli/help", languageCode, countryCode);
    }

    /**
     * Only a string of exactly nine decimal digits is regrouped into three blocks of three, e.g.
     * 123456789 becomes 123-456-789; null, other lengths or any non-digit character come back
     * unchanged.
     */
    public static String formatNumericID(String numericID)
    {
        if ((numericID != null) && (numericID.length() == 9) && Strings.isStringMadeOfCharacters(numericID, "0123456789"))
        {
            String firstPart = numericID.substring(0, 3);
            String middlePart = numericID.substring(3, 6);
            String lastPart = numericID.substring(6, 9);

            numericID = String.format(Locale.getDefault(), "%s-%s-%s", firstPart, middlePart, lastPart);
        }

        return numericID;
    }

    /**
     * Reads the current token from the Firebase instance ID service and skips registration when it
     * is null or empty, so callers can invoke this before a token exists.
     */
    public static void registerPushToken()
    {
        FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
        String pushToken = instanceID.getToken();

        if (!Strings.isNullOrEmptyString(pushToken))
        {
            registerPushToken(pushToken);
        }
    }

    /**
     * Picks the network path from the persisted operator mode flag at call time, so the token goes
     * to whichever side is active when this runs.
     */
    public static void registerPushToken(String pushToken)
    {
        PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();
        boolean operatorModeActive = persistenceManager.isOperatorModeActive();
        // The customer side registers through its own network manager, which has no core manager
        // of the operator kind.
        if (operatorModeActive)
        {
            registerPushToken(OperatorCoreManager.getSharedInstance(), pushToken);
        }
        else
        {
            CustomerCoreManager.getInstance().getNetworkManager().registerPushToken(pushToken, null);
        }
    }

    /**
     * Works with any core manager type by going through its network interface; the second argument
     * is passed as null, as in the customer path.
     */
    public static void registerPushToken(CoreManager<?,?,?,?> coreManager, String pushToken)
    {
        coreManager.getNetworkInterface().registerPushToken(pushToken, null);
    }

    //
    // Variables. Smartglasses
    //

    public static final Smartglasses SMARTGLASSES = Smartglasses.get();
    /**
     * A null from Smartglasses.get() means smartglasses mode is inactive, and every flag below is
     * then false; the short-circuit && keeps the capability methods from being called on null.
     * These static finals are evaluated once, in declaration order, so SMARTGLASSES must stay
     * above them.
     */
    public static final boolean SMARTGLASSES_MODE_ACTIVE = (SMARTGLASSES != null);
    public static final boolean SMARTGLASSES_AR_READY = ((SMARTGLASSES_MODE_ACTIVE) && (SMARTGLASSES.isARReady()));
    public static final boolean SMARTGLASSES_FOCUSABLE_MODE_ACTIVE = ((SMARTGLASSES_MODE_ACTIVE) && (SMARTGLASSES.isFocusable()));
    public static final boolean SMARTGLASSES_SEETHROUGH_MODE_ACTIVE = ((SMARTGLASSES_MODE_ACTIVE) && (SMARTGLASSES.isSeethrough()));
    public static final boolean SMARTGLASSES_TOUCHLESS_MODE_ACTIVE = ((SMARTGLASSES_MODE_ACTIVE) && (SMARTGLASSES.isTouchless()));
    public static final boolean SMARTGLASSES_WEARML_READY = ((SMARTGLASSES_MODE_ACTIVE) && (SMARTGLASSES.isWearMLReady()));
    public static final boolean SCREENSHOT_MODE_ENABLED = false;

    //
    // Variables. Capture picture
    //

    public static final String CAPTURE_PICTURE_FILEPROVIDER_AUTHORITY = "com.dorvano.client.providers.fileprovider";

    //
    // Variables. Basic state
    //

    private static boolean _customerConnected = false;
    /**
     * The six flags start false and are read and written only through the synchronized accessors
     * below, which lock on the class object.
     */
    private static boolean _customerConnecting = false;
    private static boolean _customerReconnecting = false;
    private static boolean _operatorConnected = false;
    private static boolean _operatorConnecting = false;
    private static boolean _operatorReconnecting = false;
    /**
     * Shared by every setter; notifyObservers is called while the setter still holds the class
     * lock.
     */
    private static final ObserversController<Observer> OBSERVERS = new ObserversController<>();

    //
    // Public accessors. Basic state
    //

    public synchronized static boolean isCustomerConnected()
    {
        return _customerConnected;
    }

    /**
     * The early return makes this a transition handler: logging, observer callbacks, the chat
     * handler switch and push registration happen only when the value actually flips, so repeated
     * calls with the same value do nothing. The field is updated before observers are notified, so
     * a callback reading isCustomerConnected sees the new value.
     */
    public synchronized static void setCustomerConnected(boolean connected)
    {
        if (_customerConnected == connected)
        {
            return;
        }

        _customerConnected = connected;
        Logger.logDebug(AppGlobals.class, String.format(Locale.US, "Customer state changed. [connected = '%s']", connected));

        OBSERVERS.notifyObservers(observer -> observer.onCustomerConnectedChanged(connected));

        CustomerIncomingChatMessageHandler chatMessageHandler = CustomerIncomingChatMessageHandler.getSharedInstance();
        // Chat message handling follows the connected state: enabled on connect and disabled on
        // disconnect.
        chatMessageHandler.setChatMessageHandlingEnabled(connected);

        if (connected)
        {
            // Each connect transition sends the current token to the side chosen by the persisted
            // operator mode, which is not necessarily the customer side.
            AppGlobals.registerPushToken();
        }
    }

    public synchronized static boolean isCustomerConnecting()
    {
        return _customerConnecting;
    }

    /**
     * Like the other state setters apart from the two connected ones, this only logs and notifies
     * observers on a change.
     */
    public synchronized static void setCustomerConnecting(boolean connecting)
    {
        if (_customerConnecting == connecting)
        {
            return;
        }

        _customerConnecting = connecting;
        Logger.logDebug(AppGlobals.class, String.format(Locale.US, "Customer state changed. [connecting = '%s']", connecting));

        OBSERVERS.notifyObservers(observer -> observer.onCustomerConnectingChanged(connecting));
    }

    public synchronized static boolean isCustomerReconnecting()
    {
        return _customerReconnecting;
    }

    public synchronized static void setCustomerReconnecting(boolean reconnecting)
    {
        if (_customerReconnecting == reconnecting)
        {
            return;
        }

        _customerReconnecting = reconnecting;
        Logger.logDebug(AppGlobals.class, String.format(Locale.US, "Customer state changed. [reconnecting = '%s']", reconnecting));

        OBSERVERS.notifyObservers(observer -> observer.onCustomerReconnectingChanged(reconnecting));
    }

    public synchronized static boolean isOperatorConnected()
    {
        return _operatorConnected;
    }

    /**
     * Mirrors setCustomerConnected without the chat handler step; a connect transition still
     * registers the push token.
     */
    public synchronized static void setOperatorConnected(boolean connected)
    {
        if (_operatorConnected == connected)
        {
            return;
        }

        _operatorConnected = connected;
        Logger.logDebug(AppGlobals.class, String.format(Locale.US, "Operator state changed. [connected = '%s']", connected));

        OBSERVERS.notifyObservers(observer -> observer.onOperatorConnectedChanged(connected));

        if (connected)
        {
            AppGlobals.registerPushToken();
        }
    }

    public synchronized static boolean isOperatorConnecting()
    {
        return _operatorConnecting;
    }

    public synchronized static void setOperatorConnecting(boolean connecting)
    {
        if (_operatorConnecting == connecting)
        {
            return;
        }

        _operatorConnecting = connecting;
        Logger.logDebug(AppGlobals.class, String.format(Locale.US, "Operator state changed. [connecting = '%s']", connecting));

        OBSERVERS.notifyObservers(observer -> observer.onOperatorConnectingChanged(connecting));
    }

    public synchronized static boolean isOperatorReconnecting()
    {
        return _operatorReconnecting;
    }

    public synchronized static void setOperatorReconnecting(boolean reconnecting)
    {
        if (_operatorReconnecting == reconnecting)
        {
            return;
        }

        _operatorReconnecting = reconnecting;
        Logger.logDebug(AppGlobals.class, String.format(Locale.US, "Operator state changed. [reconnecting = '%s']", reconnecting));

        OBSERVERS.notifyObservers(observer -> observer.onOperatorReconnectingChanged(reconnecting));
    }

    //
    // Public accessors. Observers
    //

    public static void addObserver(Observer observer)
    {
        OBSERVERS.addObserver(observer);
    }

    public static void removeObserver(Observer observer)
    {
        OBSERVERS.removeObserver(observer);
    }

    //
    // Interfaces
    //

    public interface Observer
    {
        /**
         * Each callback receives the new value and fires only when the matching flag actually
         * changes.
         */
        void onCustomerConnectedChanged(boolean connected);
        void onCustomerConnectingChanged(boolean connecting);
        void onCustomerReconnectingChanged(boolean reconnecting);
        void onOperatorConnectedChanged(boolean connected);
        void onOperatorConnectingChanged(boolean connecting);
        void onOperatorReconnectingChanged(boolean reconnecting);
    }

    /**
     * Implements every callback as an empty method so subclasses override only the ones they need;
     * the owner is handed to the library base observer.
     */
    public static abstract class BaseObserver<OwnerType> extends com.jackfelle.jfkit.utilities.BaseObserver<OwnerType> implements Observer
    {
        public BaseObserver(OwnerType owner)
        {
            super(owner);
        }

        public void onCustomerConnectedChanged(boolean connected) {}
        public void onCustomerConnectingChanged(boolean connecting) {}
        public void onCustomerReconnectingChanged(boolean reconnecting) {}
        public void onOperatorConnectedChanged(boolean connected) {}
        public void onOperatorConnectingChanged(boolean connecting) {}
        public void onOperatorReconnectingChanged(boolean reconnecting) {}
    }
}
