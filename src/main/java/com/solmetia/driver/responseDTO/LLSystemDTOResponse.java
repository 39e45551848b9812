/*
 * Read-only holder of a system message's content and time, both strings, with getters only.
 */
package com.solmetia.driver.responseDTO;

// 系统消息
public class LLSystemDTOResponse {

	private String content;
	private String time;

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

}
