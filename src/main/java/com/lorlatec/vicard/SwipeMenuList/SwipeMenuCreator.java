package com.lorlatec.vicard.SwipeMenuList;

/**
 * Fills the menu that a row of SwipeMenuListView reveals when it is slid left. It is called once
 * for every row view the list builds.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
