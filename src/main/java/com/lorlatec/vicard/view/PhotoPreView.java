package com.lorlatec.vicard.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorlatec.vicard.model.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page of the photo preview: the photo fitted into the page.
 */
public class PhotoPreView extends FrameLayout {
	private ImageView photoView;

	public PhotoPreView(Context context) {
		super(context);
		photoView = new ImageView(context);
		photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(photoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Gallery and camera photos are both files on the device, so both are loaded by path.
	 */
	public void showPhoto(ImageItem item, boolean fromCamera) {
		ImageLoader.getInstance().displayImage("file://" + item.getPath(), photoView);
	}
}
