/*
 * Feeds a three-column grid of local images, each cell an image with a checkbox in its corner.
 * Checked state lives in a static map keyed by position, which the constructor resets to false for
 * every index, while selectedItems collects the checked items themselves. getView loads each image
 * asynchronously through Universal Image Loader, whose callbacks record whether the file loaded.
 * The checkbox listener reads that flag to refuse .png files that did not load.
 */
package com.lorlatec.vicard.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorlatec.vicard.model.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sinosecu.vicard.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用于获取图像名片的显示和一些操作
 */
public class ImageGridAdapter extends BaseAdapter {

	private Context context;
	private List<ImageItem> items;
	/**
	 * Holds each checked item once; the checkbox listener adds and removes items by list equality.
	 */
	public List<ImageItem> selectedItems = new ArrayList<ImageItem>();
	/**
	 * Static, so it is shared by every instance; a new adapter overwrites the entries for indices
	 * 0 to size-1 and leaves any higher keys as they were.
	 */
	private static HashMap<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();

	public ImageGridAdapter(Context ctx, List<ImageItem> items) {
		
		super();
		this.context = ctx;
		this.items = items;
		for (int i = 0; i < items.size(); i++) {
			getCheckedMap().put(i, false);
		}
	}
	
	private HashMap<Integer, Boolean> getCheckedMap() {
		
		return checkedMap;
	}

	public List<ImageItem> getSelectedItems() {
	
		return selectedItems;
	}
	
	@Override
	public int getCount() {
		
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
	
		return position;
	}


	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
	
		ImageViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
			holder = new ImageViewHolder();
			holder.selectBox = (CheckBox) convertView.findViewById(R.id.cBox);
			holder.imageView = (ImageView) convertView.findViewById(R.id.grid_im_show);

			// The cell side is a third of 99.3% of the grid width, e.g. 1080 * 0.993 / 3 = 357 px;
			// the parent width is read only when the view is first created.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(parent.getWidth() * 0.993 / 3), (int)(parent.getWidth() * 0.993 / 3));
			holder.imageView.setLayoutParams(layoutParams);
			
			// The box is a square of 8% of the grid width, inset 1% from the edges: 86 px with 10
			// px margins at width 1080.
			FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams((int)(parent.getWidth() * 0.08), (int)(parent.getWidth() * 0.08));
			layoutParams1.gravity = Gravity.TOP;
			// This assignment replaces the TOP set just before, so the gravity is RIGHT alone;
			// with no vertical gravity, FrameLayout places the box at the top.
			layoutParams1.gravity = Gravity.RIGHT;
			layoutParams1.topMargin = (int)(parent.getWidth() * 0.01);
			layoutParams1.rightMargin = (int)(parent.getWidth() * 0.01);
			holder.selectBox.setLayoutParams(layoutParams1);
			
			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}
		// The callbacks set the item's valid flag: true once the image has loaded, false when
		// loading failed.
		ImageLoader.getInstance().displayImage("file://"
				+ items.get(position).getPath(), holder.imageView, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
												
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												
						items.get(position).setValid(true);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
												
						items.get(position).setValid(false);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
												
					}
				});
		
		// Set before setChecked so a recycled view reports to this position. A .png item whose
		// valid flag is false is refused with a toast, stored as unchecked and its box unchecked.
		holder.selectBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					if(items.get(position).isValid() == false && items.get(position).getPath().endsWith(".png")){
						// Called from this listener, setChecked does not call it again.
						buttonView.setChecked(false);
						getCheckedMap().put(position, false);
						Toast.makeText(context , "请选择正确格式的图片！", Toast.LENGTH_SHORT).show();
					}else{
						// Otherwise the new state is stored and selectedItems is updated; the
						// contains checks keep a repeated callback from adding an item twice or
						// removing one that was never added.
						getCheckedMap().put(position, isChecked);
						if(isChecked == true){
						if(!selectedItems.contains(items.get(position))){
							selectedItems.add(items.get(position));
							}
						}else{
						if(selectedItems.contains(items.get(position))){
							selectedItems.remove(items.get(position));
						}
						}
					}
				}
		});
		// setChecked calls the listener only when the state changes, so binding a row whose box
		// already matches the map leaves selectedItems alone.
		holder.selectBox.setChecked(getCheckedMap().get(position));
		return convertView;
	}

	private static class ImageViewHolder {
		
		ImageView imageView;
		CheckBox selectBox;
	}
}
