/*
 * Backs a swipe-menu list of group names whose first row is a fixed entry labelled 全部 that cannot
 * be swiped. The constructor and setGroups both insert that entry into the list they are given.
 * getView builds each row by looking up layout and view ids by name, sizing the row from the
 * screen dimensions passed in, then showing the item's value.
 */
package com.lorlatec.vicard.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlatec.vicard.SwipeMenuList.SwipeMenuBaseAdapter;
import com.lorlatec.vicard.model.SelectableItem;

import java.util.List;

/**
 * 小组适配器
 */
public class GroupListAdapter extends SwipeMenuBaseAdapter {

	/**
	 * The same list object the caller passed in, not a copy, so the inserted 全部 entry also appears
	 * in the caller's list.
	 */
	private List<SelectableItem> groups;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Screen size in pixels, used only to size the row and its text in getView.
	 */
	private int width, height;
	private int pushRightInId, pushRightOutId, leftSlideStringId;
	private int selectedIndex = 0;
	/**
	 * Reassigned on every getView call, so it only refers to the holder of the row being bound at
	 * that moment.
	 */
	private GroupViewHolder holder;
	private boolean flag = false;
	
	public GroupListAdapter(Context cxt, List<SelectableItem> groupList, int screenWidth, int screenHeight) {
		
		super();
		this.context = cxt;
		this.inflater = LayoutInflater.from(context);
		this.width = screenWidth;
		this.height = screenHeight;
		this.groups = groupList;
		SelectableItem all = new SelectableItem();
		all.setValue("全部");
		// Index 0 is the 全部 entry, which isSwipeable relies on to keep the first row without a
		// swipe menu.
		groupList.add(0, all);
	}
	
	public List<SelectableItem> getGroups(){
		return groups;
	}
	
	public void setGroups(List<SelectableItem> groupList){
		this.groups = groupList;
		SelectableItem all = new SelectableItem();
		all.setValue("全部");
		// Each call adds a new 全部 entry at index 0 of the given list, whether or not the list
		// already starts with one.
		groups.add(0, all);
	}

	@Override
	public boolean isSwipeable(int position) {
		return position !=0;
	}
	@Override
	public int getCount() {
		
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
	
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
	
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {

		// Resource ids are looked up by name through getIdentifier each time a row is bound;
		// getIdentifier yields 0 for a name that does not exist.
		pushRightInId = context.getResources().getIdentifier("push_right_in",
				"anim", context.getPackageName());
		pushRightOutId = context.getResources().getIdentifier("push_right_out",
				"anim", context.getPackageName());
		leftSlideStringId = context.getResources().getIdentifier("left_slide_group",
				"string", context.getPackageName());	
		int layoutId = context.getResources().getIdentifier(
				"activity_item_groupname", "layout", context.getPackageName());
		int textId = context.getResources().getIdentifier(
				"tv_activtiy_item_group_name_groupname", "id", context.getPackageName());
		int groupLayoutId = context.getResources().getIdentifier(
				"layout_activtiy_item_group_name", "id", context.getPackageName());
		int relayoutId = context.getResources().getIdentifier(
				"relayout_activtiy_item_group_name_modify1", "id", context.getPackageName());
		
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(layoutId, null);
			holder.groupNameText = (TextView) convertView.findViewById(textId);
			holder.groupLayout = (RelativeLayout) convertView.findViewById(groupLayoutId);
			// The row is the full screen width and 8% of the screen height, e.g. 1080 by 153 px on
			// a 1080x1920 screen.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, (int) (height *0.08));
			layoutParams.topMargin = 0;
			holder.groupLayout.setLayoutParams(layoutParams);
			
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
			holder.groupNameText.setLayoutParams(layoutParams1);
			holder.groupNameText.setGravity(Gravity.CENTER);
			// The name is centred in the row and takes at least 60% of the screen width, 648 px at
			// width 1080.
			holder.groupNameText.setMinimumWidth((int)(width * 0.6));

			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.groupNameText.setText(groups.get(position).getValue());
		return convertView;
	}

	static class GroupViewHolder {
		
		private TextView groupNameText;
		private RelativeLayout groupLayout;
	}
}
