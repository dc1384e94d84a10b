package com.lorlatec.vicard.SwipeMenuList;

import android.content.Context;

/**
 * One button of a swipe menu: a background and/or an icon drawable, with a size in pixels.
 */
public class SwipeMenuItem {

	private Context context;
	private int background;
	private int icon;
	private int width;
	private int height;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/** @param resId drawable id, 0 for none */
	public void setBackground(int resId) {
		this.background = resId;
	}

	public int getBackground() {
		return background;
	}

	/** @param resId drawable id, 0 for none */
	public void setIcon(int resId) {
		this.icon = resId;
	}

	public int getIcon() {
		return icon;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
}
