package com.lorlatec.vicard.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.lorlatec.vicard.utils.ActivityStack;

/**
 * Base of the app's screens: keeps each one in the ActivityStack while it lives.
 */
public class VicardBaseActivity extends Activity {

	protected static final int FEATURE_NO_TITLE = Window.FEATURE_NO_TITLE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().add(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().remove(this);
		super.onDestroy();
	}
}
