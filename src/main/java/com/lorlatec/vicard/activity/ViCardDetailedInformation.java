/*
 * Loads one stored card by the id in the launching intent, fills a Card from two database queries,
 * and shows it as a pager of front and optional back images with dots, a name, position and
 * company header, and contact rows that open a dialer, mail app or browser. onCreate fixes the
 * order: queries, static popup menu entries, bindViews for decoding and screen-relative sizing,
 * buildInfoRows, setupPhotoPager, then the list adapter and its height. A back image from gallery
 * or camera comes back through onActivityResult, is stored and rebuilds the pager. The popup
 * handler dispatches by entry index to edit, note, delete, export, group and share.
 */
package com.lorlatec.vicard.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlatec.vicard.adapter.DialogInfoAdapter2;
import com.lorlatec.vicard.dialog.DeleteDialog;
import com.lorlatec.vicard.model.Card;
import com.lorlatec.vicard.model.NamedIcon;
import com.lorlatec.vicard.utils.AppUtils;
import com.lorlatec.vicard.utils.CardDatabase;
import com.lorlatec.vicard.utils.CardTransferTask;
import com.lorlatec.vicard.utils.DbManager;
import com.lorlatec.vicard.utils.ImageFileUtils;
import com.lorlatec.vicard.utils.PreferenceUtils;
import com.lorlatec.vicard.utils.SqlStatements;
import com.lorlatec.vicard.view.AnchoredListPopup;
import com.lorlatec.vicard.view.CustomScrollView;
import com.lorlatec.vicard.view.ZoomImageView;
import com.polites.GestureImageView;
import com.sinosecu.vicard.activity.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 名片详情页面
 */
public class ViCardDetailedInformation extends VicardBaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Static, so one value is shared by every instance of this page; onCreate resets it to false
	 * each time a detail page is created.
	 */
	public static boolean dataChanged = false;

	private RelativeLayout topBar;
	private RelativeLayout photoLayout;
	private RelativeLayout addButtonLayout;
	private LinearLayout nameLayout;
	private LinearLayout postLayout;
	private LinearLayout companyLayout;
	private LinearLayout noteLayout;
	private LinearLayout saveLayout;
	private LinearLayout simpleInfoLayout;

	private ImageView addMainButton;
	private ImageView menuButton;
	private ImageView backButton;
	private ImageView moreInfoButton;
	private ImageView noteIcon;
	private static ImageView saveStateIcon;
	private ZoomImageView zoomImage;
	private ViewPager photoPager;
	private CheckBox saveCheckBox;
	private CustomScrollView infoScrollView;

	private TextView nameLabel;
	private TextView nameValue;
	private TextView postLabel;
	private TextView postValue;
	private TextView companyLabel;
	private TextView companyValue;
	private TextView noteLabel;
	private TextView saveContentLabel;

	private Bitmap frontBitmap;
	private Bitmap backBitmap;
	/**
	 * One options object is reused for decoding both the front and the back image in bindViews, so
	 * any flag set on it applies to both decodes.
	 */
	private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	/**
	 * These three arrays are rebuilt together by setupPhotoPager and always have the same length,
	 * one or two: index 0 is the front image and index 1, when present, the back image.
	 */
	private Bitmap photoBitmaps[];
	private ImageView photoViews[];
	private ImageView dotViews[];
	private ViewGroup dotContainer;

	/**
	 * Static so that the static updateSaveMenuItem can edit it without an instance; onCreate
	 * clears it and adds six entries whose order matches the indexes in positionSelectedHandler.
	 */
	private static List<NamedIcon> menuItems = new ArrayList<NamedIcon>();
	/**
	 * Rows shown in the contact list; the item click handler indexes this list by the clicked
	 * position, so it must stay in the same order the adapter was given.
	 */
	private List<NamedIcon> infoItems = new ArrayList<NamedIcon>();

	private int screenWidth;
	private int screenHeight;

	/**
	 * Reused for the detail query and the background query in onCreate; each result is closed
	 * before the next query replaces it.
	 */
	private Cursor cursor;
	private DbManager database;
	private Card card = new Card();
	private ListView infoList;
	/**
	 * A new popup is created on every menu button tap, and the handler dismisses the current one
	 * after acting on a choice.
	 */
	AnchoredListPopup moreMenu;
	/**
	 * Set by menu cases 0 and 1 and then started by the shared tail of the handler after the
	 * switch; other cases build and start their own intents.
	 */
	Intent nextIntent;

	// 获取资源的印射id
	private int positionResId;
	private int userNameResId;
	private int mobilePhoneResId;
	private int workPhoneResId;
	private int faxResId;
	private int webpageResId;
	private int emailResId;
	private int companyResId;
	private int addressResId;
	private int postcodeResId;
	
	/**
	 * Index 0 opens the gallery picker and index 1 the camera page, matching the cases of the
	 * switch in the add button dialog.
	 */
	private String addPhotoOptions[] = new String[] { "选择名片图像", "拍摄名片图像" };

	/**
	 * Passed unchanged to every CardTransferTask this page starts, from both the checkbox and the
	 * menu.
	 */
	private boolean exportEnabled = true; // 导出通讯录权限
	/**
	 * Static, shared by all instances; onCreate sets it back to true on every new page.
	 */
	public static boolean firstEntry = true; // 保存是否第一次进入函数标志
	private int slideInAnimId;
	private int slideOutAnimId;

	/** 请求照相 */
	private final int cameraRequestCode = 5;
	/** 请求相册 */
	private final int pickRequestCode = 4;

	/**
	 * 调用相册以及相机回传
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with RESULT_OK and the matching request code are stored; any other result
		// still falls through to the pager refresh below.
		Log.i("string", "main------------------");
		// 处理回传数据
		if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
			Log.i("string", "----------------------");
			if (data != null) {
				// 图片来自相机
				Log.i("string", "data--------------------------");
				// The camera page returns a file path in the lpFileName extra rather than image
				// data; this image is stored as loaded, without the landscape turn the gallery
				// path applies.
				String fileName = data.getStringExtra("lpFileName");
				// 获得原始图片
				backBitmap = ImageFileUtils.loadBitmap(fileName);

				// Parameters are passed in this order: the encoded image bytes first, then the
				// card id as text.
				Object[] sqlParams = new Object[] {
						ImageFileUtils.bitmapToBytes(backBitmap),
						String.valueOf(cardId) };

				database.execute(
						SqlStatements.updateCardBackgroundSql,
						sqlParams);
			}
		} else if (requestCode == pickRequestCode && resultCode == RESULT_OK
				&& data != null) {
			// 图片来自相册。获得图片的URI
			Uri uri = data.getData();
			// 获得文件存储路径
			String fileName = ImageFileUtils.getPathFromUri(
					getApplicationContext(), uri);
			// 获得原始图片
			backBitmap = ImageFileUtils.loadBitmap(fileName);
			// A file that cannot be found or decoded gives null, and then nothing is stored.
			if (backBitmap != null) {
				backBitmap = rotateToLandscape(backBitmap);

				Object[] sqlParams = new Object[] {
						ImageFileUtils.bitmapToBytes(backBitmap),
						String.valueOf(cardId) };

				database.execute(
						SqlStatements.updateCardBackgroundSql,
						sqlParams);
			}
		}

		// 刷新名片图片
		if (backBitmap != null) {
			// Runs whenever a back image is held, including after a cancelled or unrelated result,
			// so the pager is then rebuilt with the image already held.
			setupPhotoPager();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 如果是竖型图片按逆时针旋转成横向
	 * @param src
	 * @return
	 */
	private Bitmap rotateToLandscape(Bitmap src) {
		// Only portrait images turn; square and landscape ones are returned unchanged.
		// setRotate(270) turns 270 degrees clockwise, so a 600x1000 image comes back as 1000x600.
		if (src.getWidth() < src.getHeight()) {
			Matrix m = new Matrix();
			m.setRotate(270);
			src = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
					src.getHeight(), m, false);
		}
		return src;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	// 主要是页面ViewPage切换效果的实现
	@Override
	public void onPageSelected(int arg0) {
		// With one or two pages the position is already inside the array, so the modulo leaves it
		// unchanged, e.g. page 1 of 2 gives 1 % 2 = 1.
		updateDots(arg0 % photoViews.length);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	// 对图片Viewpager点的更新
	private void updateDots(int active) {
		// Exactly one dot gets the active drawable, the one whose index equals active; every other
		// dot gets the inactive one.
		for (int i = 0; i < dotViews.length; i++) {
			dotViews[i].setBackgroundResource((i == active) ? R.drawable.iv_dot
					: R.drawable.iv_dot_no);
		}
	}

	// 用来格式化多行内容数据
	public static String formatLines(String content) {
		// Joins values stored with a "==" separator into one display line, each followed by four
		// spaces: "Manager==Sales" gives "Manager    Sales    ". A null value gives "", while an
		// empty string splits to one empty part and gives four spaces.
		String result = "";

		if (content != null) {
			String[] lines = content.split("==");
			for (int i = 0; i < lines.length; i++) {
				result += lines[i] + "    ";
			}
		}

		return result;
	}

	// 用来看当保存完名片时，更新保存到通讯录菜单项
	public static void updateSaveMenuItem(Context context) {
		if (AppUtils.toastEnabled) {// 有读取~联系人权限
			// Index 3 is the sync entry only because onCreate adds edit, note and delete first,
			// then the sync item, then group and share. Changing that order makes this replace the
			// wrong entry. saveStateIcon is static; it is set in bindViews and released when that
			// page is destroyed, so the icon changes only while a detail page is open.
			menuItems.remove(3);
			menuItems.add(3, new NamedIcon(context, "更新至通讯录",
					R.drawable.save_content));
			if (saveStateIcon != null) {
				saveStateIcon.setVisibility(View.VISIBLE);
			}
		} else {
			Toast.makeText(context, R.string.openSaveToMobilePermission,
					Toast.LENGTH_SHORT).show();// 提示没有读取联系人权限
		}
	}

	// 根据列表内容动态设定列表的高
	private void fitListHeight(ListView list) {
		// Sizes the list to the sum of its rows' heights so the list, placed inside a scroll view,
		// shows every row at once; with no adapter the height is left as it is.
		ListAdapter listAdapter = list.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// Rows are measured at most a screen width wide; the height spec of 0 is UNSPECIFIED with
		// size 0, so each row takes its natural height.
		int mesWidth = View.MeasureSpec.makeMeasureSpec(screenWidth,
				View.MeasureSpec.AT_MOST);

		int totalHeight = 0;
		View item;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			item = listAdapter.getView(i, null, list);

			item.measure(mesWidth, 0);
			totalHeight += item.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = list.getLayoutParams();
		// Two rows measuring 120 and 96 pixels give a list height of 216.
		params.height = totalHeight;

		list.setLayoutParams(params);
	}

	// 根据名片信息获取封装好的列表项
	private void addFieldRow(String field, int labelResId, int icon, String spot,
			List<NamedIcon> list, List<String> phoneList) {
		// Splits a field on "==" and appends one label and one value per part to labels and
		// values; a null or empty field still adds one label with an empty value and one zero
		// rectangle, so every field keeps at least one entry for the edit screen.
		if ((field != null) && !field.equals("")) {
			int i;
			for (i = 0; i < field.split("==").length; i++) {
				labels.add(getString(labelResId));
				values.add(field.split("==")[i]);

				// Only fields given a non-zero icon become visible rows, each labelled with the
				// value part itself; name, position and company are passed 0 and appear only in
				// the header and the edit lists.
				if (icon != 0) {
					list.add(new NamedIcon(getApplicationContext(), field
							.split("==")[i], icon));
				} else if (icon == R.drawable.mobile) {
					phoneList.add(field.split("==")[i]);
				}
			}

			// Each spot part is read as up to four space-separated integers into one rectangle,
			// e.g. "10 20 110 40" gives {10, 20, 110, 40}; fewer numbers leave the rest 0, a fifth
			// number throws ArrayIndexOutOfBoundsException and non-numeric text throws
			// NumberFormatException.
			if ((spot != null) && !spot.equals("")) {
				for (i = 0; i < spot.split("==").length; i++) {
					int[] tmpRect = { 0, 0, 0, 0 };
					String tmp = spot.split("==")[i];
					for (int j = 0; j < tmp.split(" ").length; j++) {
						tmpRect[j] = Integer.valueOf(tmp.split(" ")[j]);
					}
					spotRanges.add(tmpRect);
				}
			} else {
				// With no spot data, one zero rectangle is added per value part, so this field
				// adds as many rectangles as values.
				for (i = 0; i < field.split("==").length; i++) {
					spotRanges.add(new int[] { 0, 0, 0, 0 });
				}
			}

		} else {
			labels.add(getString(labelResId));
			values.add("");
			spotRanges.add(new int[] { 0, 0, 0, 0 });
		}
	}

	/**
	 * labels, values and spotRanges are filled only through addFieldRow and are not cleared by
	 * buildInfoRows, so each call of buildInfoRows appends another full set; onCreate calls it
	 * once.
	 */
	private List<String> labels = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();
	private List<String> phoneNumbers = new ArrayList<String>();
	private List<int[]> spotRanges = new ArrayList<int[]>();

	/**
	 * Taken from the selectedCardModel_Id extra in onCreate, and 0 when the extra is absent; it
	 * keys every query, update, export and navigation extra on this page.
	 */
	private int cardId = 0;// 当前名片的id
	private DialogInfoAdapter2 infoAdapter2 = null;

	/**
	 * Fields are added in a fixed order, name, position, mobile, company, work phone, fax,
	 * address, email, webpage, postcode, and that order sets both the edit lists handed on by menu
	 * entry 0 and the order of visible rows.
	 */
	private void buildInfoRows() {
		infoItems.clear();
		phoneNumbers.clear();

		// 添加详细信息行
		addFieldRow(card.getPersonName(), userNameResId, 0, card.getPersonNameSpot(),
				infoItems, phoneNumbers);
		addFieldRow(card.getPersonPosition(), positionResId, 0,
				card.getPersonPositionSpot(), infoItems, phoneNumbers);
		addFieldRow(card.getMobilePhone(), mobilePhoneResId, R.drawable.mobile,
				card.getMobilePhoneSpot(), infoItems, phoneNumbers);
		addFieldRow(card.getCompanyName(), companyResId, 0, card.getCompanyNameSpot(),
				infoItems, phoneNumbers);
		addFieldRow(card.getWorkPhone(), workPhoneResId, R.drawable.mobile,
				card.getWorkPhoneSpot(), infoItems, phoneNumbers);
		addFieldRow(card.getFax(), faxResId, R.drawable.mobile,
				card.getFaxSpot(), infoItems, phoneNumbers);
		if (phoneNumbers.size() > 0) {
			for (int i = 0; i < phoneNumbers.size(); i++) {
				infoItems.add(new NamedIcon(getApplicationContext(),
						phoneNumbers.get(i), R.drawable.mobile));
			}
		}
		addFieldRow(card.getCompanyAddress(), addressResId, R.drawable.address,
				card.getCompanyAddressSpot(), infoItems, phoneNumbers);
		addFieldRow(card.getEmail(), emailResId, R.drawable.detail_email,
				card.getEmailSpot(), infoItems, phoneNumbers);
		addFieldRow(card.getWebpageUrl(), webpageResId, R.drawable.url,
				card.getWebpageUrlSpot(), infoItems, phoneNumbers);
		addFieldRow(card.getPostcode(), postcodeResId, R.drawable.postcode,
				card.getPostcodeSpot(), infoItems, phoneNumbers);
	}

	// 获取资源等信息
	private void loadResourceIds() {
		// Resources are looked up by name at run time; a missing animation gives 0, which
		// overridePendingTransition treats as no animation.
		slideInAnimId = getResources().getIdentifier("push_right_in", "anim",
				getPackageName());
		slideOutAnimId = getResources().getIdentifier("push_right_out", "anim",
				getPackageName());
		getResources().getIdentifier("btn_carddetailsinfos_normal_left",
				"drawable", getPackageName());
		getResources().getIdentifier("btn_carddetailsinfos_normal_middle",
				"drawable", getPackageName());
		getResources().getIdentifier("btn_carddetailsinfos_selected_right",
				"drawable", getPackageName());
		getResources().getIdentifier("ActionSheetStyleIOS7", "style",
				getPackageName());
		getResources().getIdentifier("choose_right_picture", "string",
				getPackageName());
		getResources().getIdentifier("chooserpicture", "string",
				getPackageName());
		getResources().getIdentifier("takepicture", "string",
				getPackageName());
		getResources().getIdentifier("no_data", "string", getPackageName());
		getResources().getIdentifier("cancel", "string", getPackageName());

		// 名片信息界面显示
		positionResId = getResources().getIdentifier("position_department",
				"string", getPackageName());
		userNameResId = getResources().getIdentifier("userName", "string",
				getPackageName());
		// getIdentifier returns 0 when a name is missing.
		mobilePhoneResId = getResources().getIdentifier("mobilephone", "string",
				getPackageName());
		workPhoneResId = getResources().getIdentifier("workphone", "string",
				getPackageName());

		faxResId = getResources().getIdentifier("fax", "string",
				getPackageName());
		webpageResId = getResources().getIdentifier("webpage", "string",
				getPackageName());
		emailResId = getResources()
				.getIdentifier("email", "string", getPackageName());
		companyResId = getResources().getIdentifier("company", "string",
				getPackageName());
		addressResId = getResources().getIdentifier("address", "string",
				getPackageName());
		postcodeResId = getResources().getIdentifier("postcode", "string",
				getPackageName());
	}

	// 绑定界面控件
	private void bindViews() {
		// Must run after the card is loaded and the screen size is known, since the images come
		// from the card's bytes and every size below is a fraction of screenWidth or screenHeight.
		photoLayout = (RelativeLayout) findViewById(R.id.layout_viewgroup);// 照片区域的Layout布局
		photoPager = (ViewPager) findViewById(R.id.id_viewpager);// 照片区域的ViewPage
		dotContainer = (ViewGroup) findViewById(R.id.viewGroup);// 照片区域跳动点的容器
		addMainButton = (ImageView) findViewById(R.id.bt_add_main);// 照片区域的添加按钮
		addButtonLayout = (RelativeLayout) findViewById(R.id.layout_bt_add_main);

		moreInfoButton = (ImageView) findViewById(R.id.more_vicard_infos);
		moreInfoButton.setOnClickListener(this);
		infoList = (ListView) findViewById(R.id.listview_personal_info);// 详细信息列表

		companyLabel = (TextView) findViewById(R.id.tv_personal_usercompany);
		postLabel = (TextView) findViewById(R.id.tv_personal_userpost);
		nameLabel = (TextView) findViewById(R.id.tv_personal_username);

		companyValue = (TextView) findViewById(R.id.tv_personal_usercompany_show);
		postValue = (TextView) findViewById(R.id.tv_personal_userpost_show);
		nameValue = (TextView) findViewById(R.id.tv_personal_username_show);

		nameLayout = (LinearLayout) findViewById(R.id.layout_name);
		postLayout = (LinearLayout) findViewById(R.id.layout_post);
		companyLayout = (LinearLayout) findViewById(R.id.layout_company);

		noteIcon = (ImageView) findViewById(R.id.im_add_beizhu);
		noteLabel = (TextView) findViewById(R.id.tv_add_beizhu);
		saveContentLabel = (TextView) findViewById(R.id.tv_save_content);
		saveCheckBox = (CheckBox) findViewById(R.id.im_save_content);
		saveLayout = (LinearLayout) findViewById(R.id.ln_save_to_content);

		infoScrollView = (CustomScrollView) findViewById(R.id.scrollview_detailedInfos);
		simpleInfoLayout = (LinearLayout) findViewById(R.id.layout_search_personal_detailedInfos_simple);
		topBar = (RelativeLayout) findViewById(R.id.layout_search_personal_detailedInfos);
		menuButton = (ImageView) findViewById(R.id.iv_search_personal_detailedInfos_menu);
		backButton = (ImageView) findViewById(R.id.iv_search_personal_detailedInfos_back);
		zoomImage = (ZoomImageView) findViewById(R.id.iv_serch_person_detailedInfos_pic);
		noteLayout = (LinearLayout) findViewById(R.id.ln_vicard_beizhu);

		saveStateIcon = (ImageView) findViewById(R.id.im_save_content_state);
		noteLayout.setOnClickListener(this);

		// The release build key selects a fixed label colour; any other key uses the orange color
		// resource.
		if (getString(R.string.strKey).equals("release")) {
			nameLabel.setTextColor(Color.rgb(233, 72, 48));
			postLabel.setTextColor(Color.rgb(233, 72, 48));
			companyLabel.setTextColor(Color.rgb(233, 72, 48));
		} else {
			nameLabel.setTextColor(getResources().getColor(R.color.orange));
			postLabel.setTextColor(getResources().getColor(R.color.orange));
			companyLabel.setTextColor(getResources().getColor(R.color.orange));
		}

		// Any exception here is swallowed: null front bytes throw on .length, leaving frontBitmap
		// null and skipping the back decode; undecodable back bytes decode to null and throw in
		// the rotation, leaving backBitmap null.
		try {
			decodeOptions.inJustDecodeBounds = false;
			// 图片缓存优化
			decodeOptions.inPurgeable = true; // 设置图片可以被回收
			decodeOptions.inInputShareable = true; // 设置Bitmap引用不存在时可以被回收
			frontBitmap = BitmapFactory.decodeByteArray(card.getPicBytes(), 0,
					card.getPicBytes().length, decodeOptions);

			byte[] temp = card.getPicBytesBack();
			if (temp != null && temp.length > 0) {
				backBitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length,
						decodeOptions);
				backBitmap = rotateToLandscape(backBitmap);
			}
		} catch (Exception e) {
		}

		RelativeLayout.LayoutParams params;

		// 头部信息区域的高
		params = new RelativeLayout.LayoutParams(screenWidth,
				(int) (0.08 * screenHeight));// 高占屏幕的8%
		params.topMargin = 0;
		topBar.setLayoutParams(params);

		// 菜单按钮的参数
		params = new RelativeLayout.LayoutParams((int) (0.06 * screenHeight),
				(int) (0.08 * screenHeight));
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.rightMargin = (int) (0.03 * screenWidth);
		menuButton.setLayoutParams(params);
		menuButton.setOnClickListener(this);

		// 返回按钮的参数
		params = new RelativeLayout.LayoutParams((int) (0.08 * screenHeight),
				(int) (0.08 * screenHeight));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton.setLayoutParams(params);
		backButton.setOnClickListener(this);

		// 更详细信息区域的参数
		params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
		params.addRule(RelativeLayout.BELOW, R.id.layout_search_personal_detailedInfos);
		infoScrollView.setLayoutParams(params);

		// The same portrait-to-landscape turn as rotateToLandscape, done here before the height
		// below so the ratio uses the turned size.
		if (frontBitmap != null && frontBitmap.getWidth() < frontBitmap.getHeight()) {
			Matrix m = new Matrix();
			m.setRotate(270);
			frontBitmap = Bitmap.createBitmap(frontBitmap, 0, 0,
					frontBitmap.getWidth(), frontBitmap.getHeight(), m, false);
		}

		// The card area keeps the image's aspect ratio at full screen width. A 1000x600 image on a
		// 1080 px wide screen gives 600 * 1080 / 1000 = 648. The float cast keeps the fraction
		// until the final truncation. A card without a front image gets no card area.
		int cardImgHeight = frontBitmap == null ? 0 : (int) ((float) frontBitmap.getHeight()
				* screenWidth / frontBitmap.getWidth());

		// 名片区域标准高
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				screenWidth, cardImgHeight);
		frameParams.setMargins(0, 0, 0, 0);
		frameParams.topMargin = (int) (0.02 * screenHeight);
		frameParams.bottomMargin = (int) (0.02 * screenHeight);

		// One params object is set on all three views, so they share the same size and margins,
		// and a later change to that object would affect each of them.
		zoomImage.setLayoutParams(frameParams);
		photoPager.setLayoutParams(frameParams);
		photoLayout.setLayoutParams(frameParams);

		// 名片图片位于图片底部的小圆点的参数
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.bottomMargin = (int) (0.02 * screenHeight);
		dotContainer.setLayoutParams(params);

		// 名片添加按钮的参数
		int mainButtonWidth = (int) (cardImgHeight * 0.15);
		frameParams = new FrameLayout.LayoutParams(mainButtonWidth, mainButtonWidth);
		frameParams.rightMargin = (int) (0.02 * screenWidth);
		frameParams.bottomMargin = (int) (0.03 * screenHeight);
		frameParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		addButtonLayout.setLayoutParams(frameParams);

		// 详细信息区域姓名显示区域的布局的参数
		params = new RelativeLayout.LayoutParams(screenWidth,
				(int) (0.04 * screenHeight));
		nameLayout.setLayoutParams(params);

		// 设置姓名标号的参数
		LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (0.04 * screenHeight));
		addParams.leftMargin = (int) (0.03 * screenWidth);
		addParams.gravity = Gravity.CENTER_VERTICAL;
		nameLabel.setLayoutParams(addParams);
		nameLabel.setGravity(Gravity.CENTER_VERTICAL);

		// 设置姓名详细显示的参数
		addParams = new LinearLayout.LayoutParams((int) (0.5 * screenWidth),
				(int) (0.04 * screenHeight));
		addParams.gravity = Gravity.CENTER_VERTICAL;
		addParams.leftMargin = (int) (0.01 * screenWidth);
		nameValue.setLayoutParams(addParams);
		nameValue.setGravity(Gravity.CENTER_VERTICAL);
		nameValue.setText(card.getPersonName());

		// 名片信息保存标志的图像参数
		addParams = new LinearLayout.LayoutParams((int) (0.04 * screenWidth),
				(int) (0.04 * screenWidth));
		addParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		addParams.leftMargin = (int) (0.3 * screenWidth);
		// The save-state icon is square at 4% of the screen width and is pushed right by a margin
		// of 30% of the width.
		saveStateIcon.setLayoutParams(addParams);

		// 详细信息区域职位显示区域的布局的参数
		params = new RelativeLayout.LayoutParams(screenWidth,
				(int) (0.04 * screenHeight));
		params.addRule(RelativeLayout.BELOW, R.id.layout_name);
		postLayout.setLayoutParams(params);

		// 详细信息职位标号区域的布局的参数
		addParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				(int) (0.04 * screenHeight));
		addParams.leftMargin = (int) (0.03 * screenWidth);
		postLabel.setLayoutParams(addParams);
		postLabel.setGravity(Gravity.CENTER_VERTICAL);

		// 详细信息职位详细内容区域的布局的参数
		addParams = new LinearLayout.LayoutParams((int) (0.80 * screenWidth),
				(int) (0.04 * screenHeight));
		addParams.leftMargin = (int) (0.01 * screenWidth);
		postValue.setLayoutParams(addParams);
		postValue.setGravity(Gravity.CENTER_VERTICAL);
		// Position and company can hold several "==" separated values; formatLines shows them on
		// one line.
		postValue.setText(ViCardDetailedInformation.formatLines(card
				.getPersonPosition()));

		// 详细信息公司标号区域的布局的参数
		addParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				(int) (0.04 * screenHeight));
		addParams.leftMargin = (int) (0.03 * screenWidth);
		companyLabel.setLayoutParams(addParams);
		companyLabel.setGravity(Gravity.CENTER_VERTICAL);

		// 详细信息公司名的布局的参数
		addParams = new LinearLayout.LayoutParams((int) (0.70 * screenWidth),
				(int) (0.04 * screenHeight));
		addParams.leftMargin = (int) (0.01 * screenWidth);
		companyValue.setLayoutParams(addParams);
		companyValue.setGravity(Gravity.CENTER_VERTICAL);
		companyValue.setText(ViCardDetailedInformation.formatLines(card
				.getCompanyName()));

		// 更多信息区域的参数
		addParams = new LinearLayout.LayoutParams(screenWidth,
				(int) (0.05 * screenHeight));
		moreInfoButton.setLayoutParams(addParams);

		// 添加备注区域标准框的布局的参数
		addParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				(int) (0.05 * screenHeight));
		addParams.gravity = Gravity.CENTER_HORIZONTAL;
		addParams.topMargin = (int) (0.02 * screenHeight);
		noteLayout.setLayoutParams(addParams);

		// 添加备注标志图像的布局的参数
		addParams = new LinearLayout.LayoutParams(
				(int) (0.03 * screenHeight), (int) (0.03 * screenHeight));
		addParams.gravity = Gravity.CENTER_VERTICAL;
		noteIcon.setLayoutParams(addParams);

		// 添加备注标志文字的布局的参数
		addParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				(int) (0.05 * screenHeight));
		addParams.leftMargin = (int) (0.01 * screenWidth);
		noteLabel.setLayoutParams(addParams);
		noteLabel.setGravity(Gravity.CENTER_VERTICAL);

		// 保存名片信息的布局的高
		addParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				(int) (0.05 * screenHeight));
		addParams.gravity = Gravity.CENTER_HORIZONTAL;
		saveLayout.setLayoutParams(addParams);

		addParams = new LinearLayout.LayoutParams((int) (0.05 * screenHeight),
				(int) (0.05 * screenHeight));
		addParams.gravity = Gravity.CENTER_VERTICAL;
		saveCheckBox.setLayoutParams(addParams);

		addParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (0.05 * screenHeight));
		saveContentLabel.setLayoutParams(addParams);
		saveContentLabel.setGravity(Gravity.CENTER_VERTICAL);
		
		// The saved IsSaveContact preference only pre-checks the box; this runs before the
		// listener below is attached, so it does not start an export.
		if(PreferenceUtils.getBoolean2(getApplicationContext(),
				"IsSaveContact", false))
		{
			saveCheckBox.setChecked(true);
		}

		addMainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new dialog listing addPhotoOptions; the chosen activity
				// answers through onActivityResult with the matching request code.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ViCardDetailedInformation.this);
				builder.setItems(addPhotoOptions,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = null;
								switch (which) {
								case 0:
									// 调用相册
									intent = new Intent(Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(intent,
											pickRequestCode);
									break;

								case 1:
									// 拍照
									intent = new Intent(
											ViCardDetailedInformation.this,
											CameraActivity.class);
									// Tells the camera page it was opened from this page.
									intent.putExtra("IntentDetaileInfos", true);
									startActivityForResult(intent,
											cameraRequestCode);
									break;
								}
							}
						});

				builder.create();
				builder.show();
			}

		});
		saveCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking the box exports this card through CardTransferTask, the same
						// task as menu entry 3; unchecking it does nothing.
						if (isChecked) {
							List<Card> transCards = new ArrayList<Card>();
							transCards.add(card);
							CardTransferTask cardTransferTask = new CardTransferTask(
									ViCardDetailedInformation.this, "export",
									transCards, exportEnabled, cardId);
							cardTransferTask.execute(new String[] { "" });
						}
					}

				});
	}

	// 初始化名片背景图像的适配器
	private void setupPhotoPager() {
		// Old dots are removed first, so a rebuild after onActivityResult does not add a second
		// set.
		dotContainer.removeAllViews();

		if (backBitmap != null) {
			// The front image is always page 0 and the back image, when held, page 1; a null front
			// image gives an empty first page.
			photoBitmaps = new Bitmap[] { frontBitmap, backBitmap };
		} else {
			photoBitmaps = new Bitmap[] { frontBitmap };
		}

		photoViews = new ImageView[photoBitmaps.length];
		dotViews = new ImageView[photoBitmaps.length];

		for (int i = 0; i < dotViews.length; i++) {
			ImageView iv = new ImageView(this);
			// Each dot is 10 by 10 pixels with 5 pixels on each side, and only the first starts
			// active, matching the pager's starting page.
			iv.setLayoutParams(new RelativeLayout.LayoutParams(10, 10));
			dotViews[i] = iv;
			if (i == 0) {
				dotViews[i].setBackgroundResource(R.drawable.iv_dot);
			} else {
				dotViews[i].setBackgroundResource(R.drawable.iv_dot_no);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					new LayoutParams(10, 10));
			params.leftMargin = 5;
			params.rightMargin = 5;
			dotContainer.addView(iv, params);

		}

		// Registers this activity so that onPageSelected moves the active dot when the page
		// changes.
		photoPager.setOnPageChangeListener(this);

		photoPager.setAdapter(new PagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the view that instantiateItem stored for this position, which is why
				// each created view is recorded in photoViews.
				container.removeView(photoViews[position]);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page view is created on demand, shows the bitmap for its position and is
				// kept in photoViews for destroyItem.
				GestureImageView iv = new GestureImageView(getApplicationContext());
				iv.setImageBitmap(photoBitmaps[position]);
				container.addView(iv);
				photoViews[position] = iv;
				return iv;
			}

			@Override
			public int getCount() {
				return photoBitmaps.length;
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Pages are matched by identity because instantiateItem returns the page view
				// itself as its key.
				return arg0 == arg1;
			}
		});
	}

	// 当点击返回按钮时的动画效果
	private void closeWithAnimation() {
		// The caller receives RESULT_OK, and the transition is set right after finish so it
		// applies to this close.
		setResult(RESULT_OK);
		finish();

		overridePendingTransition(slideInAnimId, slideOutAnimId);
	}

	/**
	 * The index is the position of the chosen entry in menuItems as added by onCreate: 0 edit, 1
	 * note, 2 delete, 3 contact sync, 4 group, 5 share. Cases 0 and 1 break to the shared tail
	 * after the switch; every other case returns after its own work.
	 */
	private AnchoredListPopup.PositionSelectListener positionSelectedHandler = new AnchoredListPopup.PositionSelectListener() {
		@Override
		public void onPositionSelected(int index) {
			switch (index) {

			case 0:
				Card newCard = new Card();
				// The edit screen receives the row labels, values and spot rectangles through the
				// label, value and rect list setters, and the card id through setCardId. All
				// three lists were filled by addFieldRow in buildInfoRows order.
				newCard.setLabelList(labels);
				newCard.setValueList(values);
				newCard.setRectList(spotRanges);
				newCard.setCardId(cardId);
				// The front image bytes and contact id are copied onto the new card along with the
				// edit lists.
				newCard.setPicBytes(card.getPicBytes());
				newCard.setContactId(card.getContactId());

				nextIntent = new Intent(ViCardDetailedInformation.this,
						CardInfosEditActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("selectedCardModel", newCard);
				nextIntent.putExtras(b);

				// Stores the name of this page under the flag preference before the edit page
				// opens.
				PreferenceUtils.putString(getApplicationContext(), "flag",
						"ViCardDetailedInformation");
				break;
			case 1:
				nextIntent = new Intent(ViCardDetailedInformation.this,
						BeiZhuActivity.class);
				nextIntent.putExtra("selectedCardModel_Id", cardId);
				break;
			case 2:
				final List<Card> selected = new ArrayList<Card>();
				selected.add(card);

				// The menu is dismissed at once while the confirm dialog stays open; on confirm
				// the single card is marked selected, handed to CardDatabase.deleteCards, and the
				// page closes with RESULT_OK.
				final DeleteDialog delDialog = new DeleteDialog();
				delDialog.show(getFragmentManager(), "delete_dialog");
				delDialog.setListener(new DeleteDialog.OnConfirmListener() {
					@Override
					public void onConfirm(View btnConfirm) {
						selected.get(0).setSelected(true);
						CardDatabase.deleteCards(getApplicationContext(),
								selected);

						closeWithAnimation();
					}
				});

				moreMenu.dismiss();
				return;

			case 3:
				List<Card> cardList = new ArrayList<Card>();
				cardList.add(card);
				// Exports this card to the contacts in the background with the same arguments the
				// checkbox uses; the page stays open.
				CardTransferTask cardTransferTask = new CardTransferTask(
						ViCardDetailedInformation.this, "export", cardList,
						exportEnabled, cardId);
				cardTransferTask.execute(new String[] { "" });

				moreMenu.dismiss();
				return;

			case 4:
				nextIntent = new Intent(ViCardDetailedInformation.this,
						AddGroupActivity.class);
				nextIntent.putExtra("isDetailedInfo", true);
				nextIntent.putExtra("selectedCardModel_Id", cardId);
				nextIntent.putExtra("selectedCardModel", card);
				// This case finishes the page before starting the group page and passes both the
				// card id and the card itself.
				finish();
				startActivity(nextIntent);
				overridePendingTransition(slideInAnimId, slideOutAnimId);
				moreMenu.dismiss();
				return;
			case 5:
				// The share text holds one line each for the name, position and company. These are
				// followed by the postcode, mobile, work phone, fax, address and webpage.
				String sendContent = card.getPersonName()
						+ "\n"
						+ ImageFileUtils.nullToEmpty(card
								.getPersonPosition())
						+ "\n"
						+ ImageFileUtils.nullToEmpty(card
								.getCompanyName())
						+ "\n"
						+ ImageFileUtils.nullToEmpty(card.getPostcode())
						+ "\n"
						+ ImageFileUtils.nullToEmpty(card.getMobilePhone())
						+ "\n"
						+ ImageFileUtils.nullToEmpty(card.getWorkPhone())
						+ "\n"
						+ ImageFileUtils.nullToEmpty(card.getFax())
						+ "\n"
						+ ImageFileUtils.nullToEmpty(card.getCompanyAddress())
						+ "\n"
						+ ImageFileUtils.nullToEmpty(card.getWebpageUrl());

				// The text goes through the system chooser to any app accepting plain text; a null
				// name is written as the text null by string concatenation, while the other null
				// fields become empty lines.
				nextIntent = new Intent();
				nextIntent.setAction(Intent.ACTION_SEND);
				nextIntent.putExtra(Intent.EXTRA_TEXT, sendContent);
				nextIntent.setType("text/plain");
				startActivity(Intent.createChooser(nextIntent, "分享到...."));
				moreMenu.dismiss();
				return;
			default:
				moreMenu.dismiss();
				return;

			}

			// Reached only by cases 0 and 1: this page finishes, the transition is set, and
			// nextIntent starts.
			finish();
			overridePendingTransition(slideInAnimId, slideOutAnimId);

			startActivity(nextIntent);
			moreMenu.dismiss();
		}
	};

	@Override
	public void onClick(View v) {
		// A new popup is built on each tap from the current menuItems, so a change made by
		// updateSaveMenuItem shows the next time the menu opens.
		if (v == menuButton) {

			moreMenu = new AnchoredListPopup(this, positionSelectedHandler,
					menuItems, screenWidth, screenHeight);
			moreMenu.toggle(v);
		} else if (v == backButton) {
			closeWithAnimation();
		} else if (v == moreInfoButton) {

		} else if (v == noteLayout) {
			// Opens the same page as menu entry 1 with the card id, finishing this page first.
			Intent intent = new Intent(ViCardDetailedInformation.this,
					BeiZhuActivity.class);
			intent.putExtra("selectedCardModel_Id", cardId);
			finish();
			startActivity(intent);
			overridePendingTransition(slideInAnimId, slideOutAnimId);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature is requested before setContentView, since the platform accepts window
		// features only before content is set.
		super.onCreate(savedInstanceState);
		// 去除title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The layout is found by name; the views that bindViews looks up must exist in it.
		setContentView(getResources()
				.getIdentifier("activtiy_vicard_detailed_infomation", "layout",
						getPackageName()));
		// The static flags are reset per new page, and menuItems is cleared before refilling so
		// that a second detail page does not double the entries.
		dataChanged = false;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		loadResourceIds();

		firstEntry = true;
		menuItems.clear();

		Intent intent = getIntent();
		cardId = intent.getIntExtra("selectedCardModel_Id", 0);

		// The database helper is created once per instance and then used by the queries here and
		// the update in onActivityResult.
		if (database == null) {
			database = new DbManager(getApplicationContext(), CardDatabase.DATABASE_NAME, CardDatabase.DATABASE_VERSION);
		}

		String sqlParameters[] = { String.valueOf(cardId) };

		cursor = database.query(SqlStatements.selectCardDetailSql, sqlParameters);

		// Each returned row overwrites the card's fields, so if several rows come back the last
		// row's values remain; with no rows the card keeps its defaults.
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				card.setCardId(cardId);
				card.setPersonName(cursor.getString(cursor
						.getColumnIndex("person_name")));
				card.setPersonPosition(cursor.getString(cursor
						.getColumnIndex("person_position")));
				card.setCompanyName(cursor.getString(cursor
						.getColumnIndex("person_company")));
				card.setCompanyAddress(cursor.getString(cursor
						.getColumnIndex("company_address")));
				card.setPostcode(cursor.getString(cursor
						.getColumnIndex("company_postcode")));
				card.setEmail(cursor.getString(cursor
						.getColumnIndex("email_content")));
				card.setMobilePhone(cursor.getString(cursor
						.getColumnIndex("phone_mobilephone")));
				card.setWorkPhone(cursor.getString(cursor
						.getColumnIndex("phone_workphone")));
				card.setFax(cursor.getString(cursor
						.getColumnIndex("fax_content")));
				card.setWebpageUrl(cursor.getString(cursor
						.getColumnIndex("webpage_urlstr")));
				card.setPicBytes(cursor.getBlob(cursor
						.getColumnIndex("card_picBytes")));
				card.setContactId(cursor
						.getInt(cursor
								.getColumnIndex("card_contact_id")));
				card.setPersonNameSpot(cursor.getString(cursor
						.getColumnIndex("person_name_spot")));
				card.setPersonPositionSpot(cursor.getString(cursor
						.getColumnIndex("person_position_spot")));
				card.setCompanyNameSpot(cursor.getString(cursor
						.getColumnIndex("company_name_spot")));
				card.setCompanyAddressSpot(cursor.getString(cursor
						.getColumnIndex("company_address_spot")));
				card.setPostcodeSpot(cursor.getString(cursor
						.getColumnIndex("company_postcode_spot")));
				card.setWebpageUrlSpot(cursor.getString(cursor
						.getColumnIndex("webpage_url_spot")));
				card.setMobilePhoneSpot(cursor
						.getString(cursor
								.getColumnIndex("phone_mobile_spot")));
				card.setWorkPhoneSpot(cursor.getString(cursor
						.getColumnIndex("phone_work_spot")));
				card.setEmailSpot(cursor.getString(cursor
						.getColumnIndex("email_content_spot")));
				card.setFaxSpot(cursor.getString(cursor
						.getColumnIndex("fax_content_spot")));
			}
		}
		cursor.close();

		// A missing or empty background blob leaves no back image, because bindViews decodes it
		// only when it has bytes.
		cursor = database.query(SqlStatements.selectCardBackgroundSql, sqlParameters);

		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				byte[] tmpBackground = cursor
						.getBlob(cursor
								.getColumnIndex("card_picBytes_background"));
				card.setPicBytesBack(tmpBackground);
			}
		}
		cursor.close();

		menuItems.add(new NamedIcon(this, "编辑", R.drawable.edit));
		menuItems.add(new NamedIcon(this, "添加备注", R.drawable.beizhu));
		menuItems.add(new NamedIcon(this, "删除", R.drawable.del));
		// A positive contact id selects the update label, otherwise the sync label; both sit at
		// index 3, which updateSaveMenuItem replaces by position.
		if (card.getContactId() > 0) {
			menuItems.add(new NamedIcon(this, "更新至通讯录",
					R.drawable.save_content));
		} else {
			menuItems
					.add(new NamedIcon(this, "同步至通讯录", R.drawable.save_content));
		}

		menuItems.add(new NamedIcon(this, "群组", R.drawable.sortname));
		menuItems.add(new NamedIcon(this, "分享", R.drawable.fenxiang));

		// bindViews must run before buildInfoRows and setupPhotoPager: it decodes the bitmaps the
		// pager shows and looks up the dot container and list those steps use.
		bindViews();
		buildInfoRows();
		setupPhotoPager();

		infoAdapter2 = new DialogInfoAdapter2(getApplicationContext(),
				infoItems, screenWidth, screenHeight);
		infoList.setAdapter(infoAdapter2);
		infoList.setFocusable(false);
		// The height can be fitted only after the adapter is set, since fitListHeight measures the
		// adapter's rows.
		fitListHeight(infoList);

		// The saved-to-contacts icon is shown only for a card with a positive contact id.
		if (card.getContactId() <= 0) {
			saveStateIcon.setVisibility(View.GONE);
		}

		infoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's icon chooses the action: the mobile icon dials the value, the email
				// icon opens a mail chooser, the url icon opens a browser; address and postcode
				// rows do nothing.
				if (infoItems.get(position).getIconResId() == R.drawable.mobile) {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						// Only the dial intent is guarded; when no activity can handle it, the
						// exception is caught and a toast says the device cannot place calls.
						intent.setData(Uri.parse("tel:"
								+ infoItems.get(position).getLabel()));
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(
								ViCardDetailedInformation.this,
								"该设备没有拨打电话功能!",
								Toast.LENGTH_SHORT).show();
					}
				} else if (infoItems.get(position).getIconResId() == R.drawable.detail_email) {
					// 重复点击，打开的不一定是上次打开的APP，但一定是能够发送电子邮件的APP
					// 创建邮件内容
					Intent it = new Intent(Intent.ACTION_SENDTO);
					it.setType("plain/text");
					String body = "汇卡名片发送";
					String mailAddress = infoItems.get(position).getLabel();
					it.setData(Uri.parse("mailto:" + mailAddress));
					it.putExtra(Intent.EXTRA_SUBJECT, "汇卡名片发送");
					it.putExtra(Intent.EXTRA_TEXT, body);
					startActivity(Intent.createChooser(it, "请选择邮件发送软件"));
				} else if (infoItems.get(position).getIconResId() == R.drawable.url) {
					Intent it2 = new Intent();
					it2.setData(Uri.parse("http://"
							+ infoItems.get(position).getLabel()));
					it2.setAction("android.intent.action.VIEW");
					startActivity(it2);
				}
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both card images are recycled once the page is destroyed, and the fields are set to null
		// so that nothing uses a recycled bitmap.
		if (frontBitmap != null) {
			frontBitmap.recycle();
			frontBitmap = null;
		}

		if (backBitmap != null) {
			backBitmap.recycle();
			backBitmap = null;
		}

		// A newer detail page may already hold the static icon; only this page's own is released.
		if (saveStateIcon != null && saveStateIcon.getContext() == this) {
			saveStateIcon = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, and only a first, non-repeated press closes the page. Other keys get
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			closeWithAnimation();
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pauses the analytics session for this page; it is resumed again in onResume.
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

	}

	// 发送名片详情界面显示状态的广播
	public void sendStatusBroadcast() {
		// Broadcasts an app-defined action with this page's name in the name extra to any receiver
		// registered for it.
		Intent it = new Intent("android.intent.action.RECOG_STATUS_BROADCAST");
		it.putExtra("name", "ViCardDetailedInformation");
		sendBroadcast(it);
	}
}
