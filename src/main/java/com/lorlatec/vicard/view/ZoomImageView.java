package com.lorlatec.vicard.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 名片图片：平时整张显示（fitCenter），需要时放大到图片上的一块区域。
 * Offsets are in bitmap pixels; the bitmap is laid at the view's width from the top left, moved by
 * the offset, then scaled about the pivot (view pixels).
 */
public class ZoomImageView extends ImageView {

	private final Matrix zoomMatrix = new Matrix();

	public ZoomImageView(Context context) {
		super(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 回到整张显示 */
	public void reset() {
		setScaleType(ScaleType.FIT_CENTER);
	}

	/** Scales about (px, py), then moves by (dx, dy) bitmap pixels at the new scale. */
	public void scaleAndTranslate(float px, float py, float scale, float dx, float dy) {
		float base = baseScale();
		zoomMatrix.setScale(base, base);
		zoomMatrix.postScale(scale, scale, px, py);
		zoomMatrix.postTranslate(dx * base * scale, dy * base * scale);
		applyZoom();
	}

	/** Moves by (dx, dy) bitmap pixels, then scales about (px, py). */
	public void translateAndScale(float dx, float dy, float scale, float px, float py) {
		float base = baseScale();
		zoomMatrix.setScale(base, base);
		zoomMatrix.postTranslate(dx * base, dy * base);
		zoomMatrix.postScale(scale, scale, px, py);
		applyZoom();
	}

	private float baseScale() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0) {
			return 1f;
		}
		return (float) getWidth() / d.getIntrinsicWidth();
	}

	private void applyZoom() {
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(zoomMatrix);
	}
}
