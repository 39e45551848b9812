/*
 * Response bean with a boss phone, nickname, destination address, star count, service phone and
 * service time, each read and written through a plain getter and setter with no logic.
 */
package com.solmetia.driver.responseDTO;

// 承认接收消息
public class LLAuthentyConfirDTOResponse {

	private String bossTel;
	private String nickName;
	private String toAddr;
	/**
	 * star is a primitive int, so it reads as 0 when never set, while the String fields read as
	 * null.
	 */
	private int star;
	private String serviceTel;
	private String serviceTime;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getToAddr() {
		return toAddr;
	}

	public void setToAddr(String toAddr) {
		this.toAddr = toAddr;
	}

	public String getBossTel() {
		return bossTel;
	}

	public void setBossTel(String bossTel) {
		this.bossTel = bossTel;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public String getServiceTel() {
		return serviceTel;
	}

	public void setServiceTel(String serviceTel) {
		this.serviceTel = serviceTel;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

}
