/*
 * Plain holder the game fills through setters only and then passes to ProxyUser.submitExtraData,
 * which forwards it to the channel plugin.
 */
package com.evtenix.mixsdk.bean;

/**
 * Role information the game submits to the channel on enter, create, upgrade and exit.
 */
public class UserExtraData {

	/**
	 * The game event the data belongs to.
	 */
	public enum DataType {
		/**
		 * Which of four moments the data was captured for; the holder accepts any of them, or
		 * null, without checks.
		 */
		TYPE_ENTER_GAME, TYPE_ROLE_UPGRADE, TYPE_CREATE_ROLE, TYPE_EXIT
	}

	private DataType dataType;
	private String roleId;
	private String roleName;
	private int roleLevel;
	private String zoneId;
	private String zoneName;
	private int balance;
	private String partyName;
	private int vip;
	/**
	 * A plain int like roleLevel, balance and vip; all four stay 0 if never set.
	 */
	private int roleCreateTime;

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public void setRoleCreateTime(int roleCreateTime) {
		this.roleCreateTime = roleCreateTime;
	}
}
