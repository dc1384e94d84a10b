/*
 * Lets the user pick one group and assign it to a set of cards. When isDetailedInfo is set, the
 * set is the single card passed in the intent; otherwise it is every selected entry in the static
 * PersonListAdapter.persons list. onStart collects the cards and reloads the groups into a new
 * adapter each time the activity starts. OK writes the first selected group's index to all
 * collected cards. OK, cancel and back then finish, reopening the card detail screen with the
 * passed id when the screen was entered from it.
 */
package com.lorlatec.vicard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlatec.vicard.adapter.GroupAdapter;
import com.lorlatec.vicard.adapter.PersonListAdapter;
import com.lorlatec.vicard.model.Card;
import com.lorlatec.vicard.model.SelectableItem;
import com.lorlatec.vicard.utils.CardDatabase;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加分组页面
 * 
 */
public class AddGroupActivity extends VicardBaseActivity implements
		OnClickListener {
	private RelativeLayout titleLayout;
	private Button okButton;
	ImageView cancelButton;
	private TextView titleView;
	private ListView groupList;
	/**
	 * Replaced in onStart by the list returned from CardDatabase.loadGroups.
	 */
	private List<SelectableItem> groups = new ArrayList<SelectableItem>();
	private DisplayMetrics metrics = new DisplayMetrics();
	/** 分组适配器 */
	private GroupAdapter groupAdapter;
	/** 所有选中的名片 */
	private List<Card> selectedCards;
	/** 返回来的Intent */
	private Intent resultIntent;
	/** 是否为名片详情页面进来的 */
	private boolean isDetailedInfo = false;
	/** 名片详情页面传递过来的id */
	private int selectedCardId = 0;
	/** 屏幕分辨率 */
	private int screenWidth, screenHeight;
	/** 注册资源id控件Id */
	private int okButtonId, cancelButtonId, notGroupedId, chooseDataId,
			pushInAnimId, pushOutAnimId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Unlike getRealMetrics, getMetrics may report a smaller size than the full display when
		// system bars take space.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		setContentView(getResources().getIdentifier("activity_add_group",
				"layout", getPackageName()));
		// initViews must finish before onStart, which passes groupList to the adapter; the
		// platform always calls onStart after onCreate.
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Done in onStart rather than onCreate, so the card set and the groups are rebuilt each
		// time the screen becomes visible again.
		resultIntent = getIntent();
		isDetailedInfo = resultIntent.getBooleanExtra("isDetailedInfo", false);
		// Defaults to 0 when the extra is absent; the id is only used to reopen the detail screen.
		selectedCardId = resultIntent.getIntExtra("selectedCardModel_Id", 0);
		selectedCards = new ArrayList<Card>();
		selectedCards.clear();
		// 当isDetailedInfo为true,说明是由详情页面进来的
		if (isDetailedInfo) {
			// In detail mode the single serialized card is marked selected and is the only card;
			// the shared persons list is not read.
			Card tempCard = (Card) resultIntent
					.getSerializableExtra("selectedCardModel");
			tempCard.setSelected(true);
			selectedCards.add(tempCard);
		} else {
			// The chosen cards are the same objects as in the shared persons list, not copies made
			// here.
			for (int i = 0; i < PersonListAdapter.persons.size(); i++) {
				if (PersonListAdapter.persons.get(i).isSelected()) {
					Card tempCardModel = PersonListAdapter.persons.get(i);
					selectedCards.add(tempCardModel);
				}
			}
		}
		// 获取所有的分组名并绑定到Adapter上
		groups.clear();
		// Loaded fresh on each start, so groups added elsewhere appear in the list.
		groups = CardDatabase.loadGroups(getApplicationContext());
		groupAdapter = new GroupAdapter(AddGroupActivity.this, screenWidth,
				screenHeight, groups, groupList);
		groupList.setAdapter(groupAdapter);
	}

	/** 初始化控件 */
	private void initViews() {
		pushInAnimId = getResources().getIdentifier("push_right_in", "anim",
				getPackageName());
		pushOutAnimId = getResources().getIdentifier("push_right_out",
				"anim", getPackageName());
		chooseDataId = getResources().getIdentifier("choosedata", "string",
				getPackageName());
		notGroupedId = getResources().getIdentifier("Not_grouped", "string",
				getPackageName());
		okButtonId = getResources().getIdentifier("btn_add_group_ok", "id",
				getPackageName());
		okButton = (Button) findViewById(okButtonId);
		okButton.setOnClickListener(this);
		cancelButtonId = getResources().getIdentifier("btn_add_group_cancel",
				"id", getPackageName());
		cancelButton = (ImageView) findViewById(cancelButtonId);
		cancelButton.setOnClickListener(this);
		titleView = (TextView) findViewById(getResources().getIdentifier(
				"tv_add_group_title", "id", getPackageName()));
		titleLayout = (RelativeLayout) findViewById(getResources()
				.getIdentifier("relayout_add_group_title", "id",
						getPackageName()));
		groupList = (ListView) findViewById(getResources().getIdentifier(
				"listview_add_group_data", "id", getPackageName()));

		RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(
				screenWidth, (int) (screenHeight * 0.08));
		titleLP.topMargin = 0;
		titleLayout.setLayoutParams(titleLP);
		// The OK button takes 20% of the width at the right and cancel takes 15% at the left, both
		// at header height.
		RelativeLayout.LayoutParams OkLP = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.2), (int) (screenHeight * 0.08));
		OkLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		okButton.setLayoutParams(OkLP);
		okButton.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams cancelLP = new RelativeLayout.LayoutParams(
				(int) (screenWidth * 0.15), (int) (screenHeight * 0.08));
		cancelLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		cancelButton.setLayoutParams(cancelLP);
		RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (screenHeight * 0.08));
		textLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		titleView.setLayoutParams(textLP);
		titleView.setGravity(Gravity.CENTER);

		// On a 1920-pixel-high screen the list has a top margin of 192 pixels and a height of
		// 1728, which together fill the screen.
		RelativeLayout.LayoutParams listLP = new RelativeLayout.LayoutParams(
				screenWidth, (int) (screenHeight * 0.9));
		listLP.topMargin = (int) (screenHeight * 0.1);
		listLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		groupList.setLayoutParams(listLP);
	}

	/**
	 * {@link android.view.View.OnClickListener}
	 * */
	@Override
	public void onClick(View v) {
		// 点击OK按钮：保存分组并结束分组页面，若是从详情页进来的，则回到详情页
		if (v.getId() == okButtonId) {
			// 0 stands for no selection, so a group whose getIndex is 0 counts as unselected. If
			// several groups are flagged, the one at the lowest position wins.
			int selectedGroupId = 0;
			for (int i = 0; i < groupAdapter.getGroups().size(); i++) {
				if (groupAdapter.getGroups().get(i).isSelected()) {
					selectedGroupId = groupAdapter.getGroups().get(i)
							.getIndex();
					break;
				}
			}
			// 没有选择分组,弹土司提示
			if (selectedGroupId == 0) {
				Toast.makeText(this, getString(chooseDataId),
						Toast.LENGTH_SHORT).show();
			} else {
				// In detail mode this updates only the one card passed in; otherwise it updates
				// every selected card in the list.
				CardDatabase.updateCardsGroup(getApplicationContext(),
						selectedCards, selectedGroupId);
				if (!isDetailedInfo) {
					finish();
					overridePendingTransition(pushInAnimId, pushOutAnimId);
				} else {
					// Only the card id is passed back, so the detail screen works from the id
					// rather than from the card object.
					resultIntent = new Intent(this,
							ViCardDetailedInformation.class);
					resultIntent.putExtra("selectedCardModel_Id",
							selectedCardId);
					finish();
					startActivity(resultIntent);
					finish();
					overridePendingTransition(pushInAnimId, pushOutAnimId);
				}
			}
		} else if (v.getId() == cancelButtonId) {// 点击取消按钮：1.取消本次操作回到上次结束的活动 2.若是从详情页面进来不保存，返回到详情页面
			// Cancel writes nothing to the database; it only leaves, or reopens the detail screen
			// in detail mode.
			if (!isDetailedInfo) {
				finish();
				overridePendingTransition(pushInAnimId, pushOutAnimId);
			} else {
				resultIntent = new Intent(this,
						ViCardDetailedInformation.class);
				resultIntent.putExtra("selectedCardModel_Id", selectedCardId);
				finish();
				startActivity(resultIntent);
				finish();
				overridePendingTransition(pushInAnimId, pushOutAnimId);
			}
		}
	}
	
	// 点击后退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like cancel and is consumed; every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isDetailedInfo) {
				resultIntent = new Intent(this, ViCardDetailedInformation.class);
				resultIntent.putExtra("selectedCardModel_Id", selectedCardId);
				finish();
				startActivity(resultIntent);
			}
			finish();
			overridePendingTransition(pushInAnimId, pushOutAnimId);
		}
		// Back events are always reported as handled, including auto-repeats, which are consumed
		// without doing anything.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent gets paired resume and pause calls, as on the about screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
