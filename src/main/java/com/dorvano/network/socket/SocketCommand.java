/*
 * Lists every command string the socket layer sends or receives, and gives each one a timeout and
 * five behaviour flags. Each constant passes its string, an optional timeout and a list of private
 * Options values. The constructors chain together: the form without a timeout adds
 * Timeout.DEFAULT, the varargs form turns the options into an EnumSet, and the last form stores
 * each flag as a boolean. Callers read the flags through the getters and use get to turn an
 * incoming string back into a constant.
 */
package com.dorvano.network.socket;

import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.EnumSet;

public enum SocketCommand
{
	/**
	 * A constant that gives no number gets Timeout.DEFAULT (20), while ASSISTANCE_STOP gives 10.
	 * The order of the options does not matter, because they become set membership tests, and any
	 * option left out becomes false.
	 */
	ASSISTANCE_NOTIFY_START_ACCEPTED   ("ackstartsession",            Options.CANCELS_PREVIOUS_OPERATIONS, Options.CONCURRENT, Options.USER_DEPENDENT),
	ASSISTANCE_NOTIFY_START_DENIED     ("ackdenysession",              Options.CANCELS_PREVIOUS_OPERATIONS, Options.CONCURRENT, Options.USER_DEPENDENT),
	/**
	 * COMPLETES_ON_ACK is set only on this constant, CHAT_ROOM_SEND_MESSAGE,
	 * CHAT_ROOM_UPDATE_MESSAGE and EXPERT_CHAT_CHANNEL_SEND_MESSAGE, and each of these four also
	 * has CONCURRENT, HAS_RESPONSES and USER_DEPENDENT.
	 */
	ASSISTANCE_SEND_MESSAGE            ("sendmsg",                           Options.COMPLETES_ON_ACK, Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT),
	ASSISTANCE_STOP                    ("acdclosesession",       10,          Options.CANCELS_PREVIOUS_OPERATIONS, Options.HAS_RESPONSES, Options.USER_DEPENDENT),
	CHAT_ROOM_SEND_MESSAGE             ("sendchatmsgcompany",                Options.COMPLETES_ON_ACK, Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT),
	CHAT_ROOM_UPDATE_MESSAGE           ("chatmsgcompanystatus",              Options.COMPLETES_ON_ACK, Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT), 
	/**
	 * KEEP_ALIVE cancels earlier operations and expects responses, but it is neither CONCURRENT
	 * nor USER_DEPENDENT, so its last three getters return false.
	 */
	KEEP_ALIVE                         ("alive",                    Options.CANCELS_PREVIOUS_OPERATIONS, Options.HAS_RESPONSES                  ),
	RECOVER_PASSWORD                   ("forgotpassword",           Options.CONCURRENT                                                  ),
	/**
	 * With only USER_DEPENDENT given, hasResponses, isConcurrent, isCompletedOnAck and
	 * shouldCancelPreviousOperations all return false here, and the timeout is 20.
	 */
	REGISTER_PUSH_TOKEN                ("pushid",                                                              Options.USER_DEPENDENT ),
	SEND_ACK                           ("ack",                      Options.CONCURRENT,                                  Options.USER_DEPENDENT ),
	/**
	 * SIGN_OUT gives the shortest explicit timeout, 5, and carries only HAS_RESPONSES.
	 */
	SIGN_OUT                           ("logoff",                5, Options.HAS_RESPONSES                                              ),
	
	CUSTOMER_ASSISTANCE_ENTER_QUEUE               ("acdenterqueue",           Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	CUSTOMER_ASSISTANCE_EXIT_QUEUE                ("acdexitqueue",            Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	CUSTOMER_ASSISTANCE_FETCH_QUEUE_LISTS         ("getcompanyqueuelists",    Options.CANCELS_PREVIOUS_OPERATIONS, Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	CUSTOMER_ASSISTANCE_SEND_FEEDBACK             ("sendavfeedback",          Options.CANCELS_PREVIOUS_OPERATIONS, Options.CONCURRENT,                Options.USER_DEPENDENT ),
	CUSTOMER_ASSISTANCE_VALIDATE_QUEUE_PIN        ("validatequeuepin",        Options.CANCELS_PREVIOUS_OPERATIONS, Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	
	CUSTOMER_CHECK_SESSION_CODE   ("sessionidcheck",   Options.CONCURRENT,   Options.HAS_RESPONSES                  ),
	CUSTOMER_DELETE               ("deleteuser",       Options.CONCURRENT,                   Options.USER_DEPENDENT ),
	CUSTOMER_GET_COMPANY          ("getcompanyinfo",   Options.CONCURRENT,   Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	/**
	 * None of the sign-in and sign-up constants from here through CUSTOMER_MEMBER_SIGN_UP_SOCIAL
	 * list USER_DEPENDENT, so isUserDependent returns false for each of them.
	 */
	CUSTOMER_GUEST_SIGN_IN        ("connectid",                      Options.HAS_RESPONSES                  ),
	CUSTOMER_GUEST_SIGN_UP        ("idask",                          Options.HAS_RESPONSES                  ),
	CUSTOMER_MEMBER_SIGN_IN       ("connectuser",                    Options.HAS_RESPONSES                  ),
	CUSTOMER_MEMBER_SIGN_UP_EMAIL ("register",                       Options.HAS_RESPONSES                  ),
	CUSTOMER_MEMBER_SIGN_UP_SMS   ("registerbysms",                  Options.HAS_RESPONSES                  ),
	CUSTOMER_MEMBER_SIGN_UP_SOCIAL("registersocial",                 Options.HAS_RESPONSES                  ),
	CUSTOMER_SEARCH_COMPANY       ("searchcompany",                  Options.CANCELS_PREVIOUS_OPERATIONS, Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	CUSTOMER_SEND_SUGGESTION      ("sendfeedback",     Options.CONCURRENT,                                 Options.USER_DEPENDENT ), 

	EXPERT_ASSISTANCE_KICK      ("acdkickuser",    Options.CONCURRENT, Options.USER_DEPENDENT ),
	EXPERT_ASSISTANCE_MEETING_START("acdmeetstart",   Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	EXPERT_ASSISTANCE_MEETING_STOP ("acdmeetstop",    Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	EXPERT_ASSISTANCE_PAUSE        ("acdpausesession",                 Options.USER_DEPENDENT ), 
	EXPERT_ASSISTANCE_START        ("acdstartsession", Options.CANCELS_PREVIOUS_OPERATIONS, Options.HAS_RESPONSES, Options.USER_DEPENDENT ),

	EXPERT_CHAT_CHANNEL_CREATE                ("chatcreatechannel",      Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	EXPERT_CHAT_CHANNEL_DELETE                ("chatdeletechannel",      Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	EXPERT_CHAT_CHANNEL_ENTER                 ("chatenterchannel",       Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	EXPERT_CHAT_CHANNEL_EXIT                  ("chatexitchannel",        Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS ("chatgetcompanyoperators",Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	EXPERT_CHAT_CHANNEL_FETCH_INFO            ("chatinfochannel",        Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS ("chatlistchannels",       Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	EXPERT_CHAT_CHANNEL_FETCH_MESSAGES        ("chatlistchannelmessages",Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	EXPERT_CHAT_CHANNEL_INVITE                ("chatinvitechannel",      Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	EXPERT_CHAT_CHANNEL_JOIN                  ("chatjoinchannel",        Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	EXPERT_CHAT_CHANNEL_KICK                  ("chatkickchannel",        Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	EXPERT_CHAT_CHANNEL_QUIT                  ("chatquitchannel",        Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	EXPERT_CHAT_CHANNEL_RENAME                ("chatrenamechannel",      Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	EXPERT_CHAT_CHANNEL_SEARCH                ("chatsearchchannels",     Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	EXPERT_CHAT_CHANNEL_SEND_MESSAGE          ("sendmsgchatchannel",                Options.COMPLETES_ON_ACK, Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	EXPERT_CHAT_CHANNEL_UPDATE                ("chatupdatechannel",      Options.CONCURRENT, Options.HAS_RESPONSES, Options.USER_DEPENDENT ),

	EXPERT_CHAT_ROOM_ENTER                  ("enteredchatmsgcompany",      Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	EXPERT_CHAT_ROOM_EXIT                   ("exitedchatmsgcompany",       Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	EXPERT_CHAT_ROOM_LOAD_TRANSLATION_SETTINGS("getchattranslation",       Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	EXPERT_CHAT_ROOM_SAVE_TRANSLATION_SETTINGS("setchattranslation",       Options.HAS_RESPONSES, Options.USER_DEPENDENT ),
	
	/**
	 * The semicolon ends the constant list, and this is the only EXPERT_ constant without
	 * USER_DEPENDENT.
	 */
	EXPERT_SIGN_IN("logon", Options.HAS_RESPONSES);
	
	/**
	 * All seven fields are final and are set only in the last constructor, so a constant's flags,
	 * string and timeout stay fixed for the life of the program.
	 */
	private final boolean _cancelsPreviousOperations;
	private final boolean _completesOnAck;
	private final boolean _concurrent;
	private final boolean _hasResponses;
	private final String  _string;
	private final int     _timeout;
	private final boolean _userDependent;
	
	public boolean isCompletedOnAck()
	{
		return _completesOnAck;
	}
	
	public boolean isConcurrent()
	{
		return _concurrent;
	}
	
	public boolean hasResponses()
	{
		return _hasResponses;
	}
	
	public boolean shouldCancelPreviousOperations()
	{
		return _cancelsPreviousOperations;
	}
	
	public String getString()
	{
		return _string;
	}
	
	public int getTimeout()
	{
		return _timeout;
	}
	
	public boolean isUserDependent()
	{
		return _userDependent;
	}

	/**
	 * Null and empty input return null at once, with no scan. Any other input goes through
	 * values() in declaration order and matches on getString() with String.equals, which is
	 * case-sensitive, so "Alive" does not match KEEP_ALIVE.
	 */
	public static SocketCommand get(String string)
	{
		return Strings.isNullOrEmptyString(string) ? null : Utilities.seekEnumValue(values(), command -> command.getString().equals(string));
	}
	
	/**
	 * This constructor serves every constant that gives no timeout. For example, KEEP_ALIVE
	 * reaches the three-argument constructor with timeout 20 and its two options.
	 */
	SocketCommand(String string, Options... options)
	{
		this(string, Timeout.DEFAULT, options);
	}
	
	/**
	 * Utilities.newEnumSet turns the varargs array into an EnumSet of Options before the last
	 * constructor reads it. ASSISTANCE_STOP and SIGN_OUT come through here directly with 10 and 5.
	 */
	SocketCommand(String string, int timeout, Options... options)
	{
		this(string, timeout, Utilities.newEnumSet(options, Options.class));
	}
	
	/**
	 * Each flag is true only if its option is in the set. For example, SEND_ACK passes CONCURRENT
	 * and USER_DEPENDENT, so _concurrent and _userDependent become true and the other three flags
	 * false.
	 */
	SocketCommand(String string, int timeout, EnumSet<Options> options)
	{
		_cancelsPreviousOperations = options.contains(Options.CANCELS_PREVIOUS_OPERATIONS);
		_completesOnAck            = options.contains(Options.COMPLETES_ON_ACK           );
		_concurrent                = options.contains(Options.CONCURRENT                 );
		_hasResponses              = options.contains(Options.HAS_RESPONSES              );
		_string                    = string;
		_timeout                   = timeout;
		_userDependent             = options.contains(Options.USER_DEPENDENT             );
	}
	
	/**
	 * Options is private, so it is seen only while the constants are built. Code outside the enum
	 * reads the stored booleans through the getters and never sees the set.
	 */
	private enum Options
	{
		CANCELS_PREVIOUS_OPERATIONS,
		COMPLETES_ON_ACK,
		CONCURRENT,
		HAS_RESPONSES,
		USER_DEPENDENT
	}
	
	/**
	 * Timeout is an abstract class that only holds int constants and cannot be instantiated
	 * directly. The constants are public, so callers can compare getTimeout() against them.
	 */
	public static abstract class Timeout
	{
		/**
		 * The two-argument constructor passes DEFAULT on, so every constant except ASSISTANCE_STOP
		 * (10) and SIGN_OUT (5) ends up with 20.
		 */
		public static final int DEFAULT  = 20;
		public static final int DISABLED =  0;
	}
}
