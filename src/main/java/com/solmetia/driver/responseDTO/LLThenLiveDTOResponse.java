/*
 * Read-only holder of one order the driver can take; every field, the money included, is a string,
 * so any parsing or formatting falls to whoever reads it, and there are getters only.
 */
package com.solmetia.driver.responseDTO;

// 可接订单
public class LLThenLiveDTOResponse {

	private String hyId;
	private String orderTime;
	private String fromAddr;
	private String toAddr;
	private String orderMoney;
	private String goodsStatus;

	public String getHyId() {
		return hyId;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getFromAddr() {
		return fromAddr;
	}

	public String getToAddr() {
		return toAddr;
	}

	public String getOrderMoney() {
		return orderMoney;
	}

	public String getGoodsStatus() {
		return goodsStatus;
	}

}
