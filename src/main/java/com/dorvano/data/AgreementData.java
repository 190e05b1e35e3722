package com.dorvano.data;

/**
 * Flavor of the web expert service the app opens, as stored in the settings
 * ("settings.web_expert_flavor") and passed in the settings page's query. value is the stored name.
 */
public enum AgreementData
{
	PRODUCTION("production");

	public final String value;

	AgreementData(String value)
	{
		this.value = value;
	}

	/**
	 * The flavor stored under value, or fallback for a null or unknown value.
	 */
	public static AgreementData fromValue(String value, AgreementData fallback)
	{
		for (AgreementData flavor : values())
		{
			if (flavor.value.equals(value))
			{
				return flavor;
			}
		}
		return fallback;
	}

	public static AgreementData fromString(String value, AgreementData fallback)
	{
		return fromValue(value, fallback);
	}

	public static AgreementData parse(String value, AgreementData fallback)
	{
		return fromValue(value, fallback);
	}

	@Override
	public String toString()
	{
		return this.value;
	}
}
