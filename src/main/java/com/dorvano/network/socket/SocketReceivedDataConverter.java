/*
 * Converts JSON payloads received over the socket into the app's data objects: chat channels and
 * their messages, chat room messages and updates, assistance configurations and results, queues,
 * companies, customers, privacy items and errors. Every converter is a static method that takes an
 * org.json object or array and returns null for a null input. List converters call the single-item
 * converter for each element and drop elements that yield null, so one malformed entry never
 * aborts the whole list. The converters share no mutable state apart from one date format used for
 * queued customers, and they can be called in any order.
 */
package com.dorvano.network.socket;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dorvano.data.AssistanceConfiguration;
import com.dorvano.data.AssistanceEnterQueueData;
import com.dorvano.data.AssistanceIncomingProtocolMessage;
import com.dorvano.data.AssistanceQueueListsData;
import com.dorvano.data.Bandwidth;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatChannelOperator;
import com.dorvano.data.ChatO2OMessage;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomMessageReceivedData;
import com.dorvano.data.ChatRoomMessageUpdate;
import com.dorvano.data.ChatRoomMutableMessage;
import com.dorvano.data.StringPair;
import com.dorvano.data.ChatDirection;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.ChatRoomTranslationSettings;
import com.dorvano.data.Company;
import com.dorvano.data.CountryLanguage;
import com.dorvano.data.Customer;
import com.dorvano.data.CustomerAssistanceStoppedData;
import com.dorvano.data.IceServer;
import com.dorvano.data.OperatorAssistanceStoppedData;
import com.dorvano.data.Peer;
import com.dorvano.data.PrivacyInfo;
import com.dorvano.data.PrivacyItem;
import com.dorvano.data.QueuedCustomer;
import com.dorvano.data.WaitingMessage;
import com.dorvano.logs.Logger;
import com.dorvano.network.errors.ErrorFactory;
import com.dorvano.roots.AppObject;
import com.dorvano.utilities.DateConverter;
import com.dorvano.utilities.DateFormatFactory;
import com.dorvano.utilities.JSON;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jackfelle.jfkit.data.Dates;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.data.Language;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only converter; nothing in it reads or writes instance state.
 */
public class SocketReceivedDataConverter extends AppObject
{
	/**
	 * Parses strings made of a weekday name, a month name, a two-digit day, a four-digit year, a
	 * 24-hour time, the literal GMT and then a numeric zone offset such as +0100. It is
	 * unlocalized, so the day and month names are matched regardless of the device locale.
	 */
	private static final DateFormat QUEUED_CUSTOMER_DATE_FORMAT = DateFormatFactory.newUnlocalizedDateFormatWithPattern("EEE' 'MMM' 'dd' 'yyyy' 'HH':'mm':'ss' GMT'Z");
	
	/**
	 * Builds the video bandwidth settings from the assistance configuration's videoParm object,
	 * reading numeric limits, the level string and the nested answer limits.
	 */
	public static Bandwidth parseBandwidth(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		
		Bandwidth bandwidth = new Bandwidth();
		// The answer sub-object is optional, so a missing key leaves the answer null rather than
		// failing the whole bandwidth.
		bandwidth.setAnswer(SocketReceivedDataConverter.parseBandwidthAnswer(JSON.optJSONObject(object, "answer")));
		bandwidth.setAudioBitRate(JSON.getInteger(object, "audioBitRate"));
		// The network key googCpuOveruseDetection is stored as the CPU monitoring flag.
		bandwidth.setCPUMonitoringEnabled(JSON.getBoolean(object, "googCpuOveruseDetection"));
		bandwidth.setHeight(JSON.getInteger(object, "height"));
		bandwidth.setLevel(JSON.optString(object, "level"));
		bandwidth.setMax(JSON.getInteger(object, "max"));
		bandwidth.setMin(JSON.getInteger(object, "min"));
		bandwidth.setStartBitRate(JSON.getInteger(object, "startBitRate"));
		bandwidth.setVideoBitRate(JSON.getInteger(object, "videoBitRate"));
		bandwidth.setWidth(JSON.getInteger(object, "width"));
		return bandwidth;
	}
	
	/**
	 * Holds two optional min/max pairs: one for pcscreen and one for videoEnabled. Each is null
	 * when its sub-object is absent.
	 */
	public static Bandwidth.Answer parseBandwidthAnswer(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		
		Bandwidth.Answer answer = new Bandwidth.Answer();
		answer.setPCScreen(SocketReceivedDataConverter.parseBandwidthAnswerPCScreen(JSON.optJSONObject(object, "pcscreen")));
		answer.setVideoEnabled(SocketReceivedDataConverter.parseBandwidthAnswerVideoEnabled(JSON.optJSONObject(object, "videoEnabled")));
		return answer;
	}
	
	/**
	 * Reads only the max and min integers of the pcscreen limits.
	 */
	public static Bandwidth.Answer.PCScreen parseBandwidthAnswerPCScreen(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		
		Bandwidth.Answer.PCScreen pcscreen = new Bandwidth.Answer.PCScreen();
		pcscreen.setMax(JSON.getInteger(object, "max"));
		pcscreen.setMin(JSON.getInteger(object, "min"));
		return pcscreen;
	}
	
	/**
	 * Same shape as the pcscreen limits, but for the videoEnabled sub-object.
	 */
	public static Bandwidth.Answer.VideoEnabled parseBandwidthAnswerVideoEnabled(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		
		Bandwidth.Answer.VideoEnabled videoEnabled = new Bandwidth.Answer.VideoEnabled();
		videoEnabled.setMax(JSON.getInteger(object, "max"));
		videoEnabled.setMin(JSON.getInteger(object, "min"));
		return videoEnabled;
	}
	
	/**
	 * The channel identifier comes from channelid and the name from channelname. Operators are
	 * parsed into a set, which is null when the operators array is absent.
	 */
	public static ChatChannel parseChatChannel(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		ChatChannel channel = new ChatChannel();
		channel.setDescription(JSON.optString(object, "description"));
		channel.setIdentifier(JSON.getString(object, "channelid"));
		channel.setName(JSON.optString(object, "channelname"));
		channel.setOperators(SocketReceivedDataConverter.parseChatChannelOperators(JSON.optJSONArray(object, "operators")));
		channel.setPublic(JSON.getBoolean(object, "public"));
		channel.setUnreadMessagesCount(JSON.getInteger(object, "unread"));
		return channel;
	}

	/**
	 * Audio messages keep their type but get no payload, because this method leaves the message
	 * untouched.
	 */
	public static void parseChatChannelMessageAudioData(JSONObject object, ChatO2OMessage message)
	{
		// Not implemented.
	}
	
	/**
	 * Every message parsed here is marked DOUBLE_VIEWED, whatever the server sent. The
	 * type-specific payload is filled in last, after the common fields are set.
	 */
	public static ChatO2OMessage parseChatChannelMessage(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		ChatO2OMessage message = new ChatO2OMessage();
		message.setAuthor(SocketReceivedDataConverter.parseChatChannelMessageAuthor(JSON.optJSONObject(object, "sender")));
		// If the date is missing or is not valid ISO 8601, the date the new message already holds
		// is kept instead of being replaced with null.
		message.setDate(Utilities.replaceIfNull(DateConverter.dateFromISO8601String(JSON.optString(object, "date")), message.getDate()));
		message.setIdentifier(JSON.getString(object, "chatmsgid"));
		message.setRoomID(JSON.getString(object, "roomid"));
		message.setState(ChatO2OMessage.State.DOUBLE_VIEWED);
		SocketReceivedDataConverter.parseChatChannelMessageTypeAndRelatedData(object, message);
		return message;
	}
	
	/**
	 * Maps the sender sub-object. The identifier comes from authorid, and operator tells an
	 * operator apart from a customer.
	 */
	public static ChatO2OMessage.Author parseChatChannelMessageAuthor(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		ChatO2OMessage.Author author = new ChatO2OMessage.Author();
		author.setFirstName(JSON.optString(object, "firstname"));
		author.setIdentifier(JSON.optString(object, "authorid"));
		author.setLastName(JSON.optString(object, "lastname"));
		author.setOperator(JSON.getBoolean(object, "operator"));
		return author;
	}
	
	/**
	 * Only the imagethumb field is read, and it is stored as a thumbnail. Bitmap decoding is
	 * deferred until the image loader runs.
	 */
	public static void parseChatChannelMessageImageData(JSONObject object, ChatO2OMessage message)
	{
		message.setImage(SocketReceivedDataConverter.parseImage(JSON.optString(object, "imagethumb"), true));
	}
	
	/**
	 * Sets the original text first and then attaches any translation found under the translation
	 * key.
	 */
	public static void parseChatChannelMessageTextData(JSONObject object, ChatO2OMessage message)
	{
		message.setText(JSON.optString(object, "text"));
		SocketReceivedDataConverter.parseChatChannelMessageTextTranslationData(JSON.optJSONObject(object, "translation"), message);
	}
	
	/**
	 * The source language from from is set even when the translation itself is incomplete. The
	 * translated text is stored only when both the target language (to) and text are present,
	 * keyed by that target language.
	 */
	public static void parseChatChannelMessageTextTranslationData(JSONObject object, ChatO2OMessage message)
	{
		if (object == null)
		{
			return;
		}
		message.setLanguage(SocketReceivedDataConverter.parseLanguage(JSON.optJSONObject(object, "from")));
		Language language = SocketReceivedDataConverter.parseLanguage(JSON.optJSONObject(object, "to"));
		String text = JSON.optString(object, "text");
		if ((language != null) && (text != null))
		{
			message.setTranslation(language, text);
		}
	}
	
	/**
	 * Keeps the array order, skipping entries that are not objects. The result is an empty list
	 * for an empty array and null only for a null array.
	 */
	public static List<ChatO2OMessage> parseChatChannelMessages(JSONArray array)
	{
		if (array == null)
		{
			return null;
		}
		int i, count = array.length();
		List<ChatO2OMessage> messages = new ArrayList<ChatO2OMessage>(count);
		ChatO2OMessage message;
		for (i = 0; i < count; ++i)
		{
			message = SocketReceivedDataConverter.parseChatChannelMessage(JSON.optJSONObject(array, i));
			if (message != null)
			{
				messages.add(message);
			}
		}
		return messages;
	}
	
	/**
	 * An unrecognised or missing type string returns before the type is set, so the message keeps
	 * its default type and gets no payload. A known type with no case below also gets no payload.
	 */
	public static void parseChatChannelMessageTypeAndRelatedData(JSONObject object, ChatO2OMessage message)
	{
		ChatO2OMessage.Type type = ChatO2OMessage.Type.getFromNetworkString(JSON.optString(object, "type"));
		if (type == null)
		{
			return;
		}
		message.setType(type);
		switch (type)
		{
		case AUDIO:
			SocketReceivedDataConverter.parseChatChannelMessageAudioData(object, message);
			break;
				
		case IMAGE:
			SocketReceivedDataConverter.parseChatChannelMessageImageData(object, message);
			break;
			
		case TEXT:
			SocketReceivedDataConverter.parseChatChannelMessageTextData(object, message);
			break;
				
		default:
			break;
		}
	}

	/**
	 * Maps each operator email to the server error reported for it. An element is skipped when it
	 * is not an object, has a null or empty email, or has no error object. When an email appears
	 * twice, the later entry replaces the earlier one.
	 */
	public static Map<String, Error> parseChatChannelOperationExceptions(JSONArray array)
	{
		if (array == null)
		{
			return null;
		}
		int i, count = array.length();
		Map<String, Error> errors = new HashMap<String, Error>(count);
		JSONObject object;
		Error error;
		String key;
		for (i = 0; i < count; ++i)
		{
			object = JSON.optJSONObject(array, i);
			if (object == null)
			{
				continue;
			}
			key = JSON.optString(object, "email");
			if (Strings.isNullOrEmptyString(key))
			{
				continue;
			}
			error = SocketReceivedDataConverter.parseError(JSON.optJSONObject(object, "error"));
			if (error == null)
			{
				continue;
			}
			errors.put(key, error);
		}
		return errors;
	}
	
	/**
	 * An unknown or missing status value falls back to OFFLINE instead of leaving the status null.
	 */
	public static ChatChannelOperator parseChatChannelOperator(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		ChatChannelOperator operator = new ChatChannelOperator();
		operator.setAdmin(JSON.getBoolean(object, "admin"));
		operator.setCustomerCode(JSON.optString(object, "customercode"));
		operator.setEmail(JSON.getString(object, "email"));
		operator.setFirstName(JSON.optString(object, "firstname"));
		operator.setLastName(JSON.optString(object, "lastname"));
		operator.setStatus(ChatChannelOperator.Status.getFromValue(JSON.getInteger(object, "status"), ChatChannelOperator.Status.OFFLINE));
		return operator;
	}
	
	/**
	 * Collected into a HashSet, so entries that ChatChannelOperator's equals and hashCode treat as
	 * equal collapse into one.
	 */
	public static Set<ChatChannelOperator> parseChatChannelOperators(JSONArray array)
	{
		if (array == null)
		{
			return null;
		}
		int i, count = array.length();
		Set<ChatChannelOperator> operators = new HashSet<ChatChannelOperator>(count);
		ChatChannelOperator operator;
		for (i = 0; i < count; ++i)
		{
			operator = SocketReceivedDataConverter.parseChatChannelOperator(JSON.optJSONObject(array, i));
			if (operator != null)
			{
				operators.add(operator);
			}
		}
		return operators;
	}
	
	/**
	 * Like the operators, channels go into a set, so order is not kept and equal channels are
	 * merged.
	 */
	public static Set<ChatChannel> parseChatChannels(JSONArray array)
	{
		if (array == null)
		{
			return null;
		}
		int i, count = array.length();
		Set<ChatChannel> channels = new HashSet<ChatChannel>(count);
		ChatChannel channel;
		for (i = 0; i < count; ++i)
		{
			channel = SocketReceivedDataConverter.parseChatChannel(JSON.optJSONObject(array, i));
			if (channel != null)
			{
				channels.add(channel);
			}
		}
		return channels;
	}
	
	/**
	 * last_connection may be absent or unparseable; in that case the update carries a null date,
	 * while sticky_code and online are still read.
	 */
	public static ChatRoomCustomerUpdate parseChatRoomCustomerUpdate(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		String code = JSON.getString(object, "sticky_code");
		Date date = DateConverter.dateFromISO8601String(JSON.optString(object, "last_connection"));
		boolean online = JSON.getBoolean(object, "online");
		return new ChatRoomCustomerUpdate(code, date, online);
	}
	
	/**
	 * The msg field is itself a JSON string and is parsed again to get the content. Parsing aborts
	 * with a warning, returning null, when the content, sender, type or date is missing. For
	 * non-writing messages it also aborts on a missing identifier or an unusable payload. A
	 * successful non-writing parse also writes the alert flag into shouldDisplayDialogHook.
	 */
	public static ChatRoomMessage parseChatRoomMessage(JSONObject object, boolean sentByOperator, Hook<Boolean> shouldDisplayDialogHook)
	{
		if (object == null)
		{
			return null;
		}
		
		// Content
		JSONObject content = JSON.jsonObjectFromString(JSON.optString(object, "msg"));
		if (content == null)
		{
			Logger.logWarning(SocketReceivedDataConverter.class, "Received a chat room message with no content: parsing aborted.");
			return null;
		}
		
		// Sender
		boolean fromOperator = JSON.getBoolean(content, "from_oper");
		// Operator messages carry the sender inside content.operator, while customer messages
		// carry it as a separate JSON string in the outer sender field.
		JSONObject senderContent = (fromOperator ? JSON.optJSONObject(content, "operator") : JSON.jsonObjectFromString(JSON.optString(object, "sender")));
		String sender = SocketReceivedDataConverter.parseChatRoomMessageSender(senderContent);
		// When no name can be built from firstname and lastname, the raw email (operator) or
		// username (customer) is used instead.
		if (sender == null)
		{
			sender = JSON.optString(senderContent, (fromOperator ? "email" : "username"));
		}
		if (Strings.isNullOrEmptyString(sender))
		{
			Logger.logWarning(SocketReceivedDataConverter.class, "Received a chat room message with no sender: parsing aborted.");
			return null;
		}
		
		// Type
		String typeContent = JSON.optString(content, "type");
		if (typeContent == null)
		{
			Logger.logWarning(SocketReceivedDataConverter.class, "Received a chat room message with no type: parsing aborted.");
			return null;
		}
		
		// Date
		Date date = DateConverter.dateFromISO8601String(JSON.optString(content, "date"));
		if (date == null)
		{
			Logger.logWarning(SocketReceivedDataConverter.class, "Received a chat room message with no date: parsing aborted.");
			return null;
		}
		
		// Direction
		ChatDirection direction;
		// The caller's flag and the payload flag are combined. For example, sentByOperator false
		// with from_oper true still gives INCOMING_FROM_EXPERT, and only false for both gives
		// INCOMING_FROM_CUSTOMER.
		direction = ((sentByOperator || fromOperator) ? ChatDirection.INCOMING_FROM_EXPERT : ChatDirection.INCOMING_FROM_CUSTOMER);
		
		// Room identifier
		String companyCode = JSON.getString(object, "company_code");
		// The room is identified by the company code paired with an empty second part.
		StringPair roomID = new StringPair(companyCode, "");
		
		// Writing notification
		if (typeContent.equals("Writing"))
		{
			ChatRoomMutableMessage message = ChatRoomMutableMessage.newWritingMessage();
			message.setDate(date);
			message.setDirection(direction);
			message.setParticipant(roomID);
			// The resolved sender string is what gets stored through setCompanyCode, the same as
			// for full messages further down.
			message.setCompanyCode(sender);
			return message;
		}
		
		// Message content
		String messageID = JSON.optString(object, "chatmsgid");
		if (messageID == null)
		{
			Logger.logWarning(SocketReceivedDataConverter.class, "Received a chat room message with no identifier: parsing aborted.");
			return null;
		}
		ChatRoomMutableMessage message;
		switch (typeContent)
		{
		case "Image":
			// imagethumb is decoded to a Bitmap right away. A null result means the bytes were not
			// a decodable image, and the message is dropped.
			Bitmap image = SocketReceivedDataConverter.imageFromBase64String(JSON.optString(content, "imagethumb"));
			if (image == null)
			{
				Logger.logWarning(SocketReceivedDataConverter.class, "Received a chat room message with corrupted image bytes: parsing aborted.");
				return null;
			}
			message = ChatRoomMutableMessage.newImageMessage(image);
			break;
			
		case "Text":
			String text = JSON.optString(content, "text");
			if (text == null)
			{
				Logger.logWarning(SocketReceivedDataConverter.class, "Received a chat room message with no text: parsing aborted.");
				return null;
			}
			message = ChatRoomMutableMessage.newTextMessage(text);
			// The translation block is optional. Each language string may fail to parse on its
			// own, so the source and target languages can each end up null.
			JSONObject translationContent = JSON.optJSONObject(content, "translation");
			if (translationContent != null)
			{
				message.setTextLanguage(CountryLanguage.newFromCountryLanguageString(JSON.optString(translationContent, "from")));
				message.setTranslatedText(JSON.optString(translationContent, "text"));
				message.setTranslatedTextLanguage(CountryLanguage.newFromCountryLanguageString(JSON.optString(translationContent, "to")));
			}
			break;
			
		default:
			Logger.logWarning(SocketReceivedDataConverter.class, String.format(Locale.US, "Received a chat room message with unsupported type: parsing aborted. [type = '%s']", typeContent));
			return null;
		}
		
		// Placed after the type switch, so the hook is set only for messages that are actually
		// returned.
		shouldDisplayDialogHook.set(JSON.optBoolean(object, "alert"));
		
		message.setDate(date);
		message.setDirection(direction);
		message.setParticipant(roomID);
		message.setCompanyCode(sender);
		// Every received text or image message starts in the SENT state, and its server identifier
		// is kept for later status updates.
		message.setState(MessageStatus.SENT);
		message.setChatMsgId(messageID);
		
		return message;
	}
	
	/**
	 * Wraps a parsed room message with the company name and a flag derived from the alert field.
	 */
	public static ChatRoomMessageReceivedData parseChatRoomMessageReceivedData(JSONObject object, boolean sentByOperator)
	{
		if (object == null)
		{
			return null;
		}
		Hook<Boolean> showDialogHook = new Hook<>();
		ChatRoomMessage message = SocketReceivedDataConverter.parseChatRoomMessage(object, sentByOperator, showDialogHook);
		if (message == null)
		{
			return null;
		}
		String companyName = JSON.optString(object, "company_name");
		// The flag is the negation of alert. For example, alert true gives false and alert false
		// gives true. When the hook holds null, as after a writing notification, the fallback TRUE
		// makes the flag false.
		return new ChatRoomMessageReceivedData(message, companyName, !Utilities.replaceIfNull(showDialogHook.get(), Boolean.TRUE));
	}
	
	/**
	 * Builds a display name from firstname and lastname with no middle name. A null object gives
	 * null, which lets the caller fall back to a raw identifier.
	 */
	public static String parseChatRoomMessageSender(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		return Strings.newStringFromPersonName(JSON.optString(object, "firstname"), null, JSON.optString(object, "lastname"));
	}
	
	/**
	 * Both a chatmsgid and a status string that MessageStatus recognises are needed. Otherwise the
	 * update is ignored and null is returned.
	 */
	public static ChatRoomMessageUpdate parseChatRoomMessageUpdatedData(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		String identifier = JSON.optString(object, "chatmsgid");
		if (identifier == null)
		{
			return null;
		}
		MessageStatus status = MessageStatus.fromValue(JSON.optString(object, "status"));
		if (status != null)
		{
			return new ChatRoomMessageUpdate(identifier, status);
		}
		return null;
	}
	
	/**
	 * Translation counts as enabled only when both company_lang and customer_lang parse. The
	 * speech flag is read from the top-level tts_stt_status, not from the translation block, and
	 * stays false whenever translation is off.
	 */
	public static ChatRoomTranslationSettings parseChatRoomTranslationSettings(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		JSONObject translationContent = JSON.optJSONObject(object, "translation");
		CountryLanguage companyLanguage = null;
		CountryLanguage customerLanguage = null;
		boolean speechEnabled = false;
		boolean translationEnabled = false;
		if (translationContent != null)
		{
			companyLanguage = CountryLanguage.newFromCountryLanguageString(JSON.optString(translationContent, "company_lang"));
			customerLanguage = CountryLanguage.newFromCountryLanguageString(JSON.optString(translationContent, "customer_lang"));
			if ((companyLanguage != null) && (customerLanguage != null))
			{
				translationEnabled = true;
				speechEnabled = JSON.getBoolean(object, "tts_stt_status");
			}
		}
		
		return new ChatRoomTranslationSettings(companyLanguage, customerLanguage, translationEnabled, speechEnabled);
	}
	
	/**
	 * The customer-side configuration reads company details from the same top-level object, takes
	 * the peer's user name from the operator key, and always turns customer mode on.
	 */
	public static AssistanceConfiguration parseConfigurationForCustomer(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		
		AssistanceConfiguration configuration = new AssistanceConfiguration();
		configuration.bandwidth = SocketReceivedDataConverter.parseBandwidth(JSON.optJSONObject(object, "videoParm"));
		configuration.company = SocketReceivedDataConverter.parseConfigurationCompany(object);
		configuration.drawingColor =  Utilities.parseColorHexString(JSON.optString(object, "drawcolor"));
		configuration.iceServers = SocketReceivedDataConverter.parseConfigurationICEServers(JSON.optJSONObject(object, "rtcpeerconfig"));
		configuration.isCustomerModeEnabled = true;
		configuration.isRestartHandshakeCommandSupported = JSON.getBoolean(object, "restartnegotiation");
		configuration.peer = SocketReceivedDataConverter.parsePeer(object, "operator");
		configuration.shouldStartUsingBackCamera = JSON.getBoolean(object, "use_back_camera");
		// The assistance identifier from assistanceid becomes the configuration's unique ID, the
		// same as on the operator side.
		configuration.uniqueID = JSON.getString(object, "assistanceid");
		
		return configuration;
	}
	
	/**
	 * The operator-side configuration also records the remote device's app version, model and OS.
	 * The peer's user name comes from username.
	 */
	public static AssistanceConfiguration parseConfigurationForOperator(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		
		AssistanceConfiguration configuration = new AssistanceConfiguration();
		configuration.appVersion = JSON.optString(object, "appversion");
		configuration.bandwidth = SocketReceivedDataConverter.parseBandwidth(JSON.optJSONObject(object, "videoParm"));
		configuration.deviceModel = JSON.optString(object, "devicemodel");
		configuration.drawingColor =  Utilities.parseColorHexString(JSON.optString(object, "drawcolor"));
		configuration.iceServers = SocketReceivedDataConverter.parseConfigurationICEServers(JSON.optJSONObject(object, "rtcpeerconfig"));
		configuration.isMeetingActive = JSON.getBoolean(object, "meeting");
		// "host" is passed to getString as the fallback, so a missing role counts as host and any
		// other role value makes this false.
		configuration.isMeetingHost = JSON.getString(object, "role", "host").equals("host");
		// Pause is not supported yet.
		configuration.isPauseSupported = false;
		configuration.operatingSystemType = JSON.optString(object, "ostype");
		configuration.operatingSystemVersion = JSON.optString(object, "osversion");
		configuration.peer = SocketReceivedDataConverter.parsePeer(object, "username");
		configuration.uniqueID = JSON.getString(object, "assistanceid");
		
		return configuration;
	}

	/**
	 * Chat and queue default to allowed when the server omits company_chat_allowed or
	 * company_queue_allowed.
	 */
	public static AssistanceConfiguration.Company parseConfigurationCompany(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		AssistanceConfiguration.Company company = new AssistanceConfiguration.Company();
		company.code = JSON.getString(object, "company_code");
		company.isChatAllowed = JSON.getBoolean(object, "company_chat_allowed", Boolean.TRUE);
		company.isQueueAllowed = JSON.getBoolean(object, "company_queue_allowed", Boolean.TRUE);
		company.name = JSON.getString(object, "company_name");
		return company;
	}

	/**
	 * Maps one ICE server entry: credential becomes the password and url is parsed into a Uri.
	 */
	public static IceServer parseConfigurationICEServer(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		
		IceServer server = new IceServer();
		server.setPassword(JSON.getString(object, "credential"));
		server.setURI(Uri.parse(JSON.getString(object, "url")));
		server.setUserName(JSON.getString(object, "username"));
		return server;
	}
	
	/**
	 * The list sits under iceServers inside the rtcpeerconfig object. The result is null when
	 * either level is missing, and entries that are not objects are skipped.
	 */
	public static List<IceServer> parseConfigurationICEServers(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		
		JSONArray iceServersContent = JSON.optJSONArray(object, "iceServers");
		if (iceServersContent == null)
		{
			return null;
		}
		
		int i, count = iceServersContent.length();
		List<IceServer> iceServers = new ArrayList<>(count);
		IceServer server;
		
		for (i = 0; i < count; ++i)
		{
			server = SocketReceivedDataConverter.parseConfigurationICEServer(JSON.optJSONObject(iceServersContent, i));
			if (server != null)
			{
				iceServers.add(server);
			}
		}
		
		return iceServers;
	}
	
	/**
	 * Needs both a sender string and a msg field that parses as a JSON object. The parsed object
	 * is passed on unchanged, and anything less gives null.
	 */
	public static AssistanceIncomingProtocolMessage parseAssistanceProtocolMessage(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		String sender = JSON.optString(object, "sender");
		if (sender == null)
		{
			return null;
		}
		JSONObject content = JSON.jsonObjectFromString(JSON.optString(object, "msg"));
		return ((content != null) ? new AssistanceIncomingProtocolMessage(sender, content) : null);
	}
	
	/**
	 * The boolean iceDisconnected tells the customer whether the stop came from a lost ICE
	 * connection.
	 */
	public static CustomerAssistanceStoppedData parseAssistanceStopResultForCustomer(JSONObject object)
	{
		return ((object == null) ? null : new CustomerAssistanceStoppedData(JSON.getString(object, "assistanceid"), JSON.getBoolean(object, "iceDisconnected")));
	}
	
	/**
	 * Unlike the customer version, this returns null when assistanceid is absent. lostpeer is read
	 * as the peer-loss flag.
	 */
	public static OperatorAssistanceStoppedData parseAssistanceStopResultForOperator(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		String assistanceID = JSON.optString(object, "assistanceid");
		return (assistanceID != null ? new OperatorAssistanceStoppedData(assistanceID, JSON.getBoolean(object, "lostpeer")) : null);
	}
	
	/**
	 * opersnum is read as the number of operators, paired with the optional company name.
	 */
	public static AssistanceEnterQueueData parseEnterQueueResult(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		int operatorsCount = JSON.getInteger(object, "opersnum");
		String companyName = JSON.optString(object, "company_name");
		return new AssistanceEnterQueueData(companyName, operatorsCount);
	}

	/**
	 * Each of the three lists falls back to an empty list when its array is absent, so the result
	 * never holds null lists. The constructor takes groups before experts, which differs from the
	 * order they are parsed here.
	 */
	public static AssistanceQueueListsData parseFetchQueueListsResult(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		List<AssistanceQueueListsData.Expert> experts = Utilities.replaceIfNull(SocketReceivedDataConverter.parseQueueListExperts(JSON.optJSONArray(object, "operators")), Collections.emptyList());
		List<AssistanceQueueListsData.Group> groups = Utilities.replaceIfNull(SocketReceivedDataConverter.parseQueueListGroups(JSON.optJSONArray(object, "groups")), Collections.emptyList());
		List<String> phones = Utilities.replaceIfNull(SocketReceivedDataConverter.parseQueueListPhones(JSON.optJSONArray(object, "phones")), Collections.emptyList());
		return new AssistanceQueueListsData(groups, experts, phones);
	}
	
	/**
	 * Chat, guest access and queueing default to allowed, while queue group selection and the
	 * queue PIN default to off when their keys are absent.
	 */
	public static Company parseCompany(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		
		Company company = new Company(JSON.getString(object, "company_code"));
		company.setAddress(JSON.optString(object, "address"));
		company.setChatAllowed(JSON.getBoolean(object, "company_chat_allowed", Boolean.TRUE));
		company.setGuestAllowed(JSON.getBoolean(object, "anonymous_allowed", Boolean.TRUE));
		company.setInfoText(JSON.optString(object, "info"));
		company.setName(JSON.optString(object, "company_name"));
		company.setQueueAllowed(JSON.getBoolean(object, "company_queue_allowed", Boolean.TRUE));
		company.setQueueGroupSelectionEnabled(JSON.getBoolean(object, "company_queue_lists", Boolean.FALSE));
		company.setQueuePINNeeded(JSON.getBoolean(object, "company_queue_askpin", Boolean.FALSE));
		company.setUniqueID(JSON.optString(object, "_id"));
		
		return company;
	}
	
	/**
	 * The sign-in customer is keyed by numeriqid and carries the web token.
	 */
	public static Customer parseCustomerForSignIn(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		Customer customer = new Customer(JSON.getString(object, "numeriqid"));
		customer.setFirstName(JSON.optString(object, "firstname"));
		customer.setLastName(JSON.optString(object, "lastname"));
		customer.setWebToken(JSON.optString(object, "webtoken"));
		return customer;
	}
	
	/**
	 * A customer still awaiting validation gets no identifier, only its names and the validating
	 * flag.
	 */
	public static Customer parseCustomerForSignInWaitingValidation(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		Customer customer = new Customer();
		customer.setFirstName(JSON.optString(object, "firstname"));
		customer.setLastName(JSON.optString(object, "lastname"));
		customer.setValidating(true);
		return customer;
	}
	
	/**
	 * For SMS sign-up, the first name is read from name and the user name from email.
	 */
	public static Customer parseCustomerForSignUpSMS(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		Customer customer = new Customer(JSON.getString(object, "numeriqid"));
		customer.setFirstName(JSON.optString(object, "name"));
		customer.setLastName(JSON.optString(object, "lastname"));
		customer.setPassword(JSON.optString(object, "password"));
		customer.setUserName(JSON.optString(object, "email"));
		return customer;
	}
	
	/**
	 * Social sign-up reads the user name from username and marks the customer as social.
	 */
	public static Customer parseCustomerForSignUpSocial(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		Customer customer = new Customer(JSON.getString(object, "numeriqid"));
		customer.setFirstName(JSON.optString(object, "firstname"));
		customer.setLastName(JSON.optString(object, "lastname"));
		customer.setPassword(JSON.optString(object, "password"));
		customer.setSocial(true);
		customer.setUserName(JSON.optString(object, "username"));
		return customer;
	}
	
	/**
	 * Returns null for null or empty data. The Base64 text is decoded immediately with default
	 * flags, and invalid Base64 makes android.util.Base64 throw, which is not caught here.
	 * Decoding to a Bitmap is deferred to the loader.
	 */
	public static Image parseImage(String data, boolean thumbnail)
	{
		if (Strings.isNullOrEmptyString(data))
		{
			return null;
		}
		
		final byte[] content = android.util.Base64.decode(data, 0);
		if (content == null)
		{
			return null;
		}
		
		Image.ImageLoader loader = (() -> BitmapFactory.decodeByteArray(content, 0, content.length));
		
		// The thumbnail flag decides which slot of the Image gets the loader; the other slot is
		// null.
		return ((loader != null) ? new Image(thumbnail ? null : loader, thumbnail ? loader : null) : null);
	}
	
	/**
	 * Both language and country are needed. If either is missing the result is null, and so is any
	 * translation that depends on it.
	 */
	public static Language parseLanguage(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		String language = JSON.optString(object, "language");
		String country = JSON.optString(object, "country");
		return ((language != null) && (country != null) ? new Language(language, country) : null);
	}
	
	/**
	 * The result is the msgid of an acknowledgement payload, or null.
	 */
	public static String parseMessageID(JSONObject object)
	{
		return ((object != null) ? JSON.optString(object, "msgid") : null);
	}
	
	/**
	 * userNameKey lets callers pick which field holds the user name, either operator or username.
	 * A peer is built unless all four fields are absent, so partial peers are possible.
	 */
	public static Peer parsePeer(JSONObject object, String userNameKey)
	{
		if (object == null)
		{
			return null;
		}
		String firstName = JSON.optString(object, "firstname");
		String lastName = JSON.optString(object, "lastname");
		String uniqueID = JSON.optString(object, "userid");
		String userName = JSON.optString(object, userNameKey);
		if ((firstName == null) && (lastName == null) && (uniqueID == null) && (userName == null))
		{
			return null;
		}
		
		Peer peer = new Peer();
		peer.setFirstName(firstName);
		peer.setLastName(lastName);
		peer.setUniqueID(uniqueID);
		peer.setUserName(userName);
		return peer;
	}
	
	public static QueuedCustomer parseQueuedCustomer(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		
		// Customers already being served are skipped.
		String busyExpertName = JSON.optString(object, "busy");
		if (!Strings.isNullOrEmptyString(busyExpertName))
		{
			return null;
		}
		
		QueuedCustomer customer = new QueuedCustomer(JSON.getString(object, "username"));
		customer.setCustomerId(JSON.optString(object, "firstname"));
		customer.setCustomerName(JSON.optString(object, "lastname"));
		// The paused-since string is parsed with the shared date format. An unparseable value
		// leaves the enqueue date null.
		customer.setEnqueuedAt(SocketReceivedDataConverter.parseQueuedCustomerPausedSinceDate(JSON.optString(object, "pausedsince")));
		customer.setTopic(JSON.optString(object, "pausedby"));
		return customer;
	}
	
	/**
	 * Returns null for null or empty input. A ParseException is logged with the offending string
	 * and also yields null, so callers never see the exception.
	 */
	public static Date parseQueuedCustomerPausedSinceDate(String dateString)
	{
		if (Strings.isNullOrEmptyString(dateString))
		{
			return null;
		}
		try
		{
			return Dates.dateFromString(dateString, SocketReceivedDataConverter.QUEUED_CUSTOMER_DATE_FORMAT);
		}
		catch (ParseException exception)
		{
			Logger.logError(SocketReceivedDataConverter.class, String.format(Locale.US, "Failed to parse queued customer 'paused since' date string. [string = '%s']", dateString), exception);
		}
		return null;
	}
	
	/**
	 * Returns an array, empty when every entry was busy or malformed, and null only for a null
	 * input.
	 */
	public static QueuedCustomer[] parseQueuedCustomers(JSONArray array)
	{
		if (array == null)
		{
			return null;
		}
		int i, count = array.length();
		List<QueuedCustomer> customers = new ArrayList<QueuedCustomer>(count);
		QueuedCustomer customer;
		for (i = 0; i < count; ++i)
		{
			customer = SocketReceivedDataConverter.parseQueuedCustomer(JSON.optJSONObject(array, i));
			if (customer != null)
			{
				customers.add(customer);
			}
		}
		return customers.toArray(new QueuedCustomer[0]);
	}
	
	/**
	 * An expert needs a non-empty operator_email and a status that AssistanceQueueListsData.Status
	 * recognises. Otherwise the expert is dropped.
	 */
	private static AssistanceQueueListsData.Expert parseQueueListExpert(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		String email = JSON.optString(object, "operator_email");
		if (Strings.isNullOrEmptyString(email))
		{
			return null;
		}
		AssistanceQueueListsData.Status status = AssistanceQueueListsData.Status.getFromNetworkValue(JSON.optString(object, "status"));
		return ((status != null) ? new AssistanceQueueListsData.Expert(email, JSON.getString(object, "operator_name"), JSON.getString(object, "operator_lastname"), status) : null);
	}
	
	/**
	 * Order is kept, and entries that fail validation are skipped.
	 */
	private static List<AssistanceQueueListsData.Expert> parseQueueListExperts(JSONArray array)
	{
		if (array == null)
		{
			return null;
		}
		int i, count = array.length();
		List<AssistanceQueueListsData.Expert> experts = new ArrayList<AssistanceQueueListsData.Expert>(count);
		AssistanceQueueListsData.Expert expert;
		for (i = 0; i < count; ++i)
		{
			expert = SocketReceivedDataConverter.parseQueueListExpert(JSON.optJSONObject(array, i));
			if (expert != null)
			{
				experts.add(expert);
			}
		}
		return experts;
	}
	
	/**
	 * A group needs a non-empty group_id and a recognised status. info is optional, while
	 * group_name is read with getString.
	 */
	private static AssistanceQueueListsData.Group parseQueueListGroup(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		String identifier = JSON.optString(object, "group_id");
		if (Strings.isNullOrEmptyString(identifier))
		{
			return null;
		}
		AssistanceQueueListsData.Status status = AssistanceQueueListsData.Status.getFromNetworkValue(JSON.optString(object, "status"));
		return ((status != null) ? new AssistanceQueueListsData.Group(identifier, JSON.getString(object, "group_name"), JSON.optString(object, "info"), status) : null);
	}
	
	/**
	 * Order is kept, and invalid groups are skipped.
	 */
	private static List<AssistanceQueueListsData.Group> parseQueueListGroups(JSONArray array)
	{
		if (array == null)
		{
			return null;
		}
		int i, count = array.length();
		List<AssistanceQueueListsData.Group> groups = new ArrayList<AssistanceQueueListsData.Group>(count);
		AssistanceQueueListsData.Group group;
		for (i = 0; i < count; ++i)
		{
			group = SocketReceivedDataConverter.parseQueueListGroup(JSON.optJSONObject(array, i));
			if (group != null)
			{
				groups.add(group);
			}
		}
		return groups;
	}
	
	/**
	 * Each element is expected to be an object with a phone field. Only non-null phone values are
	 * kept.
	 */
	private static List<String> parseQueueListPhones(JSONArray array)
	{
		if (array == null)
		{
			return null;
		}
		int i, count = array.length();
		List<String> phones = new ArrayList<String>(count);
		String phone;
		for (i = 0; i < count; ++i)
		{
			phone = JSON.optString(JSON.optJSONObject(array, i), "phone");
			if (phone != null)
			{
				phones.add(phone);
			}
		}
		return phones;
	}
	
	/**
	 * Each search hit is parsed as a company and returned in array order. The result is empty when
	 * no hit is an object.
	 */
	public static Company[] parseSearchCompanyResult(JSONArray array)
	{
		if (array == null)
		{
			return null;
		}
		int i, count = array.length();
		List<Company> companies = new ArrayList<Company>(count);
		Company company;
		for (i = 0; i < count; ++i)
		{
			company = SocketReceivedDataConverter.parseCompany(JSON.optJSONObject(array, i));
			if (company != null)
			{
				companies.add(company);
			}
		}
		return companies.toArray(new Company[0]);
	}
	
	/**
	 * Re-parses the object's text with Jackson. updatedChat is a string holding JSON and is
	 * decoded a second time into UpdatedChat. Only IOException from Jackson is caught, and it is
	 * logged and turned into null.
	 */
	public static WaitingMessage parseWaitingMessages(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		try
		{
			JsonNode node = new ObjectMapper().readerFor(WaitingMessage.class).readTree(object.toString());
			WaitingMessage waitingMessage = new WaitingMessage();
			waitingMessage.setNumMsgs(node.get("num_msgs").intValue());
			waitingMessage.setNumUsers(node.get("num_users").intValue());
			waitingMessage.setUpdatedChat(new ObjectMapper().readerFor(WaitingMessage.UpdatedChat.class).readValue(node.get("updatedChat").textValue()));
			return waitingMessage;
		}
		catch (IOException exception)
		{
			Logger.logError(SocketReceivedDataConverter.class, "Failed to parse waiting message content.", exception);
			return null;
		}
	}
	
	/**
	 * Server errors are placed in ErrorFactory.SERVER_DOMAIN with the numeric code and optional
	 * text.
	 */
	public static Error parseError(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		int code = JSON.getInteger(object, "code");
		String text = JSON.optString(object, "text");
		return new Error(ErrorFactory.SERVER_DOMAIN, code, text);
	}
	
	/**
	 * Returns null for a null array, an empty array, or when no item is valid, so a non-null
	 * result always holds at least one item. The second array passed to PrivacyInfo is always
	 * empty.
	 */
	public static PrivacyInfo parsePrivacy(JSONArray array)
	{
		if (array == null)
		{
			return null;
		}
		
		int i, count = array.length();
		if (count == 0)
		{
			return null;
		}
		List<PrivacyItem> items = new ArrayList<PrivacyItem>(count);
		PrivacyItem item;
		
		for (i = 0; i < count; ++i)
		{
			item = SocketReceivedDataConverter.parsePrivacyItem(JSON.optJSONObject(array, i));
			if (item != null)
			{
				items.add(item);
			}
		}
		if (items.size() == 0)
		{
			return null;
		}
		
		return new PrivacyInfo(items.toArray(new PrivacyItem[0]), new PrivacyItem[0]);
	}
	
	/**
	 * An item needs a non-empty text and a non-empty id.
	 */
	public static PrivacyItem parsePrivacyItem(JSONObject object)
	{
		if (object == null)
		{
			return null;
		}
		String detail = JSON.optString(object, "text");
		String identifier = JSON.optString(object, "id");
		if (Strings.isNullOrEmptyString(detail) || Strings.isNullOrEmptyString(identifier))
		{
			return null;
		}
		PrivacyItem.Type type = SocketReceivedDataConverter.parsePrivacyItemType(JSON.optString(object, "type"));
		return (type != null ? new PrivacyItem(identifier, detail, type) : null);
	}
	
	/**
	 * media maps to MEDIA and privacy maps to NORMAL. Anything else, including null, gives
	 * UNKNOWN, so this never returns null.
	 */
	public static PrivacyItem.Type parsePrivacyItemType(String type)
	{
		if (type != null)
		{
			switch (type)
			{
			case "media":
				return PrivacyItem.Type.MEDIA;
				
			case "privacy":
				return PrivacyItem.Type.NORMAL;
			}
		}
		return PrivacyItem.Type.UNKNOWN;
	}
	
	/**
	 * Unlike parseImage, this decodes the Bitmap eagerly. BitmapFactory returns null when the
	 * bytes are not a decodable image, and callers treat that as corrupted data.
	 */
	public static Bitmap imageFromBase64String(String content)
	{
		if (content == null)
		{
			return null;
		}
		
		final byte[] bytes = android.util.Base64.decode(content, 0);
		return ((bytes != null) ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null);
	}
	
}
