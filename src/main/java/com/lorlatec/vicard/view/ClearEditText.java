package com.lorlatec.vicard.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear icon at its right end while it holds text. Tapping the icon empties
 * and hides the field (its caller then shows the search button again in onClear) and calls
 * OnClearItemListener.onClear.
 */
public class ClearEditText extends EditText {

	public interface OnClearItemListener {
		void onClear();
	}

	private Drawable clearIcon;
	private OnClearItemListener onClearItemListener;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		showClearIcon(length() > 0);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showClearIcon(s.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void showClearIcon(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? clearIcon : null, d[3]);
	}

	public void setOnClearItemListener(OnClearItemListener listener) {
		this.onClearItemListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// a tap that ends on the icon, which sits inside the right padding
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			setText("");
			setVisibility(GONE);
			if (onClearItemListener != null) {
				onClearItemListener.onClear();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
