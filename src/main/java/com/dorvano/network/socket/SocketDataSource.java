/*
 * Wraps one JSON payload with an integer kind taken from the constants below and turns it into app
 * data through three interfaces. a() parses a socket chat string against the JSON into a
 * ChatRoomMessage2, build() maps sign-in and list kinds to a Company, a Customer or a list, and
 * applyTo() writes settings kinds into a PreferenceStore. Both fields are final, so one instance
 * serves one payload; build() and applyTo() read kind, while a() ignores it.
 */
package com.dorvano.network.socket;

import androidx.annotation.Nullable;

import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage2;
import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.persistence.PreferenceStore;
import com.dorvano.persistence.StorageUpdate;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public final class SocketDataSource implements Utilities.IfLetGetBlock, StorageUpdate, Lazy.Builder
{
    /**
     * Kinds 1, 8, 9, 16, 17 and 19 have cases in applyTo(); kinds 2 to 15 other than 8 and 9 have
     * cases in build().
     */
    static final int EXPERT_SESSION_CODE = 1;
    static final int EXPERT_SIGN_IN_OK = 2;
    static final int EXPERT_SIGN_IN_NO = 3;
    static final int CUSTOMER_SIGN_IN_OK = 4;
    static final int CUSTOMER_SIGN_IN_NO = 5;
    static final int EXPERT_COMPANY_LIST_OK = 6;
    static final int EXPERT_COMPANY_LIST_NO = 7;
    static final int SERVICE_AGREEMENT = 8;
    static final int EXPERT_DEFAULT_COMPANY = 9;
    static final int EXPERT_COMPANY_LIST_FOR_CUSTOMER_OK = 10;
    static final int EXPERT_COMPANY_LIST_FOR_CUSTOMER_NO = 11;
    static final int EXPERT_CUSTOMER_LIST_FOR_COMPANY_OK = 12;
    static final int EXPERT_CUSTOMER_LIST_FOR_COMPANY_NO = 13;
    static final int CUSTOMER_CUSTOMER_LIST_FOR_COMPANY_OK = 14;
    static final int CUSTOMER_CUSTOMER_LIST_FOR_COMPANY_NO = 15;
    static final int HISTORY = 16;
    static final int STRINGS = 17;
    static final int PREF_SETTINGS = 19;

    public final int kind;

    @Nullable
    public final JSONObject json;

    public SocketDataSource(@Nullable JSONObject json, int kind)
    {
        this.kind = kind;
        this.json = json;
    }

    /**
     * Casts msg to String, so any other type throws ClassCastException; a failed parse yields null
     * rather than an empty message, and the null and false passed to ChatRoomMessage2 are the same
     * on every call.
     */
    @Nullable
    @Override
    public Object a(Object msg)
    {
        ChatMessage2 m =
            ChatMessage2.parseSocketMessage((String) msg, json);
        if (m != null) {
            return new ChatRoomMessage2(m, null, false);
        }
        return null;
    }

    @SuppressWarnings("all")
    @Override
    public Object build()
    {
        // Sign-in kinds return one object and throw NullPointerException through requireNonNull
        // when the JSON yields none, while list kinds never return null: a missing list becomes
        // the shared immutable Collections.EMPTY_LIST.
        switch( kind) {
            case EXPERT_SIGN_IN_OK: {
                Company company = Company.fromJson(json);
                Objects.requireNonNull(company);
                return company;
            }
            case EXPERT_SIGN_IN_NO: {
                Company company = Company.fromJson(json);
                Objects.requireNonNull(company);
                return company;
            }
            case CUSTOMER_SIGN_IN_OK: {
                Customer customer = Customer.fromJson(json);
                Objects.requireNonNull(customer);
                return customer;
            }
            case CUSTOMER_SIGN_IN_NO: {
                Customer customer = Customer.fromJson(json);
                Objects.requireNonNull(customer);
                return customer;
            }
            case EXPERT_COMPANY_LIST_OK: {
                List list = Company.listFromJson(json);
                return list == null ? Collections.EMPTY_LIST : list;
            }
            case EXPERT_COMPANY_LIST_NO: {
                List list = Company.listFromJson(json);
                return list == null ? Collections.EMPTY_LIST : list;
            }
            case EXPERT_COMPANY_LIST_FOR_CUSTOMER_OK: {
                List list = Company.listFromJson(json);
                return list == null ? Collections.EMPTY_LIST : list;
            }
            case EXPERT_COMPANY_LIST_FOR_CUSTOMER_NO: {
                List list = Company.listFromJson(json);
                return list == null ? Collections.EMPTY_LIST : list;
            }
            // The customer-list kinds parse with Customer.listFromJson; every other list kind, the
            // default included, parses companies.
            case EXPERT_CUSTOMER_LIST_FOR_COMPANY_OK: {
                List list = Customer.listFromJson(json);
                return list == null ? Collections.EMPTY_LIST : list;
            }
            case EXPERT_CUSTOMER_LIST_FOR_COMPANY_NO: {
                List list = Customer.listFromJson(json);
                return list == null ? Collections.EMPTY_LIST : list;
            }
            case CUSTOMER_CUSTOMER_LIST_FOR_COMPANY_OK: {
                List list = Customer.listFromJson(json);
                return list == null ? Collections.EMPTY_LIST : list;
            }
            case CUSTOMER_CUSTOMER_LIST_FOR_COMPANY_NO: {
                List list = Customer.listFromJson(json);
                return list == null ? Collections.EMPTY_LIST : list;
            }
            // Kinds with no case here, such as 0 or 1, fall through to parsing a company list.
            default: {
                List list = Company.listFromJson(json);
                return list == null ? Collections.EMPTY_LIST : list;
            }
        }
    }

    /**
     * Returns the store's own result for most kinds; session codes and call history report true in
     * every case because the result of their add calls is not used.
     */
    @Override
    public boolean applyTo(final PreferenceStore plist)
    {
        switch( kind) {
            case EXPERT_SESSION_CODE:
                PersistenceStore.addExpertSessionCode(plist, json);
                return true;
            case EXPERT_DEFAULT_COMPANY:
                return PersistenceStore.setDefaultExpert(plist, json);
            case SERVICE_AGREEMENT:
                return PersistenceStore.setServiceAgreement(plist, json);
            case HISTORY:
                PersistenceStore.addCallRecord(plist, json);
                return true;
            case STRINGS:
                return PersistenceStore.setAppSkinLocalizedStrings(plist, json);
            case PREF_SETTINGS:
                return PersistenceStore.setAppSkinTheme(plist, json);
            // Any kind not listed, including the kinds that build() handles, stores the JSON as
            // the default company.
            default:
                return PersistenceStore.setDefaultCompany(plist, json);
        }
    }
}
