/*
 * Holds a message count and a user count, which Jackson maps to and from the JSON keys "num_msgs"
 * and "num_users".
 */
package com.dorvano.data;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;

/**
 * Unknown keys are skipped instead of failing the read. The Integer fields stay null when their
 * key is absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessagesStatus {

	//=======================================================================
	// Properties
	//=======================================================================
	private Integer _numMsgs;
	@JsonGetter("num_msgs")
	public Integer getNumMsgs() {return this._numMsgs;}
	@JsonSetter("num_msgs")
	public void setNumMsgs(Integer value) {this._numMsgs = value;}
	//=====================================
	private Integer _numUsers;
	@JsonGetter("num_users")
	public Integer getNumUsers() {return this._numUsers;}
	@JsonSetter("num_users")
	public void setNumUsers(Integer value) {this._numUsers = value;}

}
