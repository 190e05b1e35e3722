/*
 * Builds the string keys under which persisted values are named. Every key starts with
 * ROOT_PREFIX, and all but RECENT_SESSIONS_CODES also carry the userInfo segment added by
 * USER_INFO_PREFIX. The keys have package access, so only code in this package can read them.
 */
package com.dorvano.persistence;

import com.dorvano.roots.AppContext;

/**
 * Holds only static constants, and being abstract it cannot be instantiated directly.
 */
public abstract class PersistenceKeys {

    /**
     * Both prefixes are blank finals assigned only in the static block below, so that block must
     * stay above the key fields that read them.
     */
    private static final String ROOT_PREFIX;
    private static final String USER_INFO_PREFIX;

    static {
        AppContext.getApplicationId();
        ROOT_PREFIX = "com.dorvano.client.persistenceManager.";
        // For example, CURRENT_USER becomes
        // "com.dorvano.client.persistenceManager.userInfo.currentUser".
        USER_INFO_PREFIX = ROOT_PREFIX + "userInfo.";
    }

    static final String CUSTOM_LAYOUT =
        USER_INFO_PREFIX + "customLayout";
    static final String NOTIFY_SKIN_APP_INSTALLED =
        USER_INFO_PREFIX + "notifySkinAppInstalled";
    static final String SESSION_CODE_SETTINGS =
        USER_INFO_PREFIX + "session_code_settings";
    static final String MANDATORY_COMPANY_SELECTION =
        USER_INFO_PREFIX + "mandatoryCompanySelection";
    static final String CUSTOMER_LAST_VALIDATED_SESSION_CODE =
        USER_INFO_PREFIX + "customerLastValidatedSessionCode";
    static final String MANDATORY_REGISTRATION =
        USER_INFO_PREFIX + "mandatoryRegistration";
    static final String USERS =
        USER_INFO_PREFIX + "users";
    static final String DEFAULT_COMPANY =
        USER_INFO_PREFIX + "defaultCompany";
    static final String CURRENT_USER =
        USER_INFO_PREFIX + "currentUser";
    static final String CURRENT_OPERATOR =
        USER_INFO_PREFIX + "currentOperator";
    static final String INSTALL_REFERRER_DATA_FETCHED =
        USER_INFO_PREFIX + "installReferrerDataFetched";
    // NOTE: This key does not have a "userInfo" string in the hierarchy.
    static final String RECENT_SESSIONS_CODES =
        ROOT_PREFIX + "recent_sessions_codes";
    static final String OPERATOR_CHAT_CHANNELS =
        USER_INFO_PREFIX + "operatorChatChannels";
    /**
     * The four customerInvitation keys add one more dotted segment, for example
     * "com.dorvano.client.persistenceManager.userInfo.customerInvitation.platform".
     */
    static final String CUSTOMER_INVITATION_EXPIRATION =
        USER_INFO_PREFIX + "customerInvitation.expiration";
    static final String CUSTOMER_INVITATION_PHONE_PREFIX =
        USER_INFO_PREFIX + "customerInvitation.phonePrefix";
    static final String CUSTOMER_INVITATION_PLATFORM =
        USER_INFO_PREFIX + "customerInvitation.platform";
    static final String CUSTOMER_INVITATION_VISIBILITY =
        USER_INFO_PREFIX + "customerInvitation.visibility";
    static final String OPERATOR_MODE =
        USER_INFO_PREFIX + "operatorMode";
    static final String FAVORITED_COMPANIES =
        USER_INFO_PREFIX + "favoritedCompanies";
    static final String HISTORY_ITEMS =
        USER_INFO_PREFIX + "historyItems";
    static final String LAST_LAUNCH_APP_VERSION =
        USER_INFO_PREFIX + "lastLaunchAppVersion";
    static final String PRIVACY =
        USER_INFO_PREFIX + "privacy";
    static final String PRIVACY_ALLOWED =
        USER_INFO_PREFIX + "privacyAllowed";
    static final String CUSTOM_SERVER =
        USER_INFO_PREFIX + "customServer";
    static final String CUSTOM_SERVER_EXPIRY_DATE =
        USER_INFO_PREFIX + "customServerExpiryDate";
    static final String VERSION =
        USER_INFO_PREFIX + "version";
}
