/*
 * Request object carrying the account, code and new password for password recovery, filled through
 * setters only.
 */
package com.solmetia.driver.requestDTO;

// 找回密码
public class LLForgetDTORequest {

	private String userAccount;
	private String code;
	private String pass;

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

}
