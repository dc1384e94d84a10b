package com.lorlatec.vicard.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sinosecu.vicard.activity.R;

/**
 * A sheet of buttons at the bottom of the screen, in the ActionSheetStyleIOS7 theme, with a cancel
 * button (its text set by setTitle) under them. A tap on button i closes the sheet and calls
 * ActionSheetListener.onSheetItemClick(i), i counting the buttons in the order they were added.
 */
public class ActionSheet extends Dialog {

	public interface ActionSheetListener {
		void onSheetItemClick(int position);
	}

	private LinearLayout buttonLayout;
	private Button cancelButton;
	private ActionSheetListener listener;

	public ActionSheet(Context context) {
		super(context, R.style.ActionSheetStyleIOS7);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
		buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		root.addView(buttonLayout);
		cancelButton = new Button(context);
		cancelButton.setTextColor(Color.RED);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = 16;
		root.addView(cancelButton, params);
		setContentView(root);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
	}

	/** Sets the text of the cancel button. */
	@Override
	public void setTitle(CharSequence title) {
		if (cancelButton != null) {
			cancelButton.setText(title);
		}
	}

	public void addButtons(String... titles) {
		for (String title : titles) {
			final int index = buttonLayout.getChildCount();
			Button button = new Button(getContext());
			button.setText(title);
			button.setTextColor(Color.rgb(0x1E, 0x6F, 0xD9));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (listener != null) {
						listener.onSheetItemClick(index);
					}
				}
			});
			buttonLayout.addView(button, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setListener(ActionSheetListener listener) {
		this.listener = listener;
	}
}
