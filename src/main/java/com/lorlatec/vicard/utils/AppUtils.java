/*
 * Static helpers for the card screens and the platform. buildFieldRows flattens ten card fields
 * into three parallel lists of labels, values and four-int style arrays, calling addFieldRows once
 * per field so that one field can fill several rows. The remaining methods stand alone: a CPU
 * check on /proc/cpuinfo, a foreground-activity check, a null-or-empty test and a soft keyboard
 * hide. toastEnabled is a shared switch that CardTransferTask reads before showing result toasts.
 */
package com.lorlatec.vicard.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lorlatec.vicard.model.Card;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

public class AppUtils {

	/**
	 * The switch of the toast, true to display the prompt box
	 */
	public static boolean toastEnabled = true;

	/**
	 * Rows are appended in a fixed order: name, position, mobile, company, work phone, fax,
	 * address, email, web URL, postcode. Labels are taken from fieldName by index, so reordering
	 * either the array or the calls changes which label a value gets.
	 */
	public static void buildFieldRows(Card card, List<String> labels,
			List<String> values, List<int[]> stylelist) {
		String[] fieldName = { "姓名", "职务/部门", "手机", "公司", "电话", "传真",
				"地址", "电子邮箱", "网址", "邮编" };
		addFieldRows(card.getPersonName(), fieldName[0], card.getPersonNameSpot(),
				labels, values, stylelist);
		addFieldRows(card.getPersonPosition(), fieldName[1], card.getPersonPositionSpot(),
				labels, values, stylelist);
		addFieldRows(card.getMobilePhone(), fieldName[2], card.getMobilePhoneSpot(), labels,
				values, stylelist);
		addFieldRows(card.getCompanyName(), fieldName[3], card.getCompanyNameSpot(),
				labels, values, stylelist);
		addFieldRows(card.getWorkPhone(), fieldName[4], card.getWorkPhoneSpot(),
				labels, values, stylelist);
		addFieldRows(card.getFax(), fieldName[5], card.getFaxSpot(),
				labels, values, stylelist);
		addFieldRows(card.getCompanyAddress(), fieldName[6], card.getCompanyAddressSpot(),
				labels, values, stylelist);
		addFieldRows(card.getEmail(), fieldName[7], card.getEmailSpot(),
				labels, values, stylelist);

		addFieldRows(card.getWebpageUrl(), fieldName[8], card.getWebpageUrlSpot(),
				labels, values, stylelist);
		addFieldRows(card.getPostcode(), fieldName[9], card.getPostcodeSpot(), labels,
				values, stylelist);
	}

	/**
	 * 拼装每一项的信息
	 */
	private static void addFieldRows(String value, String label,
			String styleText, List<String> labels, List<String> values,
			List<int[]> stylelist) {
		// An empty field still adds one row, with an empty value and an all-zero style, so every
		// field appears at least once.
		if (value == null || value.equals("")) {
			labels.add(label);
			values.add("");
			stylelist.add(new int[] { 0, 0, 0, 0 });
		} else {
			// Each part split on "==" becomes its own row under the same label; split drops
			// trailing empty parts, so "a==b==" gives two rows, a and b.
			for (int i = 0; i < value.split("==").length; i++) {
				labels.add(label);
				values.add(value.split("==")[i]);
			}

			if (styleText == null || styleText.equals("")) {
				for (int i = 0; i < value.split("==").length; i++) {
					stylelist.add(new int[] { 0, 0, 0, 0 });
				}
			} else {
				// Style entries follow the parts of styleText, not of value, so the lists line up
				// only when both split into the same count. Each part holds up to four
				// space-separated integers, filled from the left with the rest left at 0: "1 2 3
				// 4==5 6" gives {1,2,3,4} and {5,6,0,0}. A fifth number or a non-numeric token
				// throws.
				for (int i = 0; i < styleText.split("==").length; i++) {
					int[] style = { 0, 0, 0, 0 };
					String styles = styleText.split("==")[i];
					for (int k = 0; k < styles.split(" ").length; k++) {
						style[k] = Integer.valueOf(styles.split(" ")[k]);
					}
					stylelist.add(style);
				}
			}
		}
	}

	public static boolean is64BitCpu() {
		File cpuFile = new File("/proc/cpuinfo");
		InputStream is = null;
		BufferedReader reader = null;
		String result = null;
		if (cpuFile.exists()) {
			try {
				is = new FileInputStream(cpuFile);
				reader = new BufferedReader(
						new InputStreamReader(is), 512);
				// Only the first line is read, and it counts as 64-bit when it contains "arch64"
				// in any letter case; a missing file or any read error gives false.
				result = reader.readLine();
				if (result != null && result.length() > 0
						&& result.toLowerCase(Locale.US).contains("arch64"))
					return true;
			} catch (Throwable ignored) {
				// an unreadable cpuinfo counts as not 64-bit
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		}

		return false;

	}

	public static boolean isCurrentActivity(Activity activity) {
		String className = activity.getClass().getName();
		return isTopActivity(activity, className);
	}

	public static boolean isTopActivity(Context context, String className) {
		boolean isCur = false;
		RunningTaskInfo cinfo;
		if (context == null || TextUtils.isEmpty(className))
			return isCur;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only one entry, the foreground task, is requested; on newer platform versions this list
		// covers only the caller's own tasks.
		List<RunningTaskInfo> taskList = am.getRunningTasks(1);
		if (taskList != null && taskList.size() > 0) {
			cinfo = taskList.get(0);
			isCur = className.equals(cinfo.topActivity.getClassName());
		}

		return isCur;

	}

	public static boolean isNullOrEmpty(String text) {
		if (text == null || text.equals("") || text.length() <= 0) {
			return true;
		}
		return false;
	}

	public static void hideKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		// peekDecorView returns null rather than creating the view, and a view that is not
		// attached to a window has no token; both cases return without touching the input method.
		View view = activity.getWindow().peekDecorView();
		if (view != null) {
			IBinder binder = view.getWindowToken();
			if (binder != null) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(binder, 0);
			}
		}
	}

}
