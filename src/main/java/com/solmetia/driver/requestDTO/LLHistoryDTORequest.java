/*
 * Request object for one page of an account's history: the account plus page number and size, set
 * only, with 0 for any unset paging value.
 */
package com.solmetia.driver.requestDTO;

// 历史记录
public class LLHistoryDTORequest {

	private String userAccount;
	private int pageNumber;
	private int pageSize;

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

}
