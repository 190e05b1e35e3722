/*
 * Jackson-bound model of a waiting-messages update, holding a message count, a user count and one
 * "updatedChat" object that describes a single chat. Each JSON key is bound to a private field
 * through paired @JsonGetter and @JsonSetter methods. Both this class and the nested chat ignore
 * unknown properties, so extra server fields do not make parsing fail. The chat's operator,
 * company and customer reuse the nested types of OperatorClientsItem.
 */
package com.dorvano.data;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WaitingMessage {

	@JsonGetter("num_msgs")
	public Integer getNumMsgs() { return _numMsgs; }

	@JsonSetter("num_msgs")
	public void setNumMsgs(Integer value) { _numMsgs = value; }
	/**
	 * A boxed Integer, so the count stays null when "num_msgs" is absent instead of reading as 0.
	 */
	private Integer _numMsgs;

	@JsonGetter("num_users")
	public Integer getNumUsers() { return _numUsers; }

	@JsonSetter("num_users")
	public void setNumUsers(Integer value) { _numUsers = value; }
	private Integer _numUsers;

	@JsonGetter("updatedChat")
	public UpdatedChat getUpdatedChat() { return _updatedChat; }

	@JsonSetter("updatedChat")
	public void setUpdatedChat(UpdatedChat value) { _updatedChat = value; }
	private UpdatedChat _updatedChat;

	@JsonIgnoreProperties(ignoreUnknown = true)
	@JsonRootName("updatedChat")
	public static class UpdatedChat {
		@JsonGetter("_id")
		public String getId() { return _id; }

		@JsonSetter("_id")
		public void setId(String value) { _id = value; }
		private String _id;

		@JsonGetter("unread_messages")
		public Integer getUnreadMessages() { return _unread_messages; }

		@JsonSetter("unread_messages")
		public void setUnreadMessages(Integer value) { _unread_messages = value; }
		/**
		 * A primitive int behind Integer accessors, so the getter never returns null and a missing
		 * "unread_messages" reads back as 0.
		 */
		private int _unread_messages;

		@JsonGetter("from_oper")
		public boolean getFromOper() { return _fromOper; }

		@JsonSetter("from_oper")
		public void setFromOper(boolean value) { _fromOper = value; }
		/**
		 * A missing "from_oper" leaves this false.
		 */
		private boolean _fromOper;

		@JsonGetter("last_message_text")
		public String getLastMessageText() { return _last_message_text; }

		@JsonSetter("last_message_text")
		public void setLastMessageText(String value) { _last_message_text = value; }
		private String _last_message_text;

		@JsonGetter("last_message_date")
		public Date getLastMessageDate() { return _last_message_date; }

		@JsonSetter("last_message_date")
		public void setLastMessageDate(Date value) { _last_message_date = value; }
		private Date _last_message_date;

		@JsonGetter("__v")
		public Integer getVersion() { return _v; }

		/**
		 * The "__v" key is exposed as getVersion and setVersion.
		 */
		@JsonSetter("__v")
		public void setVersion(Integer value) { _v = value; }
		private Integer _v;

		@JsonGetter("operator")
		public OperatorClientsItem.OperatorMessage getOperator() { return _operator; }

		@JsonSetter("operator")
		public void setOperator(OperatorClientsItem.OperatorMessage value) { _operator = value; }
		private OperatorClientsItem.OperatorMessage _operator;

		@JsonGetter("customer_company")
		public OperatorClientsItem.Company getCompany() { return _customer_company; }

		@JsonSetter("customer_company")
		public void setCompany(OperatorClientsItem.Company value) { _customer_company = value; }
		private OperatorClientsItem.Company _customer_company;

		@JsonGetter("customer")
		public OperatorClientsItem.Customer getCustomer() { return _customer; }

		@JsonSetter("customer")
		public void setCustomer(OperatorClientsItem.Customer value) { _customer = value; }
		private OperatorClientsItem.Customer _customer;
	}
}
