/*
 * Draws LETTERS as equal rows over the view's height and maps a touch's y position back to one of
 * those rows by the same division. The shared selectedIndex ties drawing to touch: the touched row
 * is drawn blue, and the listener and bubble change only when that index changes. Lifting or
 * cancelling the touch resets the index to -1 and hides the bubble.
 */
package com.lorlatec.vicard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The vertical letter bar beside the card list: A to Z and "#" (names that start with no letter),
 * the same keys CardSorter gives the cards. Touching or dragging over it reports the letter under
 * the finger and shows it in the text view set by setTextView until the finger lifts.
 */
public class MyLetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/**
	 * The array order is both the drawing order and the touch mapping; "#" is last, matching
	 * CardSorter, which sorts "#" after "Z".
	 */
	static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	/**
	 * -1 means no finger is down, so no row is highlighted.
	 */
	private int selectedIndex = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each letter gets an equal slice of the height; for example, 540 px gives 540 / 27 = 20
		// px per row.
		float rowHeight = getHeight() / (float) LETTERS.length;
		// The text size is capped by both the row height and the width, so letters fit a narrow
		// bar as well as a short one.
		paint.setTextSize(Math.min(rowHeight * 0.8f, width * 0.9f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == selectedIndex ? Color.BLUE : Color.DKGRAY);
			// The baseline sits 20% of a row above that row's bottom; with 20 px rows, "A" is
			// drawn at y = 16.
			canvas.drawText(LETTERS[i], width / 2f, rowHeight * (i + 1) - rowHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Lift and cancel both clear the highlight and hide the bubble, so a drag that leaves the
		// view does not leave a letter showing.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			selectedIndex = -1;
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
			invalidate();
			return true;
		}
		int height = getHeight();
		// This is the inverse of the drawing layout: y = 270 on a 540 px bar gives 270 / 540 * 27
		// = 13.5, truncated to 13, which is "N". A height of zero or less (before layout) maps to
		// row 0.
		int index = height <= 0 ? 0 : (int) (event.getY() / height * LETTERS.length);
		// Drags above the top or below the bottom are clamped to "A" or "#".
		index = Math.max(0, Math.min(index, LETTERS.length - 1));
		// Moving within a single row fires nothing, so the listener is called once per row
		// entered.
		if (index != selectedIndex) {
			selectedIndex = index;
			if (textView != null) {
				textView.setText(LETTERS[index]);
				textView.setVisibility(View.VISIBLE);
			}
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
			invalidate();
		}
		// Returning true for ACTION_DOWN keeps the MOVE and UP events of that gesture coming to
		// this view.
		return true;
	}
}
