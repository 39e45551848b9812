/*
 * Request object for driver verification. Callers fill fourteen private fields through setters
 * only. With no getters, the values can leave the object only through direct field access such as
 * reflection-based serialization.
 */
package com.solmetia.driver.requestDTO;

// 认证信息
public class LLAuthenticationDTORequest {

	private String drivingLicense;
	private String idCard;
	private String head;
	private String driving;
	private String drivingHead;
	private String carBody;
	private String userAccount;
	private String driverSeller;
	/**
	 * carTypeId is the only int: an unset id stays 0, while unset strings stay null.
	 */
	private int carTypeId;
	private String carNumber;
	private String carType;
	private String carLength;
	/**
	 * Length and weight are kept as strings, so no unit or number format is checked here.
	 */
	private String weight;
	private String area;

	public void setDrivingLicense(String drivingLicense) {
		this.drivingLicense = drivingLicense;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public void setDriving(String driving) {
		this.driving = driving;
	}

	public void setDrivingHead(String drivingHead) {
		this.drivingHead = drivingHead;
	}

	public void setCarBody(String carBody) {
		this.carBody = carBody;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public void setDriverSeller(String driverSeller) {
		this.driverSeller = driverSeller;
	}

	public void setCarTypeId(int carTypeId) {
		this.carTypeId = carTypeId;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public void setCarLength(String carLength) {
		this.carLength = carLength;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setArea(String area) {
		this.area = area;
	}

}
