package com.dorvano.client.application;

import com.jackfelle.jfkit.data.Image;

import java.util.Objects;

/**
 * The theme of a company skin: its colors, and its logo and background logo images. A color that
 * is not set is null.
 */
public class ThumbnailTask implements Cloneable
{
	public Integer backgroundColor;
	public Image backgroundLogoImage;
	public Integer boxBackgroundColor;
	public Integer buttonBackgroundColor;
	public Integer buttonTextColor;
	public Image logoImage;
	public Integer statusBarBackgroundColor;
	public Integer textColor;
	public Integer titleTextColor;
	public Integer topBarBackgroundColor;

	@Override
	public boolean equals(Object object)
	{
		if (this == object)
		{
			return true;
		}
		if (!(object instanceof ThumbnailTask))
		{
			return false;
		}
		ThumbnailTask other = (ThumbnailTask)object;
		return Objects.equals(backgroundColor, other.backgroundColor)
				&& Objects.equals(backgroundLogoImage, other.backgroundLogoImage)
				&& Objects.equals(boxBackgroundColor, other.boxBackgroundColor)
				&& Objects.equals(buttonBackgroundColor, other.buttonBackgroundColor)
				&& Objects.equals(buttonTextColor, other.buttonTextColor)
				&& Objects.equals(logoImage, other.logoImage)
				&& Objects.equals(statusBarBackgroundColor, other.statusBarBackgroundColor)
				&& Objects.equals(textColor, other.textColor)
				&& Objects.equals(titleTextColor, other.titleTextColor)
				&& Objects.equals(topBarBackgroundColor, other.topBarBackgroundColor);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(backgroundColor, backgroundLogoImage, boxBackgroundColor, buttonBackgroundColor,
				buttonTextColor, logoImage, statusBarBackgroundColor, textColor, titleTextColor, topBarBackgroundColor);
	}
}
