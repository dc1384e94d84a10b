/*
 * Lists the email addresses or phone numbers of the cards whose ids arrive in the intent, lets the
 * user tick entries, and hands the ticked ones to a mail or SMS app. onCreate only sizes the views
 * and looks up resource ids by name. onStart rebuilds the lists each time the screen is shown,
 * picks emails or phones by the "flag" extra, and wraps them in a new SendMessageEmailAdapter.
 * Item clicks toggle both the row's check box and the adapter's ToggleOption, and OK reads those
 * flags to build the recipients. Back, from either the button or the key, opens
 * PersonalMainActivity and closes this screen.
 */
package com.lorlatec.vicard.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.lorlatec.vicard.adapter.SendMessageEmailAdapter;
import com.lorlatec.vicard.model.Card;
import com.lorlatec.vicard.model.ToggleOption;
import com.lorlatec.vicard.utils.CardDatabase;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SendEmailAndMessageActivtiy extends VicardBaseActivity implements OnClickListener {
	private int screenWidth, screenHeight;
	private RelativeLayout titleBar;
	private ListView listView;
	private Button backButton, okButton;
	/**
	 * Card ids from the intent, replaced on every onStart.
	 */
	private List<String> selectedIds = new ArrayList<String>();
	private List<Card> cards = new ArrayList<Card>();
	/**
	 * Holds the "flag" extra: "email", "message", or anything else. For any other value the list
	 * is empty and OK does nothing.
	 */
	private String sendMode = "";
	/**
	 * Resource ids looked up by name in initViews rather than through R.
	 */
	private int animInId, animOutId, checkBoxId, titleBarId, backButtonId, okButtonId,
	listViewId, chooseDataStringId;

	/** 邮件地址或者手机号码列表 */
	private List<ToggleOption> items = new ArrayList<>();
	private SendMessageEmailAdapter itemAdapter;
	/**
	 * Runs parallel to items: it holds the card's person name at each card's first entry and null
	 * at the rest.
	 */
	private List<String> itemLabels = new ArrayList<String>();

	/** 设置控件参数 */
	private void initViews() {
		// getIdentifier returns 0 when no resource has that name, so the lookups must match the
		// layout's ids for findViewById below to find the views.
		checkBoxId = getResources().getIdentifier("cb_item_send_message_email", "id", getPackageName());
		chooseDataStringId = getResources().getIdentifier("choosedata", "string", getPackageName());
		titleBarId = getResources().getIdentifier("rlayout_send_email_message", "id",
			getPackageName());
		backButtonId = getResources().getIdentifier("btn_send_email_back", "id", getPackageName());
		okButtonId = getResources().getIdentifier("btn_send_email_ok", "id", getPackageName());
		listViewId = getResources().getIdentifier("list_send_email_message", "id", getPackageName());
		animInId = getResources().getIdentifier("push_right_in", "anim", getPackageName());
		animOutId = getResources().getIdentifier("push_right_out", "anim", getPackageName());

		titleBar = (RelativeLayout) findViewById(titleBarId);
		okButton = (Button) findViewById(okButtonId);
		backButton = (Button) findViewById(backButtonId);
		listView = (ListView) findViewById(listViewId);

		// The title bar takes 6% of the height and the list 94%, with the list pushed down by a 6%
		// top margin: 115 px and 1804 px on a 1920 px screen.
		LayoutParams lp = new LayoutParams(screenWidth, (int) (screenHeight * 0.06));
		lp.topMargin = 0;
		titleBar.setLayoutParams(lp);

		LayoutParams lp2 = new LayoutParams((int) (screenWidth * 0.22),
			(int) (screenHeight * 0.04));
		// OK sits 80% of the width from the left edge: 864 px on a 1080 px screen.
		lp2.leftMargin = (int) (screenWidth * 0.8);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		okButton.setLayoutParams(lp2);
		okButton.setOnClickListener(this);

		LayoutParams lp3 = new LayoutParams((int) (screenWidth * 0.2), (int) (screenHeight * 0.035));
		lp3.leftMargin = (int) (screenWidth * 0.02);
		lp3.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton.setLayoutParams(lp3);
		backButton.setOnClickListener(this);

		LayoutParams lp4 = new LayoutParams(screenWidth, (int) (screenHeight * 0.94));
		lp4.topMargin = (int) (screenHeight * 0.06);
		lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		listView.setLayoutParams(lp4);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row and the adapter's item are flipped together, so the ToggleOption flags
				// that OK reads match what the row shows.
				CheckBox chb = (CheckBox) view.findViewById(checkBoxId);
				boolean checked = false;
				if (chb.isChecked()) {
					checked = false;
				} else {
					checked = true;
				}
				chb.setChecked(checked);
				itemAdapter.getItems().get(position).setChecked(checked);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by the ids looked up in initViews.
		if (v.getId() == backButtonId) {
			Intent intent = new Intent(this, PersonalMainActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(animInId, animOutId);
		} else if (v.getId() == okButtonId) {
			if (sendMode != null && (sendMode.equals("email"))) { // 发送邮件
				String emailReciver = "";
				String emailContent = "汇卡名片发送"; // 内容
				String emailSubject = "汇卡名片发送"; // 主题

				// 设置邮件地址: the checked addresses joined with ","
				for (int i = 0; i < items.size(); i++) {
					if (itemAdapter.getItems().get(i).isChecked()) {
						// Ticked addresses are joined with commas, e.g. a@x and b@y give
						// "a@x,b@y".
						emailReciver += (emailReciver.equals("") ? "" : ",") + itemAdapter.getItems().get(i).getLabel();
					}
				}

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
				// as in AboutActivity, the mailto: data lets a mail app take the intent
				emailIntent.setData(Uri.parse("mailto:" + emailReciver));
				// The same addresses also go in as an array, made by splitting that string on
				// commas.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver.split(","));
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailContent);
				startActivity(Intent.createChooser(emailIntent, "请选择邮件发送软件"));
			} else if (sendMode != null && (sendMode.equals("message"))) { // 发送短信
				String recipient = "";

				// Ticked numbers are joined with ";" for the smsto: URI, e.g. 123 and 456 give
				// smsto:123;456.
				for (int i = 0; i < itemAdapter.getItems().size(); i++) {
					if (itemAdapter.getItems().get(i).isChecked()) {
						if (recipient.equals("")) {
							recipient = itemAdapter.getItems().get(i).getLabel();
						} else {
							recipient = recipient + ";" + itemAdapter.getItems().get(i).getLabel();
						}
					}
				}
				// The SMS app is started only when at least one number is ticked; otherwise a
				// toast shows the choosedata string.
				if (recipient != null && (!recipient.equals(""))) {
					try {
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
							+ recipient));
						startActivity(sendIntent);
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "该设备没有发送短信功能!",
							Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), getString(chooseDataStringId),
						Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// 初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title must be removed before setContentView, which comes below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setContentView(getResources()
			.getIdentifier("activity_send_email_message", "layout", getPackageName()));
		// The screen size is stored before initViews, which sizes every view from it.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		initViews();

	}

	/**
	 * 实体按钮返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back explicitly starts PersonalMainActivity instead of only popping this screen, then
		// finishes.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Intent intent = new Intent(this, PersonalMainActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(animInId, animOutId);
			// return true;会屏蔽系统实体按键的正常反应
		}

		// Back is consumed; every other key gets the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟封装
		MobclickAgent.onPause(SendEmailAndMessageActivtiy.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟封装
		MobclickAgent.onResume(SendEmailAndMessageActivtiy.this);
	}

	/** 每次显示这个 Activity 的时候, 重新进行初始化 */
	@Override
	protected void onStart() {
		super.onStart();

		// The extras are reread and the three lists cleared on every start, so returning to this
		// screen rebuilds everything from the database.
		Intent intent = getIntent();
		selectedIds = intent.getStringArrayListExtra("selected_card_ids");
		sendMode = intent.getStringExtra("flag");
		items.clear();
		itemLabels.clear();
		cards.clear();

		// 获取要发送邮件或短信的名片信息
		cards = CardDatabase.loadCardsByIds(getApplicationContext(), selectedIds);

		// 获取邮件列表
		if (sendMode != null && sendMode.equals("email")) {
			for (int i = 0; i < cards.size(); i++) {
				// Cards with no email are skipped entirely and add no entry or label.
				if (cards.get(i).getEmail() != null && (!cards.get(i).getEmail().equals(""))) {
					boolean isFirst = true;
					// A field may hold several values joined with "==", and each becomes its
					// own item. itemLabels stays parallel to items: for "a@x==b@y" the items are
					// [a@x, b@y] and the labels are [name, null], so the adapter groups both under
					// one name.
					for (int j = 0; j < cards.get(i).getEmail().split("==").length; j++) {
						ToggleOption ti = new ToggleOption();
						ti.setLabel(cards.get(i).getEmail().split("==")[j]);
						items.add(ti);

						// 显示在同一条名片显示
						if (isFirst == true) {
							itemLabels.add(cards.get(i).getPersonName());
							isFirst = false;
						} else {
							itemLabels.add(null);
						}
					}
				}
			}
		}
		// 获取手机号列表
		else if (sendMode != null && sendMode.equals("message")) {
			for (int i = 0; i < cards.size(); i++) {
				// isFirst is set once per card, before both phone fields, so the name labels only
				// the first number across work and mobile together. For example, work "1==2" and
				// mobile "3" give items [1,2,3] and labels [name,null,null].
				boolean isFirst = true;
				if (cards.get(i).getWorkPhone() != null && (!cards.get(i).getWorkPhone().equals(""))) {
					for (int j = 0; j < cards.get(i).getWorkPhone().split("==").length; j++) {
						ToggleOption ti = new ToggleOption();
						ti.setLabel(cards.get(i).getWorkPhone().split("==")[j]);
						items.add(ti);

						// 显示在同一条名片显示
						if (isFirst == true) {
							itemLabels.add(cards.get(i).getPersonName());
							isFirst = false;
						} else {
							itemLabels.add(null);
						}
					}
				}
				if (cards.get(i).getMobilePhone() != null && (!cards.get(i).getMobilePhone().equals(""))) {
					for (int j = 0; j < cards.get(i).getMobilePhone().split("==").length; j++) {
						ToggleOption ti = new ToggleOption();
						ti.setLabel(cards.get(i).getMobilePhone().split("==")[j]);
						items.add(ti);

						// 显示在同一条名片显示
						if (isFirst == true) {
							itemLabels.add(cards.get(i).getPersonName());
							isFirst = false;
						} else {
							itemLabels.add(null);
						}
					}
				}
			}
		}

		// A new adapter on each start, built from the rebuilt lists, so no ticks carry over from
		// the previous adapter.
		this.itemAdapter = new SendMessageEmailAdapter(getApplicationContext(), itemLabels, items,
			screenWidth, screenHeight);
		listView.setAdapter(itemAdapter);
	}
}
