/*
 * Shows business cards in a swipe-menu list grouped under section headers, with an edit mode in
 * which every row shows a checkbox and no row can be swiped. The card list and the edit flag are
 * static fields, so all instances share one list and one mode. The constructor records where each
 * section starts. getView resolves ids by name, sizes row views from the screen size, decodes the
 * card picture and marks the first row of each section. Checkbox changes are written both to
 * checkedStates and to the card's own selected flag.
 */
package com.lorlatec.vicard.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlatec.vicard.SwipeMenuList.SwipeMenuBaseAdapter;
import com.lorlatec.vicard.activity.PersonalMainActivity;
import com.lorlatec.vicard.model.Card;
import com.sinosecu.vicard.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 名片列表显示
 */
public class PersonListAdapter extends SwipeMenuBaseAdapter {

	private Context context;
	/**
	 * Static: each new adapter replaces the list for all instances, and getView reads whichever
	 * list was assigned last.
	 */
	public static List<Card> persons;
	private int itemLayoutId, totalLayoutId, companyTextId, nameTextId,
			departmentTextId, saveContextId, pictureId, isReadId, nameSortId, showSlideId, checkBoxId;
	private int groupMode = 0;
	private int screenWidth, screenHeight;
	/**
	 * Shared by all instances; while true, getView inflates a fresh row each time and isSwipeable
	 * returns false for every row.
	 */
	public static boolean editMode;

	/**
	 * Reused for every decode; getView sets its fields again before each decode.
	 */
	private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	/**
	 * Maps a section label to the index of the first card under it; a label that appears in two
	 * separate runs keeps the later index.
	 */
	public HashMap<String, Integer> sectionIndex; // 用于存放位置
	/**
	 * Same length as the list, holding the label at each index where a section starts and null
	 * elsewhere.
	 */
	private String[] sectionTitles; // 用于作为分组的排序标识

	/**
	 * Maps position to checked state; setAllChecked fills it for every index and the checkbox
	 * listener updates it.
	 */
	private Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();
	/**
	 * Extra left shift in pixels for the picture, read mark and text while in edit mode, leaving
	 * room for the checkbox.
	 */
	private int editOffset = 0;
	/**
	 * Height taken off rows on screens larger than 5.5 inches.
	 */
	private int screenOffset = 0;
	
	/**
	 * groupType picks the grouping field: 0 getNameLetter, 1 getOtherSortLetter, 2 getCompanyLetter,
	 * 3 getCreateDate. Any other value groups like 0. Only neighbouring items are compared, so items
	 * are expected to be sorted by that field.
	 */
	public PersonListAdapter(Context ctx, List<Card> items, int screenWidth, int screenHeight, int groupType) {

		super();
		this.context = ctx;
		this.groupMode = groupType;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		persons = items;
		// 存放位置
		sectionIndex = new HashMap<String, Integer>();
		// 作为分组的排序标识
		sectionTitles = new String[persons.size()];
		// Must follow the assignment of persons. It clears every card's selected flag and gives
		// checkedStates an entry for every index.
		setAllChecked(false);
		// Example for name letters A, A, B: index 0 compares with " " and starts section A, index
		// 1 matches its neighbour, and index 2 starts B. This gives sectionIndex {A=0, B=2} and
		// sectionTitles [A, null, B].
		for (int i = 0; i < items.size(); i++) {
			String sortStr = "";
			String currentStr = "";
			String front = "";
			switch (groupType) {
			case 0:
				sortStr = items.get(i).getNameLetter();
				// The first item is compared with a single space, so it starts a section unless
				// its own label is a space.
				front = (i - 1) >= 0 ? items.get(i - 1).getNameLetter() : " ";
				if (!front.equals(sortStr)) {
					currentStr = items.get(i).getNameLetter();
					sectionIndex.put(currentStr, i);
					sectionTitles[i] = currentStr;
				}
				break;
			case 1:
				sortStr = items.get(i).getOtherSortLetter();
				front = (i - 1) >= 0 ? items.get(i - 1).getOtherSortLetter() : " ";
				if (!front.equals(sortStr)) {
					currentStr = items.get(i).getOtherSortLetter();
					sectionIndex.put(currentStr, i);
					sectionTitles[i] = currentStr;
				}
				break;
			case 2:
				sortStr = items.get(i).getCompanyLetter();
				front = (i - 1) >= 0 ? items.get(i - 1).getCompanyLetter() : " ";
				if (!front.equals(sortStr)) {
					currentStr = items.get(i).getCompanyLetter();
					sectionIndex.put(currentStr, i);
					sectionTitles[i] = currentStr;
				}
				break;
			case 3:
				sortStr = items.get(i).getCreateDate();
				front = (i - 1) >= 0 ? items.get(i - 1).getCreateDate() : " ";
				if (!front.equals(sortStr)) {
					currentStr = items.get(i).getCreateDate();
					sectionIndex.put(currentStr, i);
					sectionTitles[i] = currentStr;
				}
				break;
			default:
				sortStr = items.get(i).getNameLetter();
				front = (i - 1) >= 0 ? items.get(i - 1).getNameLetter() : " ";
				if (!front.equals(sortStr)) {
					currentStr = items.get(i).getNameLetter();
					sectionIndex.put(currentStr, i);
					sectionTitles[i] = currentStr;
				}
				break;
			}

		}
	}

	/**
	 * Looks up by name every id that getView uses, through getIdentifier, which returns 0 for an
	 * unknown name; getView calls it first on each bind.
	 */
	void initResIds() {

		itemLayoutId = context.getResources().getIdentifier(
				"item_horizontal_slide_listview", "layout",
				context.getPackageName());
		companyTextId = context.getResources().getIdentifier(
				"item_text_company", "id", context.getPackageName());
		nameTextId = context.getResources().getIdentifier("item_text_name",
				"id", context.getPackageName());
		departmentTextId = context.getResources().getIdentifier(
				"item_text_department", "id", context.getPackageName());
		pictureId = context.getResources().getIdentifier("iv_vicard_picture",
				"id", context.getPackageName());
		isReadId = context.getResources().getIdentifier("iv_vicard_isread",
				"id", context.getPackageName());
		totalLayoutId = context.getResources().getIdentifier("layout_total",
				"id", context.getPackageName());
		checkBoxId = context.getResources().getIdentifier("cb_vicard_infos", 
				"id", context.getPackageName());
		nameSortId =  context.getResources().getIdentifier("tv_NameSort", 
				"id", context.getPackageName());
		showSlideId = context.getResources().getIdentifier("im_show_slide", 
				"id", context.getPackageName());
		saveContextId = context.getResources().getIdentifier("im_state_save_context", 
				"id", context.getPackageName());
	}

	public void setAllChecked(boolean checked){
		// Covers only indices 0 to size-1 of the current list; entries that an earlier, longer
		// list left at higher indices stay in checkedStates.
		for (int i = 0; i < persons.size(); i++){
			persons.get(i).setSelected(checked);
			checkedStates.put(i, checked);
		}
	}
	
	/**
	 * 获取分割符==之前的数据
	 */
	public static String beforeSeparator(String content) {

		String beforeContent = "";
		if (content == null || content.equals(""))
			return beforeContent;

		// The limit -1 keeps empty pieces, so element 0 exists even when the text starts with ==.
		// "Manager==Sales" gives "Manager", "==Sales" gives an empty string, and text without ==
		// is returned whole.
		String[] strArray = content.split("==", -1);
		beforeContent = strArray[0];
		return beforeContent;
	}

	@Override
	public boolean isSwipeable(int position) {
		// In edit mode no row opens a swipe menu; otherwise every row can.
		return !editMode ;
	}
	
	@Override
	public int getCount() {

		return persons.size();
	}

	@Override
	public Object getItem(int position) {
		return persons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Ids must be resolved before inflating, because the layout and view lookups below use
		// them.
		initResIds();
		PersonViewHolder holder;
		// In edit mode no view is reused, so every row is built with the current editOffset;
		// outside edit mode a recycled row keeps the layout it got when it was created.
		if (convertView == null || editMode) {
			holder = new PersonViewHolder();
			convertView = View.inflate(context, itemLayoutId, null);
			holder.companyText = (TextView) convertView.findViewById(companyTextId);
			holder.saveStateView = (ImageView) convertView.findViewById(saveContextId);
			holder.nameText = (TextView) convertView.findViewById(nameTextId);
			holder.departmentText = (TextView) convertView.findViewById(departmentTextId);
			holder.pictureView = (ImageView) convertView.findViewById(pictureId);
			holder.totalLayout = (RelativeLayout) convertView.findViewById(totalLayoutId);
			holder.checkBox = (CheckBox) convertView.findViewById(checkBoxId);
			holder.nameSortText = (TextView) convertView.findViewById(nameSortId);
			holder.readMark = (ImageView) convertView.findViewById(isReadId);
			holder.recogedLayout = (RelativeLayout) convertView.findViewById(R.id.layout_recoged_infos);
			holder.recogingLayout = (RelativeLayout) convertView.findViewById(R.id.layout_recoging_infos);
			holder.recogingInfoText = (TextView) convertView.findViewById(R.id.tv_recoging_info);
			holder.slideView = (ImageView) convertView.findViewById(showSlideId);
			holder.showPersonInfoLayout = (LinearLayout) convertView.findViewById(R.id.item_show_person_info);
			//分组标识的布局
			LinearLayout.LayoutParams nameSortLayoutParams = new LinearLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.04));
			holder.nameSortText.setLayoutParams(nameSortLayoutParams);
			holder.nameSortText.setGravity(Gravity.CENTER_VERTICAL);
			//checkBox的布局
			RelativeLayout.LayoutParams checklayoutParams = new RelativeLayout.LayoutParams((int) (screenWidth * 0.05), (int) (screenWidth * 0.05));
			// At width 1080 the checkbox is 54x54 px.
			//横向
			checklayoutParams.leftMargin = (int) (screenWidth * 0.01);
			//纵向
			checklayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.checkBox.setLayoutParams(checklayoutParams);
			
			if (editMode == true){
				// This is the same 5% of width as the checkbox, so the picture and text move right
				// by exactly its size: 54 px at width 1080.
				editOffset = (int) (screenWidth *0.05);
			}else{
				editOffset = 0;
			}
			// Read from the activity's static field; above 5.5 inches, rows lose 2% of the screen
			// height, e.g. 38 px at height 1920.
			if (PersonalMainActivity.screenSizeInches > 5.5){
				screenOffset = (int) (screenHeight * 0.02);
			}else{
				screenOffset = 0;
			}
			
			// Row height is 13% of screen height less screenOffset: 249 - 38 = 211 px on a large
			// screen 1920 px high, 249 px otherwise.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, (int)(screenHeight * 0.13) - screenOffset);
			//名片信息布局
			holder.totalLayout.setLayoutParams(layoutParams);
			
			//左侧人物头像的大小
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((int)(screenWidth * 0.24), (int)(screenWidth * 0.18));
			//纵向
			layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
			//横向
			layoutParams1.leftMargin = (int) (screenWidth * 0.03 + editOffset);
			// The picture is 24% by 18% of the width, 259 by 194 px at width 1080. Its left margin
			// is 3% of the width plus editOffset, 32 px or 86 px in edit mode.
			holder.pictureView.setLayoutParams(layoutParams1);
			
			//左上方的收藏标志
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int)(screenHeight * 0.01), (int)(screenHeight * 0.01));
			// The top margin is 2% of the width minus a quarter of screenOffset: 21 - 9 = 12 px at
			// 1080x1920 on a large screen. The mark itself is a square of 1% of the height, 19 px.
			layoutParams2.topMargin = (int) (screenWidth * 0.02) - screenOffset / 4;
			layoutParams2.leftMargin = (int) (screenWidth * 0.28 + editOffset);
			holder.readMark.setLayoutParams(layoutParams2);

            //后面的文本信息
			RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					(int) (screenHeight * 0.13));
			// The text starts at 30% of the width plus editOffset, 324 px or 378 px in edit mode
			// at width 1080. Its height is 13% of screen height, without subtracting screenOffset.
			layoutParams3.leftMargin = (int) (screenWidth * 0.3 + editOffset);
			holder.showPersonInfoLayout.setLayoutParams(layoutParams3);

            //名字
			LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams((int)(screenWidth * 0.6), LayoutParams.WRAP_CONTENT);
			// The name gets a larger gap above it than position and company do, and on large
			// screens each gap shrinks by a share of screenOffset.
			nameLayoutParams.topMargin = (int) (screenHeight * 0.015) - screenOffset/ 3;
			holder.nameText.setLayoutParams(nameLayoutParams);
			holder.nameText.setGravity(Gravity.CENTER_VERTICAL);
			//职务
			LinearLayout.LayoutParams deparLayoutParams = new LinearLayout.LayoutParams((int)(screenWidth * 0.6), LayoutParams.WRAP_CONTENT);
			deparLayoutParams.topMargin = (int) (screenHeight * 0.005) - screenOffset/ 10;
			holder.departmentText.setLayoutParams(deparLayoutParams);
			holder.departmentText.setGravity(Gravity.CENTER_VERTICAL);
			holder.departmentText.setTextColor(Color.GRAY);
			//公司
			LinearLayout.LayoutParams compLayoutParams = new LinearLayout.LayoutParams((int)(screenWidth * 0.6),LayoutParams.WRAP_CONTENT);
			compLayoutParams.topMargin = (int) (screenHeight * 0.005) - screenOffset/ 10;
			holder.companyText.setLayoutParams(compLayoutParams);
			holder.companyText.setGravity(Gravity.CENTER_VERTICAL);
			holder.companyText.setTextColor(Color.GRAY);

            //识别中的布局
			RelativeLayout.LayoutParams identifyLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			// The recognising text uses the 30% left margin without editOffset.
			identifyLayoutParams.leftMargin = (int) (screenWidth * 0.3);
			holder.recogingInfoText.setLayoutParams(identifyLayoutParams);
			holder.recogingInfoText.setGravity(Gravity.CENTER_VERTICAL);

			//右侧图药隐藏布局的宽高
			RelativeLayout.LayoutParams slideImageLayoutParams = new RelativeLayout.LayoutParams( 
					(int)(screenHeight * 0.065),
					(int)(screenHeight * 0.13) - screenOffset);
			// The slide image is 6.5% of screen height wide, is as tall as the row and is pinned
			// to the right edge.
			slideImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			holder.slideView.setLayoutParams(slideImageLayoutParams);
			
			//名片上的保存状态标志
			RelativeLayout.LayoutParams savePersonLayoutParams = new RelativeLayout.LayoutParams((int)(screenHeight*0.03), (int)(screenHeight*0.03));
			savePersonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			savePersonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// It sits just left of the slide image, which is also 6.5% of height wide. That gives
			// a right margin of 124 px at height 1920, or 70 px in edit mode, where the slide
			// image is hidden and editOffset is 54.
			savePersonLayoutParams.rightMargin = (int) (screenHeight * 0.065 - editOffset);
			holder.saveStateView.setLayoutParams(savePersonLayoutParams);
			
			convertView.setTag(holder);
		} else {
			holder = (PersonViewHolder) convertView.getTag();
		}
		//编辑 和 查看的区别
		if (editMode) {
			// Visibility follows editMode on every bind, reused rows included: the checkbox in
			// edit mode, the slide image otherwise.
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.slideView.setVisibility(View.GONE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
			holder.slideView.setVisibility(View.VISIBLE);
		}
		// The saved mark appears only for cards whose contact id is above 0.
		if (persons.get(position).getContactId() > 0){
			holder.saveStateView.setVisibility(View.VISIBLE);
		}else{
			holder.saveStateView.setVisibility(View.GONE);
		}
		// Sample size 4 decodes at a quarter of width and height, a sixteenth of the pixels: a
		// 2000x1200 photo becomes 500x300.
		decodeOptions.inJustDecodeBounds = false;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
		decodeOptions.inSampleSize = 4;
		//矩阵 用于旋转图片	
		Matrix matrix=new Matrix();
		//识别中的布局
		if (persons.get(position).getPicBytes() == null) {
			// A card without picture bytes is still being recognised. Its picture comes from the
			// image file, or from the batch_press drawable if the file does not decode, and the
			// recognising layout replaces the card details.
			Bitmap bitmap = null;
			bitmap = BitmapFactory.decodeFile(persons.get(position).getImagePath(),
					decodeOptions);
			if(bitmap != null){
				// Portrait bitmaps are turned 270 degrees so that they lie landscape: a 300x500
				// bitmap becomes 500x300.
				if(bitmap.getWidth() < bitmap.getHeight()){
					//位图旋转270°
					matrix.setRotate(270);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(),bitmap.getHeight(),matrix,false);
				}
				holder.pictureView.setImageBitmap(bitmap);
			}else{
				holder.pictureView.setImageDrawable(context.getResources().getDrawable(R.drawable.batch_press));
			}
			holder.recogedLayout.setVisibility(View.GONE);
			holder.recogingLayout.setVisibility(View.VISIBLE);
			holder.recogingInfoText.setText("识别中...");
		} else {			
			// A card with picture bytes shows them, decoded with the same options, next to the
			// recognised details.
			Bitmap bitmap = BitmapFactory.decodeByteArray(
					persons.get(position).getPicBytes(), 0,
					persons.get(position).getPicBytes().length, decodeOptions);
			// Bytes that do not decode give null, and the row shows no picture.
			if(bitmap != null && bitmap.getWidth() < bitmap.getHeight()){
				//位图旋转270°
				matrix.setRotate(270);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(),bitmap.getHeight(),matrix,false);
			}
			holder.pictureView.setImageBitmap(bitmap);
			holder.recogedLayout.setVisibility(View.VISIBLE);
			holder.recogingLayout.setVisibility(View.GONE);
		}

		holder.nameText.setText(persons.get(position).getPersonName());
		// The mark next to the picture is shown only for cards reported as unsaved.
		if (persons.get(position).isUnsaved()) {
			holder.readMark.setVisibility(View.VISIBLE);
		} else {
			holder.readMark.setVisibility(View.GONE);
		}
		// Only the text before the first == of the position and company fields is shown.
		holder.departmentText.setText(beforeSeparator(persons.get(position).getPersonPosition()));
		holder.companyText.setText(beforeSeparator(persons.get(position).getCompanyName()));

		// 获得当前分组标识
		String sortStr = "";
		String frontStr = "";
		// Uses the same labels and neighbour rule as the constructor, so a header appears above
		// each row whose label differs from the row before it; position 0 compares with a space.
		switch (groupMode) {
		case 0:
			sortStr = persons.get(position).getNameLetter();
			frontStr = (position - 1) >= 0 ? persons.get(position - 1).getNameLetter() : " ";
			break;
		case 1:
			sortStr = persons.get(position).getOtherSortLetter();
			frontStr = (position - 1) >= 0 ? persons.get(position - 1).getOtherSortLetter() : " ";
			break;
		case 2:
			sortStr = persons.get(position).getCompanyLetter();
			frontStr = (position - 1) >= 0 ? persons.get(position - 1).getCompanyLetter() : " ";
			break;
		case 3:
			sortStr = persons.get(position).getCreateDate();
			frontStr = (position - 1) >= 0 ? persons.get(position - 1).getCreateDate() : " ";
			break;
		default:
			sortStr = persons.get(position).getNameLetter();
			frontStr = (position - 1) >= 0 ? persons.get(position - 1).getNameLetter() : " ";
			break;
		}
		// 判断显示
		if (!frontStr.equals(sortStr)) {
			// 用于显示当前item所属分类名
			holder.nameSortText.setVisibility(View.VISIBLE);
			holder.nameSortText.setText(sortStr);
		} else {
			holder.nameSortText.setVisibility(View.GONE);
		}
		// The listener is replaced before setChecked below. That way the call reports to this
		// position and not to the one a recycled view held before.
        //checkBox的监听事件
		holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// position is the one captured by this getView call; both stores are written so
				// that checkedStates and the card flag agree.
				checkedStates.put(position, isChecked);
				persons.get(position).setSelected(isChecked);
			}
		});
		// The box shows the card's own flag, which every card of the shared list has, also when
		// another adapter or a caller replaced the list after setAllChecked.
		holder.checkBox.setChecked(persons.get(position).isSelected());
		// The background is chosen from the box after setChecked: translucent light blue for
		// selected cards, the normal drawable otherwise. The listener does not touch the
		// background, so it changes on the next bind.
		if (holder.checkBox.isChecked() == true){
			holder.totalLayout.setBackgroundColor(Color.argb(80, 232, 246, 255));
		}else{
			holder.totalLayout.setBackgroundResource(R.drawable.bg_vicard_person_infomation);	
		}
		return convertView;
	}

	// 名片信息布局的内容
	static class PersonViewHolder {

		/**
		 * These are the views of one row, found once when the row is inflated and kept as its tag.
		 */
		private TextView companyText, nameText, departmentText, nameSortText;

		private ImageView pictureView, readMark, saveStateView ,slideView;

		private RelativeLayout recogedLayout, recogingLayout, totalLayout;
		
		private LinearLayout showPersonInfoLayout;

		private TextView recogingInfoText;
		
		public CheckBox checkBox;
	}

}
