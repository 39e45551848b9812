/*
 * Request bean holding a single hyId string behind a getter and setter.
 */
package com.solmetia.driver.requestDTO;

public class LLAuthentyInfoDTORequest {

	private String hyId;

	public String getHyId() {
		return hyId;
	}

	public void setHyId(String hyId) {
		this.hyId = hyId;
	}

}
