/*
 * Read-only cargo listing: date, from and to addresses, content text and contact phone, all
 * strings with getters and no setters.
 */
package com.solmetia.driver.responseDTO;

// 货源
public class LLFindLiveDTOResponse {

	private String date;
	private String fromAddr;
	private String toAddr;
	private String content;
	private String bossTel;

	public String getDate() {
		return date;
	}

	public String getFromAddr() {
		return fromAddr;
	}

	public String getToAddr() {
		return toAddr;
	}

	public String getContent() {
		return content;
	}

	public String getBossTel() {
		return bossTel;
	}

}
