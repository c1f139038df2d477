/*
 * Plain holder for one payment, filled by the game through setters and handed as is to the
 * channel's pay plugin; no setter checks or converts its value.
 */
package com.evtenix.mixsdk.bean;

/**
 * One payment request: product, price in cents, role and server, and the game's pass-through
 * extension.
 */
public class PayParams {
	/**
	 * Every String field starts as null and every int as 0 until its setter runs, so a getter on
	 * an unset field returns null or 0.
	 */
	private String productId;
	private String productName;
	private String productDesc;
	/**
	 * Stored exactly as set, in cents, so 6.00 in the currency's unit is 600; nothing here scales
	 * it.
	 */
	private int price;
	private int coinNum;
	private String coinName;
	private String serverId;
	private String serverName;
	/**
	 * Role fields describe the paying character; roleLevel is a plain int with no range check.
	 */
	private String roleId;
	private String roleName;
	private int roleLevel;
	/**
	 * Opaque text the game passes through; this class never reads or parses it.
	 */
	private String extension;
	private int vipLevel;
	private int balance;
	private String partyName;
	private String uid;
	private String cid;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	/**
	 * The total amount in cents.
	 */
	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		// Any int is accepted, including 0 or negative values.
		this.price = price;
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}

	public void setCoinName(String coinName) {
		this.coinName = coinName;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}
}
