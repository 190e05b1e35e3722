/*
 * Ties each wire event name the server sends to an enum constant, an optional audience and the set
 * of socket commands that event answers. Incoming names are resolved through get(), which scans
 * all constants for an exact string match. Constants built without a target are shared:
 * isCustomerEvent() and isExpertEvent() both accept them, so getCustomerEvents() and
 * getExpertEvents() each return the shared constants plus their own side's, in declaration order.
 * The command set lets a caller tell which events can complete a given command, and an empty set
 * marks an event that arrives without being requested.
 */
package com.dorvano.network.socket;

import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Constants are grouped as shared, customer-only and expert-only; the group is decided by the
 * Target passed first, not by the comment headings or the name prefixes.
 */
public enum SocketEvent {

  /* Enumeration cases */

  // Socket events for both experts and customers
  ACK("ack", SocketCommand.ASSISTANCE_SEND_MESSAGE, SocketCommand.CHAT_ROOM_SEND_MESSAGE, SocketCommand.CHAT_ROOM_UPDATE_MESSAGE, SocketCommand.EXPERT_CHAT_CHANNEL_SEND_MESSAGE),
  /**
   * Shared constants use the two-argument constructor, which stores a null target so both
   * audiences receive them.
   */
  ASSISTANCE_MEETING_STARTED("acdmeetstarted", SocketCommand.EXPERT_ASSISTANCE_MEETING_START),
  ASSISTANCE_MEETING_STOPPED("acdmeetstopped", SocketCommand.EXPERT_ASSISTANCE_MEETING_STOP),
  /**
   * No commands are listed, so getCommands() returns an empty set and this event is never the
   * reply to a specific command.
   */
  ASSISTANCE_MESSAGE_RECEIVED("recvmsg"),
  ASSISTANCE_START_REQUESTED("acdstartsession"),
  ASSISTANCE_STARTED("acdsessionstarted", SocketCommand.EXPERT_ASSISTANCE_START),
  /**
   * This and the next constant both name ASSISTANCE_STOP, one for each outcome, so either wire
   * name can end that command.
   */
  ASSISTANCE_STOP_FAILED("acdclosesessionnok", SocketCommand.ASSISTANCE_STOP),
  ASSISTANCE_STOP_OK("acdclosesessionok", SocketCommand.ASSISTANCE_STOP),
  /**
   * Like the other command-less shared events here, this one is pushed by the server on its own.
   */
  ASSISTANCE_STOPPED("acdsessionclosed"),
  CHAT_ROOM_MESSAGE_RECEIVED("recvchatmsgcompany"),
  CHAT_ROOM_MESSAGE_UPDATED("chatmsgcompanystatus"),
  CHAT_ROOM_TRANSLATION_SETTINGS_UPDATED("chattranslationstatus", SocketCommand.EXPERT_CHAT_ROOM_LOAD_TRANSLATION_SETTINGS, SocketCommand.EXPERT_CHAT_ROOM_SAVE_TRANSLATION_SETTINGS),
  /**
   * The same command can appear in only one event, as here, giving a single expected reply.
   */
  KEEP_ALIVE("aliveok", SocketCommand.KEEP_ALIVE),
  KICKED("kicked"),
  /**
   * Last of the shared group; everything after it carries an explicit Target.
   */
  SIGN_OUT_DONE("logoffdone", SocketCommand.SIGN_OUT),

  // Socket events for customers only
  CUSTOMER_ASSISTANCE_ENTER_QUEUE_FAILED(Target.CUSTOMER, "acdqueuebanned", SocketCommand.CUSTOMER_ASSISTANCE_ENTER_QUEUE),
  /**
   * Paired with the failure constant above on CUSTOMER_ASSISTANCE_ENTER_QUEUE, so a listener for
   * that command must handle both.
   */
  CUSTOMER_ASSISTANCE_ENTER_QUEUE_OK(Target.CUSTOMER, "acdqueueentered", SocketCommand.CUSTOMER_ASSISTANCE_ENTER_QUEUE),
  CUSTOMER_ASSISTANCE_EXIT_QUEUE_DONE(Target.CUSTOMER, "acdqueueexited", SocketCommand.CUSTOMER_ASSISTANCE_EXIT_QUEUE),
  CUSTOMER_ASSISTANCE_FETCH_QUEUE_LISTS_FAILED(Target.CUSTOMER, "getcompanyqueuelistsnok", SocketCommand.CUSTOMER_ASSISTANCE_FETCH_QUEUE_LISTS),
  CUSTOMER_ASSISTANCE_FETCH_QUEUE_LISTS_OK(Target.CUSTOMER, "getcompanyqueuelistsok", SocketCommand.CUSTOMER_ASSISTANCE_FETCH_QUEUE_LISTS),
  /**
   * Customer-only but with no commands, so it is unsolicited yet still excluded from
   * getExpertEvents().
   */
  CUSTOMER_ASSISTANCE_KICKED(Target.CUSTOMER, "acdkicked"),
  CUSTOMER_ASSISTANCE_PAUSED(Target.CUSTOMER, "acdsessionpaused"),
  CUSTOMER_ASSISTANCE_VALIDATE_QUEUE_PIN_FAILED(Target.CUSTOMER, "validatequeuepinnok", SocketCommand.CUSTOMER_ASSISTANCE_VALIDATE_QUEUE_PIN),
  CUSTOMER_ASSISTANCE_VALIDATE_QUEUE_PIN_OK(Target.CUSTOMER, "validatequeuepinok", SocketCommand.CUSTOMER_ASSISTANCE_VALIDATE_QUEUE_PIN),
  CUSTOMER_CHECK_SESSION_CODE_FAILED(Target.CUSTOMER, "sessionidnok", SocketCommand.CUSTOMER_CHECK_SESSION_CODE),
  CUSTOMER_CHECK_SESSION_CODE_OK(Target.CUSTOMER, "sessionidok", SocketCommand.CUSTOMER_CHECK_SESSION_CODE),
  CUSTOMER_GET_COMPANY_FAILED(Target.CUSTOMER, "companyinfonok", SocketCommand.CUSTOMER_GET_COMPANY),
  CUSTOMER_GET_COMPANY_OK(Target.CUSTOMER, "companyinfook", SocketCommand.CUSTOMER_GET_COMPANY),
  /**
   * CUSTOMER_GUEST_SIGN_IN has two outcomes, while CUSTOMER_MEMBER_SIGN_IN below has four: a
   * missing user, a wrong password, success and success awaiting validation.
   */
  CUSTOMER_GUEST_SIGN_IN_FAILED_WRONG_PASSWORD(Target.CUSTOMER, "connectidwrongpassword", SocketCommand.CUSTOMER_GUEST_SIGN_IN),
  CUSTOMER_GUEST_SIGN_IN_OK(Target.CUSTOMER, "connectidok", SocketCommand.CUSTOMER_GUEST_SIGN_IN),
  CUSTOMER_GUEST_SIGN_UP_FAILED(Target.CUSTOMER, "iderror", SocketCommand.CUSTOMER_GUEST_SIGN_UP),
  CUSTOMER_GUEST_SIGN_UP_OK(Target.CUSTOMER, "idok", SocketCommand.CUSTOMER_GUEST_SIGN_UP),
  CUSTOMER_MEMBER_SIGN_IN_FAILED(Target.CUSTOMER, "connectusernouser", SocketCommand.CUSTOMER_MEMBER_SIGN_IN),
  CUSTOMER_MEMBER_SIGN_IN_FAILED_WRONG_PASSWORD(Target.CUSTOMER, "connectuserwrongpassword", SocketCommand.CUSTOMER_MEMBER_SIGN_IN),
  CUSTOMER_MEMBER_SIGN_IN_OK(Target.CUSTOMER, "connectuserok", SocketCommand.CUSTOMER_MEMBER_SIGN_IN),
  /**
   * Counts as an OK outcome by its name even though the account is not yet validated; the enum
   * does not tell success from failure beyond the constant names.
   */
  CUSTOMER_MEMBER_SIGN_IN_OK_WAITING_VALIDATION(Target.CUSTOMER, "connectuserwaitingvalidation", SocketCommand.CUSTOMER_MEMBER_SIGN_IN),
  CUSTOMER_MEMBER_SIGN_UP_EMAIL_FAILED(Target.CUSTOMER, "registererror", SocketCommand.CUSTOMER_MEMBER_SIGN_UP_EMAIL),
  CUSTOMER_MEMBER_SIGN_UP_EMAIL_FAILED_MISSING_DATA(Target.CUSTOMER, "registermissingdata", SocketCommand.CUSTOMER_MEMBER_SIGN_UP_EMAIL),
  CUSTOMER_MEMBER_SIGN_UP_EMAIL_OK(Target.CUSTOMER, "registeralreadyvalidated", SocketCommand.CUSTOMER_MEMBER_SIGN_UP_EMAIL),
  /**
   * Four events answer CUSTOMER_MEMBER_SIGN_UP_EMAIL, two named as failures and two as successes.
   */
  CUSTOMER_MEMBER_SIGN_UP_EMAIL_OK_WAITING_VALIDATION(Target.CUSTOMER, "registerwaitingvalidation", SocketCommand.CUSTOMER_MEMBER_SIGN_UP_EMAIL),
  CUSTOMER_MEMBER_SIGN_UP_SMS_FAILED(Target.CUSTOMER, "registerbysmsnok", SocketCommand.CUSTOMER_MEMBER_SIGN_UP_SMS),
  CUSTOMER_MEMBER_SIGN_UP_SMS_OK(Target.CUSTOMER, "registerbysmsok", SocketCommand.CUSTOMER_MEMBER_SIGN_UP_SMS),
  CUSTOMER_MEMBER_SIGN_UP_SOCIAL_FAILED(Target.CUSTOMER, "registersocialerror", SocketCommand.CUSTOMER_MEMBER_SIGN_UP_SOCIAL),
  CUSTOMER_MEMBER_SIGN_UP_SOCIAL_OK(Target.CUSTOMER, "registersocialok", SocketCommand.CUSTOMER_MEMBER_SIGN_UP_SOCIAL),
  /**
   * A single DONE event answers the search, with no separate failure event declared.
   */
  CUSTOMER_SEARCH_COMPANY_DONE(Target.CUSTOMER, "searchcompanyresult", SocketCommand.CUSTOMER_SEARCH_COMPANY),

  // Socket events for experts only
  EXPERT_ASSISTANCE_MEETING_ERROR(Target.EXPERT, "acdmeeterror", SocketCommand.EXPERT_ASSISTANCE_MEETING_START, SocketCommand.EXPERT_ASSISTANCE_MEETING_STOP),
  /**
   * Five expert-only failures answer EXPERT_ASSISTANCE_START; its success event,
   * ASSISTANCE_STARTED, is declared in the shared group.
   */
  EXPERT_ASSISTANCE_START_FAILED_CUSTOMER_BANNED(Target.EXPERT, "acdstartsessionbanned", SocketCommand.EXPERT_ASSISTANCE_START),
  EXPERT_ASSISTANCE_START_FAILED_CUSTOMER_BUSY(Target.EXPERT, "acdstartsessionuserbusy", SocketCommand.EXPERT_ASSISTANCE_START),
  EXPERT_ASSISTANCE_START_FAILED_CUSTOMER_DENIED(Target.EXPERT, "acdsessiondenied", SocketCommand.EXPERT_ASSISTANCE_START),
  EXPERT_ASSISTANCE_START_FAILED_CUSTOMER_INVALID(Target.EXPERT, "acdstartsessionnouser", SocketCommand.EXPERT_ASSISTANCE_START),
  EXPERT_ASSISTANCE_START_FAILED_LICENSE_INVALID(Target.EXPERT, "acdstartsessionnolicense", SocketCommand.EXPERT_ASSISTANCE_START),
  EXPERT_CHAT_CHANNEL_CREATE_FAILED(Target.EXPERT, "chatchannelcreatefailed", SocketCommand.EXPERT_CHAT_CHANNEL_CREATE),
  EXPERT_CHAT_CHANNEL_CREATE_OK(Target.EXPERT, "chatchannelcreated", SocketCommand.EXPERT_CHAT_CHANNEL_CREATE),
  EXPERT_CHAT_CHANNEL_DELETE_FAILED(Target.EXPERT, "chatchanneldeletefailed", SocketCommand.EXPERT_CHAT_CHANNEL_DELETE),
  EXPERT_CHAT_CHANNEL_DELETE_OK(Target.EXPERT, "chatchanneldeleted", SocketCommand.EXPERT_CHAT_CHANNEL_DELETE),
  EXPERT_CHAT_CHANNEL_ENTER_FAILED(Target.EXPERT, "chatchannelenterfailed", SocketCommand.EXPERT_CHAT_CHANNEL_ENTER),
  EXPERT_CHAT_CHANNEL_ENTER_OK(Target.EXPERT, "chatchannelentered", SocketCommand.EXPERT_CHAT_CHANNEL_ENTER),
  EXPERT_CHAT_CHANNEL_EXIT_FAILED(Target.EXPERT, "chatchannelexitfailed", SocketCommand.EXPERT_CHAT_CHANNEL_EXIT),
  EXPERT_CHAT_CHANNEL_EXIT_OK(Target.EXPERT, "chatchannelexited", SocketCommand.EXPERT_CHAT_CHANNEL_EXIT),
  EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS_FAILED(Target.EXPERT, "chatgetcompanyoperatorserror", SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS),
  EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS_OK(Target.EXPERT, "chatgetcompanyoperatorsresult", SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS),
  EXPERT_CHAT_CHANNEL_FETCH_INFO_FAILED(Target.EXPERT, "chatinfochannelerror", SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_INFO),
  EXPERT_CHAT_CHANNEL_FETCH_INFO_OK(Target.EXPERT, "chatinfochannelresult", SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_INFO),
  EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS_FAILED(Target.EXPERT, "chatlistchannelserror", SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS),
  EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS_OK(Target.EXPERT, "chatlistchannelsresult", SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS),
  EXPERT_CHAT_CHANNEL_FETCH_MESSAGES_FAILED(Target.EXPERT, "chatlistchannelmessageserror", SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_MESSAGES),
  EXPERT_CHAT_CHANNEL_FETCH_MESSAGES_OK(Target.EXPERT, "chatlistchannelmessagesresult", SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_MESSAGES),
  EXPERT_CHAT_CHANNEL_INVITE_FAILED(Target.EXPERT, "chatchannelinvitefailed", SocketCommand.EXPERT_CHAT_CHANNEL_INVITE),
  EXPERT_CHAT_CHANNEL_INVITE_OK(Target.EXPERT, "chatchannelinvited", SocketCommand.EXPERT_CHAT_CHANNEL_INVITE),
  EXPERT_CHAT_CHANNEL_JOIN_FAILED(Target.EXPERT, "chatchanneljoinfailed", SocketCommand.EXPERT_CHAT_CHANNEL_JOIN),
  EXPERT_CHAT_CHANNEL_JOIN_OK(Target.EXPERT, "chatchanneljoined", SocketCommand.EXPERT_CHAT_CHANNEL_JOIN),
  EXPERT_CHAT_CHANNEL_KICK_FAILED(Target.EXPERT, "chatchannelkickfailed", SocketCommand.EXPERT_CHAT_CHANNEL_KICK),
  EXPERT_CHAT_CHANNEL_KICK_OK(Target.EXPERT, "chatchannelkicked", SocketCommand.EXPERT_CHAT_CHANNEL_KICK),
  /**
   * Expert-only and command-less, so it reaches only expert listeners and answers no request.
   */
  EXPERT_CHAT_CHANNEL_MESSAGE_AVAILABLE(Target.EXPERT, "chatchannelnewmessage"),
  EXPERT_CHAT_CHANNEL_MESSAGE_RECEIVED(Target.EXPERT, "recvmsgchatchannel"),
  EXPERT_CHAT_CHANNEL_QUIT_FAILED(Target.EXPERT, "chatchannelquitfailed", SocketCommand.EXPERT_CHAT_CHANNEL_QUIT),
  EXPERT_CHAT_CHANNEL_QUIT_OK(Target.EXPERT, "chatchannelquitted", SocketCommand.EXPERT_CHAT_CHANNEL_QUIT),
  EXPERT_CHAT_CHANNEL_RENAME_FAILED(Target.EXPERT, "chatchannelrenamefailed", SocketCommand.EXPERT_CHAT_CHANNEL_RENAME),
  EXPERT_CHAT_CHANNEL_RENAME_OK(Target.EXPERT, "chatchannelrenamed", SocketCommand.EXPERT_CHAT_CHANNEL_RENAME),
  EXPERT_CHAT_CHANNEL_SEARCH_FAILED(Target.EXPERT, "chatsearchchannelserror", SocketCommand.EXPERT_CHAT_CHANNEL_SEARCH),
  EXPERT_CHAT_CHANNEL_SEARCH_OK(Target.EXPERT, "chatsearchchannelsresult", SocketCommand.EXPERT_CHAT_CHANNEL_SEARCH),
  EXPERT_CHAT_CHANNEL_UPDATE_FAILED(Target.EXPERT, "chatchannelupdatefailed", SocketCommand.EXPERT_CHAT_CHANNEL_UPDATE),
  EXPERT_CHAT_CHANNEL_UPDATE_OK(Target.EXPERT, "chatchannelupdated", SocketCommand.EXPERT_CHAT_CHANNEL_UPDATE),
  /**
   * Listed under EXPERT_CHAT_ROOM_ENTER, so it is one of the events tied to entering a chat room.
   */
  EXPERT_CHAT_ROOM_CUSTOMER_UPDATED(Target.EXPERT, "customerstatus", SocketCommand.EXPERT_CHAT_ROOM_ENTER),
  EXPERT_CHAT_ROOM_ENTER_FAILED(Target.EXPERT, "chatnolicense", SocketCommand.EXPERT_CHAT_ROOM_ENTER),
  EXPERT_CHAT_ROOM_EXIT_DONE(Target.EXPERT, "chatmsgcompanyexited", SocketCommand.EXPERT_CHAT_ROOM_EXIT),
  /**
   * No commands, so this arrives without any request from the client.
   */
  EXPERT_CHAT_ROOM_MESSAGES_WAITING(Target.EXPERT, "waitingmsg"),
  EXPERT_CUSTOMER_QUEUE_UPDATED(Target.EXPERT, "acduserslist"),
  EXPERT_SIGN_IN_FAILED_ALREADY_SIGNED_IN(Target.EXPERT, "logonalreadylogged", SocketCommand.EXPERT_SIGN_IN),
  EXPERT_SIGN_IN_FAILED_LICENSE_EXPIRED(Target.EXPERT, "logonlicenseexpired", SocketCommand.EXPERT_SIGN_IN),
  EXPERT_SIGN_IN_FAILED_LICENSE_INVALID(Target.EXPERT, "logonnolicense", SocketCommand.EXPERT_SIGN_IN),
  EXPERT_SIGN_IN_FAILED_WAITING_VALIDATION(Target.EXPERT, "logonwaitingvalidation", SocketCommand.EXPERT_SIGN_IN),
  EXPERT_SIGN_IN_FAILED_WRONG_DEVICE_LICENSE(Target.EXPERT, "logonwrongpclicense", SocketCommand.EXPERT_SIGN_IN),
  EXPERT_SIGN_IN_FAILED_WRONG_PASSWORD(Target.EXPERT, "logonwrongpassword", SocketCommand.EXPERT_SIGN_IN),
  /**
   * The semicolon after this constant ends the case list; new cases must go before it.
   */
  EXPERT_SIGN_IN_OK(Target.EXPERT, "logged", SocketCommand.EXPERT_SIGN_IN)
  ;



  /* Constants and enumerations */

  private enum Target {

    /**
     * Only two audiences exist; a constant meant for both stores a null target instead of a third
     * value.
     */
    CUSTOMER,
    EXPERT;
  }

  /* Class methods */

  public static SocketEvent get(String string) {

    // Null or empty input returns null at once; otherwise each constant's wire string is compared
    // with equals, so matching is exact and case-sensitive, e.g. "aliveok" gives KEEP_ALIVE but
    // "AliveOK" does not.
    return (Strings.isNullOrEmptyString(string)) ? null : Utilities.seekEnumValue(SocketEvent.values(), socketEvent -> socketEvent.getString().equals(string));
  }

  /**
   * Accepts customer-only constants plus every shared one, so ACK and KICKED appear here as well
   * as in the expert list.
   */
  public static SocketEvent[] getCustomerEvents() { return getFilteredEvents(SocketEvent::isCustomerEvent); }

  /**
   * Builds a fresh array on each call from a full scan of values(), so the result keeps
   * declaration order and callers can change it without touching other results.
   */
  private static SocketEvent[] getFilteredEvents(Utilities.CollectionFilter<SocketEvent> filter) {

    // Get the values of this enumeration
    SocketEvent[] socketEvents = SocketEvent.values();

    // Initialize a list of capacity equal to the size of the enumeration values
    List<SocketEvent> arrayList = new ArrayList<>(socketEvents.length);

    // Loop on the values of the enumeration and add the acceptable ones
    for (SocketEvent socketEvent : socketEvents) {

      // The list was sized to the full value count, so adding never grows it; if nothing is
      // accepted the result is an empty array, not null.
      if (filter.isAcceptable(socketEvent)) arrayList.add(socketEvent);
    }

    // Return the acceptable values as an array
    return arrayList.toArray(new SocketEvent[0]);
  }

  /**
   * Mirrors getCustomerEvents(): shared constants appear in both results, so the two arrays
   * overlap.
   */
  public static SocketEvent[] getExpertEvents() { return getFilteredEvents(SocketEvent::isExpertEvent); }

  /* Instance variables */

  private final EnumSet<SocketCommand> _commands;
  /**
   * The server's wire name for the event, the only key that get() matches against.
   */
  private final String _string;
  /**
   * Null means the event is shared between both audiences; see the two is…Event checks below.
   */
  private final Target _target;

  /* Constructors */

  SocketEvent(Target target, String string, SocketCommand... commands) {

    // Initialize the commands
    _commands = Utilities.newEnumSet(commands, SocketCommand.class);

    // Set the pertaining string
    _string = string;

    // Assign the specified target
    _target = target;
  }

  /**
   * Passing a null target here is what makes a constant shared rather than belonging to one
   * audience.
   */
  SocketEvent(String string, SocketCommand... commands) { this(null, string, commands); }

  /* Public - Property Access */

  public EnumSet<SocketCommand> getCommands() { return _commands; }

  /**
   * For ACK the target is null, so this returns true; for CUSTOMER_GET_COMPANY_OK it returns true;
   * for EXPERT_SIGN_IN_OK it returns false.
   */
  public boolean isCustomerEvent() {

    return _target == null || _target == Target.CUSTOMER;
  }

  /**
   * The same null rule as isCustomerEvent(), so a shared constant returns true from both methods.
   */
  public boolean isExpertEvent() {

    return _target == null || _target == Target.EXPERT;
  }

  /**
   * Returns the exact name compared by get(); changing a constant's string changes which incoming
   * event maps to it.
   */
  public String getString() { return _string; }
}
