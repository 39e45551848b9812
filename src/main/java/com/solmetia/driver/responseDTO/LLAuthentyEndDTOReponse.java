/*
 * Response bean for a finished order, holding the boss name and phone, the destination, three
 * money amounts and an order id, with getter and setter pairs and no logic.
 */
package com.solmetia.driver.responseDTO;

public class LLAuthentyEndDTOReponse {

	private String bossName;
	private String bossTel;
	private String toAddress;
	/**
	 * The money amounts are kept as Strings, so any sum or comparison on them needs parsing by the
	 * caller.
	 */
	private String orderMoney;
	private String stepMoney;
	private String distanceMoney;
	/**
	 * orderId is a primitive int and reads as 0 when never set.
	 */
	private int orderId;
	public String getBossName() {
		return bossName;
	}
	public void setBossName(String bossName) {
		this.bossName = bossName;
	}
	public String getBossTel() {
		return bossTel;
	}
	public void setBossTel(String bossTel) {
		this.bossTel = bossTel;
	}
	public String getToAddress() {
		return toAddress;
	}
	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}
	public String getOrderMoney() {
		return orderMoney;
	}
	public void setOrderMoney(String orderMoney) {
		this.orderMoney = orderMoney;
	}
	public String getStepMoney() {
		return stepMoney;
	}
	public void setStepMoney(String stepMoney) {
		this.stepMoney = stepMoney;
	}
	public String getDistanceMoney() {
		return distanceMoney;
	}
	public void setDistanceMoney(String distanceMoney) {
		this.distanceMoney = distanceMoney;
	}
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

}
