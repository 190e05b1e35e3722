package com.dorvano.client.application;

import com.dorvano.data.LanguageTag;

import java.util.Objects;

/**
 * The texts of a company skin in one language: the title, text and button title of its welcome.
 */
public class ImageTask implements Cloneable
{
	public String button;
	public LanguageTag languageTag;
	public String text;
	public String title;

	@Override
	public boolean equals(Object object)
	{
		if (this == object)
		{
			return true;
		}
		if (!(object instanceof ImageTask))
		{
			return false;
		}
		ImageTask other = (ImageTask)object;
		return Objects.equals(button, other.button) && Objects.equals(languageTag, other.languageTag)
				&& Objects.equals(text, other.text) && Objects.equals(title, other.title);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(button, languageTag, text, title);
	}
}
