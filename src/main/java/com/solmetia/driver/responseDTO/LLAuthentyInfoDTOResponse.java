/*
 * Read-only order detail: twenty-one string fields with getters and no setters, so values arrive
 * only by direct field access. Money amounts, distance, countdown and coordinates are all strings
 * and must be parsed before any arithmetic.
 */
package com.solmetia.driver.responseDTO;

// 订单详情
public class LLAuthentyInfoDTOResponse {

	private String orderNum;
	private String orderTime;
	private String goodsStatus;
	private String sendTime;
	private String orderStatus;
	private String fromAddr;
	private String toAddr;
	private String goodsType;
	private String remark;
	private String boss;
	private String bossTel;
	/**
	 * stepMoney, distanceMoney and orderMoney are separate strings, and nothing here checks that
	 * they agree.
	 */
	private String stepMoney;
	private String distanceMoney;
	private String distance;
	private String orderMoney;
	private String payMode;
	private String countDown;
	/**
	 * Each address's coordinates come as an x and y string pair; a missing one reads as null.
	 */
	private String fromAddrx;
	private String fromAddry;
	private String toAddrx;
	private String toAddry;

	public String getOrderNum() {
		return orderNum;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getGoodsStatus() {
		return goodsStatus;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getFromAddr() {
		return fromAddr;
	}

	public String getToAddr() {
		return toAddr;
	}

	public String getGoodsType() {
		return goodsType;
	}

	public String getRemark() {
		return remark;
	}

	public String getBoss() {
		return boss;
	}

	public String getBossTel() {
		return bossTel;
	}

	public String getStepMoney() {
		return stepMoney;
	}

	public String getDistanceMoney() {
		return distanceMoney;
	}

	public String getDistance() {
		return distance;
	}

	public String getOrderMoney() {
		return orderMoney;
	}

	public String getPayMode() {
		return payMode;
	}

	public String getCountDown() {
		return countDown;
	}

	public String getFromAddrx() {
		return fromAddrx;
	}

	public String getFromAddry() {
		return fromAddry;
	}

	public String getToAddrx() {
		return toAddrx;
	}

	public String getToAddry() {
		return toAddry;
	}

}
