/*
 * Request object for paging pending orders, with cxId, isAuthenty, driver city, page size and page
 * number set through setters.
 */
package com.solmetia.driver.requestDTO;

// 待运订单分页
public class LLPagingDTOResquest {

	private String cxId;
	private String isAuthenty;
	private String driverCity;
	private int pageSize;
	private int pageNumber;

	public void setCxId(String cxId) {
		this.cxId = cxId;
	}

	/**
	 * isAuthenty is a String here but an int in LLLoginDTOResponse.
	 */
	public void setIsAuthenty(String isAuthenty) {
		this.isAuthenty = isAuthenty;
	}

	public void setDriverCity(String driverCity) {
		this.driverCity = driverCity;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

}
