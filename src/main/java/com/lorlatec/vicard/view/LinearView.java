/*
 * The getters find the title row's two children by position and cast them, so the layout must keep
 * the TextView first and the ImageView second.
 */
package com.lorlatec.vicard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 编辑页每组的标题行：字段名（TextView）和“添加”图标（ImageView），二者是布局里写的两个子控件。
 */
public class LinearView extends LinearLayout {

	public LinearView(Context context) {
		super(context);
	}

	public LinearView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Child 0 is cast to TextView; if the layout order changes, this cast throws.
	 */
	public TextView getTv_show_key() {
		return (TextView) getChildAt(0);
	}

	public ImageView getIm_show_add() {
		return (ImageView) getChildAt(1);
	}
}
