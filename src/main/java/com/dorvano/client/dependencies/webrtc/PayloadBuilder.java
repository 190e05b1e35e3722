/*
 * Value holding two strings and a mode that serves as a notification block, a socket request
 * filler, a result mapper and a storage update. The mode decides which JSON fields onEvent writes
 * and how map copies the strings into a result; a_5 and applyTo ignore it. The first constructor
 * always selects mode 0. The field names stay the same whatever they hold. Depending on the mode,
 * the first string is a company code, user name or password. The second is a message, password, QR
 * code, PIN or user name.
 */
package com.dorvano.client.dependencies.webrtc;

import auth.SignInResult;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.network.socket.JsonEventCallback;
import com.dorvano.network.socket.ResultMapper;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.persistence.PreferenceStore;
import com.dorvano.persistence.StorageUpdate;
import com.jackfelle.jfkit.utilities.Observers;
import utils.DeviceInfo;
import utils.HashUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayloadBuilder implements Observers.NotificationBlock, JsonEventCallback,
                                      ResultMapper, StorageUpdate
{
	/**
	 * Modes 0 and 4 reach the default branch of onEvent, and every mode except 4 reaches the
	 * default branch of map.
	 */
	public final int name;

	public final String email;
	public final String password;

	public PayloadBuilder(final AssistanceContext client,
		final String result, final String data)
	{
		this.name = 0;

		this.email = result;
		this.password = data;
	}

	public PayloadBuilder(final int field, final String result,
		final String data)
	{
		this.name = field;

		this.email = result;
		this.password = data;
	}

	@Override
	public final void a_5(final Object observer)
	{
		// The observer must be a PeerEventListener; the two strings are passed as message ID and
		// message.
		final PeerEventListener listener = (PeerEventListener)observer;

		listener.onPeerMessage(this.email, this.password);
	}

	@Override
	public final void onEvent(final String msgid, final JSONObject event)
		throws JSONException
	{
		final String company = this.email;

		switch( this.name )
		{
			default:
				event.put("msgid", msgid);
				event.put("company_code", company);
				event.put("msg", this.password);
				break;

			case 1:
				final String username = company;
				// Mode 1 sends a hash of the user name next to the plain user name and password.
				final String passhash = HashUtils.hash(username);

				event.put("hashid", passhash);
				event.put("password", this.password);
				event.put("username", username);

				break;

			case 2:
				event.put("msgid", msgid);
				event.put("company_code", company);
				event.put("lang", Locale.getDefault().getLanguage());
				event.put("qrcode", this.password);

				break;

			case 3:
				// Modes 3, 5 and 7 start from the shared app information fields before adding
				// their own.
				SocketEmitter.putAppInfo(event);

				final JSONObject capabilities = new JSONObject();

				// Both capability flags are always sent as true in modes 3 and 5.
				capabilities.put("candidatearray", true);
				capabilities.put("restartnegotiation", true);

				event.put("capabilities", capabilities);
				event.put("password", company);
				event.put("username", this.password);

				break;

			case 5:
				SocketEmitter.putAppInfo(event);

				final JSONObject capabilities1 = new JSONObject();

				capabilities1.put("candidatearray", true);
				capabilities1.put("restartnegotiation", true);

				event.put("capabilities", capabilities1);
				event.put("numeriqid", company);
				event.put("passwordid", this.password);

				break;

			case 6:
				event.put("msgid", msgid);
				event.put("company_code", company);
				event.put("lang", Locale.getDefault().getLanguage());
				event.put("pin", this.password);

				break;

			case 7:
				SocketEmitter.putAppInfo(event);

				event.put("customer", true);
				event.put("force_logon", true);
				// Mode 7 marks the request as a mobile customer login with force_logon set and
				// adds the device's MAC address list.
				event.put("macaddresses", DeviceInfo.macAddresses);
				event.put("mobile", true);
				event.put("password", company);
				event.put("username", this.password);

				break;
		}
	}

	@Override
	public final Object map(final Object context)
	{
		switch( this.name )
		{
			default:
				// Any mode other than 4 expects an Expert and overwrites its user name and
				// password with the two strings in field order.
				final Expert expert = (Expert)context;

				expert.userName = this.email;
				expert.password = this.password;

				return expert;

			case 4:
				final SignInResult result = (SignInResult)context;
				final Customer customer = result.getCustomer();

				// The same pair as the request of variant 3: the password first, the user name second.
				customer.userName = this.password;
				customer.password = this.email;

				return result;
		}
	}

	@Override
	public final boolean applyTo(final PreferenceStore store)
	{
		// Writes the two strings as the expert chat channel syncing status into the given store
		// and returns that call's boolean result.
		return PersistenceStore.setExpertChatChannelSyncingStatus(this.email, this.password, store);
	}
}
