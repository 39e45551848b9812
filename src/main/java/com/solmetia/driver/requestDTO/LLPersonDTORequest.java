/*
 * Personal-info request holding only the account, set by its setter.
 */
package com.solmetia.driver.requestDTO;

// 个人信息
public class LLPersonDTORequest {

	private String userAccount;

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

}
