/*
 * Registration request object: user name, account, code, password and referee phone, all strings
 * written through setters and never read in this class.
 */
package com.solmetia.driver.requestDTO;

// 注册
public class LLRegistDTORequest {

	private String userName;
	private String userAccount;
	private String code;
	private String pass;
	/**
	 * A refereePhone that is left unset stays null.
	 */
	private String refereePhone;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public void setRefereePhone(String refereePhone) {
		this.refereePhone = refereePhone;
	}

}
