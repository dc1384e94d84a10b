package com.lorlatec.vicard.model;

import java.io.Serializable;

/**
 * One image picked from the gallery or taken by the camera, waiting for recognition. The crop
 * corners (x1,y1 … x4,y4) and cropMode are used only when {@link #isCropped()} is true.
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;
	private boolean valid;
	private boolean cropped;

	public int x1, y1, x2, y2, x3, y3, x4, y4, cropMode;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}


	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/** Whether crop corners were set for this image. */
	public boolean isCropped() {
		return cropped;
	}
}
