/*
 * Holds the translation setup of one chat room: a company-side language, a customer-side language,
 * and flags for translation and voice. All four values are set once by a constructor and only read
 * afterwards. The object can be compared by value, copied, and sent through an Android Parcel.
 * writeToParcel writes company language, customer language, translation flag, then voice flag, and
 * the Parcel constructor reads them back in that same order, so the two must change together.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.data.Copying;
import com.jackfelle.jfkit.utilities.Utilities;

public class ChatRoomTranslationSettings extends AppObject implements Copying, Parcelable
{
	public static final Parcelable.Creator<ChatRoomTranslationSettings> CREATOR = new Parcelable.Creator<>()
	{
		@Override public ChatRoomTranslationSettings createFromParcel(final Parcel in)
		{
			return new ChatRoomTranslationSettings(in);
		}

		@Override public ChatRoomTranslationSettings[] newArray(final int size)
		{
			return new ChatRoomTranslationSettings[size];
		}
	};

	@NonNull private final CountryLanguage _companyLanguage;
	@NonNull private final CountryLanguage _customerLanguage;
	private final boolean _translationEnabled;
	private final boolean _voiceEnabled;

	@NonNull public CountryLanguage getCompanyLanguage()
	{
		return _companyLanguage;
	}

	@NonNull public CountryLanguage getCustomerLanguage()
	{
		return _customerLanguage;
	}

	public boolean isTranslationEnabled()
	{
		return _translationEnabled;
	}

	public boolean isVoiceEnabled()
	{
		return _voiceEnabled;
	}

	public ChatRoomTranslationSettings(final @NonNull CountryLanguage companyLanguage, final @NonNull CountryLanguage customerLanguage,
	                                   final boolean translationEnabled, final boolean voiceEnabled)
	{
		super(false);

		_companyLanguage = companyLanguage;
		_customerLanguage = customerLanguage;
		_translationEnabled = translationEnabled;
		_voiceEnabled = voiceEnabled;
	}

	@SuppressWarnings("ConstantConditions")
	public ChatRoomTranslationSettings(final Parcel in)
	{
		super(false);

		// The order of these four reads must match the order of the writes in writeToParcel, or
		// the fields come back swapped or misread.
		_companyLanguage = Utilities.readOptionalTypedObjectFromParcel(in, CountryLanguage.CREATOR);
		_customerLanguage = Utilities.readOptionalTypedObjectFromParcel(in, CountryLanguage.CREATOR);
		_translationEnabled = Utilities.readBooleanFromParcel(in);
		_voiceEnabled = Utilities.readBooleanFromParcel(in);
	}

	@Override public int hashCode()
	{
		// Sums the hashes of the same four values that equals compares, so equal objects always
		// hash alike.
		return Utilities.hashCode(getCompanyLanguage()) + Utilities.hashCode(getCustomerLanguage()) + Utilities.hashCode(isTranslationEnabled()) +
		       Utilities.hashCode(isVoiceEnabled());
	}

	@Override
	public boolean equals(@Nullable final Object obj)
	{
		// The instanceof test also rejects null, because null is never an instance of any type.
		if ((obj instanceof ChatRoomTranslationSettings) == false)
			return false;

		if (this == obj)
			return true;

		final ChatRoomTranslationSettings other = (ChatRoomTranslationSettings)obj;

		// The cheap boolean comparisons run before the language comparisons so that a mismatch can
		// return early.
		if (isTranslationEnabled() != other.isTranslationEnabled())
			return false;

		if (isVoiceEnabled() != other.isVoiceEnabled())
			return false;

		if (Utilities.areObjectsEqual(getCompanyLanguage(), other.getCompanyLanguage()) == false)
			return false;

		if (Utilities.areObjectsEqual(getCustomerLanguage(), other.getCustomerLanguage()) == false)
			return false;

		return true;
	}

	@Override
	public ChatRoomTranslationSettings copy()
	{
		try
		{
			return (ChatRoomTranslationSettings)clone();
		}
		catch (final CloneNotSupportedException e)
		{
			// If cloning is refused, the copy is built with CREATOR, whose Parcel constructor
			// restores the four fields.
			return Utilities.copy(this, CREATOR);
		}
	}

	@Override public int describeContents()
	{
		return 0;
	}

	@Override public void writeToParcel(final Parcel out, final int flags)
	{
		// The nested languages are written with flags 0, whatever flags this call received.
		Utilities.writeOptionalTypedObjectToParcel(out, getCompanyLanguage(), 0);
		Utilities.writeOptionalTypedObjectToParcel(out, getCustomerLanguage(), 0);
		Utilities.writeBooleanToParcel(out, isTranslationEnabled());
		Utilities.writeBooleanToParcel(out, isVoiceEnabled());
	}
}
