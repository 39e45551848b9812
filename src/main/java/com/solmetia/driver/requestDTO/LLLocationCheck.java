/*
 * Request holding only the account to check, set by its setter.
 */
package com.solmetia.driver.requestDTO;

// 验证是否可接单
public class LLLocationCheck {

	private String userAccount;

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

}
