/*
 * Read-only personal-center data: car type, plate, praise, weight, area, seller and six *Img
 * strings, each exposed only through a getter.
 */
package com.solmetia.driver.responseDTO;

// 个人中心
public class LLPersonDTOResponse {

	private String carType;
	private String carNum;
	/**
	 * praise and weight are strings, so any count or amount must be parsed.
	 */
	private String praise;
	private String weight;
	private String area;
	private String driverSeller;
	/**
	 * The six *Img values are plain strings, and nothing here checks their format.
	 */
	private String idcImg;
	private String drivingImg;
	private String xsImg;
	private String positiveImg;
	private String driverImg;
	private String carImg;

	public String getCarType() {
		return carType;
	}

	public String getCarNum() {
		return carNum;
	}

	public String getPraise() {
		return praise;
	}

	public String getWeight() {
		return weight;
	}

	public String getArea() {
		return area;
	}

	public String getDriverSeller() {
		return driverSeller;
	}

	public String getIdcImg() {
		return idcImg;
	}

	public String getDrivingImg() {
		return drivingImg;
	}

	public String getXsImg() {
		return xsImg;
	}

	public String getPositiveImg() {
		return positiveImg;
	}

	public String getDriverImg() {
		return driverImg;
	}

	public String getCarImg() {
		return carImg;
	}

}
