/*
 * Runs business-card recognition on a background thread over the images in
 * PersonalMainActivity.recogImages, one image at a time. For each image, run() calls processCard.
 * That method crops or auto-processes the image into a _cut.jpg file and has BusinessCardAPI
 * recognize it. While isRecognizing is set, collectLines turns the engine fields into Lines,
 * buildCard groups them into field arrays and a Card, and exportCards saves them. A progress
 * message then goes to resultHandler. The static cardList and PersonalMainActivity's static fields
 * (recogIndex, isRecognizing, importRecog, cachedCards) are shared with the UI. The engine is
 * built once in the constructor in batch mode, or again for every card in single-shot mode, and
 * release() frees it when run() ends.
 */
package com.lorlatec.vicard.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.Time;

import com.kernal.lisence.DeviceFP;
import com.lorlatec.vicard.activity.PersonalMainActivity;
import com.lorlatec.vicard.model.Card;
import com.lorlatec.vicard.model.Line;

import java.util.ArrayList;
import java.util.List;

import kernel.BusinessCard.android.BusinessCardAPI;

public class CardRecognizeThread extends Thread {
	/**
	 * Engine status codes start at -1, and resetStatus puts them back to -1. recogStatus 0 lets
	 * recognizeImage run, and recogResult 0 is the only value tryRecognizeLines accepts.
	 */
	int initResult = -1, recogStatus = -1, cropResult = -1, autoProcessResult = -1;
	int recogResult = -1;
	private kernel.BusinessCard.android.a storageHelper = new kernel.BusinessCard.android.a();
	private BusinessCardAPI cardApi;
	public boolean cancelled = false;
	/**
	 * Guards processCard: it is cleared once a card is sent to the engine and set again only by
	 * resetStatus.
	 */
	private boolean ready = true;
	ArrayList<Line> lines;

	/**
	 * Per-card buffers that buildCard rebuilds and exportCards later reads; each slot holds one
	 * field's texts joined with "==".
	 */
	private String[] nameFields, companyFields, phoneFields, faxFields, emailFields, webFields, coordinateFields;
	private List<String[]> valueRows;
	private Context appContext;
	/**
	 * Static, so every instance edits the list handed to the latest constructor; buildCard
	 * replaces its entries in place.
	 */
	public static List<Card> cardList = new ArrayList<Card>();
	/**
	 * Working directory handed to InitBusinessCard.
	 */
	private String outputDir = storageHelper.a() + "/AndroidWT/ViCard/";
	/**
	 * Placeholder cards for images not yet recognized, put at the head of cardList when it has to
	 * be rebuilt.
	 */
	private List<Card> batchCards = new ArrayList<Card>();
	private Handler resultHandler;
	/**
	 * unsaved is never changed here, so every built card and every saveCard call receives true.
	 */
	private boolean singleShot, unsaved = true;
	private int nameResId, webpageResId, emailResId, departmentResId, companyResId, mobileResId, workPhoneResId, addressResId, faxResId, postcodeResId;
	/**
	 * Holds recogImages.size() as it was at construction; run() loops this many times and
	 * buildCard uses it to place cards.
	 */
	int cardCount = 0;
	long timeout;
	String currentPath = "";
	final int initMode = 21;

	/**
	 * Looks up each field label's string resource by name, because buildCard matches engine field
	 * names against these localized strings. In batch mode the engine is built here once and
	 * reused for every card.
	 */
	public CardRecognizeThread(Context context, boolean isSingle, List<Card> list, Handler handler) {
		appContext = context;
		cardCount = PersonalMainActivity.recogImages.size();
		singleShot = isSingle;
		resultHandler = handler;
		cardList = list;
		emailResId = context.getResources().getIdentifier("email", "string", context.getPackageName());
		webpageResId = context.getResources().getIdentifier("webpage", "string", context.getPackageName());
		nameResId = context.getResources().getIdentifier("userName", "string", context.getPackageName());
		departmentResId = context.getResources().getIdentifier("position_department", "string", context.getPackageName());
		companyResId = context.getResources().getIdentifier("company", "string", context.getPackageName());
		mobileResId = context.getResources().getIdentifier("mobilephone", "string", context.getPackageName());
		workPhoneResId = context.getResources().getIdentifier("workphone", "string", context.getPackageName());
		addressResId = context.getResources().getIdentifier("address", "string", context.getPackageName());
		faxResId = context.getResources().getIdentifier("fax", "string", context.getPackageName());
		postcodeResId = context.getResources().getIdentifier("postcode", "string", context.getPackageName());
		if (!singleShot) {
			initEngine(initMode);
		}
	}

	/**
	 * Runs recognition only when processCard has just set recogStatus to 0. Otherwise recogResult
	 * keeps its value, and tryRecognizeLines fails unless that value is 0.
	 */
	private void recognizeImage(String imgPath) {
		if (recogStatus == 0) {
			recogResult = cardApi.RecogImage(imgPath, 0);
			return;
		}
		timeout = 0L;
	}

	/**
	 * Groups recognized lines into the field arrays and one Card. coordinateFields slots: 0 name, 1
	 * department, 2 company, 3 address, 4 postcode, 5 email, 6 fax, 7 mobile, 8 work phone, 9 web.
	 * A line whose field name matches none of the resource strings is dropped.
	 */
	private void buildCard(int index, String imgPath) {
		nameFields = new String[3];
		companyFields = new String[3];
		phoneFields = new String[2];
		faxFields = new String[1];
		emailFields = new String[1];
		webFields = new String[1];
		coordinateFields = new String[10];
		Card card = new Card();
		for (int i = 0; i < lines.size(); i++) {
			Line line = lines.get(i);
			int[] position = line.getPosition();

			// Joins the four position values with spaces, e.g. {10, 20, 300, 60} gives "10 20 300
			// 60".
			String coordinate = String.valueOf(position[0]) + " " + String.valueOf(position[1]) + " " + String.valueOf(position[2]) + " " + String.valueOf(position[3]);

			if (line.getFieldName().equals(appContext.getString(nameResId))) {
				// A second line of the same field is appended after "==", and its coordinates are
				// joined the same way: names "A" then "B" give "A==B". An empty string, which
				// collectLines emits for a field with no result, counts as unset and is
				// overwritten rather than prefixed. Every branch below follows this pattern.
				if (nameFields[0] != null && !nameFields[0].equals("")) {
					nameFields[0] += "==" + line.getText();
					coordinateFields[0] += "==" + coordinate;
				} else {
					nameFields[0] = line.getText();
					coordinateFields[0] = coordinate;
				}
			} else if (line.getFieldName().equals(appContext.getString(departmentResId))) {
				if (nameFields[1] != null && !nameFields[1].equals("")) {
					nameFields[1] += "==" + line.getText();
					coordinateFields[1] += "==" + coordinate;
				} else {
					nameFields[1] = line.getText();
					coordinateFields[1] = coordinate;
				}
			} else if (line.getFieldName().equals(appContext.getString(companyResId))) {
				if (companyFields[0] != null && !companyFields[0].equals("")) {
					companyFields[0] += "==" + line.getText();
					coordinateFields[2] += "==" + coordinate;
				} else {
					companyFields[0] = line.getText();
					coordinateFields[2] = coordinate;
				}

				// Company text is also copied into nameFields[2], with no matching coordinateFields
				// entry.
				if (nameFields[2] != null && !nameFields[2].equals("")) {
					nameFields[2] += "==" + line.getText();
				} else {
					nameFields[2] = line.getText();
				}
			} else if (line.getFieldName().equals(appContext.getString(mobileResId))) {
				if (phoneFields[0] != null && !phoneFields[0].equals("")) {
					phoneFields[0] += "==" + line.getText();
					coordinateFields[7] += "==" + coordinate;
				} else {
					phoneFields[0] = line.getText();
					coordinateFields[7] = coordinate;
				}
			} else if (line.getFieldName().equals(appContext.getString(workPhoneResId))) {
				if (phoneFields[1] != null && !phoneFields[1].equals("")) {
					phoneFields[1] += "==" + line.getText();
					coordinateFields[8] += "==" + coordinate;
				} else {
					phoneFields[1] = line.getText();
					coordinateFields[8] = coordinate;
				}
			} else if (line.getFieldName().equals(appContext.getString(faxResId))) {
				if (faxFields[0] != null && !faxFields[0].equals("")) {
					faxFields[0] += "==" + line.getText();
					coordinateFields[6] += "==" + coordinate;
				} else {
					faxFields[0] = line.getText();
					coordinateFields[6] = coordinate;
				}
			} else if (line.getFieldName().equals(appContext.getString(emailResId))) {
				if (emailFields[0] != null && !emailFields[0].equals("")) {
					emailFields[0] += "==" + line.getText();
					coordinateFields[5] += "==" + coordinate;
				} else {
					emailFields[0] = line.getText();
					coordinateFields[5] = coordinate;
				}
			} else if (line.getFieldName().equals(appContext.getString(webpageResId))) {
				if (webFields[0] != null && !webFields[0].equals("")) {
					webFields[0] += "==" + line.getText();
					coordinateFields[9] += "==" + coordinate;
				} else {
					webFields[0] = line.getText();
					coordinateFields[9] = coordinate;
				}
			} else if (line.getFieldName().equals(appContext.getString(postcodeResId))) {
				if (companyFields[2] != null && !companyFields[2].equals("")) {
					companyFields[2] += "==" + line.getText();
					coordinateFields[4] += "==" + coordinate;
				} else {
					companyFields[2] = line.getText();
					coordinateFields[4] = coordinate;
				}
			} else if (line.getFieldName().equals(appContext.getString(addressResId))) {
				if (companyFields[1] != null && !companyFields[1].equals("")) {
					companyFields[1] += "==" + line.getText();
					coordinateFields[3] += "==" + coordinate;
				} else {
					companyFields[1] = line.getText();
					coordinateFields[3] = coordinate;
				}
			}
		}
		card.setPersonName(nameFields[0]);
		card.setPersonPosition(nameFields[1]);
		card.setMobilePhone(phoneFields[0]);
		card.setWorkPhone(phoneFields[1]);
		card.setFax(faxFields[0]);
		card.setEmail(emailFields[0]);
		card.setCompanyName(companyFields[0]);
		card.setCompanyAddress(companyFields[1]);
		card.setPostcode(companyFields[2]);
		card.setWebpageUrl(webFields[0]);
		card.setUnsavedState(unsaved);
		card.setPicBytes(ImageFileUtils.readFileBytes(imgPath));
		card.setCreateDate(formatDateTime(1));
		// An empty list is rebuilt first. It holds all cards, or only the group named in
		// chooseredItem when that differs from the "all" label, and a placeholder for each image
		// after recogIndex is put at its head.
		if (cardList.size() <= 0) {
			int resId = appContext.getResources().getIdentifier("all", "string", appContext.getPackageName());
			cardList = (PreferenceUtils.getString2(appContext, "chooseredItem", appContext.getString(resId)).equals(appContext.getString(resId))) ? CardDatabase.loadAllCards(appContext) : CardDatabase.loadCardsByGroup(appContext, PreferenceUtils.getString2(appContext, "chooseredItem", appContext.getString(resId)));
			batchCards.clear();
			// Walks images from the last one down to recogIndex + 1, so the head is in reverse
			// image order: with 3 images and recogIndex -1 it holds images 2, 1, 0.
			for (int i = PersonalMainActivity.recogImages.size() - 1; i > PersonalMainActivity.recogIndex; i--) {
				Card tCard = new Card();
				tCard.setUnsavedState(true);
				tCard.setImagePath(PersonalMainActivity.recogImages.get(i).getPath());
				tCard.setPicBytes(null);
				tCard.setCreateDate(formatDateTime(1));
				batchCards.add(tCard);
			}
			cardList.addAll(0, batchCards);
		}
		// Replaces this image's slot, which the reverse order puts at cardCount - index - 1: with
		// cardCount 3, image 0 goes to slot 2 and image 2 to slot 0.
		cardList.remove(cardCount - index - 1);
		cardList.add(cardCount - index - 1, card);
	}

	/**
	 * Acts only in single-shot mode, where it rebuilds the engine for every card; any mode other
	 * than initMode does nothing.
	 */
	private void initEngineIfEnabled(int mode, boolean enabled) {
		if (!enabled) {
			return;
		}
		switch (mode) {
		case initMode:
			// The previous card's engine is freed before the next one is built.
			if (cardApi != null)
				cardApi.FreeBusinessCard();
			cardApi = new BusinessCardAPI();
			initBusinessCard();
			break;
		}
	}

	/**
	 * Batch-mode setup, called once from the constructor; any mode other than initMode is ignored.
	 */
	private void initEngine(int mode) {
		switch (mode) {
		case (initMode):
			cardApi = new BusinessCardAPI();
			initBusinessCard();
			break;
		}
	}

	/**
	 * Also sets currentPath, which processCard and exportCards read later. The crop target
	 * replaces the extension, so "/x/img.jpg" becomes "/x/img_cut.jpg". Storing it under
	 * selectPath lets exportCards read it back for saving and deletion.
	 */
	private String prepareCutPath(int index) {
		currentPath = PersonalMainActivity.recogImages.get(index).getPath();
		String cutPath = currentPath.substring(0, currentPath.lastIndexOf(".")) + "_cut.jpg";
		PreferenceUtils.putString(appContext, "selectPath", cutPath);
		return cutPath;
	}

	/**
	 * initResult is set only when cardApi exists; a null engine leaves the previous value in
	 * place.
	 */
	private void initBusinessCard() {
		TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		DeviceFP deviceFP = new DeviceFP();
		deviceFP.deviceid = "DeviceIdIsNull";
		if (cardApi != null) {
			initResult = cardApi.InitBusinessCard(11, outputDir, tm, deviceFP);
		}
	}

	private boolean tryRecognizeLines() {
		if (recogResult == 0) {
			lines = collectLines();
			return true;
		}
		return false;
	}

	/**
	 * Handles one image from start to end. The steps run in order crop, recognize, collect, build,
	 * export, because each reads what the previous one left in fields: currentPath, recogResult,
	 * lines and the field arrays.
	 */
	private void processCard(int index) {
		String cutPath = prepareCutPath(index);
		if (!ready || cutPath == null || cutPath.equals("")) {
			return;
		}
		initEngineIfEnabled(initMode, singleShot);
		// Outside import mode, a user-cropped image is cut using its four stored corner points in
		// the order x1,y1 to x4,y4. Any other image goes through the engine's automatic
		// processing.
		if (!PersonalMainActivity.importRecog && PersonalMainActivity.recogImages.get(index).isCropped()) {
			int[] corners = new int[8];
			corners[0] = PersonalMainActivity.recogImages.get(index).x1;
			corners[1] = PersonalMainActivity.recogImages.get(index).y1;
			corners[2] = PersonalMainActivity.recogImages.get(index).x2;
			corners[3] = PersonalMainActivity.recogImages.get(index).y2;
			corners[4] = PersonalMainActivity.recogImages.get(index).x3;
			corners[5] = PersonalMainActivity.recogImages.get(index).y3;
			corners[6] = PersonalMainActivity.recogImages.get(index).x4;
			corners[7] = PersonalMainActivity.recogImages.get(index).y4;
			cardApi.CropImageBC(currentPath, cutPath, 1, PersonalMainActivity.recogImages.get(index).cropMode, corners);
		} else {
			cardApi.AutoProcessImageBC(currentPath, cutPath, 3);
			cardApi.SetSaveImagePath(cutPath);
		}
		// From here, ready stays false until resetStatus runs. When isRecognizing is false,
		// neither branch below calls it, and later processCard calls then return at the guard.
		ready = false;
		recogStatus = 0;
		recognizeImage(cutPath);
		// When isRecognizing is false, recognition still runs but nothing is built or saved; only
		// the progress message below is sent.
		if (PersonalMainActivity.isRecognizing) {
			if (!tryRecognizeLines()) {
				resetStatus();
				return;
			}
			buildCard(index, cutPath);
			exportCards();
		}
		// appContext must be an Activity for this cast. The message is posted only while that
		// activity is current, with what 100 and arg1 set to the number of images handled so far,
		// e.g. 1 after index 0.
		if (!AppUtils.isCurrentActivity((Activity) appContext)) {
			return;
		} else {
			Message msg = new Message();
			msg.arg1 = index + 1;
			msg.what = 100;
			resultHandler.sendMessage(msg);
		}
	}

	/**
	 * The row order passed to saveCard is fixed by the adds below. The cut image path is read back
	 * from selectPath.
	 */
	private void exportCards() {
		valueRows = new ArrayList<String[]>(7);
		valueRows.add(nameFields);
		valueRows.add(companyFields);
		valueRows.add(emailFields);
		valueRows.add(faxFields);
		valueRows.add(phoneFields);
		valueRows.add(webFields);
		valueRows.add(coordinateFields);
		CardDatabase.saveCard(valueRows, appContext, PreferenceUtils.getString2(appContext, "selectPath", ""), null, unsaved, false);
		// When initFlag is set, the source image is deleted unless it was imported, and the cut
		// file is removed as well.
		if (PersonalMainActivity.initFlag) {
			if (!PersonalMainActivity.importRecog) {
				FileUtils.deleteFile(currentPath);
			}
			FileUtils.deleteFileIfExists(PreferenceUtils.getString2(appContext, "selectPath", ""));
		}
		// Restores the guard so the next card can be processed.
		resetStatus();
	}

	/**
	 * Style 0 gives the date and time as yyyy-MM-dd HH:mm:ss; any other value gives only
	 * yyyy-MM-dd. Each part below 10 gets a leading zero, e.g. month 3 becomes "-03".
	 */
	public String formatDateTime(int style) {
		String timeStr = null;
		Time t = new Time();
		t.setToNow();
		int year = t.year;
		// Time.month counts from 0, so one is added.
		int month = t.month + 1;
		int day = t.monthDay;
		int hour = t.hour;
		int minute = t.minute;
		int second = t.second;

		if (month < 10) {
			timeStr = String.valueOf(year) + "-0" + String.valueOf(month);
		} else {
			timeStr = String.valueOf(year) + "-" + String.valueOf(month);
		}

		if (day < 10) {
			timeStr = timeStr + "-0" + String.valueOf(day);
		} else {
			timeStr = timeStr + "-" + String.valueOf(day);
		}

		if (style == 0) {
			if (hour < 10) {
				timeStr = timeStr + " 0" + String.valueOf(hour);
			} else {
				timeStr = timeStr + " " + String.valueOf(hour);
			}

			if (minute < 10) {
				timeStr = timeStr + ":0" + String.valueOf(minute);
			} else {
				timeStr = timeStr + ":" + String.valueOf(minute);
			}

			if (second < 10) {
				timeStr = timeStr + ":0" + String.valueOf(second);
			} else {
				timeStr = timeStr + ":" + String.valueOf(second);
			}
		}
		return timeStr;
	}

	/**
	 * Reads the 13 engine field IDs, 0 to 12, into Lines. A field with no result still yields one
	 * Line with empty text and position 0 0 0 0, so every field name appears at least once.
	 */
	public ArrayList<Line> collectLines() {
		ArrayList<Line> lines = new ArrayList<Line>();
		for (int fieldID = 0; fieldID < 13; fieldID++) {
			int totalNum = cardApi.ObtainResultCount(fieldID);
			String fieldName = cardApi.ObtainFieldName(fieldID);
			if (totalNum == 0) {
				Line line = new Line();
				line.setFieldName(fieldName);
				line.setText("");
				int[] position = new int[] { 0, 0, 0, 0 };
				line.setPosition(position);
				lines.add(line);
			}
			for (int i = 0; i < totalNum; i++) {
				Line line = new Line();
				int[] position = new int[4];
				String result = cardApi.ObtainRecogResult(fieldID, i);
				cardApi.ObtainResultPosition(fieldID, i, position);
				// For the three listed field names, the raw result is split into separate numbers.
				// Each number becomes its own Line, and all of them share this result's position
				// array.
				if (fieldName.equals("电话") || fieldName.equals("手机") || fieldName.equals("传真")) {
					cardApi.SplitPhoneNumber(fieldID, result);
					int phoneCount = cardApi.ObtainPhoneNumberCount();

					for (int phoneNumIdx = 0; phoneNumIdx < phoneCount; phoneNumIdx++) {
						String pnResult = cardApi.ObtainOnePhoneNumber(phoneNumIdx);
						Line pnLine = new Line();
						pnLine.setFieldName(fieldName);
						pnLine.setText(pnResult);
						pnLine.setPosition(position);
						lines.add(pnLine);
					}
				} else {
					line.setFieldName(fieldName);
					line.setText(result);
					line.setPosition(position);
					lines.add(line);
				}
			}
		}
		return lines;
	}

	/**
	 * Does nothing while ready is true, so repeated calls have no further effect.
	 */
	public void resetStatus() {
		if (!ready) {
			recogStatus = -1;
			cropResult = -1;
			autoProcessResult = -1;
			recogResult = -1;
			ready = true;
		}
	}

	/**
	 * Called at the end of run(). Setting cardApi to null lets a later initEngineIfEnabled skip
	 * its free call.
	 */
	public void release() {
		PersonalMainActivity.isRecognizing = false;
		if (cardApi != null) {
			cardApi.FreeBusinessCard();
			cardApi = null;
		}
		System.gc();
	}

	/**
	 * Processes cardCount images in order. Before each one, cachedCards is refilled with
	 * cardList's current entries. After each, recogIndex is set to that index and reset to -1
	 * after the last, so with 3 images it reads 0, 1, then -1.
	 */
	@Override
	public synchronized void run() {
		PersonalMainActivity.isRecognizing = true;
		for (int i = 0; i < cardCount; i++) {
			PersonalMainActivity.cachedCards.clear();
			for (int n = 0; n < cardList.size(); n++) {
				PersonalMainActivity.cachedCards.add(cardList.get(n));
			}
			processCard(i);
			PersonalMainActivity.recogIndex = i;
			if (PersonalMainActivity.recogIndex + 1 == cardCount) {
				PersonalMainActivity.recogIndex = -1;
			}
		}
		// Clears the batch flag and import mode once all images are done.
		PreferenceUtils.putBoolean(appContext, "intent_isBatch", false);
		PersonalMainActivity.importRecog = false;
		// Frees the engine (built once in the constructor in batch mode, per card in single-shot
		// mode) and clears isRecognizing.
		release();
		// Thread.run() does nothing here, because this thread was created without a Runnable.
		super.run();
	}

}
