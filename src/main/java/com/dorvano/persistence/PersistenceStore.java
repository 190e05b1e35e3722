/*
 * Keeps app settings, records and cached lists in a preference store, logs each change under one
 * tag, and tells registered observers about it. Most setters read the current value through the
 * store as a PreferenceReader and return false when nothing changed. Otherwise they write through
 * the same object as a PreferenceStoreImpl, log the new and old values, notify the shared static
 * observer list, and return true. Other steps hand work to PersistenceManager.applyUpdate, and the
 * getters read through PersistenceManager rather than a passed store. Every passed store must be
 * usable as both PreferenceReader and PreferenceStoreImpl, or the casts throw ClassCastException.
 */
package com.dorvano.persistence;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import app.bridge.FlagOption;
import app.dispatch.ExpertCallbackBinder;
import app.dispatch.Logger2;
import prefs.PreferenceReader;
import com.dorvano.client.dependencies.webrtc.ResponseResultHandler;
import com.dorvano.client.layout.fragments.customer.AccountCallback;
import com.dorvano.client.layout.fragments.customer.LazyBlock;
import com.dorvano.client.layout.fragments.expert.DispatchingBlock;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.data.AgreementData;
import com.dorvano.network.socket.SocketDataSource;
import com.dorvano.roots.AudioComponent;
import com.google.android.gms.internal.measurement.t3_2;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;
import utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides access to all persisted information
 */
public abstract class PersistenceStore extends AudioComponent
{
	// Constants
	public static final int NONE = 0;
	/**
	 * Limit on the stored expert session codes. addExpertSessionCode splits the old list at index
	 * 9, one below this limit, and the new code goes in front of the kept part.
	 */
	private static final int MAX_SESSION_CODES = 10;
	// Constants (Logging)
	private static final String LOG_TAG = "Persistence";

	// Static Members
	private static final Observers<PersistenceTarget> observers2 = new Observers<>();

	/**
	 * Unlike the setters, this always writes, logs and notifies: there is no equality check, so
	 * adding the same record twice stores it twice.
	 */
	public static void addCallRecord(PreferenceStore source, JSONObject callRecord) {
		// History is kept as one JSON array serialized to a string under "history". A missing or
		// unparsable value gives null here, and the next line turns that into an empty array.
		JSONArray callRecords = JsonUtils.toJsonArray(((PreferenceReader) source).getString("history"));
		if (callRecords == null) {
			callRecords = new JSONArray();
		}
		// This runs over the full index range. A null result falls back to a fresh empty array
		// again, so the put below never sees null.
		callRecords = JsonUtils.subArray(callRecords, 0, Integer.MAX_VALUE);
		if (callRecords == null) {
			callRecords = new JSONArray();
		}
		
		// The new record goes at the end, after the older ones, and nothing in this method trims
		// the array.
		callRecords.put(callRecord);

		PreferenceStoreImpl preferences = (PreferenceStoreImpl) source;
		// The whole array is serialized and written back in one call, replacing the previous
		// string.
		preferences.putValue(callRecords.toString(), "history");

		Object[] args = {
			callRecord.toString(),
		};
		log(String.format(Locale.US, "History records changed. [added = '%s']", args));
		observers2.notifyObservers(new PersistenceDispatcher(6), true);
	}

	public static void addExpertSessionCode(PreferenceStore source, JSONObject expertSessionCode) {
		// If the stored string is missing, this gives null, and the subArray calls below get that
		// null. Only the kept part has a fallback to an empty array.
		JSONArray expertSessionCodes = JsonUtils.toJsonArray(((PreferenceReader) source).getString("expert.last_session_codes"));

		// Add expert session code.
		JSONArray subExpertSessionCodes = JsonUtils.subArray(expertSessionCodes, 0, MAX_SESSION_CODES - 1);
		if (subExpertSessionCodes == null) {
			subExpertSessionCodes = new JSONArray();
		}
		// This part holds the old codes that do not fit. It is only used in the log message.
		JSONArray cuttedExpertSessionCodes = JsonUtils.subArray(expertSessionCodes, MAX_SESSION_CODES - 1, Integer.MAX_VALUE);
		try {
			// A failure here is only logged. The kept list is then stored without the new code,
			// and observers are still notified. The kept codes move down one place, so the new
			// code goes in front of them instead of over the newest.
			for (int index = subExpertSessionCodes.length(); index > 0; index--) {
				// Worked example with kept codes [A, B]: index 2 copies B to slot 2, giving [A, B,
				// B]; index 1 copies A to slot 1, giving [A, A, B]. The put below then gives [N,
				// A, B].
				subExpertSessionCodes.put(index, subExpertSessionCodes.get(index - 1));
			}
			subExpertSessionCodes.put(0, expertSessionCode);
		} catch (JSONException e) {
			Logger2.logWarning("JSON", "Failed to put value in JSON array.");
		}

		PreferenceStoreImpl preferences = (PreferenceStoreImpl) source;
		// The list is written even when the insert failed, so the stored value is always the
		// possibly trimmed list.
		preferences.putValue(subExpertSessionCodes.toString(), "expert.last_session_codes");

		// The second argument is empty when nothing was cut. Otherwise it is a removed fragment
		// built from three pieces, so the message closes with "]" either way.
		Object[] args = {
			expertSessionCode.toString(),
			(cuttedExpertSessionCodes == null) || (cuttedExpertSessionCodes.length() == 0)
				? "" : t3_2.l("; removed = '", cuttedExpertSessionCodes.toString(), "'"),
		};
		log(String.format(Locale.US, "Expert assistance records changed. [added = '%s'%s]", args));
		observers2.notifyObservers(new PersistenceDispatcher(13), true);
	}

	/**
	 * Returns false, without logging or notifying, when there is no stored object or it has no
	 * keys.
	 */
	public static boolean clearFavoritedCompanies(PreferenceStore source) {
		// The object read here is held on to, so observers can still be handed the old content
		// after the entry is dropped.
		JSONObject favoritedCompanies = ((PreferenceReader) source).getJsonObject("favorited_companies");
		if ((favoritedCompanies == null) || (favoritedCompanies.length() == 0)) {
			return false;
		}

		// Gather all old favorited keys.
		ArrayList<String> oldFavoritedKeys = new ArrayList<>();
		// The keys are gathered before removal and used only for the log line.
		Iterator<String> favoritedKeys = favoritedCompanies.keys();
		while (favoritedKeys.hasNext()) {
			oldFavoritedKeys.add(favoritedKeys.next());
		}

		((Map) PersistenceManager.getCache().get()).remove("favorited_companies");

		// Clearing happens by removing the key from PersistenceManager's cache map; the passed
		// store is only read in this method.
		Object[] args = {
			Strings.d(", ", oldFavoritedKeys),
		};
		log(String.format(Locale.US, "Favorited companies changed. [removed = '%s']", args));

		// The new side wraps a fixed-number EmptyListBlock, and the old side wraps the favorites
		// read above. Observers get both, paired with the number 8.
		Lazy oldFavoritedCompanies = Lazy.newInstance(new EmptyListBlock(0));
		Lazy oldFavoritedCompanies2 = Lazy.newSynchronizedInstance(new SocketDataSource(
			favoritedCompanies,
			18
		));
		observers2.notifyObservers(new LazyBlock(
			oldFavoritedCompanies,
			oldFavoritedCompanies2,
			8
		), true);
		return true;
	}

	/**
	 * Returns false when the company key is not present. The check passes false as its third
	 * argument.
	 */
	public static boolean removeFavoritedCompany(String toRemove, PreferenceStore source) {
		JSONObject oldFavorited = ((PreferenceReader) source).getJsonObject("favorited_companies");
		if (!JsonUtils.hasKey(oldFavorited, toRemove, false)) {
			return false;
		}

		// The removal is made on a copy, so oldFavorited still holds the prior content for the
		// old-value lazy below.
		JSONObject updatedFavorited = JsonUtils.copyOf(oldFavorited);
		if (updatedFavorited != null) {
			updatedFavorited.remove(toRemove);
		}

		PreferenceStoreImpl preferences = (PreferenceStoreImpl) source;
		preferences.putJson("favorited_companies", updatedFavorited);

		Object[] args = {
			toRemove,
		};
		log(String.format(Locale.US, "Favorited companies changed. [removed = '%s']", args));

		// Observers get lazy wrappers around the whole updated and old objects, not just the
		// removed entry.
		Lazy updatedFavorite = Lazy.newSynchronizedInstance(new SocketDataSource(
			updatedFavorited,
			6
		));
		Lazy oldFavorite = Lazy.newSynchronizedInstance(new SocketDataSource(
			oldFavorited,
			7
		));
		observers2.notifyObservers(new LazyBlock(
			updatedFavorite,
			oldFavorite,
			4
		), true);
		return true;
	}

	/**
	 * Works like removeFavoritedCompany, but for the "customers" object, and it also handles the
	 * default customer.
	 */
	public static boolean removeCustomer(String toRemove, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		JSONObject oldCustomers = preferences.getJsonObject("customers");
		if (!JsonUtils.hasKey(oldCustomers, toRemove, false)) {
			return false;
		}

		// If the removed customer is the default one, the default is cleared through
		// notifyDefaultCustomer(null) first. This happens before the customers object is
		// rewritten.
		String defaultCustomerCode = preferences.getString("default_customer");
		if (Objects.equals(toRemove, defaultCustomerCode)) {
			notifyDefaultCustomer(null);
		}

		// The removal is made on a copy, so oldCustomers stays unchanged for the old-value
		// notification.
		JSONObject updatedCustomers = JsonUtils.copyOf(oldCustomers);
		if (updatedCustomers != null) {
			updatedCustomers.remove(toRemove);
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putJson("customers", updatedCustomers);

		Object[] args = {
			toRemove,
		};
		log(String.format(Locale.US, "Customers changed. [removed = '%s']", args));

		Lazy updatedCustomer = Lazy.newSynchronizedInstance(new SocketDataSource(
			updatedCustomers,
			12
		));
		Lazy oldCustomer = Lazy.newSynchronizedInstance(new SocketDataSource(
			oldCustomers,
			13
		));
		observers2.notifyObservers(new LazyBlock(
			updatedCustomer,
			oldCustomer,
			6
		), true);
		return true;
	}

	/**
	 * Objects.equals treats two nulls as equal. Passing null when nothing is stored returns false,
	 * while passing null over a stored code writes null.
	 */
	public static boolean setAppSkinCompanyCode(String newVal, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		String oldVal = preferences.getString("app_skin.company_code");
		if (Objects.equals(newVal, oldVal)) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putValue(newVal, "app_skin.company_code");

		Object[] args = {
			newVal,
			oldVal,
		};
		log(String.format(Locale.US, "App skin company code changed. [newVal = '%s'; oldVal = '%s']", args));
		observers2.notifyObservers(new PersistenceDispatcher(24), true);
		return true;
	}

	/**
	 * The change check uses JsonUtils.sameJson rather than reference equality, so a new but equal
	 * object returns false and writes nothing.
	 */
	public static boolean setAppSkinLocalizedStrings(PreferenceStore source, JSONObject newVal) {
		PreferenceReader preferences = (PreferenceReader) source;
		JSONObject oldVal = preferences.getJsonObject("app_skin.localized_strings");
		if (JsonUtils.sameJson(newVal, oldVal)) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putJson("app_skin.localized_strings", newVal);

		Object[] args = {
			JsonUtils.toDebugString(newVal),
			JsonUtils.toDebugString(oldVal),
		};
		log(String.format(Locale.US, "App skin localized strings changed. [newVal = '%s'; oldVal = '%s']", args));
		observers2.notifyObservers(new EmptyListBlock(9), true);
		return true;
	}

	/**
	 * Same flow as setAppSkinLocalizedStrings, for the theme object.
	 */
	public static boolean setAppSkinTheme(PreferenceStore source, JSONObject newVal) {
		PreferenceReader preferences = (PreferenceReader) source;
		JSONObject oldVal = preferences.getJsonObject("app_skin.theme");
		if (JsonUtils.sameJson(newVal, oldVal)) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putJson("app_skin.theme", newVal);

		Object[] args = {
			JsonUtils.toDebugString(newVal),
			JsonUtils.toDebugString(oldVal),
		};
		log(String.format(Locale.US, "App skin theme changed. [newVal = '%s'; oldVal = '%s']", args));
		observers2.notifyObservers(new EmptyListBlock(4), true);
		return true;
	}

	/**
	 * Same flow as the string setters, but the log shows only the lengths of the values.
	 */
	public static boolean setAppSkinThemeBackgroundLogoImage(String newVal, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		String oldVal = preferences.getString("app_skin.theme.background_logo_image");
		if (Objects.equals(newVal, oldVal)) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putValue(newVal, "app_skin.theme.background_logo_image");

		// Only the lengths are logged, so the image strings themselves stay out of the log. A null
		// value logs as null.
		Object[] args = {
			(newVal == null) ? null : Integer.valueOf(newVal.length()),
			(oldVal == null) ? null : Integer.valueOf(oldVal.length()),
		};
		log(String.format(Locale.US,
			"App skin theme background logo image changed. [newVal.length = '%s'; oldVal.length = '%s']", args
		));
		observers2.notifyObservers(new EmptyListBlock(8), true);
		return true;
	}

	/**
	 * Same flow as setAppSkinThemeBackgroundLogoImage, under the plain logo image key.
	 */
	public static boolean setAppSkinThemeLogoImage(String newVal, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		String oldVal = preferences.getString("app_skin.theme.logo_image");
		if (Objects.equals(newVal, oldVal)) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putValue(newVal, "app_skin.theme.logo_image");

		Object[] args = {
			(newVal == null) ? null : Integer.valueOf(newVal.length()),
			(oldVal == null) ? null : Integer.valueOf(oldVal.length()),
		};
		log(String.format(Locale.US, "App skin theme logo image changed. [newVal.length = '%s'; oldVal.length = '%s']", args));
		observers2.notifyObservers(new EmptyListBlock(11), true);
		return true;
	}

	/**
	 * A missing key reads as true. So on a fresh store, passing true returns false and writes
	 * nothing, and only passing false stores a value.
	 */
	public static boolean setArcoreEnabled(boolean isEnabled, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		boolean currentVal = preferences.getBoolean("arcore_enabled", true);
		if (isEnabled == currentVal) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putBoolean("arcore_enabled", isEnabled);

		Object[] args = {
			isEnabled,
		};
		log(String.format(Locale.US, "Settings ARCore enabled changed. [isEnabled = '%s']", args));
		observers2.notifyObservers(new EmptyListBlock(12), true);
		return true;
	}


	/**
	 * A missing key reads as false, so only passing true changes a fresh store.
	 */
	public static boolean setCompanySelectionMandatory(boolean isMandatory, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		boolean currentVal = preferences.getBoolean("company_selection_mandatory", false);
		if (isMandatory == currentVal) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putBoolean("company_selection_mandatory", isMandatory);

		Object[] args = {
			isMandatory,
		};
		log(String.format(Locale.US, "Company selection mandatory changed. [isMandatory = '%s']", args));
		observers2.notifyObservers(new EmptyListBlock(1), true);
		return true;
	}

	/**
	 * A missing key reads as false, matching the default used by isCustomerSignUpMandatory.
	 */
	public static boolean setCustomerSignUpMandatory(boolean isMandatory, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		boolean currentVal = preferences.getBoolean("customer_sign_up_mandatory", false);
		if (isMandatory == currentVal) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putBoolean("customer_sign_up_mandatory", isMandatory);

		Object[] args = {
			isMandatory,
		};
		log(String.format(Locale.US, "Customer sign up mandatory changed. [isMandatory = '%s']", args));
		observers2.notifyObservers(new PersistenceDispatcher(26), true);
		return true;
	}

	/**
	 * The whole company object is compared with sameJson. Any field change counts, but the
	 * follow-up resets below only run when the "code" field differs.
	 */
	public static boolean setDefaultCompany(PreferenceStore source, JSONObject newVal) {
		
		PreferenceReader preferences = (PreferenceReader) source;
		JSONObject oldVal = preferences.getJsonObject("default_company");
		if (JsonUtils.sameJson(newVal, oldVal)) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putJson("default_company", newVal);

		Object[] args = {
			JsonUtils.toDebugString(newVal),
			JsonUtils.toDebugString(oldVal),
		};
		log(String.format(Locale.US, "Default company changed. [newVal = '%s'; oldVal = '%s']", args));

		// Example: changing only the name of company "c1" stores the new object and notifies, but
		// skips both applyUpdate calls. Going from "c1" to "c2", or from null to "c1", runs both.
		String newCompanyCode = JsonUtils.optString(newVal, "code", null);
		String oldCompanyCode = JsonUtils.optString(oldVal, "code", null);
		if (!Objects.equals(oldCompanyCode, newCompanyCode)) {
			// Both updates are applied before observers are notified, so observers run after them.
			PersistenceManager.applyUpdate(new FlagOption(false, 15));
			PersistenceManager.applyUpdate(new ExpertCallbackBinder(null, 27));
		}

		// Either lazy is null when its side is null, so observers must accept a null new or old
		// company.
		Lazy newDefaultCompany = (newVal == null) ? null : Lazy.newSynchronizedInstance(new SocketDataSource(
			newVal,
			2
		));
		Lazy oldDefaultCompany = (oldVal == null) ? null : Lazy.newSynchronizedInstance(new SocketDataSource(
			oldVal,
			3
		));
		observers2.notifyObservers(new LazyNotificationBlock(
			newDefaultCompany,
			oldDefaultCompany,
			0
		), true);
		return true;
	}

	/**
	 * When a customer is given, its JSON is pushed through applyUpdate before the change check.
	 * That happens even when the default code is unchanged and the method returns false.
	 */
	public static boolean setDefaultCustomer(Customer customer, String newVal, PreferenceStore source) {
		if (customer != null) {
			String customerCode = customer.code;
			// If building the JSON gives null, an empty object is sent instead, so the update
			// never gets null.
			JSONObject customerJson = JsonUtils.buildJson(new AccountCallback(
				customer,
				2
			));
			if (customerJson == null) {
				customerJson = new JSONObject();
			}
			PersistenceManager.applyUpdate(new ResponseResultHandler(customerCode, customerJson));
		}

		PreferenceReader preferences = (PreferenceReader) source;
		// The default customer is stored only as a code string. Its full data lives under
		// "customers".
		String oldVal = preferences.getString("default_customer");
		if (Objects.equals(newVal, oldVal)) {
			return false;
		}
		
		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putValue(newVal, "default_customer");

		Object[] args = {
			newVal,
			oldVal,
		};
		log(String.format(Locale.US, "Default customer changed. [newVal = '%s'; oldVal = '%s']", args));
		
		if ((oldVal != null) && oldVal.isEmpty()) {
			PersistenceManager.applyUpdate(new ExpertCallbackBinder(oldVal, 28));
		}

		// These two updates run on every default customer change. setDefaultCompany runs the same
		// pair only when the company code differs.
		PersistenceManager.applyUpdate(new FlagOption(false, 15));
		PersistenceManager.applyUpdate(new ExpertCallbackBinder(null, 27));

		// The customers object is read after the new code is written. Both the new and the old
		// code are looked up in it, and a code with no entry gives a null lazy on that side.
		JSONObject customers = preferences.getJsonObject("customers");
		JSONObject newCustomer = (newVal == null) ? null : JsonUtils.optJSONObject(newVal, customers);
		Lazy newDefaultCustomer = (newCustomer == null) ? null : Lazy.newSynchronizedInstance(new SocketDataSource(
			newCustomer,
			4
		));
		JSONObject oldCustomer = (oldVal == null) ? null : JsonUtils.optJSONObject(oldVal, customers);
		Lazy oldDefaultCustomer = (oldCustomer == null) ? null : Lazy.newSynchronizedInstance(new SocketDataSource(
			oldCustomer,
			5
		));
		observers2.notifyObservers(new LazyNotificationBlock(
			newDefaultCustomer,
			oldDefaultCustomer,
			1
		), true);
		return true;
	}

	/**
	 * Same flow as setDefaultCompany, with no code comparison or follow-up updates.
	 */
	public static boolean setDefaultExpert(PreferenceStore source, JSONObject newVal) {
		PreferenceReader preferences = (PreferenceReader) source;
		JSONObject oldVal = preferences.getJsonObject("default_expert");
		if (JsonUtils.sameJson(newVal, oldVal)) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putJson("default_expert", newVal);

		Object[] args = {
			JsonUtils.toDebugString(newVal),
			JsonUtils.toDebugString(oldVal),
		};
		log(String.format(Locale.US, "Default expert changed. [newVal = '%s'; oldVal = '%s']", args));
		observers2.notifyObservers(new PersistenceDispatcher(16), true);
		return true;
	}



	/**
	 * Statuses for all channels are kept in one JSON object keyed by channel id. A channel with no
	 * entry reads as null, so setting null for an unknown channel returns false.
	 */
	public static boolean setExpertChatChannelSyncingStatus(String channelId, String newVal, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		JSONObject statusesByChannel = preferences.getJsonObject("expert.chat_channels.syncing_status");
		String oldVal = JsonUtils.optString(statusesByChannel, channelId, null);
		if (Objects.equals(newVal, oldVal)) {
			return false;
		}

		// A copy is changed and the whole object is written back. A missing object starts as a new
		// empty one, so the first status for any channel is still stored.
		JSONObject updatedStatusesByChannel = JsonUtils.copyOf(statusesByChannel);
		if (updatedStatusesByChannel == null) {
			updatedStatusesByChannel = new JSONObject();
		}
		JsonUtils.putField(updatedStatusesByChannel, channelId, newVal);
		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putJson("expert.chat_channels.syncing_status", updatedStatusesByChannel);

		Object[] args = {
			channelId,
			newVal,
			oldVal,
		};
		log(String.format(Locale.US,
			"Expert chat channel synced changed. [channelID = '%s'; newVal = '%s'; oldVal = '%s']", args
		));
		observers2.notifyObservers(new EmptyListBlock(5), true);
		return true;
	}

	/**
	 * The four customer invitation setters below share this string flow and differ only in key,
	 * log text and notification number.
	 */
	public static boolean setExpertCustomerInvitationVisibility(String newVal, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		String oldVal = preferences.getString("expert.customer_invitation.visibility");
		if (Objects.equals(newVal, oldVal)) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putValue(newVal, "expert.customer_invitation.visibility");

		Object[] args = {
			newVal,
			oldVal,
		};
		log(String.format(Locale.US,
			"Expert customer invitation visibility changed. [newVal = '%s'; oldVal = '%s']", args
		));
		observers2.notifyObservers(new PersistenceDispatcher(9), true);
		return true;
	}

	public static boolean setExpertCustomerInvitationPlatform(String newVal, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		String oldVal = preferences.getString("expert.customer_invitation.platform");
		if (Objects.equals(newVal, oldVal)) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putValue(newVal, "expert.customer_invitation.platform");

		Object[] args = {
			newVal,
			oldVal,
		};
		log(String.format(Locale.US, "Expert customer invitation platform changed. [newVal = '%s'; oldVal = '%s']", args));
		observers2.notifyObservers(new PersistenceDispatcher(11), true);
		return true;
	}

	public static boolean setExpertCustomerInvitationPhonePrefix(String newVal, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		String oldVal = preferences.getString("expert.customer_invitation.phone_prefix");
		if (Objects.equals(newVal, oldVal)) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putValue(newVal, "expert.customer_invitation.phone_prefix");

		Object[] args = {
			newVal,
			oldVal,
		};
		log(String.format(Locale.US,
			"Expert customer invitation phone prefix changed. [newVal = '%s'; oldVal = '%s']", args
		));
		observers2.notifyObservers(new PersistenceDispatcher(8), true);
		return true;
	}

	public static boolean setExpertCustomerInvitationExpiration(String newVal, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		String oldVal = preferences.getString("expert.customer_invitation.expiration");
		if (Objects.equals(newVal, oldVal)) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putValue(newVal, "expert.customer_invitation.expiration");

		Object[] args = {
			newVal,
			oldVal,
		};
		log(String.format(Locale.US,
			"Expert customer invitation expiration changed. [newVal = '%s'; oldVal = '%s']", args
		));
		observers2.notifyObservers(new PersistenceDispatcher(7), true);
		return true;
	}

	/**
	 * Unlike most setters, the notification carries the new boolean value itself, wrapped in a
	 * FlagOption.
	 */
	public static boolean setExpertModeActive(boolean isActive, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		boolean currentVal = preferences.getBoolean("expert_mode_active", false);
		if (isActive == currentVal) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putBoolean("expert_mode_active", isActive);

		Object[] args = {
			isActive,
		};
		log(String.format(Locale.US, "Expert mode active changed. [isActive = '%s']", args));

		observers2.notifyObservers(new FlagOption(isActive, 16), true);
		return true;
	}

	/**
	 * One-way flag: it can only go from unset or false to true. Once it is true every call returns
	 * false, and nothing in this code resets it.
	 */
	public static boolean setInstallReferrerDataFetched(PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		if (true == preferences.getBoolean("install_referrer_data_fetched", false)) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putBoolean("install_referrer_data_fetched", true);

		Object[] args = {
			true,
		};
		log(String.format(Locale.US, "PlayStore install referrer data fetched changed. [isFetched = '%s']", args));
		observers2.notifyObservers(new PersistenceDispatcher(25), true);
		return true;
	}

	/**
	 * The version compared is a hard-coded string. The first launch ever, when the stored value is
	 * null, and the first launch after the string changes both return true and log the old value.
	 */
	public static boolean setLastLaunchAppVersion(PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		String currentVal = preferences.getString("last_launch_app_version");
		String currentVersion = "9.6.1 (477)";
		if (currentVersion.equals(currentVal)) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putValue(currentVersion, "last_launch_app_version");

		Object[] args = {
			currentVersion,
			currentVal,
		};
		log(String.format(Locale.US, "Last launch app version changed. [newVal = '%s'; oldVal = '%s']", args));
		observers2.notifyObservers(new EmptyListBlock(3), true);
		return true;
	}

	/**
	 * A missing key reads as true, so only passing false changes a fresh store.
	 */
	public static boolean setMediaPrivacyAllowed(boolean isAllowed, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		boolean currentVal = preferences.getBoolean("settings.media_privacy_allowed", true);
		if (isAllowed == currentVal) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putBoolean("settings.media_privacy_allowed", isAllowed);

		Object[] args = {
			isAllowed,
		};
		log(String.format(Locale.US, "Settings media privacy allowed changed. [isAllowed = '%s']", args));
		observers2.notifyObservers(new EmptyListBlock(7), true);
		return true;
	}

	/**
	 * A missing key reads as false, so only passing true changes a fresh store.
	 */
	public static boolean setSeeThroughModeEnabled(boolean isEnabled, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		boolean currentVal = preferences.getBoolean("settings.seethrough_mode_enabled", false);
		if (isEnabled == currentVal) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putBoolean("settings.seethrough_mode_enabled", isEnabled);

		Object[] args = {
			isEnabled,
		};
		log(String.format(Locale.US, "Settings see-through mode enabled changed. [isEnabled = '%s']", args));
		observers2.notifyObservers(new EmptyListBlock(10), true);
		return true;
	}

	/**
	 * Same string flow as the other setters. Its expiration date is kept separately by
	 * setServerHostExpirationDate.
	 */
	public static boolean setServerHost(String newVal, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		String oldVal = preferences.getString("settings.server_host");
		if (Objects.equals(newVal, oldVal)) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putValue(newVal, "settings.server_host");

		Object[] args = {
			newVal,
			oldVal,
		};
		log(String.format(Locale.US, "Settings server host changed. [newVal = '%s'; oldVal = '%s']", args));
		observers2.notifyObservers(new PersistenceDispatcher(28), true);
		return true;
	}

	public static boolean setServerHostExpirationDate(String newVal, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		String oldVal = preferences.getString("settings.server_host_expiration_date");
		if (Objects.equals(newVal, oldVal)) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putValue(newVal, "settings.server_host_expiration_date");

		Object[] args = {
			newVal,
			oldVal,
		};
		log(String.format(Locale.US,
			"Settings server host expiration date changed. [newVal = '%s'; oldVal = '%s']", args
		));
		observers2.notifyObservers(new EmptyListBlock(2), true);
		return true;
	}

	/**
	 * A missing key reads as false, so only passing true changes a fresh store.
	 */
	public static boolean setAppSkinInstalledNotificationNeeded(boolean isNeeded, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		boolean currentVal = preferences.getBoolean("app_skin.installed_notification_needed", false);
		if (isNeeded == currentVal) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putBoolean("app_skin.installed_notification_needed", isNeeded);

		Object[] args = {
			isNeeded,
		};
		log(String.format(Locale.US,
			"App skin installed notification needed changed. [isNeeded = '%s']", args
		));
		observers2.notifyObservers(new PersistenceDispatcher(10), true);
		return true;
	}

	public static boolean setAppSkinLastModifiedDate(String newVal, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		String oldVal = preferences.getString("app_skin.last_modified_date");
		if (Objects.equals(newVal, oldVal)) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putValue(newVal, "app_skin.last_modified_date");

		Object[] args = {
			newVal,
			oldVal,
		};
		log(String.format(Locale.US, "App skin last modified date changed. [newVal = '%s'; oldVal = '%s']", args));
		observers2.notifyObservers(new PersistenceDispatcher(29), true);
		return true;
	}

	/**
	 * Same JSON flow as setDefaultExpert, under "service_agreement".
	 */
	public static boolean setServiceAgreement(PreferenceStore source, JSONObject newVal) {
		PreferenceReader preferences = (PreferenceReader) source;
		JSONObject oldVal = preferences.getJsonObject("service_agreement");
		if (JsonUtils.sameJson(newVal, oldVal)) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putJson("service_agreement", newVal);

		Object[] args = {
			JsonUtils.toDebugString(newVal),
			JsonUtils.toDebugString(oldVal),
		};
		log(String.format(Locale.US, "Service agreement changed. [newVal = '%s'; oldVal = '%s']", args));
		observers2.notifyObservers(new PersistenceDispatcher(23), true);
		return true;
	}

	public static boolean setServiceQubeLinkedCompanyCode(String newVal, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		String oldVal = preferences.getString("serviceqube.linked_company_code");
		if (Objects.equals(newVal, oldVal)) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putValue(newVal, "serviceqube.linked_company_code");

		Object[] args = {
			newVal,
			oldVal,
		};
		log(String.format(Locale.US, "ServiceQube linked company code changed. [newVal = '%s'; oldVal = '%s']", args));
		observers2.notifyObservers(new PersistenceDispatcher(19), true);
		return true;
	}

	/**
	 * A missing key reads as false. The notification is built from the new boolean rather than
	 * from a fixed number.
	 */
	public static boolean setServiceQubeCustomerAllowed(boolean isAllowed, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;

		boolean currentVal = preferences.getBoolean("serviceqube.customer_allowed", false);
		if (isAllowed == currentVal) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putBoolean("serviceqube.customer_allowed", isAllowed);

		Object[] args = {
			isAllowed,
		};
		log(String.format(Locale.US, "ServiceQube customer allowed changed. [isAllowed = '%s']", args));
		observers2.notifyObservers(new PersistenceDispatcher(isAllowed), true);
		return true;
	}

	/**
	 * The stored string is parsed with PRODUCTION as the fallback, so a missing value counts as
	 * PRODUCTION. Passing PRODUCTION on a fresh store returns false, and the values are compared
	 * by identity.
	 */
	public static boolean setWebExpertFlavor(AgreementData newVal, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		String currentVal = preferences.getString("settings.web_expert_flavor");
		AgreementData oldVal = AgreementData.fromString(currentVal, AgreementData.PRODUCTION);
		if (newVal == oldVal) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		// The value field of newVal is what gets stored, so newVal must be non-null to get past
		// this point.
		preferences2.putValue(newVal.value, "settings.web_expert_flavor");

		Object[] args = {
			newVal,
			oldVal,
		};
		log(String.format(Locale.US, "Settings web expert flavor changed. [newVal = '%s'; oldVal = '%s']", args));
		observers2.notifyObservers(new EmptyListBlock(6), true);
		return true;
	}

	public static boolean setWorkflowsJwtToken(String newVal, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		// Compared with Objects.equals like the other string setters. Only the log arguments are
		// masked.
		String oldVal = preferences.getString("workflows_jwt_token");
		if (Objects.equals(newVal, oldVal)) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putValue(newVal, "workflows_jwt_token");

		// Tokens are masked so that they never end up in the logs.
		Object[] args = {
			(newVal == null) ? null : "***",
			(oldVal == null) ? null : "***",
		};
		log(String.format(Locale.US, "Workflows JWT token changed. [newVal = '%s'; oldVal = '%s']", args));
		observers2.notifyObservers(new PersistenceDispatcher(17), true);
		return true;
	}

	public static boolean setWorkflowsOfflineCount(int newVal, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		// A missing value reads as 0, so passing 0 on a fresh store returns false and writes
		// nothing.
		Object storedVal = preferences.getValue("workflows_offline_count", Integer.class);
		Integer currentVal = (Integer) ((storedVal != null) ? storedVal : Integer.valueOf(0));
		int oldVal = currentVal;
		if (newVal == oldVal) {
			return false;
		}

		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putValue(Integer.valueOf(newVal), "workflows_offline_count");

		Object[] args = {
			newVal,
			currentVal,
		};
		log(String.format(Locale.US, "Workflows offline count changed. [newVal = '%s'; oldVal = '%s']", args));
		// The notification carries both the new and the old count.
		observers2.notifyObservers(new PersistenceDispatcher(newVal, oldVal), true);
		return true;
	}

	/**
	 * Every change message in this class goes through here, at info level under the "Persistence"
	 * tag.
	 */
	private static void log(String msg) {
		Logger2.logInfo(LOG_TAG, msg);
	}



	/**
	 * The change check compares the given customer JSON with the entry under keyName. An equal
	 * entry returns false, and a null entry always differs from a non-null item.
	 */
	public static boolean putCustomer(String keyName, JSONObject customerItem, PreferenceStore source) {
		PreferenceReader preferences = (PreferenceReader) source;
		JSONObject customers = preferences.getJsonObject("customers");
		JSONObject currentCustomer = JsonUtils.optJSONObject(keyName, customers);
		
		if (JsonUtils.sameJson(customerItem, currentCustomer)) {
			return false;
		}
		
		// The change is made on a copy, so customers keeps the prior map for the old-value lazy. A
		// missing map starts as a new empty object.
		JSONObject updatedCustomers = JsonUtils.copyOf(customers);
		if (updatedCustomers == null) {
			updatedCustomers = new JSONObject();
		}
		JsonUtils.putField(updatedCustomers, keyName, customerItem);
		
		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putJson("customers", updatedCustomers);
		
		// Example: a key with no entry logs "added = 'k'", and an existing key with different JSON
		// logs "updated = 'k'".
		Object[] args = {
			(currentCustomer == null) ? "added" : "updated",
			keyName,
		};
		log(String.format(Locale.US, "Customers changed. [%s = '%s']", args));
		
		// Both lazies wrap whole customer maps, the updated one and the prior one, not the single
		// entry.
		Lazy newCustomer = Lazy.newSynchronizedInstance(new SocketDataSource(
			updatedCustomers,
			14
		));
		Lazy oldCustomers = Lazy.newSynchronizedInstance(new SocketDataSource(
			customers,
			15
		));
		observers2.notifyObservers(new LazyBlock(
			newCustomer,
			oldCustomers,
			7
		), true);
		return true;
	}

	/**
	 * Merges the given favorites into the stored ones. Keys in storage but missing from the input
	 * are kept, not removed.
	 */
	public static boolean updateFavoritedCompanies(HashMap<String, JSONObject> favoritedCompanies, PreferenceStore source) {
		// Figure out which items were added/changed.
		PreferenceReader preferences = (PreferenceReader) source;
		JSONObject currentValue = preferences.getJsonObject("favorited_companies");
		// Value true marks a key that is new, and false marks a key whose JSON differs. Keys whose
		// JSON is unchanged are left out.
		HashMap<String, Boolean> updateNeededKeys = null;
		// With nothing stored, every input key is marked as new.
		if ((currentValue == null) || (currentValue.length() == 0)) {
			updateNeededKeys = Utilities.newMapWithDefaultValues(favoritedCompanies.keySet(), true);
		} else {
			updateNeededKeys = new HashMap<>();
			for (String key : favoritedCompanies.keySet()) {
				JSONObject oldFavoritedCompany = JsonUtils.optJSONObject(key, currentValue);
				if (oldFavoritedCompany == null) {
					updateNeededKeys.put(key, true);
					continue;
				}

				JSONObject newFavoritedCompany = favoritedCompanies.get(key);
				if (!JsonUtils.sameJson(oldFavoritedCompany, newFavoritedCompany)) {
					updateNeededKeys.put(key, false);
				}
			}
		}
		
		// Returns false when no key is new or changed, for example when every input entry equals
		// the stored one.
		if (updateNeededKeys.isEmpty()) {
			return false;
		}
		
		// Convert to JSON.
		JSONObject newValue = JsonUtils.copyOf(currentValue);
		if (newValue == null) {
			newValue = new JSONObject();
		}
		// Example: stored {a: X, b: Y} and input {a: X, b: Y2, c: Z} give marks {b: false, c:
		// true}, so {a: X, b: Y2, c: Z} is written.
		for (String key : updateNeededKeys.keySet()) {
			JsonUtils.putField(newValue, key, favoritedCompanies.get(key));
		}
		
		PreferenceStoreImpl preferences2 = (PreferenceStoreImpl) source;
		preferences2.putJson("favorited_companies", newValue);
		
		ArrayList<String> logComponents = new ArrayList<>(2);
		// The two maps built here feed the "added" and "updated" parts of the log. Each part is
		// left out when its map is empty.
		Map addedKeys = Utilities.c(updateNeededKeys, new PersistenceDispatcher(14));
		if (!addedKeys.isEmpty()) {
			logComponents.add("added = '" + Strings.d(", ", addedKeys.keySet()) + "'");
		}
		Map updatedKeys = Utilities.c(updateNeededKeys, new PersistenceDispatcher(15));
		if (!updatedKeys.isEmpty()) {
			logComponents.add("updated = '" + Strings.d(", ", updatedKeys.keySet()) + "'");
		}
		Object[] args = {
			Strings.d("; ", logComponents),
		};
		log(String.format(Locale.US, "Favorited companies changed. [%s]", args));
		
		// The old lazy wraps the stored object read at the start, which may be null when nothing
		// was stored.
		Lazy newFavoritedCompanies = Lazy.newSynchronizedInstance(new SocketDataSource(
			newValue,
			10
		));
		Lazy oldFavoritedCompanies = Lazy.newSynchronizedInstance(new SocketDataSource(
			currentValue,
			11
		));
		
		observers2.notifyObservers(new LazyBlock(
			newFavoritedCompanies,
			oldFavoritedCompanies,
			5
		), true);
		return true;
	}

	/**
	 * An empty list returns at once and applies no update.
	 */
	public static void saveCompanies(List<Company> companies) {
		int size = companies.size();
		if (size == 0) {
			return;
		}

		// Companies are keyed by code, so a later company with a duplicate code replaces the
		// earlier one.
		HashMap<String, JSONObject> companiesByCode = new HashMap<>(size);
		for (Company company : companies) {
			companiesByCode.put(company.code, company.toJson());
		}
		PersistenceManager.applyUpdate(new DispatchingBlock(11, companiesByCode));
	}

	/**
	 * Observers go into one static list shared by every caller, and they are told about changes
	 * from all the setters.
	 */
	public static void addObserver(PersistenceTarget observer) {
		observers2.addObserver(observer);
	}

	/**
	 * Returns null for null input. Base64.decode throws IllegalArgumentException on bad input, and
	 * BitmapFactory returns null for bytes it cannot decode.
	 */
	public static Bitmap decodeBitmap(String base64) {
		if (base64 == null) {
			return null;
		}

		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		if (bytes == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Reads through PersistenceManager, not a passed store.
	 */
	public static Company getDefaultCompany() {
		return Company.fromJson(PersistenceManager.getJsonObject("default_company"));
	}

	/**
	 * Gives null when no default company is stored or it has no "code" field.
	 */
	public static String getDefaultCompanyCode() {
		return JsonUtils.optString(PersistenceManager.getJsonObject("default_company"), "code", null);
	}

	public static Customer getDefaultCustomer() {
		return (Customer) PersistenceManager.getDefaultCustomer(new PersistenceDispatcher(27));
	}

	/**
	 * Returns null when no default expert is stored. The username falls back to an empty string,
	 * while the other string fields fall back to null.
	 */
	public static Expert getDefaultExpert() {
		JSONObject expertJson = PersistenceManager.getJsonObject("default_expert");
		Expert expert = null;
		if (expertJson != null) {
			expert = new Expert();
			// The expert's company is rebuilt from a nested "company" object in the same JSON.
			expert.company = Company.fromJson(JsonUtils.optJSONObject("company", expertJson));
			expert.customerCode = JsonUtils.optString(expertJson, "customer_code", null);
			expert.customerWebToken = JsonUtils.optString(expertJson, "customer_webtoken", null);
			expert.userName = JsonUtils.optNonNullString(expertJson, "username", "");
			expert.firstName = JsonUtils.optString(expertJson, "first_name", null);
			expert.lastName = JsonUtils.optString(expertJson, "last_name", null);
			expert.license = JsonUtils.optString(expertJson, "license", null);
			expert.password = JsonUtils.optString(expertJson, "password", null);
			expert.uniqueID = JsonUtils.optString(expertJson, "id", null);
			expert.webToken = JsonUtils.optString(expertJson, "webtoken", null);
		}
		return expert;
	}

	public static boolean isCustomerSignUpMandatory() {
		return PersistenceManager.getBoolean("customer_sign_up_mandatory", false);
	}

	/**
	 * Passing null returns true when no default company is stored or the stored one has no code.
	 */
	public static boolean isDefaultCompany(String companyCode) {
		return Objects.equals(companyCode, JsonUtils.optString(PersistenceManager.getJsonObject("default_company"), "code", null));
	}

	public static boolean isExpertModeActive() {
		return PersistenceManager.getBoolean("expert_mode_active", false);
	}

	/**
	 * Removes the observer from the same shared list that addObserver fills.
	 */
	public static void removeObserver(PersistenceTarget observer) {
		observers2.removeObserver(observer);
	}

	/**
	 * A null company sends null JSON, so the update is still applied.
	 */
	public static void saveDefaultCompany(Company company) {
		JSONObject companyJson = (company == null) ? null : company.toJson();
		PersistenceManager.applyUpdate(new SocketDataSource(companyJson, 20));
	}

	/**
	 * removeCustomer calls this with null to clear the default customer when that customer is
	 * removed.
	 */
	public static void notifyDefaultCustomer(Customer customer) {
		String customerCode = (customer == null) ? null : customer.code;
		PersistenceManager.applyUpdate(new CompositeBlock(customer, 25, customerCode));
	}

}
