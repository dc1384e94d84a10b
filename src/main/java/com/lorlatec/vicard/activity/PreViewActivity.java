/*
 * Shows a full-screen, swipeable preview of a list of images with a "current/total" title. When it
 * is opened from the camera, it also shows a delete bar that removes the current image and returns
 * the remaining list to the caller. onCreate sizes every view from the screen metrics. It then
 * takes the list either straight from the intent extras or from photoLoader on a worker thread.
 * The worker passes the result back through the handler, which binds the pager and refreshes the
 * title. position is shared state: onCreate sets it, onPageSelected updates it, and the title,
 * pager and delete all read it.
 */
package com.lorlatec.vicard.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlatec.vicard.model.ImageItem;
import com.lorlatec.vicard.utils.FileUtils;
import com.lorlatec.vicard.utils.MediaQuery;
import com.lorlatec.vicard.view.PhotoPreView;
import com.sinosecu.vicard.activity.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PreViewActivity extends VicardBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * The what code that a loader thread sends once photos is assigned; handleMessage acts on no
	 * other code.
	 */
	private final int photosLoadedMsg = 1;
	/**
	 * The images being previewed, null until the extras or a loader thread fill it. Delete removes
	 * entries from this list in place, and this same list is returned as the "photos" result
	 * extra.
	 */
	protected ArrayList<ImageItem> photos;
	private ViewPager viewPager;
	private RelativeLayout previewLayout;
	private RelativeLayout deleteLayout;
	private TextView titleView;
	private ImageView backButton;
	private TextView deleteHintView;
	/**
	 * Index of the shown page within photos. onCreate and onPageSelected write it; updateTitle,
	 * updatePager and delete read it.
	 */
	private int position;
	private ImageButton deleteButton;
	/**
	 * Display size in pixels, set in onCreate before initViews runs; every view size below is a
	 * fraction of these two values.
	 */
	private int screenWidth;
	private int screenHeight;
	private DisplayMetrics metrics = new DisplayMetrics();
	private MediaQuery photoLoader;
	private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	protected boolean uiVisible = true;
	/**
	 * Set from the IsCameraActivity extra only when the list arrives as "photos". It decides
	 * whether the delete bar shows, and it is passed to each PhotoPreView.
	 */
	private boolean fromCamera = false;
	/**
	 * Built during construction on the main thread, so handleMessage runs there. Loader threads
	 * assign photos first and then send photosLoadedMsg, which puts the pager and title update back on
	 * the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == photosLoadedMsg) {
				updatePager();
				updateTitle();
			}
		}
	};
	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			// Reports zero pages while photos is still null.
			return photos == null ? 0 : photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so
			// after a delete the pages follow the shortened list instead of keeping stale views.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Creates a new view for each page. The view is added to the container here and
			// removed in destroyItem, and it is also the key object that isViewFromObject
			// compares.
			PhotoPreView photoView = new PhotoPreView(getApplicationContext());
			photoView.showPhoto(photos.get(position), fromCamera);
			photoView.setOnClickListener(pageClickListener);
			container.addView(photoView);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

	};
	private View.OnClickListener pageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			uiVisible = uiVisible ? false : true;

		}
	};

	/**
	 * Rebinds the adapter and jumps to position. It runs once the list is ready, either from
	 * onCreate or from the handler.
	 */
	private void updatePager() {
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(position);
	}

	/* 初始化ui控件 */
	private void initViews() {
		previewLayout = (RelativeLayout) findViewById(R.id.relayout_preview);// 预览界面返回层
		deleteLayout = (RelativeLayout) findViewById(R.id.rl_delete);// 删除层
		titleView = (TextView) findViewById(R.id.tv_preview_title);// 中间title
		backButton = (ImageView) findViewById(R.id.btn_preview_back);// 顶部返回按钮
		deleteHintView = (TextView) findViewById(R.id.tv_show_delete);// 删除提示
		viewPager = (ViewPager) findViewById(R.id.preview_viewpager);
		deleteButton = (ImageButton) findViewById(R.id.im_delete_picPath);// 底部删除按钮
		deleteButton.setOnClickListener(this);

		// The sizing calls must run after every view above is found, because each one sets layout
		// params on those fields from screenWidth and screenHeight.
		viewPagerParamsCalculate();
		previewLayoutParamsCalculate();
		backButtonParamsCalculate();
		titleViewParamsCalculate();
		deleteParamsCalculate();
		deleteButtonParamsCalculate();
		deleteHintParamsCalculate();
	}

	private void deleteParamsCalculate() {
		// The bottom bar is full width and 10% of the screen height, e.g. 192 px on a 1920 px
		// screen. Clicks on the bar reach onClick, which returns at once because it only acts on
		// backButton and deleteButton.
		RelativeLayout.LayoutParams lpDelete = new RelativeLayout.LayoutParams(screenWidth,
			(int) (screenHeight * 0.1));
		lpDelete.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		deleteLayout.setLayoutParams(lpDelete);
		deleteLayout.setOnClickListener(this);
	}

	private void titleViewParamsCalculate() {
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lp4.addRule(RelativeLayout.CENTER_VERTICAL);
		// The title starts 13% of the width from the left, just past the 12%-wide back button and
		// its 1% margin: 140 px on a 1080 px screen.
		lp4.leftMargin = (int) (screenWidth * 0.13);
		titleView.setLayoutParams(lp4);
		titleView.setTextColor(Color.GRAY);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	}

	private void backButtonParamsCalculate() {
		// A square back button sized from the width only: 0.12 × 1080 gives 129 px per side.
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
			(int) (screenWidth * 0.12), (int) (screenWidth * 0.12));
		lp3.addRule(RelativeLayout.CENTER_VERTICAL);
		lp3.leftMargin = (int) (screenWidth * 0.01);
		backButton.setLayoutParams(lp3);
		backButton.setOnClickListener(this);
	}

	private void previewLayoutParamsCalculate() {
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(screenWidth,
			(int) (screenHeight * 0.08));
		lp2.topMargin = 0;
		previewLayout.setLayoutParams(lp2);
	}

	private void deleteButtonParamsCalculate() {
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(
			(int) (screenWidth * 0.05), (int) (screenWidth * 0.05));
		// The delete icon is 5% of the width square (54 px on a 1080 px screen) and sits 2.5% of
		// the height below the top of its parent.
		lp5.topMargin = (int) (screenHeight * 0.025);
		lp5.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		lp5.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		deleteButton.setLayoutParams(lp5);
	}

	private void deleteHintParamsCalculate() {
		RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (screenHeight * 0.02));
		lp6.addRule(RelativeLayout.BELOW, R.id.im_delete_picPath);
		lp6.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		deleteHintView.setLayoutParams(lp6);
	}

	private void viewPagerParamsCalculate() {
		// Registers this activity for page changes, so onPageSelected keeps position and the title
		// in step with swipes.
		viewPager.setOnPageChangeListener(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		viewPager.setLayoutParams(lp);
	}

	private void updateTitle() {
		// Shows the one-based index over the count, e.g. position 0 of 5 gives "1/5"; photos must
		// be non-null here.
		titleView.setText((position + 1) + "/" + photos.size());
	}

	@Override
	public void onPageSelected(int arg0) {
		position = arg0;

		updateTitle();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/* 界面中各个按钮的点击响应函数
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		// Back returns the list only when the delete bar is visible, which is the camera case
		// where deletes may have happened. In both cases it falls through to finish.
		if (v == backButton) {
			if (deleteLayout.getVisibility() == View.VISIBLE) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("photos", photos);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
			}
		} else {
			if (v != deleteButton) {
				return;
			}
			// Removes the shown image from the shared list; position itself is not changed.
			photos.remove(position);
			// While images remain, the screen stays open and the title and pages are rebuilt. Only
			// when the list becomes empty is it returned and the activity closed.
			if (photos.size() != 0) {
				updateTitle();
				pagerAdapter.notifyDataSetChanged();
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("photos", photos);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so the no-title request comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Metrics are read before initViews because all of its view sizing depends on screenWidth
		// and screenHeight.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		setContentView(R.layout.activity_preview);

		initViews();
		photoLoader = new MediaQuery(getApplicationContext());
		Bundle bundle = getIntent().getExtras();
		// The intent carries either a ready list under "photos" or an album name under "album";
		// getExtras must be non-null here.
		if (bundle.containsKey("photos")) {
			photos = (ArrayList<ImageItem>) bundle.getSerializable("photos");
			position = bundle.getInt("position", 0);
			updateTitle();
			fromCamera = bundle.getBoolean("IsCameraActivity");
			updatePager();
		} else if (bundle.containsKey("album")) {
			final String albumName = bundle.getString("album");
			position = bundle.getInt("position", 0);
			Thread thread = null;
			// The one fixed album name selects queryImages; any other name queries that bucket.
			// Both threads assign photos before signalling the handler, so the views are only
			// touched on the main thread.
			if (!FileUtils.isBlank(albumName) && albumName.equals("最近图片")) {
				thread = new Thread(new Runnable() {

					@Override
					public void run() {
						photos = (ArrayList<ImageItem>) photoLoader.queryImages();
						handler.sendEmptyMessage(photosLoadedMsg);
					}
				});
			} else {
				thread = new Thread(new Runnable() {

					@Override
					public void run() {
						photos = (ArrayList<ImageItem>) photoLoader.queryImagesByBucket(albumName);
						handler.sendEmptyMessage(photosLoadedMsg);
					}
				});
			}
			thread.start();
		}
		// On the album path fromCamera stays false, so the delete bar is hidden and back returns
		// no result.
		if (fromCamera) {
			deleteLayout.setVisibility(View.VISIBLE);
		} else {
			deleteLayout.setVisibility(View.GONE);
		}
	}

	/* 实体按钮返回   back
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press acts; repeat events from a held key fall through to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Bundle bundle = new Bundle();
			if (deleteLayout.getVisibility() == View.VISIBLE) {
				bundle.putSerializable("photos", photos);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
			}
			finish();
			/* return true;会屏蔽系统实体按键的正常反应  */
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Paired with the onResume call, so the analytics agent sees both ends of each visit to
		// this screen.
		super.onPause();
		// 友盟封装
		MobclickAgent.onPause(PreViewActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟封装
		MobclickAgent.onResume(PreViewActivity.this);
	}
}
