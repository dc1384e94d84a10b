package com.lorlatec.vicard.model;

import java.io.Serializable;

/**
 * Serializable image record holding a name, raw bytes, a path and an int id. imageBytes stays null
 * until set, and once set it is serialized with the object.
 */
public class ImageData implements Serializable{

	private String imageName;

	private byte imageBytes[]=null;

	private String imagePath;

	private int imageId;

	public ImageData() {
		super();
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public byte[] getImageBytes() {
		return imageBytes;
	}

	public String getImageName() {
		return imageName;
	}

	public String getImagePath() {
		return imagePath;
	}
}
