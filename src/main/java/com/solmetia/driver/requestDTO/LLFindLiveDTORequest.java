/*
 * Request object for filtering by departure and destination city names, with paging. Fields are
 * only set, never read here.
 */
package com.solmetia.driver.requestDTO;

// 货源筛选
public class LLFindLiveDTORequest {

	private String fromCityName;
	private String toCityName;
	/**
	 * Paging ints that are not set stay 0.
	 */
	private int pageNumber;
	private int pageSize;

	public void setFromCityName(String fromCityName) {
		this.fromCityName = fromCityName;
	}

	public void setToCityName(String toCityName) {
		this.toCityName = toCityName;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

}
