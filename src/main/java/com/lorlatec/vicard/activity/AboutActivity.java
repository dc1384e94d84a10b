/*
 * Shows an about screen whose header, logo, version text and contact list are sized as fractions
 * of the real screen size, then fills a five-row contact list from server data. onCreate lays out
 * the views, gets the cache and calls loadServerInfo. With a network it posts a form on a
 * background OkHttp call, splits the reply on '#', caches it as a JSON array and signals the
 * handler; without one it reads that cache directly. The serverLines field carries the values from
 * the callback to the handler, which either shows the error view or calls showInfoList.
 */
package com.lorlatec.vicard.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlatec.vicard.adapter.PersonalManageCenterAdapter;
import com.lorlatec.vicard.cache.ServerInfoCache;
import com.lorlatec.vicard.utils.NetworkUtils;
import com.lorlatec.vicard.utils.MarketUtils;
import com.lorlatec.vicard.utils.PreferenceUtils;
import com.sinosecu.vicard.activity.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 关于名片识别页面
 * 
 */
public class AboutActivity extends VicardBaseActivity implements
		OnClickListener {
	private LinearLayout contentLayout;
	private TextView titleView;
	private RelativeLayout aboutLayout;
	private RelativeLayout infoLayout;
	/** 服务器信息 */
	private String[] serverLines = new String[5];
	private Button backButton;
	private ListView listView;
	private PersonalManageCenterAdapter listAdapter;
	private List<String> items = new ArrayList<String>();
	private ImageView logoView;
	private TextView infoTextView;
	private TextView copyrightView;
	/** 网络异常 */
	private TextView errorView;
	private ServerInfoCache cacheManager;
	/** 屏幕分辨率 */
	private DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Filled in onCreate before initViews runs; every size set in initViews is a fraction of these
	 * two values.
	 */
	private int screenWidth, screenHeight;

	/** 注册资源id控件Id */
	private int backButtonId, infoLayoutId, logoId, contentId, copyrightId,
			infoTextId, versionInfoId, coreVersionInfoId, pushInAnimId,
			pushOutAnimId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// getRealMetrics reports the full display size, including areas taken by system bars, and
		// must run before initViews reads screenWidth and screenHeight.
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		getWindow().setBackgroundDrawable(null);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// The layout and most view ids are looked up by name through getIdentifier, which yields 0
		// when no resource has that name.
		setContentView(getResources().getIdentifier("activity_about",
				"layout", getPackageName()));
		initViews();
		// Must be set before loadServerInfo, because the offline branch reads the cache at once
		// and the network callbacks write to it.
		cacheManager = ServerInfoCache.get(this);
		// 加载服务器上的信息
		loadServerInfo();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 初始化界面控件
	 * */
	private void initViews() {
		errorView = (TextView) findViewById(R.id.network_error);
		versionInfoId = getResources().getIdentifier("version_info",
				"string", getPackageName());
		coreVersionInfoId = getResources().getIdentifier("coreversion_info",
				"string", getPackageName());
		infoLayoutId = getResources().getIdentifier("rel_info", "id",
				getPackageName());
		logoId = getResources().getIdentifier("im_show_pic", "id",
				getPackageName());
		infoTextId = getResources().getIdentifier("tv_show_info", "id",
				getPackageName());
		copyrightId = getResources().getIdentifier(
				"tv_show_company_copyright", "id", getPackageName());
		contentId = getResources().getIdentifier("rel_about_content", "id",
				getPackageName());
		pushInAnimId = getResources().getIdentifier("push_right_in", "anim",
				getPackageName());
		pushOutAnimId = getResources().getIdentifier("push_right_out",
				"anim", getPackageName());
		aboutLayout = (RelativeLayout) findViewById(getResources()
				.getIdentifier("relayout_about", "id", getPackageName()));
		titleView = (TextView) findViewById(getResources().getIdentifier(
				"tv_about_title", "id", getPackageName()));
		backButtonId = getResources().getIdentifier("btn_about_back", "id",
				getPackageName());
		backButton = (Button) findViewById(backButtonId);
		listView = (ListView) findViewById(getResources().getIdentifier(
				"listview_about_data", "id", getPackageName()));
		infoLayout = (RelativeLayout) findViewById(infoLayoutId);
		logoView = (ImageView) findViewById(logoId);
		infoTextView = (TextView) findViewById(infoTextId);
		copyrightView = (TextView) findViewById(copyrightId);
		contentLayout = (LinearLayout) findViewById(contentId);

		// The header bar takes 8% of the height: on a 1920-pixel-high screen, (int)(1920 × 0.08) =
		// 153 pixels.
		RelativeLayout.LayoutParams aboutLP = new RelativeLayout.LayoutParams(
				screenWidth, (int) (screenHeight * 0.08));
		aboutLP.topMargin = 0;
		aboutLayout.setLayoutParams(aboutLP);

		RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (screenHeight * 0.08));
		titleLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		titleView.setLayoutParams(titleLP);
		titleView.setGravity(Gravity.CENTER);

		// The back button is a square whose side equals the header height.
		RelativeLayout.LayoutParams backBtnLP = new RelativeLayout.LayoutParams(
				(int) (screenHeight * 0.08), (int) (screenHeight * 0.08));
		backBtnLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		backButton.setLayoutParams(backBtnLP);
		backButton.setOnClickListener(this);

		// The content area starts just below the header and takes the other 92%: with 1920 pixels,
		// the margin is 153 and the height is (int)1766.4 = 1766.
		RelativeLayout.LayoutParams dataLP = new RelativeLayout.LayoutParams(
				screenWidth, (int) (screenHeight * 0.92));
		dataLP.topMargin = (int) (screenHeight * 0.08);
		contentLayout.setLayoutParams(dataLP);

		LinearLayout.LayoutParams infoLP = new LinearLayout.LayoutParams(
				screenWidth, (int) (screenHeight * 0.2));
		infoLayout.setLayoutParams(infoLP);
		// LayoutParams here is RelativeLayout.LayoutParams, from the import. On a 1080-pixel-wide
		// screen the logo is 216 pixels square and spans x = 270 to 486, and the text below starts
		// at 540, so the two never overlap.
		LayoutParams logoLP = new LayoutParams(
				(int) (screenWidth * 0.2), (int) (screenWidth * 0.2));
		logoLP.leftMargin = (int) (screenWidth * 0.25);
		logoLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		logoView.setLayoutParams(logoLP);
		RelativeLayout.LayoutParams infoTextLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (screenWidth * 0.2));
		infoTextLP.leftMargin = (int) (screenWidth * 0.5);
		infoTextLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		infoTextView.setGravity(Gravity.CENTER_VERTICAL);
		infoTextView.setLayoutParams(infoTextLP);
		LinearLayout.LayoutParams listViewLP = new LinearLayout.LayoutParams(
				screenWidth, LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(listViewLP);

		RelativeLayout.LayoutParams copyrightLP = new RelativeLayout.LayoutParams(
				screenWidth, LayoutParams.WRAP_CONTENT);
		copyrightLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		copyrightLP.bottomMargin = (int) (screenHeight * 0.01);
		copyrightView.setGravity(Gravity.CENTER);
		copyrightView.setLayoutParams(copyrightLP);
		copyrightView.setTextColor(Color.GRAY);

		if (getPackageName().equals("com.wintone.vicard.activity")) {
			infoTextView.setText("慧识名片识别" + "\n" + getString(versionInfoId)
					+ "\n" + getString(coreVersionInfoId));
		} else {
			copyrightView.setText(R.string.comapny_05);
			infoTextView.setText("远航名片识别" + "\n" + getString(versionInfoId)
					+ "\n" + getString(coreVersionInfoId));
			logoView.setBackgroundResource(R.drawable.icon);
		}
		// Tapping the error view runs the whole load again, so it retries both the online and the
		// offline path.
		errorView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadServerInfo();
			}
		});
	}

	/**
	 * 加载服务端的信息
	 */
	void loadServerInfo() {
		// With a network the server is always asked and the cache is never read; only the offline
		// branch falls back to the cache.
		if (NetworkUtils.isNetworkAvailable(this)) {
			if (getApplicationContext().getPackageName().equals(
					"com.wintone.vicard.activity")) {
				// Each load builds its own client. The form value companyName is also the cache
				// key that the offline branch reads back.
				OkHttpClient client = new OkHttpClient();
				FormBody body = new FormBody.Builder()
						.add("companyName", "wintone").add("key", "0").build();
				// The URL comes from the system property vicard.about.url when it is set,
				// otherwise from the default shown.
				Request request = new Request.Builder()
						.addHeader("accept",
								"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
						.url(System.getProperty("vicard.about.url",
								"http://feedback.vendor-one.example/emailServer/servlet/SendMessage?"))
						.post(body).build();
				Call call = client.newCall(request);
				// enqueue runs the callbacks on an OkHttp background thread, so they only store
				// data and post to the handler instead of touching views.
				call.enqueue(new Callback() {

					// On a failure or a non-200 reply, the retry message is shown.
					@Override
					public void onFailure(Call call, IOException e) {
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						// Only status 200 counts as success; any other code, including other 2xx
						// codes, takes the error path.
						if (response.code() == 200) {
							// split drops trailing empty pieces, so "a#b#" gives two values, not
							// three. The number of pieces sets the new array's length in place of
							// the initial five slots.
							serverLines = response.body().string().split("#");
							JSONArray jsonArray = new JSONArray();
							for (int i = 0; i < serverLines.length; i++) {
								try {
									jsonArray.put(i, serverLines[i]);
								} catch (JSONException e) {
								}
							}
							// The array is stored with 7 × 24 × 60 × 60 = 604800 as the third
							// argument.
							cacheManager.put("wintone",
									jsonArray, 24 * 60 * 60 * 7);
							// Message 1 is sent only after the cache write, and the handler reads
							// the serverLines array just assigned here.
							handler.sendEmptyMessage(1);
						} else {
							// In the 200 branch string() reads and closes the body; here the
							// response is closed explicitly before reporting the error.
							response.close();
							handler.sendEmptyMessage(0);
						}
					}

				});
			} else {
				// Same flow as the branch above; only the form value and the cache key differ.
				OkHttpClient client = new OkHttpClient();
				FormBody body = new FormBody.Builder()
						.add("companyName", "sinosecu").add("key", "0").build();
				Request request = new Request.Builder()
						.addHeader("accept",
								"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
						.url(System.getProperty("vicard.about.url",
								"http://feedback.vendor-one.example/emailServer/servlet/SendMessage?"))
						.post(body).build();
				Call call = client.newCall(request);
				call.enqueue(new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						if (response.code() == 200) {
							serverLines = response.body().string().split("#");
							JSONArray jsonArray = new JSONArray();
							for (int i = 0; i < serverLines.length; i++) {
								try {
									jsonArray.put(i, serverLines[i]);
								} catch (JSONException e) {
								}
							}
							cacheManager.put("sinosecu",
									jsonArray, 24 * 60 * 60 * 7);
							handler.sendEmptyMessage(1);
						} else {
							response.close();
							handler.sendEmptyMessage(0);
						}
					}

				});
			}
		} else {
			// The cache key is chosen by package name, matching the key the online branch writes.
			JSONArray jsonArray = null;
			if (getApplicationContext().getPackageName().equals(
					"com.wintone.vicard.activity")) {
				jsonArray = cacheManager.getAsJSONArray("wintone");
			} else {
				jsonArray = cacheManager.getAsJSONArray("sinosecu");
			}
			// When the cache returns null, only the error view is shown and showInfoList is not
			// called.
			if (jsonArray == null) {
				errorView.setVisibility(View.VISIBLE);
			} else {
				// At least five slots, so indices 0 to 4 exist for the list: with three cached
				// values, slots 3 and 4 stay null.
				serverLines = new String[Math.max(5, jsonArray.length())];
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						// The cast expects each element to be a String, which is how both online
						// branches store the pieces.
						serverLines[i] = (String) jsonArray.get(i);
					} catch (JSONException e) {
					}
				}
				// 显示SDK合作洽谈、客服电话、商务合作邮箱、了解更多、评论
				showInfoList(serverLines);
			}
		}
	}
	
	/**
	 * 通知handler更新ui
	 */
    private Handler handler = new Handler() {

        // The handler is created with the activity on the main thread, so handleMessage runs there
        // and may touch views. Code 0 reports a failed load, code 1 a reply.
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	if (msg.what == 0) {
        		errorView.setVisibility(View.VISIBLE);
        		return;
        	}
        	// 显示SDK合作洽谈、客服电话、商务合作邮箱、了解更多、评论
        	showInfoList(serverLines);
        }

    };

	/**
	 * 加载相应的信息
	 */
	void showInfoList(final String[] info) {
		// SDK合作洽谈、客服电话、商务合作邮箱、了解更多、评论
		items.clear();
		// The row order is fixed and matches the switch cases in the click listener below; the
		// server values in info are passed to the adapter separately.
		items.add("SDK合作洽谈:");// 0
		items.add("客服热线:");// 1
		items.add("商务合作邮箱:");// 2
		items.add("了解更多");// 3
		items.add("喜欢这个软件，支持一下吧~");// 4
		// Hidden here so that a successful retry removes an error view shown by an earlier
		// attempt.
		errorView.setVisibility(View.GONE);
		// A new adapter is built on every call, so repeated loads replace the list rather than
		// adding to it.
		listAdapter = new PersonalManageCenterAdapter(this, items, info,
				screenWidth, screenHeight);
		listView.setAdapter(listAdapter);
		contentLayout.setVisibility(View.VISIBLE);
		copyrightView.setVisibility(View.VISIBLE);
		// The listener captures the info array passed to this call, so later changes to
		// serverLines do not affect it.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 1 dials info[0], row 0 dials info[1] and row 2 mails info[3]; info[2] and
				// info[4] are not read by this listener.
				switch (position) {
				case 1:
					try {
						// 客服热线
						Intent intent = new Intent();
						// ACTION_DIAL opens the dialer with the number filled in but does not
						// place the call. A device with no app for it throws, which shows the
						// toast.
						intent.setAction(Intent.ACTION_DIAL);
						Uri data = Uri.parse("tel:" + info[0]);
						intent.setData(data);
						startActivity(intent);
					} catch (Exception ex) {
						Toast.makeText(AboutActivity.this, "该设备没有拨打电话功能!",
								Toast.LENGTH_LONG).show();
					}
					break;
				case 0:
					try {
						// SDK合作洽谈
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						Uri data = Uri.parse("tel:" + info[1]);
						intent.setData(data);
						startActivity(intent);
					} catch (Exception ex) {
						Toast.makeText(AboutActivity.this, "该设备没有拨打电话功能!",
								Toast.LENGTH_LONG).show();
					}
					break;
				case 2:
					try {
						// Intent.setData clears any type set earlier, so the sent intent carries
						// only the mailto data. The chooser lets the user pick a mail app.
						Intent intentEmail = new Intent(Intent.ACTION_SENDTO);
						intentEmail.setType("plain/text");
						if (getApplicationContext().getPackageName().equals(
								"com.wintone.vicard.activity")) {
							intentEmail.setData(Uri.parse("mailto:"
									+ info[3]));
						} else {
							intentEmail.setData(Uri.parse("mailto:"
									+ info[3]));
						}
						intentEmail.putExtra(Intent.EXTRA_SUBJECT, "慧识名片发送");
						intentEmail.putExtra(Intent.EXTRA_TEXT, "慧识名片发送");
						startActivity(Intent.createChooser(intentEmail,
								"请选择邮件发送软件"));
					} catch (Exception ex) {
						Toast.makeText(AboutActivity.this, "该设备没有发送邮件功能!",
								Toast.LENGTH_LONG).show();
					}
					break;
				// This activity is finished before the web screen starts, so leaving that screen
				// does not return here.
				case 3:
					// 直接进入网址
					Intent intent = new Intent(AboutActivity.this,
							WebViewActivity.class);
					if (getApplicationContext().getPackageName().equals(
							"com.wintone.vicard.activity")) {
						intent.putExtra("lodeString",
								"http://www.vendor-one.example");
					} else {
						intent.putExtra("lodeString",
								"http://www.vendor-two.example");
					}
					AboutActivity.this.finish();
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
					break;
				case 4:
					try {
						// 评论此应用
						String packageName = getApplicationContext()
								.getPackageName();
						// 获取市场服务的包名
						String marketPackageName = "";
						// Market choice, traced: with only "com.android.vending" installed the
						// name stays empty; with one other market it is that market; with two or
						// more it is always the second entry. Any exception in this case is
						// swallowed without feedback.
						List<String> marketPackageNames = MarketUtils
								.filterInstalledPackages(getApplicationContext(),
										MarketUtils
												.queryMarketPackages(getApplicationContext()));
						if (marketPackageNames.size() > 0) {
							if (!MarketUtils
									.filterInstalledPackages(getApplicationContext(),
											MarketUtils
													.queryMarketPackages(getApplicationContext()))
									.get(0).equals("com.android.vending")
									|| MarketUtils
											.filterInstalledPackages(getApplicationContext(),
													MarketUtils
															.queryMarketPackages(getApplicationContext()))
											.size() != 1) {
								if (MarketUtils
										.filterInstalledPackages(getApplicationContext(),
												MarketUtils
														.queryMarketPackages(getApplicationContext()))
										.size() > 1) {
									marketPackageName = MarketUtils
											.filterInstalledPackages(getApplicationContext(),
													MarketUtils
															.queryMarketPackages(getApplicationContext()))
											.get(1);
								} else {
									marketPackageName = MarketUtils
											.filterInstalledPackages(getApplicationContext(),
													MarketUtils
															.queryMarketPackages(getApplicationContext()))
											.get(0);
								}
							}
						}
						// 跳到应用市场评论
						MarketUtils.openMarketDetail(getApplicationContext(),
								packageName, marketPackageName);
					} catch (Exception e) {
					}
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Stores 1 under the preference key "index" before finishing, the same as the hardware
		// back key.
		if (v.getId() == backButtonId) {
			PreferenceUtils.putInt(this, "index", 1);
			finish();
			overridePendingTransition(pushInAnimId, pushOutAnimId);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 skips auto-repeated events from a held key, so one press finishes
		// the screen only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			PreferenceUtils.putInt(this, "index", 1);
			finish();
			overridePendingTransition(pushInAnimId, pushOutAnimId);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent gets paired resume and pause calls so it can time each visit to the
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
