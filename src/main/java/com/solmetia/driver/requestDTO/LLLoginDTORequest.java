/*
 * Login request object: account, password and device type strings, each written through a setter
 * and never read here.
 */
package com.solmetia.driver.requestDTO;

// 登录
public class LLLoginDTORequest {

	private String userAccount;
	private String pass;
	private String deviceType;

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

}
