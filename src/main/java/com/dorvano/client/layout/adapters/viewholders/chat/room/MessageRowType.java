/*
 * Names the kinds of chat rows: one header kind and nine message kinds. The message kinds are
 * split by content type, by direction and, for incoming rows, by a white or yellow look.
 * fromMessage picks the kind for a message and never returns HEADER.
 */
package com.dorvano.client.layout.adapters.viewholders.chat.room;

import com.dorvano.data.ChatDirection;
import com.dorvano.data.MessageType;

import java.util.Locale;

public enum MessageRowType {
	HEADER,
	INCOMING_MESSAGE_IMAGE_WHITE,
	INCOMING_MESSAGE_IMAGE_YELLOW,
	INCOMING_MESSAGE_TEXT_WHITE,
	INCOMING_MESSAGE_TEXT_YELLOW,
	INCOMING_MESSAGE_WORKFLOW_WHITE,
	INCOMING_MESSAGE_WORKFLOW_YELLOW,
	OUTGOING_MESSAGE_IMAGE,
	OUTGOING_MESSAGE_TEXT,
	OUTGOING_MESSAGE_WORKFLOW;

	// region Utilities

	public static final MessageRowType[] ALL_TYPES = values();

	public static MessageRowType fromMessage(
			MessageType type,
			ChatDirection chatDirection,
			boolean highlighted
	) {
		// A null type or direction throws NullPointerException from the switch. Any combination
		// not matched below breaks out and reaches the IllegalArgumentException.
		switch (type) {
			case IMAGE: {
				switch (chatDirection) {
					case OUTGOING: {
						return OUTGOING_MESSAGE_IMAGE;
					}
					// highlighted matters only for expert messages: true gives yellow and false
					// gives white. Customer messages are always white, and outgoing messages have
					// a single kind.
					case INCOMING_FROM_EXPERT: {
						return (highlighted
								? INCOMING_MESSAGE_IMAGE_YELLOW
								: INCOMING_MESSAGE_IMAGE_WHITE
						);
					}
					case INCOMING_FROM_CUSTOMER: {
						return INCOMING_MESSAGE_IMAGE_WHITE;
					}
				}
				break;
			}
			// Three message types share the text kinds, just as two share the workflow kinds.
			case TEXT:
			case LEGACY_TEXT:
			case LEGACY_LINK: {
				switch (chatDirection) {
					case OUTGOING: {
						return OUTGOING_MESSAGE_TEXT;
					}
					case INCOMING_FROM_EXPERT: {
						return (highlighted
								? INCOMING_MESSAGE_TEXT_YELLOW
								: INCOMING_MESSAGE_TEXT_WHITE
						);
					}
					case INCOMING_FROM_CUSTOMER: {
						return INCOMING_MESSAGE_TEXT_WHITE;
					}
				}
				break;
			}
			case WORKFLOW:
			case WORKFLOW_EXECUTION: {
				switch (chatDirection) {
					case OUTGOING: {
						return OUTGOING_MESSAGE_WORKFLOW;
					}
					case INCOMING_FROM_EXPERT: {
						return (highlighted
								? INCOMING_MESSAGE_WORKFLOW_YELLOW
								: INCOMING_MESSAGE_WORKFLOW_WHITE
						);
					}
					case INCOMING_FROM_CUSTOMER: {
						return INCOMING_MESSAGE_WORKFLOW_WHITE;
					}
				}
				break;
			}
		}

		// The message names only the direction, not the type that was rejected.
		throw new IllegalArgumentException(String.format(Locale.US,
				"Message type not supported. [direction = '%s']",
				chatDirection
		));
	}

	// endregion
}
