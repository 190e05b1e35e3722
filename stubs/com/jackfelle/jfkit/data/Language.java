// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.data;

import java.util.Objects;

/** A language code (ISO 639) with its country code (ISO 3166). */
public class Language
{
	private final String languageCode;
	private final String countryCode;

	public Language(String languageCode, String countryCode) {
		this.languageCode = languageCode;
		this.countryCode = countryCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Language))
			return false;
		Language other = (Language) obj;
		return Objects.equals(this.languageCode, other.languageCode) && Objects.equals(this.countryCode, other.countryCode);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.languageCode, this.countryCode);
	}

	@Override
	public String toString() {
		return (this.countryCode == null) ? this.languageCode : this.languageCode + "-" + this.countryCode;
	}
}
