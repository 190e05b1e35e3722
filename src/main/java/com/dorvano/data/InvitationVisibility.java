package com.dorvano.data;

/**
 * A text to speak: the text, the language of the user who asks and the language to speak it in.
 */
public final class InvitationVisibility
{
	public final String text;
	public final Language userLanguage;
	public final Language targetLanguage;

	public InvitationVisibility(String text, Language userLanguage, Language targetLanguage)
	{
		this.text = text;
		this.userLanguage = userLanguage;
		this.targetLanguage = targetLanguage;
	}
}
