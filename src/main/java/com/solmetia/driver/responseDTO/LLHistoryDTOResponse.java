/*
 * Read-only history row of string fields. orderStatus alone also has a setter, so a caller can
 * change a row's status in place.
 */
package com.solmetia.driver.responseDTO;

// 历史记录
public class LLHistoryDTOResponse {

	private String hyId;
	private String fhDate;
	private String orderStatus;
	private String goodsStatus;
	private String fromAddr;
	private String toAddr;
	/**
	 * price stays a string and must be parsed before any arithmetic.
	 */
	private String price;

	public String getHyId() {
		return hyId;
	}

	public String getFhDate() {
		return fhDate;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getGoodsStatus() {
		return goodsStatus;
	}

	public String getFromAddr() {
		return fromAddr;
	}

	public String getToAddr() {
		return toAddr;
	}

	public String getPrice() {
		return price;
	}

}
