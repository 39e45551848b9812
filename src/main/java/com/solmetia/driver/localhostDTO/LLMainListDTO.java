/*
 * One main-screen grid cell: an int image id and its label text, set and read through plain
 * accessors.
 */
package com.solmetia.driver.localhostDTO;

// 主界面九宫格
public class LLMainListDTO {

	private int imageId;
	private String text;

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
