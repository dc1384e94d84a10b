/*
 * Checks with Robolectric that CardSorter groups cards under the initial letter of their person or
 * company name, with "#" last, and that MyLetterListView reports those same keys at its top and
 * bottom edges. It also checks that SwipeMenuListView opens only rows the adapter marks swipeable,
 * and that a tap on an open menu item reaches the click listener with row and item index. Two
 * static helpers build cards and inject touches. Each test builds its own Activity, so the tests
 * share no state.
 */
package com.lorlatec.vicard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lorlatec.vicard.SwipeMenuList.SwipeMenu;
import com.lorlatec.vicard.SwipeMenuList.SwipeMenuBaseAdapter;
import com.lorlatec.vicard.SwipeMenuList.SwipeMenuCreator;
import com.lorlatec.vicard.SwipeMenuList.SwipeMenuItem;
import com.lorlatec.vicard.SwipeMenuList.SwipeMenuListView;
import com.lorlatec.vicard.model.Card;
import com.lorlatec.vicard.utils.CardSorter;
import com.lorlatec.vicard.view.MyLetterListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sort and swipe rules the main screen's card list rests on. */
@RunWith(RobolectricTestRunner.class)
public class ListComponentsTest {

	/**
	 * Builds a Card with only the two names set; either may be null, which puts the card in the
	 * "#" group.
	 */
	private static Card card(String name, String company) {
		Card c = new Card();
		c.setPersonName(name);
		c.setCompanyName(company);
		return c;
	}

	/**
	 * Sends one event straight to dispatchTouchEvent with equal down and event times, so the
	 * gestures carry no elapsed time; the event is recycled because obtain takes it from a pool.
	 */
	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void sortsByPinyinInitialWithTheLetterBarsKeys() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<Card> cards = Arrays.asList(card("张三", "中信"), card(null, "阿里"), card("Bob", "3M"),
				card("李四", "百度"), card("123", null), card("阿明", "abc"), card("abc", "Zoo"));
		List<String> names = new ArrayList<String>();
		List<String> letters = new ArrayList<String>();
		// Mode 0 orders by person name and fills each card's name letter, read back below in
		// sorted order.
		for (Card c : new CardSorter().sort(cards, 0, a)) {
			names.add(c.getPersonName());
			letters.add(c.getNameLetter());
		}
		// "#" (no letter) comes last; within a letter the full pinyin orders ("a1ming2" < "abc")
		assertEquals(Arrays.asList("阿明", "abc", "Bob", "李四", "张三", null, "123"), names);
		// A null name and one starting with a digit both get "#".
		assertEquals(Arrays.asList("A", "A", "B", "L", "Z", "#", "#"), letters);

		List<String> companies = new ArrayList<String>();
		letters.clear();
		// Mode 2 orders by company name and fills the company letter; "3M" starts with a digit, so
		// it joins the null company under "#".
		for (Card c : new CardSorter().sort(cards, 2, a)) {
			companies.add(c.getCompanyName());
			letters.add(c.getCompanyLetter());
		}
		assertEquals(Arrays.asList("阿里", "abc", "百度", "中信", "Zoo", null, "3M"), companies);
		assertEquals(Arrays.asList("A", "A", "B", "Z", "Z", "#", "#"), letters);

		// the letter bar reports the same keys: A at its top, # at its bottom
		MyLetterListView bar = new MyLetterListView(a);
		// A 270 px bar split over 27 keys (the same split the main-screen test uses) gives each
		// key 10 px, so y=5 hits the first key and y=265 the last.
		bar.layout(0, 0, 20, 270);
		final List<String> touched = new ArrayList<String>();
		bar.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				touched.add(s);
			}
		});
		// The single move jumps from the first key to the last, so exactly two letters are
		// reported and none in between.
		touch(bar, MotionEvent.ACTION_DOWN, 10, 5);
		touch(bar, MotionEvent.ACTION_MOVE, 10, 265);
		assertEquals(Arrays.asList("A", "#"), touched);
	}

	@Test
	public void onlySwipeableRowsSlideOpenAndMenuTapsReportRowAndIndex() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final SwipeMenuListView list = new SwipeMenuListView(a);
		// Two 40 px items per row make a fully open menu 80 px wide, the scroll asserted for row 1
		// below.
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				for (int i = 0; i < 2; i++) {
					SwipeMenuItem item = new SwipeMenuItem(a);
					item.setWidth(40);
					item.setHeight(50);
					menu.addMenuItem(item);
				}
			}
		});
		final List<Integer> clicks = new ArrayList<Integer>();
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicks.add(position);
				clicks.add(index);
				// Closing the menu here is what returns row 1 to scroll 0 in the final assertion.
				list.closeMenu();
				return true;
			}
		});
		list.setAdapter(new SwipeMenuBaseAdapter() {
			@Override
			public boolean isSwipeable(int position) {
				// Row 0 refuses to swipe, so the same drag must leave it closed.
				return position != 0;
			}

			public int getCount() {
				return 2;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = new TextView(parent.getContext());
				// Fixed 50 px rows put row r between y=50r and y=50r+50; y=50r+25 is its middle.
				v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
				v.setText("row " + position);
				return v;
			}
		});
		a.setContentView(list);
		// Running the looper lays the list out; the 320 px width is a precondition for the x
		// coordinates used below.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(320, list.getWidth());

		// Each row gets a 150 px leftward drag (300 to 150), wider than the 80 px menu.
		for (int row = 0; row < 2; row++) {
			float y = row * 50 + 25;
			touch(list, MotionEvent.ACTION_DOWN, 300, y);
			touch(list, MotionEvent.ACTION_MOVE, 250, y);
			touch(list, MotionEvent.ACTION_MOVE, 150, y);
			touch(list, MotionEvent.ACTION_UP, 150, y);
		}
		assertEquals(0, list.getChildAt(0).getScrollX());
		assertEquals(80, list.getChildAt(1).getScrollX());

		// the second item now shows at the right end of row 1
		touch(list, MotionEvent.ACTION_DOWN, 310, 75);
		// On row 1 (y=75) the open menu covers x 240 to 320; x=310 lies in its right 40 px, the
		// second item, so the listener records position 1 and index 1.
		touch(list, MotionEvent.ACTION_UP, 310, 75);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(1, 1), clicks);
		assertEquals(0, list.getChildAt(1).getScrollX());
	}
}
