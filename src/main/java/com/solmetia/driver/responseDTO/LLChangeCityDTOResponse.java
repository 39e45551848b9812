/*
 * Response bean pairing a cityHead string with a nested LLCityMessageDTOResponse object.
 */
package com.solmetia.driver.responseDTO;

//更换城市
public class LLChangeCityDTOResponse {

	private String cityHead;
	private LLCityMessageDTOResponse mCityMessage;

	public String getCityHead() {
		return cityHead;
	}

	public void setCityHead(String cityHead) {
		this.cityHead = cityHead;
	}

	/**
	 * The accessor names keep the lowercase m of the field name, so callers use getmCityMessage
	 * and setmCityMessage.
	 */
	public LLCityMessageDTOResponse getmCityMessage() {
		return mCityMessage;
	}

	public void setmCityMessage(LLCityMessageDTOResponse mCityMessage) {
		this.mCityMessage = mCityMessage;
	}

}
