/*
 * Request bean with hyId, arrivePic and remarks strings, each behind a getter and setter; nothing
 * is validated, so any field may stay null.
 */
package com.solmetia.driver.requestDTO;

public class LLAuthentyWaitDTORequest {
	private String hyId;
	private String arrivePic;
	private String remarks;

	public String getHyId() {
		return hyId;
	}

	public void setHyId(String hyId) {
		this.hyId = hyId;
	}

	public String getArrivePic() {
		return arrivePic;
	}

	public void setArrivePic(String arrivePic) {
		this.arrivePic = arrivePic;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

}
