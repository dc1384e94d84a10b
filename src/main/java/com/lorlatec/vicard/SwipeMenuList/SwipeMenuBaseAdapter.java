package com.lorlatec.vicard.SwipeMenuList;

import android.widget.BaseAdapter;

/**
 * Adapter for SwipeMenuListView. A row whose isSwipeable returns false cannot be slid open.
 */
public abstract class SwipeMenuBaseAdapter extends BaseAdapter {

	public boolean isSwipeable(int position) {
		return true;
	}
}
