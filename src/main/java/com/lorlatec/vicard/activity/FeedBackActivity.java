/*
 * Shows a feedback form built from resources looked up by name at runtime, with every view sized
 * as a fraction of the full display measured in onCreate. onCreate must read the display metrics
 * and set the content view before initViews, because initViews needs screenWidth, screenHeight and
 * the inflated views. Two text watchers cap the length of each input and keep a "(n/max)" counter
 * in step with it. A submit with non-empty feedback starts FeedbackTask only when the network
 * checks pass; otherwise a centered custom toast asks for text or a connection. Touches outside
 * the focused EditText hide the keyboard, and both the back button and the back key finish with
 * the push_right animations.
 */
package com.lorlatec.vicard.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlatec.vicard.utils.FeedbackTask;
import com.lorlatec.vicard.utils.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

public class FeedBackActivity extends VicardBaseActivity implements View.OnClickListener {
	private Button submitButton;
	private ImageButton backButton;
	private RelativeLayout feedbackLayout, contactLayout, blackBarLayout, submitLayout;
	private EditText feedbackEdit, contactEdit;
	private TextView productText, contactCounter, feedbackCounter, feedbackLabel, contactLabel;

	/**
	 * Kept as fields because onClick matches the clicked view's id against them; both stay 0 until
	 * initViews resolves them, and getIdentifier also returns 0 for a name it cannot find.
	 */
	int backButtonId=0;
	int submitButtonId=0;

	/**
	 * Resolved in initViews and read later: the toast layout in onClick, the two animations in
	 * onClick and onKeyDown.
	 */
	int toastLayoutId=0;
	int enterAnimId=0, exitAnimId=0;

	/**
	 * Filled by getRealMetrics in onCreate; screenWidth and screenHeight are copied from it and
	 * drive every size in initViews.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private int screenWidth;
	private int screenHeight;

	/**
	 * Character limits shared by the counters' initial text and by the two text watchers.
	 */
	private int maxFeedbackLength = 500;
	private int maxContactLength = 70;

	/**
	 * Every name passed to getIdentifier must exist in the app's resources: a missing one gives id
	 * 0, findViewById then finds nothing and the setLayoutParams calls below fail on the null
	 * view.
	 */
	private void initViews()
	{
		Resources resources = getResources();
		toastLayoutId = resources.getIdentifier("toast_layout", "layout", getPackageName());
		enterAnimId = resources.getIdentifier("push_right_in", "anim", getPackageName());
		exitAnimId = resources.getIdentifier("push_right_out", "anim", getPackageName());
		int contactHintId = resources.getIdentifier("ContectWay", "string", getPackageName());
		int feedbackCounterId = resources.getIdentifier("tv_yourfeedback_words", "id", getPackageName());
		backButtonId = resources.getIdentifier("btn_about_english_feedback_back", "id",getPackageName());
		submitButtonId = resources.getIdentifier("imgbtn_submit_feedback", "id",getPackageName());
		int feedbackLayoutId = resources.getIdentifier("layout_feedback_infos", "id", getPackageName());
		int contactLayoutId = resources.getIdentifier("layout_contect_way", "id", getPackageName());
		int feedbackEditId = resources.getIdentifier("ET_yourfeedback_words", "id", getPackageName());
		int contactEditId = resources.getIdentifier("ET_contect_way_words", "id", getPackageName());
		int contactLabelId = resources.getIdentifier("tv_contect_way", "id", getPackageName());
		int contactCounterId = resources.getIdentifier("tv_contect_way_words", "id", getPackageName());
		int blackBarId = resources.getIdentifier("iv_about_english_feedback_blackbar", "id",getPackageName());
		int productId = resources.getIdentifier("tv_about_english_feedback_product", "id",getPackageName());
		int feedbackLabelId = resources.getIdentifier("tv_yourfeedback", "id", getPackageName());
		int submitLayoutId = resources.getIdentifier("layout_submit_feedback", "id",getPackageName());

		feedbackCounter = (TextView )findViewById(feedbackCounterId);
		backButton = (ImageButton )findViewById(backButtonId);
		submitButton = (Button )findViewById(submitButtonId);
		feedbackLayout = (RelativeLayout )findViewById(feedbackLayoutId);
		contactLayout = (RelativeLayout )findViewById(contactLayoutId);
		feedbackEdit = (EditText )findViewById(feedbackEditId);
		contactEdit = (EditText )findViewById(contactEditId);
		contactLabel = (TextView ) findViewById(contactLabelId);
		contactCounter = (TextView ) findViewById(contactCounterId);
		blackBarLayout = (RelativeLayout) findViewById(blackBarId);
		productText = (TextView ) findViewById(productId);
		feedbackLabel = (TextView ) findViewById(feedbackLabelId);
		submitLayout = (RelativeLayout) findViewById(submitLayoutId);

		submitButton.setOnClickListener(this);

		// The blocks stack by fraction of screen height. With a height of 1920 the feedback block
		// starts at 192 and is 768 tall, so it ends at 960. The contact block starts at 960, which
		// is 0.1 + 0.4 = 0.5, and is 384 tall.
		RelativeLayout.LayoutParams feedbackLayoutLayoutParams =new RelativeLayout.LayoutParams(screenWidth,(int )(screenHeight*0.4));
		feedbackLayoutLayoutParams.topMargin = (int )((double )screenHeight*0.1);
		feedbackLayoutLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		feedbackLayout.setLayoutParams(feedbackLayoutLayoutParams);

		RelativeLayout.LayoutParams contactLayoutLayoutParams =new RelativeLayout.LayoutParams(screenWidth,(int )((double )screenHeight*0.2));
		contactLayoutLayoutParams.topMargin = (int )((double )screenHeight*0.5);
		contactLayoutLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contactLayout.setLayoutParams(contactLayoutLayoutParams);

		RelativeLayout.LayoutParams feedbackLabelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		feedbackLabelLayoutParams.topMargin = (int )((double )screenHeight*0.02);
		feedbackLabelLayoutParams.leftMargin = (int )((double )screenWidth*0.03);
		feedbackLabel.setLayoutParams(feedbackLabelLayoutParams);

		RelativeLayout.LayoutParams feedbackCounterLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		feedbackCounterLayoutParams.topMargin = (int )((double )screenHeight*0.02);
		feedbackCounterLayoutParams.leftMargin = (int )((double )screenWidth*0.7);
		feedbackCounter.setLayoutParams(feedbackCounterLayoutParams);
		// The counter starts at zero; from then on afterTextChanged rewrites it as the text
		// changes.
		feedbackCounter.setText("(0/"+maxFeedbackLength+")");

		// The edit box is placed 0.08 of the screen height below the top of its block, which
		// leaves room for the label and counter row that sits at 0.02.
		RelativeLayout.LayoutParams feedbackEditLayoutParams = new RelativeLayout.LayoutParams((int )((double )screenWidth*0.85),(int )((double )screenHeight*0.28));
		feedbackEditLayoutParams.topMargin = (int )((double )screenHeight*0.08);
		feedbackEditLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		feedbackEdit.setLayoutParams(feedbackEditLayoutParams);

		RelativeLayout.LayoutParams contactLabelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contactLabelLayoutParams.topMargin = (int )((double )screenHeight*0.02);
		contactLabelLayoutParams.leftMargin = (int )((double )screenWidth*0.03);
		contactLabel.setLayoutParams(contactLabelLayoutParams);

		RelativeLayout.LayoutParams contactCounterLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contactCounterLayoutParams.topMargin = (int )((double )screenHeight*0.02);
		contactCounterLayoutParams.leftMargin = (int )((double )screenWidth*0.7);
		contactCounter.setLayoutParams(contactCounterLayoutParams);
		contactCounter.setText("(0/"+maxContactLength+")");

		RelativeLayout.LayoutParams contactEditLayoutParams = new RelativeLayout.LayoutParams((int )((double )screenWidth*0.85),(int )((double )screenHeight*0.1));
		contactEditLayoutParams.topMargin = (int )((double )screenHeight*0.08);
		contactEditLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contactEdit.setLayoutParams(contactEditLayoutParams);
		contactEdit.setHint(getString(contactHintId));
		contactEdit.setHintTextColor(Color.rgb(240, 240, 240));

		// The submit block starts at 0.7, where the contact block ends (0.5 + 0.2), and fills the
		// remaining 0.3 of the height.
		RelativeLayout.LayoutParams submitLayoutLayoutParams =new RelativeLayout.LayoutParams(screenWidth,(int )((double )screenHeight*0.3));
		submitLayoutLayoutParams.topMargin =(int )((double )screenHeight*0.7);
		submitLayout.setLayoutParams(submitLayoutLayoutParams);

		RelativeLayout.LayoutParams submitButtonLayoutParams = new RelativeLayout.LayoutParams((int )((double )screenWidth*0.85),(int )((double )screenHeight*0.06));
		submitButtonLayoutParams.topMargin =(int )((double )screenHeight*0.05);
		submitButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		submitButton.setLayoutParams(submitButtonLayoutParams);
		submitButton.setOnClickListener(this);

		// A bar 0.08 of the screen height tall at the top; the back button is centered vertically
		// in it and the product title is centered in it.
		RelativeLayout.LayoutParams blackBarLayoutParams = new RelativeLayout.LayoutParams(screenWidth,(int) ((double )screenHeight*0.08));
		blackBarLayoutParams.topMargin = 0;
		blackBarLayout.setLayoutParams(blackBarLayoutParams);

		RelativeLayout.LayoutParams backButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		backButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButtonLayoutParams.leftMargin = (int) (screenWidth*0.01);
		backButton.setLayoutParams(backButtonLayoutParams);
		backButton.setOnClickListener(this);

		RelativeLayout.LayoutParams productLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int )(screenHeight*0.08));
		productLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		productText.setGravity(Gravity.CENTER);
		productText.setLayoutParams(productLayoutParams);

		//联系方式最大输入长度
		contactEdit.addTextChangedListener(new TextWatcher() {
			// Holds the sequence passed to onTextChanged, so afterTextChanged can test its length
			// against the limit.
			private CharSequence previousText;
			private int selectionStart;
			private int selectionEnd;
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		previousText = s;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// When the text is over the limit, one of two trims runs. If the field now fits, one
		// character before the cursor is removed. Otherwise the excess ending at the cursor is
		// cut. Example with a limit of 70: a paste leaves 75 characters with the cursor at 75, so
		// the range 75 - (75 - 70) = 70 up to 75 is deleted and the cursor moves to 70.
		contactCounter.setText("("+s.length()+"/"+maxContactLength+")");
		selectionStart = contactEdit.getSelectionStart();
		selectionEnd = contactEdit.getSelectionEnd();
		if(previousText.length()> maxContactLength) {
			if(contactEdit.getText().toString().length()<=maxContactLength){
				s.delete(selectionStart-1,selectionEnd);
				int tempSelection = selectionStart;
				// setText fires this watcher again; the text is then within the limit, so the
				// outer check fails and the repeat stops.
				contactEdit.setText(s);
				contactEdit.setSelection(tempSelection);
			}else{
				s.delete(selectionEnd-(s.length()-maxContactLength),selectionEnd);
				contactEdit.setText(s);
				contactEdit.setSelection(maxContactLength);
			}
		}
	}
});
//反馈意见设置最大输入长度
		feedbackEdit.addTextChangedListener(new TextWatcher() {
			private CharSequence previousText;
			private int selectionStart;
			private int selectionEnd;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		previousText = s;
		}

	@Override
	public void afterTextChanged(Editable s) {
		feedbackCounter.setText("("+s.length()+"/"+maxFeedbackLength+")");
		selectionStart = feedbackEdit.getSelectionStart();
		selectionEnd = feedbackEdit.getSelectionEnd();
		// Over the limit, the feedback text is trimmed: one character before the cursor when the
		// field already fits, otherwise the excess ending at the cursor. For example, 520
		// characters with the cursor at 520 deletes 500 to 520.
		if(previousText.length()> maxFeedbackLength){
		if(feedbackEdit.getText().length()<=maxFeedbackLength){
		s.delete(selectionStart-1,selectionEnd);
		int tempSelection = selectionStart;
		feedbackEdit.setText(s);
		feedbackEdit.setSelection(tempSelection);
		}else{
		s.delete(selectionEnd-(s.length()-maxFeedbackLength),selectionEnd);
		feedbackEdit.setText(s);
		feedbackEdit.setSelection(maxFeedbackLength);
		}
		}
		}
		});
		}

		// true when the view is an EditText and the touch lies outside its bounds
		public boolean isTouchOutside(View v, MotionEvent event){
		// Only an EditText can report a touch outside; null or any other view gives false, so the
		// keyboard stays. Bounds come from getLocationInWindow and are tested with strict
		// comparisons, so a touch exactly on an edge counts as outside. Example: a view at left
		// 30, top 200, 918 wide, 537 tall; a touch at (500, 100) is above it and returns true.
		if(v != null && v instanceof EditText){
		int[] l = { 0, 0 };
		v.getLocationInWindow(l);
		int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left+ v.getWidth();
		return !(event.getX() > left && event.getX() < right
		&& event.getY() > top && event.getY() < bottom);
		}
		return false;
		}

		/**
		*判断WIFI是否网络连接可用
		*/
		public boolean isWifiAvailable(Context context){

		// Returns the Wi-Fi NetworkInfo's isAvailable result, which reports that a connection is
		// possible rather than that one is open. A null context, or no Wi-Fi info at all, gives
		// false.
		if(context !=null){
		ConnectivityManager connectivityManager = (ConnectivityManager)
		context.getSystemService((Context.CONNECTIVITY_SERVICE));
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if(networkInfo!=null) return networkInfo.isAvailable();
		}

		return false;

		}

		/**判断移动数据网络是否连接可用
		*/
		public boolean isMobileAvailable(Context context){

		// The same check for the mobile data network, with the same false results for a null
		// context or missing info.
		if(context !=null){
		ConnectivityManager connectivityManager = (ConnectivityManager)
		context.getSystemService((Context.CONNECTIVITY_SERVICE));
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(networkInfo!=null) return networkInfo.isAvailable();
		}

		return false;

		}

@Override
public boolean dispatchTouchEvent(MotionEvent ev) {
	// The keyboard is checked only on ACTION_DOWN, and the event still goes to super so the
	// touched view gets it as well.
	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
		View v = getCurrentFocus();
		if (isTouchOutside(v, ev)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null){
				// v is not null here, because isTouchOutside returns false for null.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}

		}

		return super.dispatchTouchEvent(ev);
	}
	// Any other action goes to the window first; onTouchEvent runs only when no view in the window
	// consumed the event.
	if (getWindow().superDispatchTouchEvent(ev)) {
		return true;
	}
	return onTouchEvent(ev);
}

@Override
public void onClick(View v) {
if (v.getId() == backButtonId){
	finish();
	// Must follow finish so the closing transition uses the push_right animations instead of the
	// default ones.
	overridePendingTransition(enterAnimId, exitAnimId);

} else if(v.getId() == submitButtonId){
	int showToastTextId=0;
	Resources resources = getResources();
	showToastTextId =  resources.getIdentifier("showToastInformation","id",getPackageName());
	int plConnectNetwordId = getResources().getIdentifier("please_connect_network","string",getPackageName());
	int pleWriteFBContentId = resources.getIdentifier("please_write_feedback","string",getPackageName());

	// Three outcomes. Empty feedback shows the "please write" toast. No network shows the "please
	// connect" toast. A network that passes NetworkUtils while neither Wi-Fi nor mobile is
	// available does nothing at all.
	if(feedbackEdit.getText().length()>0){
		if(NetworkUtils.isNetworkAvailable(this)){
			if(isWifiAvailable(this)||isMobileAvailable(this)){
				// The task receives both EditText views themselves, together with this activity,
				// rather than copies of their text.
				FeedbackTask fbTask = new FeedbackTask(getApplicationContext(),feedbackEdit, contactEdit,this);
				fbTask.execute(new String[0]);
			}
		}else{
			View view;
			// A custom toast: the toast layout is inflated with no parent, its text view is set to
			// the message in white, and it is shown centered on the screen.
			Toast plConnectNetworkToast = new Toast(this);
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			view = layoutInflater.inflate(toastLayoutId, null);
			((TextView)view.findViewById(showToastTextId)).setText(getString(plConnectNetwordId));
			((TextView)view.findViewById(showToastTextId)).setTextColor(Color.WHITE);
			plConnectNetworkToast.setGravity(Gravity.CENTER, 0, 0);
			plConnectNetworkToast.setView(view);
			plConnectNetworkToast.show();
		}


	}else {
		View view;
		// Built the same way as the network toast, with the "please write feedback" message.
		Toast plWriteFBStringToast = new Toast(this);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		view = layoutInflater.inflate(toastLayoutId, null);
		((TextView) view.findViewById(showToastTextId)).setText(getString(pleWriteFBContentId));
		((TextView) view.findViewById(showToastTextId)).setTextColor(Color.WHITE);
		plWriteFBStringToast.setGravity(Gravity.CENTER, 0, 0);
		plWriteFBStringToast.setView(view);
		plWriteFBStringToast.show();
	}
}
}


@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Must run before setContentView, since a window feature cannot be requested once content has
	// been set.
	requestWindowFeature(FEATURE_NO_TITLE);
	// getRealMetrics gives the whole display, including system decoration areas, so every fraction
	// in initViews is a share of the physical screen.
	getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
	Resources resources =getResources();
	int mainLayoutId =  resources.getIdentifier("activity_feedback", "layout", getPackageName());
	setContentView(mainLayoutId);
	screenWidth = displayMetrics.widthPixels;
	screenHeight = displayMetrics.heightPixels;

	// Keeps the keyboard hidden when the screen opens, even though the form holds edit fields.
	getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	initViews();
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event){
	// A repeat count of 0 means only the first press of a held back key closes the screen;
	// returning true consumes the event so the default back handling does not run as well.
	if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
		finish();
		overridePendingTransition(enterAnimId,exitAnimId);
		return true;
	}else
		return super.onKeyDown(keyCode,event);
}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call below, so the analytics agent sees each time the screen is
		// paused and resumed.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
