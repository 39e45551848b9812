/*
 * Read-only city entry holding just its name.
 */
package com.solmetia.driver.responseDTO;

// 城市
public class LLCityMessageDTOResponse {

	private String cityName;

	public String getCityName() {
		return cityName;
	}

}
