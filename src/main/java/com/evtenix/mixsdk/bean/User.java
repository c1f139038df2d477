/*
 * Plain holder for a channel user's ids, name and token, filled for example by MixUtil.parseUser.
 */
package com.evtenix.mixsdk.bean;

/**
 * The logged-in channel user.
 */
public class User {
	private String open_id;
	private String token;
	/**
	 * userName and channelId have setters only in this class.
	 */
	private String userName;
	private String userId;
	private String channelId;

	public String getOpen_id() {
		return open_id;
	}

	public void setOpen_id(String open_id) {
		this.open_id = open_id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	@Override
	public String toString() {
		// Lists all five fields, token included, and prints any unset one as null.
		return "User{open_id=" + open_id + ", token=" + token + ", userName=" + userName
				+ ", userId=" + userId + ", channelId=" + channelId + "}";
	}
}
