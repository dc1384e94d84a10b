/*
 * A ScrollView for the card detail page's information area; both constructors only pass their
 * arguments on to ScrollView.
 */
package com.lorlatec.vicard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 名片详情页面中可滚动的详细信息区域
 */
public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
