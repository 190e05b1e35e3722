package com.dorvano.client.application;

/**
 * The side of a button that its voice command label is placed on.
 */
public enum ButtonSide
{
	LEFT,
	RIGHT,
	TOP
}
