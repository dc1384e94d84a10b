/*
 * A settings screen with one on/off switch, stored as the boolean preference "IsSaveContact".
 * initViews sizes every view from the real screen size and paints the switch from the stored
 * value. Each click rereads the preference, flips it, writes it back and swaps the background.
 * Back, from either the title button or the key, finishes with a slide animation.
 */
package com.lorlatec.vicard.activity;

import android.annotation.TargetApi;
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
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lorlatec.vicard.utils.PreferenceUtils;
import com.sinosecu.vicard.activity.R;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends VicardBaseActivity implements OnClickListener {

	private RelativeLayout titleBar, itemLayout;
	private DisplayMetrics metrics = new DisplayMetrics();
	private Button backButton, switchButton;
	private TextView saveHintView, titleView;
	private ImageView lineImage;
	private int screenWidth, screenHeight;// 屏幕宽高

	/**
	 * Slide animation ids, looked up by name and used whenever this screen closes.
	 */
	private int animInId, animOutId;

	/** 初始化ui控件 */
	private void initViews() {
		animInId = getResources().getIdentifier("push_right_in", "anim", getPackageName());
		animOutId = getResources().getIdentifier("push_right_out", "anim", getPackageName());

		titleBar = (RelativeLayout) findViewById(R.id.relative_setting);// 顶部布局
		backButton = (Button) findViewById(R.id.setting_title_back);// 返回按钮
		switchButton = (Button) findViewById(R.id.switch_button);// 是否保存联系人开关
		saveHintView = (TextView) findViewById(R.id.tv_show_save);// 保存提示文字
		titleView = (TextView) findViewById(R.id.setting_title_tv);// 设置界面标题
		itemLayout = (RelativeLayout) findViewById(R.id.rel_item);// 是否保存开关操作层
		lineImage = (ImageView) findViewById(R.id.im_line_set);// 横线

		LayoutParams lp = new LayoutParams(screenWidth, (int) (screenHeight * 0.08));
		lp.topMargin = 0;
		titleBar.setLayoutParams(lp);

		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (screenHeight * 0.08));
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setLayoutParams(lp2);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		// A square back button 8% of the height per side, matching the title bar: 153 px on a 1920
		// px screen.
		LayoutParams lp3 = new LayoutParams((int) (screenHeight * 0.08), (int) (screenHeight * 0.08));
		lp3.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton.setLayoutParams(lp3);
		backButton.setOnClickListener(this);

		LayoutParams lp5 = new LayoutParams(screenWidth, (int) (screenHeight * 0.08));
		// The switch row starts at 11% of the height, leaving a 3% gap below the 8% title bar.
		lp5.topMargin = (int) (screenHeight * 0.11);
		itemLayout.setLayoutParams(lp5);

		LayoutParams lp6 = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (screenHeight * 0.08));
		lp6.leftMargin = (int) (screenWidth * 0.05);
		saveHintView.setLayoutParams(lp6);
		saveHintView.setGravity(Gravity.CENTER_VERTICAL);

		LayoutParams lpImLine = new LayoutParams(screenWidth, (int) (screenHeight * 0.03));
		// The divider starts 8% down, where the title bar ends.
		lpImLine.topMargin = (int) (screenHeight * 0.08);
		lineImage.setLayoutParams(lpImLine);

		// The switch is sized from the height only: 7.5% wide and 4% tall, e.g. 144 × 76 px on a
		// 1920 px screen.
		LayoutParams lp7 = new LayoutParams((int) (screenHeight * 0.075),
			(int) (screenHeight * 0.04));
		lp7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp7.rightMargin = (int) (screenWidth * 0.05);
		lp7.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Both reads default to false, so with nothing stored the switch shows as off.
		boolean IsSaveChecked = PreferenceUtils.getBoolean2(getApplicationContext(),
			"IsSaveContact", false); // 读取设置信息中的内容是否需要保存
		if (!IsSaveChecked) { // 判断内容是否需要保存
			switchButton.setBackgroundResource(R.drawable.switch_off); // 设置控件背景
		} else {
			switchButton.setBackgroundResource(R.drawable.switch_on); // 设置控件背景
		}

		switchButton.setLayoutParams(lp7);
		switchButton.setOnClickListener(this);
	}

	/** 界面中各个按钮的点击响应函数 */
	@Override
	public void onClick(View v) {
		// Clicks are matched by view id against the same R ids used in initViews.
		if (v.getId() == R.id.setting_title_back) {
			finish();
			overridePendingTransition(animInId, animOutId);
		} else if (v.getId() == R.id.switch_button) {
			// The stored value, not the drawable, decides the new state: each click reads it,
			// writes the opposite and sets the matching background.
			boolean IsSaveContactChecked = PreferenceUtils.getBoolean2(getApplicationContext(), "IsSaveContact", false);
			if (!IsSaveContactChecked) { // 选择保存联系人
				switchButton.setBackgroundResource(R.drawable.switch_on); // 设置控件背景
				PreferenceUtils.putBoolean(getApplicationContext(), "IsSaveContact", true); // 写入设置信息
			} else { // 选择不保存联系人
				switchButton.setBackgroundResource(R.drawable.switch_off); // 设置控件背景
				PreferenceUtils.putBoolean(getApplicationContext(), "IsSaveContact", false); // 写入设置信息
			}
		}
	}

	// 初始化
	@TargetApi(17)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// getRealMetrics needs API 17, which the TargetApi annotation declares. It reports the
		// full display size, where the other screens use getMetrics.
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		setContentView(getResources()
			.getIdentifier("activity_setting", "layout", getPackageName()));
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		initViews();
	}

	/** 实体按钮返回 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press closes the screen; repeat events from a held key go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			overridePendingTransition(animInId, animOutId);
			/*
			 * return true;会屏蔽系统实体按键的正常反应
			 */
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Paired with the onResume call, so the analytics agent sees both ends of each visit.
		super.onPause();
		// 友盟封装
		MobclickAgent.onPause(SettingActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟封装
		MobclickAgent.onResume(SettingActivity.this);
	}

}
