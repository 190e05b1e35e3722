/*
 * Turns raw socket payloads for the expert side into SocketReceivedData objects.
 * ExpertSocketReceiver gives the base receiver the expert event list and builds one
 * ExpertEventHandler per event. Each handler's parseData switches on its own event, turns the
 * payload into a JSONObject with jsonObjectFromData, and passes it to a matching parse method;
 * events it does not list go to the superclass. Most parse methods pair a message ID read by
 * SocketReceivedDataConverter with a payload object built from named JSON fields, while the
 * sign-in, queue, waiting-message and assistance results carry a null ID.
 */
package com.dorvano.network.socket;

import com.dorvano.data.AssistanceConfiguration;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatChannelCreatedData;
import com.dorvano.data.ChatChannelInvitedOrKickedOrUpdatedData;
import com.dorvano.data.ChatChannelOperator;
import com.dorvano.data.ChatChannelRenamedData;
import com.dorvano.data.ChatO2OMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.dorvano.utilities.JSON;
import com.jackfelle.jfkit.data.Error;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class ExpertSocketReceiver
	extends SocketReceiver
{
	@Override
	protected SocketEvent[] getEvents()
	{
		// The set of events this receiver answers to comes from SocketEvent's expert list rather
		// than being listed here.
		return SocketEvent.getExpertEvents();
	}
	
	
	public ExpertSocketReceiver(BaseSocketController controller)
	{
		super(controller);
	}
	
	
	@Override
	protected EventHandler newEventHandler(SocketEvent event)
	{
		// Each event gets its own handler that keeps a reference to this receiver, so parsing can
		// depend on which event arrived.
		return new ExpertEventHandler(this, event);
	}
	
	
	
	
	
	
	/**
	 * Holds the expert-specific parsing: overrides of three base hooks plus private parsers for
	 * the sign-in, customer queue, chat room and chat channel events.
	 */
	private static class ExpertEventHandler
		extends SocketReceiver.EventHandler
	{
		public ExpertEventHandler(SocketReceiver receiver, SocketEvent event)
		{
			super(receiver, event);
		}
		
		
		@Override
		protected SocketReceivedData parseData(Object data)
		{
			// Every case runs the payload through jsonObjectFromData first, so each parse method
			// below works on a JSONObject.
			switch (getEvent())
			{
				case EXPERT_SIGN_IN_OK: {
					return parseSignInOk(jsonObjectFromData(data));
				}
				
				case EXPERT_CUSTOMER_QUEUE_UPDATED: {
					return parseCustomerQueueUpdated(jsonObjectFromData(data));
				}
				case EXPERT_CHAT_ROOM_MESSAGES_WAITING: {
					return parseChatRoomMessagesWaiting(jsonObjectFromData(data));
				}
				case EXPERT_CHAT_ROOM_CUSTOMER_UPDATED: {
					return parseChatRoomCustomerUpdated(jsonObjectFromData(data));
				}
				
				case EXPERT_CHAT_CHANNEL_CREATE_OK: {
					return parseChatChannelCreateOk(jsonObjectFromData(data));
				}
				case EXPERT_CHAT_CHANNEL_DELETE_OK: {
					return parseChatChannelDeleteOk(jsonObjectFromData(data));
				}
				case EXPERT_CHAT_CHANNEL_MESSAGE_RECEIVED: {
					return parseChatChannelMessageReceived(jsonObjectFromData(data));
				}
				case EXPERT_CHAT_CHANNEL_MESSAGE_AVAILABLE: {
					return parseChatChannelMessageAvailable(jsonObjectFromData(data));
				}
				case EXPERT_CHAT_CHANNEL_FETCH_MESSAGES_OK: {
					return parseChatChannelFetchMessagesOk(jsonObjectFromData(data));
				}
				// Invite and kick replies share one parser because both carry a "channelid" and an
				// optional "exceptions" array.
				case EXPERT_CHAT_CHANNEL_INVITE_OK: {
					return parseChatChannelInviteOrKickOk(jsonObjectFromData(data));
				}
				case EXPERT_CHAT_CHANNEL_KICK_OK: {
					return parseChatChannelInviteOrKickOk(jsonObjectFromData(data));
				}
				case EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS_OK: {
					return parseChatChannelFetchCompanyOperatorsOk(jsonObjectFromData(data));
				}
				case EXPERT_CHAT_CHANNEL_RENAME_OK: {
					return parseChatChannelRenameOk(jsonObjectFromData(data));
				}
				case EXPERT_CHAT_CHANNEL_UPDATE_OK: {
					return parseChatChannelUpdateOk(jsonObjectFromData(data));
				}
				// The joined-channels reply and the search reply (below) both hold a "channels"
				// array, so they share one parser.
				case EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS_OK: {
					return parseChatChannelFetchJoinedChannelsOrSearchOk(jsonObjectFromData(data));
				}
				case EXPERT_CHAT_CHANNEL_FETCH_INFO_OK: {
					return parseChatChannelFetchInfoOk(jsonObjectFromData(data));
				}
				case EXPERT_CHAT_CHANNEL_SEARCH_OK: {
					return parseChatChannelFetchJoinedChannelsOrSearchOk(jsonObjectFromData(data));
				}
				
				// All channel failure events are read by the same parseFailedRequest, whatever the
				// operation was.
				case EXPERT_CHAT_CHANNEL_CREATE_FAILED:
				case EXPERT_CHAT_CHANNEL_DELETE_FAILED:
				case EXPERT_CHAT_CHANNEL_ENTER_FAILED:
				case EXPERT_CHAT_CHANNEL_EXIT_FAILED:
				case EXPERT_CHAT_CHANNEL_FETCH_MESSAGES_FAILED:
				case EXPERT_CHAT_CHANNEL_INVITE_FAILED:
				case EXPERT_CHAT_CHANNEL_KICK_FAILED:
				case EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS_FAILED:
				case EXPERT_CHAT_CHANNEL_RENAME_FAILED:
				case EXPERT_CHAT_CHANNEL_UPDATE_FAILED:
				case EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS_FAILED:
				case EXPERT_CHAT_CHANNEL_FETCH_INFO_FAILED:
				case EXPERT_CHAT_CHANNEL_SEARCH_FAILED: {
					return parseFailedRequest(jsonObjectFromData(data));
				}
				
				// Any event not named above keeps the base handler's parsing.
				default: {
					return super.parseData(data);
				}
			}
		}
		
		/**
		 * The "customer" flag picks the parser: true reads a customer configuration and marks it
		 * isExpertAsCustomer, false reads an operator configuration. The null check skips the flag
		 * when the converter returns null, and that null is still returned as the payload. The
		 * message ID is always null here.
		 */
		@Override
		protected SocketReceivedData parseAssistanceStarted(JSONObject jsonObject)
		{
			AssistanceConfiguration configuration;
			
			if (JSON.getBoolean(jsonObject, "customer"))
			{
				configuration = SocketReceivedDataConverter.parseConfigurationForCustomer(jsonObject);
				if (configuration != null)
				{
					configuration.isExpertAsCustomer = true;
				}
			}
			else
			{
				configuration = SocketReceivedDataConverter.parseConfigurationForOperator(jsonObject);
			}
			
			return new SocketReceivedData(null, configuration);
		}
		
		@Override
		protected SocketReceivedData parseAssistanceStopped(JSONObject jsonObject)
		{
			// The stop result is always read in its operator form, with no message ID.
			return new SocketReceivedData(null, SocketReceivedDataConverter.parseAssistanceStopResultForOperator(jsonObject));
		}
		
		@Override
		protected SocketReceivedData parseChatRoomMessageReceived(JSONObject jsonObject)
		{
			// Unlike the start and stop hooks, this result keeps the message ID parsed from the
			// payload.
			return new SocketReceivedData(SocketReceivedDataConverter.parseMessageID(jsonObject), SocketReceivedDataConverter.parseChatRoomMessageReceivedData(jsonObject, false));
		}
		
		
		/**
		 * Only the new channel's identifier is filled in; the "exceptions" array, if present,
		 * becomes a map of String to Error that is returned alongside the channel.
		 */
		private SocketReceivedData parseChatChannelCreateOk(JSONObject jsonObject)
		{
			ChatChannel newChannel = new ChatChannel();
			newChannel.setIdentifier(JSON.getString(jsonObject, "channelid"));
			Map<String, Error> exceptions = SocketReceivedDataConverter.parseChatChannelOperationExceptions(JSON.optJSONArray(jsonObject, "exceptions"));
			
			return new SocketReceivedData(SocketReceivedDataConverter.parseMessageID(jsonObject), new ChatChannelCreatedData(newChannel, exceptions));
		}
		
		private SocketReceivedData parseChatChannelDeleteOk(JSONObject jsonObject)
		{
			// The payload is just the deleted channel's ID string, read with optString.
			return new SocketReceivedData(SocketReceivedDataConverter.parseMessageID(jsonObject), JSON.optString(jsonObject, "channelid"));
		}
		
		private SocketReceivedData parseChatChannelFetchCompanyOperatorsOk(JSONObject jsonObject)
		{
			Set<ChatChannelOperator> companyOperators = SocketReceivedDataConverter.parseChatChannelOperators(JSON.optJSONArray(jsonObject, "operators"));
			
			// A null set stays null rather than becoming an empty array; otherwise the array
			// follows the set's iteration order.
			return new SocketReceivedData(SocketReceivedDataConverter.parseMessageID(jsonObject), (companyOperators == null ? null : companyOperators.toArray(new ChatChannelOperator[]{})));
		}
		
		private SocketReceivedData parseChatChannelFetchInfoOk(JSONObject jsonObject)
		{
			// The whole reply object, not a nested field, is handed to parseChatChannel.
			return new SocketReceivedData(SocketReceivedDataConverter.parseMessageID(jsonObject), SocketReceivedDataConverter.parseChatChannel(jsonObject));
		}
		
		private SocketReceivedData parseChatChannelFetchJoinedChannelsOrSearchOk(JSONObject jsonObject)
		{
			Set<ChatChannel> channels = SocketReceivedDataConverter.parseChatChannels(JSON.optJSONArray(jsonObject, "channels"));
			
			// Same null rule as for operators: no set gives a null payload, not an empty array.
			return new SocketReceivedData(SocketReceivedDataConverter.parseMessageID(jsonObject), (channels == null ? null : channels.toArray(new ChatChannel[]{})));
		}
		
		private SocketReceivedData parseChatChannelFetchMessagesOk(JSONObject jsonObject)
		{
			List<ChatO2OMessage> messages = SocketReceivedDataConverter.parseChatChannelMessages(JSON.optJSONArray(jsonObject, "messages"));
			
			// The list becomes an array in the list's order; a null list gives a null payload.
			return new SocketReceivedData(SocketReceivedDataConverter.parseMessageID(jsonObject), (messages == null ? null : messages.toArray(new ChatO2OMessage[]{})));
		}
		
		private SocketReceivedData parseChatChannelInviteOrKickOk(JSONObject jsonObject)
		{
			// The channel ID is read with optString, unlike create and rename, which read
			// "channelid" with getString.
			String channelID = JSON.optString(jsonObject, "channelid");
			Map<String, Error> exceptions = SocketReceivedDataConverter.parseChatChannelOperationExceptions(JSON.optJSONArray(jsonObject, "exceptions"));
			
			return new SocketReceivedData(SocketReceivedDataConverter.parseMessageID(jsonObject), new ChatChannelInvitedOrKickedOrUpdatedData(channelID, exceptions));
		}
		
		/**
		 * Builds a channel holding only its identifier and name, just enough to tell which channel
		 * has new messages.
		 */
		private SocketReceivedData parseChatChannelMessageAvailable(JSONObject jsonObject)
		{
			ChatChannel incomingChatChannel = new ChatChannel();
			incomingChatChannel.setIdentifier(JSON.getString(jsonObject, "channelid"));
			incomingChatChannel.setName(JSON.optString(jsonObject, "name"));
			
			return new SocketReceivedData(SocketReceivedDataConverter.parseMessageID(jsonObject), incomingChatChannel);
		}
		
		private SocketReceivedData parseChatChannelMessageReceived(JSONObject jsonObject)
		{
			// The message sits in a nested "msg" object, which is parsed on its own.
			return new SocketReceivedData(SocketReceivedDataConverter.parseMessageID(jsonObject), SocketReceivedDataConverter.parseChatChannelMessage(JSON.optJSONObject(jsonObject, "msg")));
		}
		
		/**
		 * The old and new names are both kept so the payload can show the change.
		 */
		private SocketReceivedData parseChatChannelRenameOk(JSONObject jsonObject)
		{
			String channelID = JSON.getString(jsonObject, "channelid");
			String newChannelName = JSON.getString(jsonObject, "newname");
			String oldChannelName = JSON.getString(jsonObject, "oldname");
			
			return new SocketReceivedData(SocketReceivedDataConverter.parseMessageID(jsonObject), new ChatChannelRenamedData(channelID, newChannelName, oldChannelName));
		}
		
		private SocketReceivedData parseChatChannelUpdateOk(JSONObject jsonObject)
		{
			Map<String, Error> exceptions = SocketReceivedDataConverter.parseChatChannelOperationExceptions(JSON.optJSONArray(jsonObject, "exceptions"));
			
			// Reuses the invite/kick payload type with a null channel ID, since the update reply
			// is read only for its "exceptions".
			return new SocketReceivedData(SocketReceivedDataConverter.parseMessageID(jsonObject), new ChatChannelInvitedOrKickedOrUpdatedData(null, exceptions));
		}
		
		
		private SocketReceivedData parseChatRoomCustomerUpdated(JSONObject jsonObject)
		{
			return new SocketReceivedData(SocketReceivedDataConverter.parseMessageID(jsonObject), SocketReceivedDataConverter.parseChatRoomCustomerUpdate(jsonObject));
		}
		
		private SocketReceivedData parseChatRoomMessagesWaiting(JSONObject jsonObject)
		{
			// The whole object goes to the converter, and no message ID is attached.
			return new SocketReceivedData(null, SocketReceivedDataConverter.parseWaitingMessages(jsonObject));
		}
		
		private SocketReceivedData parseCustomerQueueUpdated(JSONObject jsonObject)
		{
			// The queued customers come from the "userslist" array; no message ID is attached.
			return new SocketReceivedData(null, SocketReceivedDataConverter.parseQueuedCustomers(JSON.optJSONArray(jsonObject, "userslist")));
		}
		
		
		/**
		 * Builds the Company from "company_code" first, then an Expert that points to it. Chat
		 * permission passes Boolean.TRUE as the fallback for a missing flag, and the rest are
		 * optString reads. The result carries no message ID.
		 */
		private SocketReceivedData parseSignInOk(JSONObject jsonObject)
		{
			Company company = new Company(JSON.getString(jsonObject, "company_code"));
			
			company.setChatAllowed(JSON.getBoolean(jsonObject, "company_chat_allowed", Boolean.TRUE));
			company.setName(JSON.optString(jsonObject, "company_name"));
			company.setUniqueID(JSON.optString(jsonObject, "company_id"));
			
			Expert expert = new Expert();
			expert.company = company;
			expert.customerCode = JSON.optString(jsonObject, "numeriqid");
			expert.customerWebToken = JSON.optString(jsonObject, "customer_webtoken");
			expert.firstName = JSON.optString(jsonObject, "first_name");
			expert.lastName = JSON.optString(jsonObject, "last_name");
			expert.license = JSON.optString(jsonObject, "license_type");
			expert.uniqueID = JSON.optString(jsonObject, "operator_id");
			expert.webToken = JSON.optString(jsonObject, "webtoken");
			
			return new SocketReceivedData(null, expert);
		}
	}
}
