/*
 * Stand-in for the GestureImageView library view (com.polites), which no served package provides
 * under this name: an ImageView that shows its bitmap fitted to the view and zooms it with two
 * fingers. Only the members the app calls are here.
 */
package com.polites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	private final Matrix zoomMatrix = new Matrix();
	private float scale = 1f;
	private ScaleGestureDetector detector;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.FIT_CENTER);
		detector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector d) {
						float factor = Math.max(1f, Math.min(5f, scale * d.getScaleFactor())) / scale;
						if (scale == 1f && factor != 1f) {
							// 第一次缩放时从当前的适配位置开始
							zoomMatrix.set(getImageMatrix());
							setScaleType(ScaleType.MATRIX);
						}
						scale *= factor;
						zoomMatrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
						setImageMatrix(zoomMatrix);
						return true;
					}
				});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		scale = 1f;
		setScaleType(ScaleType.FIT_CENTER);
		super.setImageBitmap(bm);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		if (event.getPointerCount() > 1 && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}
}
