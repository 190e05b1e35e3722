package com.dorvano.data;

import org.json.JSONObject;

import java.util.Date;

import utils.DateFormatter;

/**
 * A customer chat as the server reports its changes (see ExpertRecord): the room, the customer,
 * the task it belongs to, its last message and the expert who answered last. The keys are those of
 * the chat list (last_message_date, last_message_text, customer, operator).
 */
public final class ChatRoom
{
	private String id;
	private String userId;
	private ExpertTask expertTask;
	private Date date;
	private String lastMessage;
	private OperatorInfo operator;
	private String operatorUsername;

	public static ChatRoom fromJson(JSONObject json)
	{
		if (json == null)
		{
			return null;
		}
		ChatRoom room = new ChatRoom();
		room.id = json.optString("roomid", null);
		JSONObject customer = json.optJSONObject("customer");
		room.userId = (customer == null) ? null : customer.optString("sticky_code", null);
		room.expertTask = new ExpertTask(json.optString("taskid", null));
		room.date = DateFormatter.parse(json.optString("last_message_date", null));
		room.lastMessage = json.optString("last_message_text", null);
		JSONObject operator = json.optJSONObject("operator");
		if (operator != null)
		{
			OperatorInfo info = new OperatorInfo();
			info.setEmail(operator.optString("email", null));
			info.setFirstName(operator.optString("first_name", null));
			info.setLastName(operator.optString("last_name", null));
			info.setOperatorId(operator.optString("operator_id", null));
			room.operator = info;
			room.operatorUsername = operator.optString("username", null);
		}
		return room;
	}

	public String getId() { return this.id; }
	public String getUserId() { return this.userId; }
	public ExpertTask getExpertTask() { return this.expertTask; }
	public Date getDate() { return this.date; }
	public String getLastMessage() { return this.lastMessage; }
	public OperatorInfo getOperator() { return this.operator; }
	public String getOperatorUsername() { return this.operatorUsername; }
}
