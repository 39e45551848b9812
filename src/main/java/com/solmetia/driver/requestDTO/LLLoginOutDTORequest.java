/*
 * Logout request holding only the account, set by its setter.
 */
package com.solmetia.driver.requestDTO;

// 退出登录
public class LLLoginOutDTORequest {

	private String userAccount;

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

}
