/*
 * Read-only car model entry: an int id and a type name.
 */
package com.solmetia.driver.responseDTO;

// 车型
public class LLCarModelDTOResponse {

	private int carId;
	private String carType;

	public int getCarId() {
		return carId;
	}

	public String getCarType() {
		return carType;
	}

}
