/*
 * Shows the card groups stored by CardDatabase in a swipe list where each row reveals edit and
 * delete actions, and lets the user add groups or pick one. Adding, renaming and deleting write to
 * the database and then reload the full group list into the adapter. Picking a row stores its
 * value under the "chooseredItem" preference and closes the screen. Leaving by back instead first
 * checks that the stored choice still names an existing group, resetting it to "全部" if not.
 * Several resources are looked up by name at runtime rather than through R.
 */
package com.lorlatec.vicard.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlatec.vicard.SwipeMenuList.SwipeMenu;
import com.lorlatec.vicard.SwipeMenuList.SwipeMenuCreator;
import com.lorlatec.vicard.SwipeMenuList.SwipeMenuItem;
import com.lorlatec.vicard.SwipeMenuList.SwipeMenuListView;
import com.lorlatec.vicard.SwipeMenuList.SwipeMenuListView.OnMenuItemClickListener;
import com.lorlatec.vicard.adapter.GroupListAdapter;
import com.lorlatec.vicard.dialog.DeleteDialog;
import com.lorlatec.vicard.dialog.DeleteDialog.OnConfirmListener;
import com.lorlatec.vicard.dialog.EditDialog;
import com.lorlatec.vicard.dialog.EditDialog.OnSubmitListener;
import com.lorlatec.vicard.model.SelectableItem;
import com.lorlatec.vicard.utils.CardDatabase;
import com.lorlatec.vicard.utils.PreferenceUtils;
import com.sinosecu.vicard.activity.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GroupManageActivity extends Activity implements
		OnClickListener, OnSubmitListener {

	private ImageView backButton;
	private TextView titleView;
	private LinearLayout createButton;
	private SwipeMenuListView groupListView;
	private GroupListAdapter groupAdapter;
	private List<SelectableItem> groups = new ArrayList<SelectableItem>();
	private RelativeLayout titleBar;
	private TextView addLabel;
	private SwipeMenuItem editItem;
	private SwipeMenuItem deleteItem;
	private int screenWidth;
	private int screenHeight;
	private ImageView addIcon;
	/**
	 * Set by each name check in onSubmit and in the rename listener; shared between them and only
	 * meaningful right after a check.
	 */
	private boolean nameExists = false;
	/**
	 * Resolved by name in initViews; onClick compares view ids against it to detect the back
	 * button.
	 */
	private int backButtonId;
	/**
	 * Animation ids found by name; each close passes both to overridePendingTransition.
	 */
	private int enterAnimId;
	private int exitAnimId;

	private void initViews() {
		
		// getIdentifier returns 0 when no resource of that name and type exists in this package.
		enterAnimId = getResources().getIdentifier("push_right_in",
				"anim", getPackageName());
		exitAnimId = getResources().getIdentifier("push_right_out",
				"anim", getPackageName());
		int titleViewId = getResources().getIdentifier(
				"tv_group_manage_title", "id", getPackageName());
		int titleBarId = getResources().getIdentifier(
				"layout_group_manage_title", "id", getPackageName());
		backButtonId = getResources().getIdentifier(
				"btn_group_manage_back", "id", getPackageName());
		getResources().getIdentifier(
				"btn_group_manage_create", "id", getPackageName());
		addIcon = (ImageView) findViewById(R.id.group_add_im);
		titleView = (TextView) findViewById(titleViewId);
		titleBar = (RelativeLayout)findViewById(titleBarId);
		backButton = (ImageView) findViewById(backButtonId);
		addLabel = (TextView) findViewById(R.id.group_add_tv);
		createButton = (LinearLayout) findViewById(R.id.linear_group_manage);
		groupListView = (SwipeMenuListView) findViewById(R.id.swipe_listview);

		// The title bar spans the width at 8% of the height, 153 pixels on a 1920-high display;
		// the create row sits below it at 10% and the list starts at 20% and fills the remaining
		// 80%.
		RelativeLayout.LayoutParams layoutParams = new LayoutParams(screenWidth,
				(int) (screenHeight * 0.08));
		layoutParams.topMargin = 0;
		titleBar.setLayoutParams(layoutParams);
		
		RelativeLayout.LayoutParams layoutParams2 = new LayoutParams(
				(int) (screenHeight * 0.08),
				(int) (screenHeight * 0.08));
		layoutParams2.leftMargin = 0;
		backButton.setLayoutParams(layoutParams2);
		backButton.setOnClickListener(this);
		
		RelativeLayout.LayoutParams layoutParams4 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams4.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setLayoutParams(layoutParams4);

		RelativeLayout.LayoutParams layoutParams3 = new LayoutParams(screenWidth,
				((int) (screenHeight * 0.08)));
		layoutParams3.topMargin = (int) (screenHeight * 0.1);
		createButton.setLayoutParams(layoutParams3);
		createButton.setOnClickListener(this);

		RelativeLayout.LayoutParams layoutParams5 = new LayoutParams(screenWidth,
				((int) (screenHeight * 0.8)));
		layoutParams5.topMargin = (int) (screenHeight * 0.2);
		groupListView.setLayoutParams(layoutParams5);
		
		// The add icon is a square 4% of the height, 76 pixels on a 1920-high display (1920 * 0.04
		// = 76.8, truncated).
		LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(
				(int) (screenHeight * 0.04),
				(int) (screenHeight * 0.04));
		layoutParams6.leftMargin = (int) (screenWidth * 0.04);
		layoutParams6.gravity = Gravity.CENTER_VERTICAL;
		addIcon.setLayoutParams(layoutParams6);
		
		LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (screenHeight * 0.08));
		layoutParams7.leftMargin = (int) (screenWidth * 0.03);
		addLabel.setLayoutParams(layoutParams7);
		addLabel.setGravity(Gravity.CENTER_VERTICAL);
		
		// The creator adds the edit item first and the delete item second; onMenuItemClick relies
		// on that order, index 0 for edit and 1 for delete.
		groupListView.setMenuCreator(new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				editItem = new SwipeMenuItem(getApplicationContext());
				editItem.setIcon(R.drawable.cell_edit);
				editItem.setWidth((int) (screenHeight * 0.08));
				editItem.setHeight((int) (screenHeight * 0.08));
				menu.addMenuItem(editItem);
				deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setIcon(R.drawable.cell_delete);
				deleteItem.setWidth((int) (screenHeight * 0.08));
				deleteItem.setHeight((int) (screenHeight * 0.08));
				menu.addMenuItem(deleteItem);
			}
		});
	}
	
	/**
	 * Compares the stored choice, or "全部" as the default passed to getString2, against each
	 * group's value. Example: if the stored choice is a group that was just deleted, no value
	 * matches and the preference is reset to "全部".
	 */
	private void ensureDefaultGroup() {
		boolean isExist = false;
		List<SelectableItem> infoList = groupAdapter.getGroups();
		for (SelectableItem selectableItem : infoList) {
			if (selectableItem.getValue().equals(
					PreferenceUtils.getString2(
							getApplicationContext(),
							"chooseredItem", "全部"))) {
				isExist = true;
				break;
			}
		}
		if (!isExist)
			PreferenceUtils.putString(
					getApplicationContext(),
					"chooseredItem", "全部");
	}
	
	@Override
	public void onSubmit(String groupName) {
		// A name counts as taken only on an exact, case-sensitive match with an existing value;
		// the loop keeps scanning after a match, which does not change the result.
		nameExists = false;
		for (int i = 0; i < groupAdapter.getGroups().size(); i++) {
			if (groupAdapter.getGroups().get(i)
					.getValue().equals(groupName)) {
				nameExists = true;
			}
		}
		if (!nameExists) {
			// After the insert the whole list is reloaded from the database rather than appended
			// to, so the adapter reflects what the database now holds.
			CardDatabase.addGroup(
					getApplicationContext(), groupName);
			List<SelectableItem> updatedGroups = CardDatabase
					.loadGroups(getApplicationContext());
			groupAdapter.setGroups(updatedGroups);
			groupAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(getApplicationContext(), "组名已存在!",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// The back view is matched by its looked-up id, while the create row is matched by
		// reference.
		if(v.getId()==backButtonId ){
			ensureDefaultGroup();
			finish();
			overridePendingTransition(enterAnimId, exitAnimId);
		}else if (v == createButton) {
			EditDialog editDialog = new EditDialog();
			editDialog.setTitle("新建分组");
			// show commits the fragment asynchronously, so the listener set on the next line is in
			// place before the user can submit.
			editDialog.show(getFragmentManager(), "create_dialog");
			editDialog.setListener(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// getMetrics may leave out system bars, unlike the real metrics used by the image picker,
		// so sizes here are based on the usable area.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int layoutId = getResources().getIdentifier(
				"activity_group_manage", "layout", getPackageName());
		// The layout is also found by name; it must be set before initViews looks up its views.
		setContentView(layoutId);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		initViews();
	}

	/**
	 * Back is consumed here and every other key reaches super. Only the first press of Back closes
	 * the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			ensureDefaultGroup();
			finish();
			overridePendingTransition(enterAnimId, exitAnimId);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so groups changed elsewhere are reloaded; clear empties the
		// previous list before the field is pointed at the fresh one from the database.
		groups.clear();
		groups = CardDatabase.loadGroups(getApplicationContext());
		// A new adapter and both listeners are attached on each start, replacing the previous
		// ones.
		groupAdapter = new GroupListAdapter(GroupManageActivity.this, groups,
				screenWidth, screenHeight);
		groupListView.setAdapter(groupAdapter);
		
		groupListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					EditDialog editDialog = new EditDialog();
					editDialog.setTitle("修改分组");
					editDialog.show(getFragmentManager(), "create_dialog");
					editDialog.setListener(new OnSubmitListener() {

						@Override
						public void onSubmit(String groupName) {
							nameExists = false;
							for (int i = 0; i < groupAdapter.getGroups().size(); i++) {
								if (groupAdapter.getGroups().get(i)
										.getValue().equals(groupName)) {
									nameExists = true;
								}
							}
							if (!nameExists) {
								// The rename targets the row's database index, read through the
								// captured position when the dialog is submitted, not when it
								// opened.
								CardDatabase.renameGroup(
										getApplicationContext(),
										groupAdapter.getGroups().get(position)
												.getIndex(), groupName);
								List<SelectableItem> updatedGroups = CardDatabase
										.loadGroups(getApplicationContext());
								groupAdapter.setGroups(updatedGroups);
								groupAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getApplicationContext(), "组名已存在!",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
					break;
				case 1:
					DeleteDialog deleteDialog = new DeleteDialog();
					deleteDialog.show(getFragmentManager(), "delete_dialog");
					deleteDialog.setListener(new OnConfirmListener() {

						@Override
						public void onConfirm(View v) {
							// Delete also goes by the row's database index; the choice stored in
							// preferences is not touched here, and ensureDefaultGroup catches a
							// deleted choice only when leaving by back.
							CardDatabase.deleteGroupById(getApplicationContext(),
									groupAdapter.getGroups().get(position)
											.getIndex());
							List<SelectableItem> updatedGroups = CardDatabase
									.loadGroups(getApplicationContext());
							groupAdapter.setGroups(updatedGroups);
							groupAdapter.notifyDataSetChanged();
						}
					});
					break;
				}
				return false;
			}
		});
		groupListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Picking a row saves its value, not its index, as the chosen group and closes
				// without running ensureDefaultGroup, since the value was just taken from the
				// list.
				PreferenceUtils.putString(
						getApplicationContext(),
						"chooseredItem", groupAdapter.getGroups()
								.get(position).getValue());
				finish();
				overridePendingTransition(enterAnimId, exitAnimId);
			}
		});
	}
}
