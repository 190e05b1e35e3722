package com.dorvano.data;

import java.util.Date;

/**
 * A customer chat in the chat list: the customer and company, the last message, the expert who
 * answered last, the unread count and the translation settings. The customer's sticky code
 * identifies the chat, unless an update (ChatRoom) gave its user id.
 */
public final class ChatSession
{
	private CustomerInfo customer;
	private CustomerCompany customerCompany;
	private Date date;
	private String lastMessage;
	private OperatorInfo operator;
	private String operatorUsername;
	private TranslationSettings translationSettings;
	private int unreadCount;
	private String userId;
	private ExpertTask expertTask;
	private Positioning positioning;

	public void setCustomer(CustomerInfo customer) { this.customer = customer; }
	public void setCustomerCompany(CustomerCompany customerCompany) { this.customerCompany = customerCompany; }

	public Date getDate() { return this.date; }
	public void setDate(Date date) { this.date = date; }
	public void setLastMessageDate(Date date) { this.date = date; }

	public String getLastMessage() { return this.lastMessage; }
	public void setLastMessage(String lastMessage) { this.lastMessage = lastMessage; }
	public void setLastMessageText(String lastMessage) { this.lastMessage = lastMessage; }

	public OperatorInfo getOperator() { return this.operator; }
	public void setOperator(OperatorInfo operator) { this.operator = operator; }

	public String getOperatorUsername() { return this.operatorUsername; }
	public void setOperatorUsername(String operatorUsername) { this.operatorUsername = operatorUsername; }

	public TranslationSettings getTranslationSettings() { return this.translationSettings; }
	public void setTranslationSettings(TranslationSettings translationSettings) { this.translationSettings = translationSettings; }

	public int getUnreadCount() { return this.unreadCount; }
	public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }

	public ExpertTask getExpertTask() { return this.expertTask; }
	public Positioning getPositioning() { return this.positioning; }
	public void setExpertTask(ExpertTask expertTask) { this.expertTask = expertTask; }

	public void setUserId(String userId) { this.userId = userId; }

	public String getUserId()
	{
		if (this.userId != null)
		{
			return this.userId;
		}
		return (this.customer == null) ? null : this.customer.getStickyCode();
	}

	public String getCustomerCode() { return getUserId(); }
	public String getId() { return getUserId(); }
	public String getKey() { return getUserId(); }

	public String getCustomerName()
	{
		return (this.customer == null) ? null : this.customer.getFullName();
	}

	public String getUsername() { return getCustomerName(); }

	public String getCompany()
	{
		return (this.customerCompany == null) ? null : this.customerCompany.getName();
	}
}
