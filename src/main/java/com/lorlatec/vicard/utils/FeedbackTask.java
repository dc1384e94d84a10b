/*
 * Submits the feedback form in the background and reports the outcome with a custom centered
 * toast. doInBackground reads the two input fields and calls FeedbackSender.sendEmail. It stores
 * the status in sendStatus, which onPostExecute reads on the main thread; the task's own return
 * value is null. Status 0 shows the thank-you toast and replaces the form activity with the main
 * screen, and any other status shows the failure toast and leaves the form open. All layout,
 * string and animation ids are looked up by name in the constructor.
 */
package com.lorlatec.vicard.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlatec.vicard.activity.PersonalMainActivity;

import java.util.Arrays;

/**
 * Objects to submit feedback
 */
public class FeedbackTask extends AsyncTask {
	private EditText contentInput;
	private EditText contactInput;
	/**
	 * Starts at 1, the failure value, until sendEmail returns.
	 */
	private int sendStatus = 1;
	private Context context;
	private Activity activity;
	private int toastLayoutId;
	private int toastTextId;
	private int thankYouId;
	private int enterAnimId;
	private int exitAnimId;
	private int failedMessageId;
	private int appNameId;

	public FeedbackTask(Context context, EditText content, EditText contact,
			Activity activity) {
		this.context = context;
		this.contactInput = contact;
		this.contentInput = content;
		this.activity = activity;
		this.toastLayoutId = context.getResources().getIdentifier(
				"toast_layout", "layout", context.getPackageName());
		this.toastTextId = context.getResources().getIdentifier(
				"showToastInformation", "id", context.getPackageName());
		this.thankYouId = context.getResources().getIdentifier("thank_you",
				"string", context.getPackageName());
		this.enterAnimId = context.getResources().getIdentifier("push_right_in",
				"anim", context.getPackageName());
		this.exitAnimId = context.getResources().getIdentifier("push_right_out",
				"anim", context.getPackageName());
		this.failedMessageId = context.getResources().getIdentifier("feedback_failed",
				"string", context.getPackageName());
		this.appNameId = context.getResources().getIdentifier("app_name",
				"string", context.getPackageName());
	}

	protected String sendFeedback(String... params) {
		String subject = "";
		String content = "";
		String contact = "";
		// The subject is always the app name and the content is the feedback text; an empty
		// contact field sends an empty contact.
		if (contactInput.getText().length() > 0) {
			subject = context.getString(appNameId);
			content = contentInput.getText().toString();
			contact = contactInput.getText().toString();
		} else {
			subject = context.getString(appNameId);
			content = contentInput.getText().toString();
			contact = "";
		}
		sendStatus = FeedbackSender.sendEmail(subject, content, contact, "");
		return null;
	}

	protected void showResultToast(String result) {
		super.onPostExecute(result);
		// Only 0 counts as success; 1 is also what the sender returns on any error.
		if (sendStatus == 0) {
			Toast toast = new Toast(context);
			View toastView = LayoutInflater.from(context).inflate(
					toastLayoutId, null);
			TextView text = (TextView) toastView.findViewById(toastTextId);
			text.setText(context.getString(thankYouId));
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(toastView);
			toast.show();
			// The form activity is finished before the main screen starts, and calling
			// overridePendingTransition right after startActivity applies the two looked-up
			// animations to this switch.
			Intent intent = new Intent(context, PersonalMainActivity.class);
			activity.finish();
			activity.startActivity(intent);
			activity.overridePendingTransition(enterAnimId,
					exitAnimId);
		} else {
			Toast toast = new Toast(context);
			View toastView = LayoutInflater.from(context).inflate(
					toastLayoutId, null);
			TextView text = (TextView) toastView.findViewById(toastTextId);
			text.setText(context.getString(failedMessageId));
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(toastView);
			toast.show();
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The raw execute hands over a plain Object[], so the values are copied into a String[].
		return sendFeedback(Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object result) {
		showResultToast((String) result);
	}

}
