/*
 * Driver data returned by login. The fields are read-only except isAuthenty and carTypeId, which
 * have setters so they can be changed in place.
 */
package com.solmetia.driver.responseDTO;

// 登录返回的司机信息
public class LLLoginDTOResponse {

	private String userAccount;
	private String userPwd;
	private String userName;
	/**
	 * isAuthenty is an int here, unlike the String in LLPagingDTOResquest. carTypeId is a String
	 * here but an int in LLAuthenticationDTORequest.
	 */
	private int isAuthenty;
	private String carTypeId;
	private String serviceTel;
	private String loginTime;

	public String getUserAccount() {
		return userAccount;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public String getUserName() {
		return userName;
	}

	public int getIsAuthenty() {
		return isAuthenty;
	}

	public void setIsAuthenty(int isAuthenty) {
		this.isAuthenty = isAuthenty;
	}

	public String getCarTypeId() {
		return carTypeId;
	}

	public void setCarTypeId(String carTypeId) {
		this.carTypeId = carTypeId;
	}

	public String getServiceTel() {
		return serviceTel;
	}

	public String getLoginTime() {
		return loginTime;
	}

}
