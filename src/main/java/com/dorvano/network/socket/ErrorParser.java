/*
 * Converts JSON payloads received over the socket into the app's data objects through static
 * methods that keep no state except the shared DATE_FORMAT pattern. Most parsers return null for a
 * null input and drop array entries for which JsonUtils.getJsonObjectAt yields null, so callers
 * must expect null results and shorter collections. Several build on each other: parseChannel
 * fills members through parseOperators, parseErrorsByEmail runs parseError on each entry, and
 * parseChatConfig joins parseCallSettings, parseIceServers and parseUser into one
 * AssistanceStarted.
 */
package com.dorvano.network.socket;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.dorvano.data.AccountInfo;
import com.dorvano.data.AssistanceStarted;
import com.dorvano.data.BandwidthAnswer;
import com.dorvano.data.ChannelMember;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.IceServer;
import com.dorvano.data.LanguageTag;
import com.dorvano.data.MessageAuthor;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.MessageType;
import com.dorvano.data.ChatChannelOperator;
import com.dorvano.data.PcScreenBandwidth;
import com.dorvano.data.Peer;
import com.dorvano.data.QueuedCustomer;
import com.dorvano.data.SessionInfo;
import com.dorvano.data.VideoEnabledBandwidth;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.data.Dates;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.data.Image;
import formats.FormatFactory;
import helpers.EditTextHelper;
import utils.DateFormatter;
import utils.JsonUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ErrorParser extends AudioComponent {
  /**
   * Tag for the log line written when a queued customer's pausedsince date cannot be parsed.
   */
  private static final String LOG_TAG = "SocketReceivedDataConverter";

  public static final int NONE = 0;

  /**
   * Matches strings made of weekday and month names, day, year and time, then the literal GMT
   * followed by a numeric zone offset such as +0200; parseQueuedCustomers uses it for the
   * pausedsince value.
   */
  private static final DateFormat DATE_FORMAT = FormatFactory.create("EEE' 'MMM' 'dd' 'yyyy' 'HH':'mm':'ss' GMT'Z");

  /**
   * Parses a JSON array of ICE server instances.
   * @param json the JSON object that contains the ICE server array
   * @return the array of ICE servers encoded in <code>json</code>
   */
  public static ArrayList<IceServer> parseIceServers(JSONObject json) {
    // A null object, or no array under iceServers from JsonUtils.optJsonArray, gives null rather
    // than an empty list.
    if (json == null) { return null; }

    final JSONArray iceServersJson = JsonUtils.optJsonArray("iceServers", json);

    if (iceServersJson == null) { return null; }

    final int iceServerCount = iceServersJson.length();
    // Sized for every entry, but entries for which getJsonObjectAt returns null are dropped below,
    // so the list can be shorter than the array.
    final ArrayList<IceServer> iceServers = new ArrayList<>(iceServerCount);

    for (int i = 0; i < iceServerCount; i++) {
      final JSONObject iceServerJson = JsonUtils.getJsonObjectAt(iceServersJson, i);
      final IceServer iceServer;

      if (iceServerJson == null) {
        iceServer = null;
      } else {
        iceServer = new IceServer();
        // Missing username, url and credential become empty strings, so a built server never holds
        // null fields; the url is parsed even when it is empty.
        iceServer.setUsername(JsonUtils.optString(iceServerJson, "username", ""));
        iceServer.setUrl(Uri.parse(JsonUtils.optString(iceServerJson, "url", "")));
        iceServer.setCredential(JsonUtils.optString(iceServerJson, "credential", ""));
      }

      if (iceServer != null) {
        iceServers.add(iceServer);
      }
    }

    return iceServers;
  }

  /**
   * Parses a JSON error.
   * @param json the JSON object that contains the error to parse
   * @return the error encoded in <code>json</code>
   */
  public static Error parseError(JSONObject json) {
    if (json == null) { return null; }

    // The code comes from JsonUtils.optInt and the text may be null; the fixed string Server is
    // always passed as the second argument.
    final int code = JsonUtils.optInt("code", json);
    final String text = JsonUtils.optStringOrNull(json, "text", null);

    return new Error(code, "Server", text, null);
  }

  /**
   * Parses the value of the "msgid" key of a JSON object.
   * @param json the JSON object that contains the message id
   * @return the message id encoded in <code>json</code>
   */
  public static String parseMessageId(JSONObject json) {
    if (json == null) { return null; }

    return JsonUtils.optStringOrNull(json, "msgid", null);
  }

  /**
   * Parses a JSON-encoded user.
   * @param property the key of the additional value to read from <code>json</code>
   * @param json the JSON object that contains the JSON-encoded user
   * @return the user encoded in <code>json</code>, or null if none of its values is present
   */
  public static Peer parseUser(String property, JSONObject json) {
    // The keys map as written: firstname fills the peer id, lastname the peer name and userid the
    // peer address, while the caller-chosen property key fills the status (parseChatConfig passes
    // operator).
    final String peerId = JsonUtils.optStringOrNull(json, "firstname", null);
    final String peerName = JsonUtils.optStringOrNull(json, "lastname", null);
    final String peerAddress = JsonUtils.optStringOrNull(json, "userid", null);
    final String peerStatus = JsonUtils.optStringOrNull(json, property, null);

    // A peer is built when at least one of the four values is present; the absent ones stay null
    // on it.
    if (peerId == null && peerName == null && peerAddress == null && peerStatus == null) { return null; }

    final Peer user = new Peer();
    user.setPeerId(peerId);
    user.setPeerName(peerName);
    user.setPeerAddress(peerAddress);
    user.setPeerStatus(peerStatus);

    return user;
  }

  /**
   * Parses a JSON array of queued customers.
   * @param json the JSON array that contains the queued customers to parse
   * @return the array of queued customers parsed from <code>json</code>
   */
  public static QueuedCustomer[] parseQueuedCustomers(JSONArray json) {
    // Only a null array gives null; otherwise the result is an array, empty when every entry is
    // skipped.
    if (json == null) { return null; }

    final int queuedCustomerCount = json.length();
    final ArrayList<QueuedCustomer> queuedCustomers = new ArrayList<>(queuedCustomerCount);

    for (int i = 0; i < queuedCustomerCount; i++) {
      final JSONObject queuedCustomerJson = JsonUtils.getJsonObjectAt(json, i);
      QueuedCustomer queuedCustomer = null;

      if (queuedCustomerJson != null) {
        // Customers with a non-empty "busy" value are skipped.
        if (TextUtils.isEmpty(JsonUtils.optStringOrNull(queuedCustomerJson, "busy", null))) {
          // An entry without username gets an empty string; firstname and lastname become the
          // customer id and name and may be null.
          queuedCustomer = new QueuedCustomer(JsonUtils.optString(queuedCustomerJson, "username", ""));
          queuedCustomer.setCustomerId(JsonUtils.optStringOrNull(queuedCustomerJson, "firstname", null));
          queuedCustomer.setCustomerName(JsonUtils.optStringOrNull(queuedCustomerJson, "lastname", null));

          final String enqueuedAtString = JsonUtils.optStringOrNull(queuedCustomerJson, "pausedsince", null);
          Date enqueuedAt = null;

          // A missing or empty pausedsince leaves enqueuedAt null without logging; a string that
          // does not match DATE_FORMAT is logged and also leaves it null, so a bad date never
          // drops the customer.
          if (!TextUtils.isEmpty(enqueuedAtString)) {
            try {
              enqueuedAt = Dates.dateFromString(enqueuedAtString, DATE_FORMAT);
            } catch (ParseException exception) {
              EditTextHelper.log("Failed to parse queued customer 'paused since' date string. [string = '", enqueuedAtString, "']", LOG_TAG);
            }
          }

          queuedCustomer.setEnqueuedAt(enqueuedAt);
          queuedCustomer.setTopic(JsonUtils.optStringOrNull(queuedCustomerJson, "pausedby", null));
        }
      }

      if (queuedCustomer != null) {
        queuedCustomers.add(queuedCustomer);
      }
    }

    return queuedCustomers.toArray(new QueuedCustomer[0]);
  }

  /**
   * Parses the JSON-encoded settings used for the call.
   * @param json the JSON object that contains the settings to parse
   * @return the settings retrieved from <code>json</code>
   */
  public static SessionInfo parseCallSettings(JSONObject json) {
    if (json == null) { return null; }

    // Every field is set on a fresh SessionInfo, so keys absent from json take whatever JsonUtils
    // returns for a missing key, except the bwe fields handled below.
    final SessionInfo callSettings = new SessionInfo();
    final JSONObject bandwidthAnswerJson = JsonUtils.optJsonObject("answer", json);
    final BandwidthAnswer bandwidthAnswer;

    // Without an answer object the bandwidth answer stays null; with one, pcscreen and
    // videoEnabled are each built only if present, so either can be null inside it.
    if (bandwidthAnswerJson == null) {
      bandwidthAnswer = null;
    } else {
      bandwidthAnswer = new BandwidthAnswer();

      final JSONObject pcScreenJson = JsonUtils.optJsonObject("pcscreen", bandwidthAnswerJson);
      final PcScreenBandwidth pcScreen;

      if (pcScreenJson == null) {
        pcScreen = null;
      } else {
        pcScreen = new PcScreenBandwidth();

        // The max value is stored as the width and min as the height, here and likewise for
        // videoEnabled.
        pcScreen.setWidth(JsonUtils.optInt("max", pcScreenJson));
        pcScreen.setHeight(JsonUtils.optInt("min", pcScreenJson));
      }

      bandwidthAnswer.setPcScreen(pcScreen);

      final JSONObject videoEnabledJson = JsonUtils.optJsonObject("videoEnabled", bandwidthAnswerJson);
      final VideoEnabledBandwidth videoEnabled;

      if (videoEnabledJson == null) {
        videoEnabled = null;
      } else {
        videoEnabled = new VideoEnabledBandwidth();

        videoEnabled.setWidth(JsonUtils.optInt("max", videoEnabledJson));
        videoEnabled.setHeight(JsonUtils.optInt("min", videoEnabledJson));
      }

      bandwidthAnswer.setVideoEnabled(videoEnabled);
    }

    callSettings.setBandwidthAnswer(bandwidthAnswer);

    callSettings.setAudioBitRate(JsonUtils.optInt("audioBitRate", json));
    callSettings.setGoogCpuOveruseDetection(JsonUtils.optBoolean("googCpuOveruseDetection", json));
    callSettings.setHeight(JsonUtils.optInt("height", json));
    callSettings.setLevel(JsonUtils.optStringOrNull(json, "level", null));
    callSettings.setMax(JsonUtils.optInt("max", json));
    callSettings.setMin(JsonUtils.optInt("min", json));
    callSettings.setStartBitRate(JsonUtils.optInt("startBitRate", json));
    callSettings.setVideoBitRate(JsonUtils.optInt("videoBitRate", json));
    callSettings.setWidth(JsonUtils.optInt("width", json));

    // Read with org.json directly; when bwe is missing or not an object, the loss-based and
    // override setters are never called and SessionInfo keeps its own values.
    final JSONObject bweJson = json.optJSONObject("bwe");

    if (bweJson != null) {
      // LossBasedControl defaults to true when bwe exists but lacks the key.
      callSettings.setLossBasedControl(bweJson.optBoolean("LossBasedControl", true));

      final JSONObject bwOverrideJson = bweJson.optJSONObject("BwOverride");

      // The mere presence of BwOverride turns the override on, and each missing limit falls back
      // to its default: an empty BwOverride gives max loss 15, bitrate trigger 280 and min bitrate
      // 600.
      if (bwOverrideJson != null) {
        callSettings.setBwOverride(true);
        callSettings.setMaxLoss(bwOverrideJson.optInt("max_loss", 15));
        callSettings.setBitrateTrigger(bwOverrideJson.optInt("bitrate_trigger", 280));
        callSettings.setMinBitrate(bwOverrideJson.optInt("min_bitrate", 600));
      } else {
        callSettings.setBwOverride(false);
      }
    }

    return callSettings;
  }

  /**
   * Parses JSON-encoded channel data and encodes it using a ChatChannel instance.
   * @param json the JSON object to parse
   * @return the ChatChannel encoded in the <code>json</code> object
   */
  public static ChatChannel parseChannel(JSONObject json) {
    if (json == null) { return null; }

    final ChatChannel channel = new ChatChannel();

    channel.setDescription(JsonUtils.optStringOrNull(json, "description", null));
    // The identifier falls back to an empty string, while description and name stay null when
    // missing.
    channel.setIdentifier(JsonUtils.optString(json, "channelid", ""));
    channel.setName(JsonUtils.optStringOrNull(json, "channelname", null));
    // The "operators" array holds the channel members; a missing one gives a null set, not an empty one.
    channel.setMembers(parseOperators(JsonUtils.optJsonArray("operators", json)));
    channel.setPublic(JsonUtils.optBoolean("public", json));
    channel.setUnreadMessagesCount(JsonUtils.optInt("unread", json));

    return channel;
  }

  /**
   * Parses JSON-encoded chat-related data retrieved from an incoming message.
   * @param json the JSON object to parse
   * @return the ChatMessage encoded in <code>json</code>
   */
  public static ChatMessage parseChatMessage(JSONObject json) {
    if (json == null) { return null; }

    // The message is created before the date is read, so the date its constructor leaves can serve
    // as the fallback below.
    final ChatMessage chatMessage = new ChatMessage();

    final JSONObject authorJson = JsonUtils.optJsonObject("sender", json);
    final MessageAuthor author;

    if (authorJson == null) {
      author = null;
    } else {
      author = new MessageAuthor();

      author.setFirstName(JsonUtils.optStringOrNull(authorJson, "firstname", null));
      author.setAuthorId(JsonUtils.optStringOrNull(authorJson, "authorid", null));
      author.setLastName(JsonUtils.optStringOrNull(authorJson, "lastname", null));
      author.setOperator(JsonUtils.optBoolean("operator", authorJson));
    }

    chatMessage.setSender(author);

    final Date messageDate = DateFormatter.parseDate(JsonUtils.optStringOrNull(json, "date", null));
    final Date currentDate = chatMessage.getDate();

    // When DateFormatter.parseDate returns null, the date the new ChatMessage already holds is
    // kept instead of storing null.
    chatMessage.setDate(messageDate == null ? currentDate : messageDate);
    chatMessage.setMessageId(JsonUtils.optString(json, "chatmsgid", ""));
    chatMessage.setRoomId(JsonUtils.optString(json, "roomid", ""));
    // Every parsed incoming message is marked DOUBLE_VIEWED, whatever the payload holds.
    chatMessage.setState(MessageStatus.DOUBLE_VIEWED);

    // When MessageType.fromString returns null, the type stays unset and neither image nor text is
    // read.
    final MessageType messageType = MessageType.fromString(JsonUtils.optStringOrNull(json, "type", null));

    if (messageType != null) {
      chatMessage.setType(messageType);

      // Types other than IMAGE and TEXT keep only the common fields set above.
      switch (messageType) {
        case IMAGE:
          final String imageBase64 = JsonUtils.optStringOrNull(json, "imagethumb", null);
          Image image = null;

          // A missing or empty imagethumb leaves the image null; Base64.decode throws
          // IllegalArgumentException on malformed input, and it is not caught here.
          if (!TextUtils.isEmpty(imageBase64)) {
            final byte[] imageData = Base64.decode(imageBase64, Base64.DEFAULT);

            if (imageData != null) { image = new Image(null, new BitmapByteLoader(0, imageData)); }
          }

          chatMessage.setImage(image);

          break;
        case TEXT:
          chatMessage.setText(JsonUtils.optStringOrNull(json, "text", null));

          final JSONObject translationJson = JsonUtils.optJsonObject("translation", json);

          // Without a translation object only the text is kept and both translation fields stay
          // unset.
          if (translationJson == null) { break; }

          final JSONObject fromJson = JsonUtils.optJsonObject("from", translationJson);
          final LanguageTag fromTag;

          if (fromJson == null) {
            fromTag = null;
          } else {
            final String fromLanguage = JsonUtils.optStringOrNull(fromJson, "language", null);
            final String fromCountry = JsonUtils.optStringOrNull(fromJson, "country", null);

            // A language tag needs both language and country, for the source here and the target
            // below; either one missing gives null.
            fromTag = (fromLanguage != null && fromCountry != null) ? new LanguageTag(fromLanguage, fromCountry) : null;
          }

          // The source tag is stored even when the translated text or target tag is missing.
          chatMessage.setTranslationFrom(fromTag);

          final JSONObject toJson = JsonUtils.optJsonObject("to", translationJson);
          final LanguageTag toTag;

          if (toJson == null) {
            toTag = null;
          } else {
            final String toLanguage = JsonUtils.optStringOrNull(toJson, "language", null);
            final String toCountry = JsonUtils.optStringOrNull(toJson, "country", null);

            toTag = (toLanguage != null && toCountry != null) ? new LanguageTag(toLanguage, toCountry) : null;
          }

          final String translation = JsonUtils.optStringOrNull(translationJson, "text", null);

          // The translation is set only when a complete target tag and its text are both present.
          if (toTag != null && translation != null) { chatMessage.setTranslation(toTag, translation); }

          break;
      }
    }

    return chatMessage;
  }

  /**
   * Parses JSON-encoded errors grouped by e-mail address.
   * @param json the JSON object to parse
   * @return the group of errors encoded in <code>json</code>
   */
  public static HashMap<String, Error> parseErrorsByEmail(JSONArray json) {
    if (json == null) { return null; }

    final int errorCount = json.length();
    final HashMap<String, Error> resultErrors = new HashMap<>(errorCount);

    for (int i = 0; i < errorCount; i++) {
      final JSONObject errorJson = JsonUtils.getJsonObjectAt(json, i);

      // Entries that are not objects, have no or an empty email, or carry no error object are
      // skipped.
      if (errorJson == null) { continue; }

      final String email = JsonUtils.optStringOrNull(errorJson, "email", null);

      if (TextUtils.isEmpty(email)) { continue; }

      final JSONObject errorInfoJson = JsonUtils.optJsonObject("error", errorJson);
      final Error error = parseError(errorInfoJson);

      if (error == null) { continue; }

      // A repeated email overwrites the earlier entry, so the last occurrence in the array wins.
      resultErrors.put(email, error);
    }

    return resultErrors;
  }

  /**
   * Parses an array of JSON objects into a set of {@link ChannelMember} objects.
   * @param json the JSON array to parse
   * @return the set of channel members encoded in <code>json</code>
   */
  public static HashSet<ChannelMember> parseOperators(JSONArray json) {
    if (json == null) { return null; }

    final int memberCount = json.length();
    // Being a HashSet, members that ChannelMember's equals and hashCode judge equal collapse into
    // one.
    final HashSet<ChannelMember> members = new HashSet<>(memberCount);

    for (int i = 0; i < memberCount; i++) {
      final JSONObject memberJson = JsonUtils.getJsonObjectAt(json, i);
      final ChannelMember member;

      if (memberJson == null) {
        member = null;
      } else {
        member = new ChannelMember();

        member.setAdmin(JsonUtils.optBoolean("admin", memberJson));
        member.setCustomerCode(JsonUtils.optStringOrNull(memberJson, "customercode", null));
        // Email defaults to an empty string; customer code and names stay null when missing.
        member.setEmail(JsonUtils.optString(memberJson, "email", ""));
        member.setFirstName(JsonUtils.optStringOrNull(memberJson, "firstname", null));
        member.setLastName(JsonUtils.optStringOrNull(memberJson, "lastname", null));
        // The numeric status is mapped through ChatChannelOperator.Status.getFromValue with
        // OFFLINE passed as the fallback.
        member.setStatus(ChatChannelOperator.Status.getFromValue(JsonUtils.optInt("status", memberJson), ChatChannelOperator.Status.OFFLINE));
      }

      if (member != null) { members.add(member); }
    }

    return members;
  }

  /**
   * Parses the JSON-encoded configuration of a started assistance.
   * @param json the JSON object to parse
   * @return the AssistanceStarted encoded in <code>json</code>
   */
  public static AssistanceStarted parseChatConfig(JSONObject json) {
    // Always returns a new AssistanceStarted; the session info comes from parseCallSettings on
    // videoParm and the ICE servers from parseIceServers on rtcpeerconfig, so each is null when
    // its object is missing.
    final AssistanceStarted assistance = new AssistanceStarted();

    final SessionInfo callSettings = parseCallSettings(JsonUtils.optJsonObject("videoParm", json));
    assistance.sessionInfo = callSettings;

    final AccountInfo customer = new AccountInfo();

    customer.companyCode = JsonUtils.optString(json, "company_code", "");
    // Both company permissions become TRUE when optBooleanOrNull yields null, so only an explicit
    // value from the server can turn chat or queueing off.
    final Boolean companyChatAllowed = JsonUtils.optBooleanOrNull("company_chat_allowed", json);
    customer.companyChatAllowed = companyChatAllowed == null ? Boolean.TRUE : companyChatAllowed;
    final Boolean companyQueueAllowed = JsonUtils.optBooleanOrNull("company_queue_allowed", json);
    customer.companyQueueAllowed = companyQueueAllowed != null ? companyQueueAllowed : Boolean.TRUE;
    customer.companyName = JsonUtils.optString(json, "company_name", "");

    assistance.accountInfo = customer;

    final String tempDrawColor = JsonUtils.optStringOrNull(json, "drawcolor", null);
    String drawColor;
    Integer drawColorAsInt = null;

    if (tempDrawColor != null) {
      // A bare hex value gets a leading #, e.g. ff0000 becomes #ff0000, which Color.parseColor
      // turns into the opaque int 0xFFFF0000; a string it rejects leaves drawColor null.
      if (!tempDrawColor.startsWith("#")) {
        drawColor = "#" + tempDrawColor;
      } else {
        drawColor = tempDrawColor;
      }

      try {
        drawColorAsInt = Color.parseColor(drawColor);
      } catch (IllegalArgumentException e) {
        drawColorAsInt = null;
      }
    }

    assistance.drawColor = drawColorAsInt;

    final ArrayList<IceServer> iceServers = parseIceServers(JsonUtils.optJsonObject("rtcpeerconfig", json));
    assistance.iceServers = iceServers;

    final boolean startMicrophoneOff = JsonUtils.optBoolean("start_microphone_off", json);

    // The server sends start-off flags, so each is inverted: start_microphone_off true gives
    // microphoneOn false, and the camera flag works the same way.
    assistance.microphoneOn = !startMicrophoneOff;
    // enabled is set to true for every parsed assistance.
    assistance.enabled = true;
    assistance.restartNegotiation = JsonUtils.optBoolean("restartnegotiation", json);

    final boolean startCameraOff = JsonUtils.optBoolean("start_camera_off", json);

    assistance.cameraOn = !startCameraOff;
    // The peer's status comes from the operator key; parseUser returns null when none of its keys
    // is present.
    assistance.peer = parseUser("operator", json);
    assistance.useBackCamera = JsonUtils.optBoolean("use_back_camera", json);
    assistance.assistanceId = JsonUtils.optString(json, "assistanceid", "");

    return assistance;
  }

}
