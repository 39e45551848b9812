/*
 * Plain request bean carrying a boss phone number, an hyId, the driver's account and the driver's
 * position; it holds only private fields with getter and setter pairs and no logic.
 */
package com.solmetia.driver.requestDTO;

public class LLAuthentyConfirDTORequest {

	private String bossTel;
	private String hyId;
	private String userAccount;
	/**
	 * The coordinates are primitive doubles, so a position that was never set reads as 0.0 rather
	 * than null.
	 */
	private double driverLatitude;
	private double driverLongitude;

	public String getBossTel() {
		return bossTel;
	}

	public void setBossTel(String bossTel) {
		this.bossTel = bossTel;
	}

	public String getHyId() {
		return hyId;
	}

	public void setHyId(String hyId) {
		this.hyId = hyId;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public double getDriverLatitude() {
		return driverLatitude;
	}

	public void setDriverLatitude(double driverLatitude) {
		this.driverLatitude = driverLatitude;
	}

	public double getDriverLongitude() {
		return driverLongitude;
	}

	public void setDriverLongitude(double driverLongitude) {
		this.driverLongitude = driverLongitude;
	}

}
