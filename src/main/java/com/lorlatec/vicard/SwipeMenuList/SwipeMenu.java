package com.lorlatec.vicard.SwipeMenuList;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's swipe menu, left to right in the order they were added. An item's index
 * in this list is the index reported to OnMenuItemClickListener.
 */
public class SwipeMenu {

	private Context context;
	private List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
