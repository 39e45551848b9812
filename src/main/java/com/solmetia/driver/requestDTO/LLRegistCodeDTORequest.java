/*
 * Code request holding only the account, set by its setter.
 */
package com.solmetia.driver.requestDTO;

// 验证码
public class LLRegistCodeDTORequest {

	private String userAccount;

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

}
