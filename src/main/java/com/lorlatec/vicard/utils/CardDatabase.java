/*
 * Stores business cards in a local database reached through DbManager, and copies card contents
 * into the Android contacts provider. The loaders run a statement from SqlStatements, walk the
 * shared cursor row by row and copy named columns into Card, ImageData or SelectableItem objects.
 * The writers bind Object or String arrays by position to the same statement strings. Saving a
 * card reads the current maximum id of each detail table, inserts the detail rows from the fields
 * list, then inserts a card row that points at those maxima plus one. The contact methods create
 * or rewrite a raw contact and its data rows, splitting multi-valued strings on "==". Every
 * database method reassigns the one static cursor field and shares the one static dbHelper.
 */
package com.lorlatec.vicard.utils;

import static com.lorlatec.vicard.utils.SqlStatements.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.format.Time;

import com.lorlatec.vicard.model.Card;
import com.lorlatec.vicard.model.ImageData;
import com.lorlatec.vicard.model.SelectableItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 名片与手机通讯录之间的读写。联系人id为通讯录中的raw contact id，保存在名片的card_contact_id中。
 * 多个值以"=="连接，每个值写成一行数据。
 *
 * A static helper over one shared DbManager and one shared Cursor. Each method builds dbHelper on
 * first use from whichever Context it is given. Later calls reuse it and ignore their Context for
 * opening the database.
 */
public class CardDatabase {

	/**
	 * Each method that finds dbHelper null passes this name, together with DATABASE_VERSION, to
	 * the DbManager constructor.
	 */
	public static final String DATABASE_NAME = "vicard";
	public static final int DATABASE_VERSION = 7;

	/**
	 * Result column names looked up with getColumnIndex in the loaders. Each must match a label in
	 * the result of the query it is used with: an absent name gives index -1, and the following
	 * getInt, getString or getBlob call then fails.
	 */
	private static final String KEY_CARD_ID = "card_id";
	private static final String KEY_CARD_PERSON_ID = "card_person_id";
	private static final String KEY_CARD_COMPANY_ID = "card_company_id";
	private static final String KEY_CARD_EMAIL_ID = "card_email_id";
	private static final String KEY_CARD_FAX_ID = "card_fax_id";
	private static final String KEY_CARD_GROUP_1_ID = "card_group_1_id";
	private static final String KEY_CARD_PHONE_ID = "card_phone_id";
	private static final String KEY_CARD_WEBPAGE_ID = "card_webpage_id";
	private static final String KEY_CARD_COORDINATE_ID = "card_coordinate_id";
	private static final String KEY_CARD_PICBYTES = "card_picBytes";
	private static final String KEY_CARD_CREATEDATA = "card_createData";
	private static final String KEY_CARD_CONTACT_ID = "card_contact_id";
	private static final String KEY_CARD_STATE = "card_state";
	private static final String KEY_PERSON_NAME = "person_name";
	private static final String KEY_PERSON_POSITION = "person_position";
	private static final String KEY_PERSON_COMPANY = "person_company";
	private static final String KEY_PHONE_MOBILEPHONE = "phone_mobilephone";
	private static final String KEY_PHONE_WORKPHONE = "phone_workphone";
	private static final String KEY_EMAIL_CONTENT = "email_content";
	private static final String KEY_FAX_CONTENT = "fax_content";
	private static final String KEY_COMPANY_ADDRESS = "company_address";
	private static final String KEY_COMPANY_POSTCODE = "company_postcode";
	private static final String KEY_WEBPAGE_URLSTR = "webpage_urlstr";
	/**
	 * The *_spot columns are copied into the matching Spot setters only by loadAllCards and by the
	 * named-group branch of loadCardsByGroup. loadCardsByIds and the ungrouped branch leave them
	 * unset.
	 */
	private static final String KEY_PERSON_NAME_SPOT = "person_name_spot";
	private static final String KEY_PERSON_POSITION_SPOT = "person_position_spot";
	private static final String KEY_COMPANY_NAME_SPOT = "company_name_spot";
	private static final String KEY_COMPANY_ADDRESS_SPOT = "company_address_spot";
	private static final String KEY_COMPANY_POSTCODE_SPOT = "company_postcode_spot";
	private static final String KEY_WEBPAGE_URL_SPOT = "webpage_url_spot";
	private static final String KEY_PHONE_MOBILE_SPOT = "phone_mobile_spot";
	private static final String KEY_PHONE_WORK_SPOT = "phone_work_spot";
	private static final String KEY_EMAIL_CONTENT_SPOT = "email_content_spot";
	private static final String KEY_FAX_CONTENT_SPOT = "fax_content_spot";
	/**
	 * Columns of the note tables. association_beizhu_id is read from the association rows in
	 * loadCardNotes and deleteCards, and the beizhu_* columns from the note rows themselves.
	 */
	private static final String KEY_ASSOCIATION_BEIZHU_ID = "association_beizhu_id";
	private static final String KEY_BEIZHU_IMAGENOTE = "beizhu_imagenote";
	private static final String KEY_BEIZHU_TEXTNOTE = "beizhu_textnote";
	private static final String KEY_BEIZHU_CREATETIME = "beizhu_createtime";
	private static final String KEY_BEIZHU_ID = "beizhu_id";
	private static final String KEY_GROUP_1_ID = "group_1_id";
	private static final String KEY_GROUP_1_GROUPNAME = "group_1_groupname";

	/**
	 * Labels of the single aggregate column that each max query returns. getColumnIndex matches
	 * this exact text, so each label must equal the expression as the query writes it.
	 */
	private static final String MAX_COLUMN_PERSONID = "max(person_id)";
	private static final String MAX_COLUMN_COMPANYID = "max(company_id)";
	private static final String MAX_COLUMN_EMAILID = "max(email_id)";
	private static final String MAX_COLUMN_FAXID = "max(fax_id)";
	private static final String MAX_COLUMN_PHONEID = "max(phone_id)";
	private static final String MAX_COLUMN_BEIZHUID = "max(beizhu_id)";
	private static final String MAX_COLUMN_WEBPAGEID = "max(webpage_id)";
	private static final String MAX_COLUMN_COORDINATEID = "max(coordinate_id)";

	/**
	 * Created lazily by the first call that finds it null; nothing here resets it.
	 */
	private static DbManager dbHelper = null;
	/**
	 * Holds the latest query result; each query replaces it.
	 */
	private static Cursor cursor = null;

	/**
	 * 默认的时间格式：当前日期 时:分:秒
	 *
	 * @param type 0:包括时分秒 其它只有日期
	 * @return yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd
	 */
	public static String formatDateTime(int type) {
		// The Time object reads the clock in the device's default time zone, so the string
		// reflects local time and not UTC.
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		int year = t.year;
		// Time.month counts from 0, so 1 is added to get the calendar month.
		int month = t.month + 1;
		// monthDay is the day of the month starting at 1, so unlike month it needs no adjustment.
		int date = t.monthDay;
		int hour = t.hour; // 时
		int minute = t.minute; // 分
		int second = t.second; // 秒

		String datetime = null;

		String month_ = null;
		String date_ = null;
		String hour_ = null;
		String minute_ = null;
		String second_ = null;

		// Month, day, hour, minute and second below 10 get a leading zero, so 3 becomes "03" while
		// 11 stays "11". The year is not padded.
		if (month < 10)
			month_ = "-0";
		else
			month_ = "-";
		if (date < 10)
			date_ = "-0";
		else
			date_ = "-";

		// With month 3 and day 7 the date part ends in "-03-07". With month 11 and day 25 it ends
		// in "-11-25".
		datetime = year + month_ + month + date_ + date;
		// Only type 0 appends the time as " HH:mm:ss"; any other value returns the date alone.
		if (type == 0) {
			if (hour < 10)
				hour_ = " 0";
			else
				hour_ = " ";
			if (minute < 10)
				minute_ = ":0";
			else
				minute_ = ":";
			if (second < 10)
				second_ = ":0";
			else
				second_ = ":";
			// With hour 9, minute 5 and second 30 this appends " 09:05:30". The hour uses the
			// 24-hour value kept in Time.
			datetime = datetime + hour_ + hour + minute_ + minute + second_
					+ second;

		}

		// saveCard stores the date-only form as the card's create date. saveNote and updateNote
		// store the full form.
		return datetime;
	}

	/**
	 * Reads every row of selectCardsWithCompanySql into a new Card, in the order the query returns
	 * them. It is the fullest loader: besides the ids, names and phones it sets company address,
	 * postcode, webpage URL and every *_spot field.
	 */
	public static List<Card> loadAllCards(Context context) {
		List<Card> cards = new ArrayList<Card>();
		if (dbHelper == null)
			dbHelper = new DbManager(context, DATABASE_NAME, DATABASE_VERSION);

		// The result replaces the shared cursor. It is closed after the loop whether or not any
		// rows came back.
		cursor = dbHelper.query(selectCardsWithCompanySql, null);
		// With no rows, the empty list is returned.
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				Card card = new Card();
				card.setCardId(cursor.getInt(cursor
						.getColumnIndex(KEY_CARD_ID)));
				card.setPersonId(cursor.getInt(cursor
						.getColumnIndex(KEY_CARD_PERSON_ID)));
				card.setCompanyId(cursor.getInt(cursor
						.getColumnIndex(KEY_CARD_COMPANY_ID)));
				card.setEmailId(cursor.getInt(cursor
						.getColumnIndex(KEY_CARD_EMAIL_ID)));
				card.setFaxId(cursor.getInt(cursor
						.getColumnIndex(KEY_CARD_FAX_ID)));
				card.setGroupId(cursor.getInt(cursor
						.getColumnIndex(KEY_CARD_GROUP_1_ID)));
				card.setPhoneId(cursor.getInt(cursor
						.getColumnIndex(KEY_CARD_PHONE_ID)));
				card.setWebpageId(cursor.getInt(cursor
						.getColumnIndex(KEY_CARD_WEBPAGE_ID)));
				card.setPersonName(cursor.getString(cursor
						.getColumnIndex(KEY_PERSON_NAME)));
				card.setPersonPosition(cursor.getString(cursor
						.getColumnIndex(KEY_PERSON_POSITION)));
				card.setCompanyName(cursor.getString(cursor
						.getColumnIndex(KEY_PERSON_COMPANY)));
				card.setPicBytes(cursor.getBlob(cursor
						.getColumnIndex(KEY_CARD_PICBYTES)));
				card.setCreateDate(cursor.getString(cursor
						.getColumnIndex(KEY_CARD_CREATEDATA)));
				card.setMobilePhone(cursor.getString(cursor
						.getColumnIndex(KEY_PHONE_MOBILEPHONE)));
				card.setWorkPhone(cursor.getString(cursor
						.getColumnIndex(KEY_PHONE_WORKPHONE)));
				card.setEmail(cursor.getString(cursor
						.getColumnIndex(KEY_EMAIL_CONTENT)));
				card.setFax(cursor.getString(cursor
						.getColumnIndex(KEY_FAX_CONTENT)));
				card.setCompanyAddress(cursor.getString(cursor
						.getColumnIndex(KEY_COMPANY_ADDRESS)));
				card.setPostcode(cursor.getString(cursor
						.getColumnIndex(KEY_COMPANY_POSTCODE)));
				card.setWebpageUrl(cursor.getString(cursor
						.getColumnIndex(KEY_WEBPAGE_URLSTR)));
				card.setContactId(cursor.getInt(cursor
						.getColumnIndex(KEY_CARD_CONTACT_ID)));
				int newFlag = cursor.getInt(cursor
						.getColumnIndex(KEY_CARD_STATE));
				card.setPersonNameSpot(cursor.getString(cursor
						.getColumnIndex(KEY_PERSON_NAME_SPOT)));
				card.setPersonPositionSpot(cursor.getString(cursor
						.getColumnIndex(KEY_PERSON_POSITION_SPOT)));
				card.setCompanyNameSpot(cursor.getString(cursor
						.getColumnIndex(KEY_COMPANY_NAME_SPOT)));
				card.setCompanyAddressSpot(cursor.getString(cursor
						.getColumnIndex(KEY_COMPANY_ADDRESS_SPOT)));
				card.setPostcodeSpot(cursor.getString(cursor
						.getColumnIndex(KEY_COMPANY_POSTCODE_SPOT)));
				card.setWebpageUrlSpot(cursor.getString(cursor
						.getColumnIndex(KEY_WEBPAGE_URL_SPOT)));
				card.setMobilePhoneSpot(cursor.getString(cursor
						.getColumnIndex(KEY_PHONE_MOBILE_SPOT)));
				card.setWorkPhoneSpot(cursor.getString(cursor
						.getColumnIndex(KEY_PHONE_WORK_SPOT)));
				card.setEmailSpot(cursor.getString(cursor
						.getColumnIndex(KEY_EMAIL_CONTENT_SPOT)));
				card.setFaxSpot(cursor.getString(cursor
						.getColumnIndex(KEY_FAX_CONTENT_SPOT)));
				// A nonzero card_state marks the card as unsaved.
				boolean isUnsaved = (newFlag != 0);
				card.setUnsavedState(isUnsaved);
				cards.add(card);
			}
		}
		cursor.close();
		return cards;
	}

	/**
	 * Builds the note list for one card in three phases. First come the create-date entries from
	 * selectCardDateSql, then the linked note ids are collected, then each note is queried. Each
	 * phase closes the shared cursor before the next reassigns it.
	 */
	public static List<ImageData> loadCardNotes(Context context, int id) {
		// getIdentifier returns 0 when no such string resource exists, and getString(0) then
		// throws Resources.NotFoundException.
		int noteTitleId = context.getResources().getIdentifier(
				"addCardinfos", "string", context.getPackageName());

		List<ImageData> notes = new ArrayList<ImageData>();

		if (dbHelper == null)
			dbHelper = new DbManager(context, DATABASE_NAME, DATABASE_VERSION);
		// The same one-element array, holding the card id as a string, is bound to both card-level
		// queries.
		String[] params = new String[] { String.valueOf(id) };
		cursor = dbHelper.query(selectCardDateSql, params);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				// Only the text and create time are set on this entry, with no image bytes and no
				// note id.
				ImageData noteImg = new ImageData();
				// The card's own create-data entry comes first in the list, titled with the
				// localized "addCardinfos" string.
				noteImg.setTextNote(context.getString(noteTitleId));
				noteImg.setCreateTime(cursor.getString(cursor
						.getColumnIndex(KEY_CARD_CREATEDATA)));
				notes.add(noteImg);
			}
		}
		cursor.close();

		String[] beizhuCardIdSet;
		cursor = dbHelper.query(selectBeizhuCardIdsSql, params);
		// The array is sized to the row count, so with no associated notes the loop below does
		// nothing.
		beizhuCardIdSet = new String[cursor.getCount()];
		if (cursor.getCount() > 0) {
			int index = 0;
			while (cursor.moveToNext()) {
				// The ids are copied into an array because the shared cursor is about to be
				// replaced by the per-note queries below.
				beizhuCardIdSet[index] = String.valueOf(cursor.getInt(cursor
						.getColumnIndex(KEY_ASSOCIATION_BEIZHU_ID)));
				index++;
			}
		}
		cursor.close();
		// One query runs per associated note id, so notes follow the association order.
		for (int i = 0; i < beizhuCardIdSet.length; i++) {
			String[] params2 = { String.valueOf(beizhuCardIdSet[i]) };
			// Each note query replaces the shared cursor, and that cursor is closed at the end of
			// its own iteration.
			cursor = dbHelper.query(selectBeizhuSql, params2);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ImageData noteImg = new ImageData();
					noteImg.setImageBytes(cursor.getBlob(cursor
							.getColumnIndex(KEY_BEIZHU_IMAGENOTE)));
					noteImg.setTextNote(cursor.getString(cursor
							.getColumnIndex(KEY_BEIZHU_TEXTNOTE)));
					noteImg.setCreateTime(cursor.getString(cursor
							.getColumnIndex(KEY_BEIZHU_CREATETIME)));
					// noteId carries beizhu_id, the kind of id that deleteNote binds to remove a
					// note.
					noteImg.setNoteId(cursor.getInt(cursor
							.getColumnIndex(KEY_BEIZHU_ID)));
					notes.add(noteImg);
				}
			}
			cursor.close();

		}

		return notes;
	}

	/**
	 * Returns the cards of one group, chosen by its name. The localized ungrouped name takes a
	 * scan-and-filter path, and any other name goes through selectCardsByGroupSql. Each return
	 * path closes the shared cursor, including the early returns when a query yields no rows.
	 */
	public static List<Card> loadCardsByGroup(Context context, String groupName) {
		int ungrouped = context.getResources().getIdentifier("Not_grouped",
				"string", context.getPackageName());

		List<Card> cards = new ArrayList<Card>();

		if (dbHelper == null)
			dbHelper = new DbManager(context, DATABASE_NAME, DATABASE_VERSION);

		String[] param = { groupName };
		String[] param2 = { String.valueOf(0) };
		// For the localized "Not_grouped" name, all cards are scanned and only those with
		// card_group_1_id == 1 are kept. These match the default group that ensureDefaultGroup
		// creates with id 1.
		if (groupName.equals(context.getString(ungrouped))) {
			// selectCardsBaseSql takes no parameters, so the group filter is applied in Java, row
			// by row.
			cursor = dbHelper.query(selectCardsBaseSql, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					if (cursor.getInt(cursor
							.getColumnIndex(KEY_CARD_GROUP_1_ID)) == 1) {
						// This branch fills fewer fields than the other branches: none of the
						// *_spot columns are read.
						Card card = new Card();
						card.setCardId(cursor.getInt(cursor
								.getColumnIndex(KEY_CARD_ID)));
						card.setPersonId(cursor.getInt(cursor
								.getColumnIndex(KEY_CARD_PERSON_ID)));
						card.setCompanyId(cursor.getInt(cursor
								.getColumnIndex(KEY_CARD_COMPANY_ID)));
						card.setEmailId(cursor.getInt(cursor
								.getColumnIndex(KEY_CARD_EMAIL_ID)));
						card.setFaxId(cursor.getInt(cursor
								.getColumnIndex(KEY_CARD_FAX_ID)));
						card.setGroupId(cursor.getInt(cursor
								.getColumnIndex(KEY_CARD_GROUP_1_ID)));
						card.setPhoneId(cursor.getInt(cursor
								.getColumnIndex(KEY_CARD_PHONE_ID)));
						card.setWebpageId(cursor.getInt(cursor
								.getColumnIndex(KEY_CARD_WEBPAGE_ID)));
						card.setPersonName(cursor.getString(cursor
								.getColumnIndex(KEY_PERSON_NAME)));
						card.setPersonPosition(cursor.getString(cursor
								.getColumnIndex(KEY_PERSON_POSITION)));
						card.setCompanyName(cursor.getString(cursor
								.getColumnIndex(KEY_PERSON_COMPANY)));
						card.setPicBytes(cursor.getBlob(cursor
								.getColumnIndex(KEY_CARD_PICBYTES)));
						card.setCreateDate(cursor.getString(cursor
								.getColumnIndex(KEY_CARD_CREATEDATA)));
						card.setMobilePhone(cursor.getString(cursor
								.getColumnIndex(KEY_PHONE_MOBILEPHONE)));
						card.setWorkPhone(cursor.getString(cursor
								.getColumnIndex(KEY_PHONE_WORKPHONE)));
						card.setEmail(cursor.getString(cursor
								.getColumnIndex(KEY_EMAIL_CONTENT)));
						card.setFax(cursor.getString(cursor
								.getColumnIndex(KEY_FAX_CONTENT)));
						card.setContactId(cursor.getInt(cursor
								.getColumnIndex(KEY_CARD_CONTACT_ID)));
						int newFlag = cursor.getInt(cursor
								.getColumnIndex(KEY_CARD_STATE));
						boolean isUnsaved = (newFlag != 0);
						card.setUnsavedState(isUnsaved);
						cards.add(card);
					}
				}
			} else {
				// With no rows, this closes the cursor and returns the empty list before the
				// common close at the end.
				cursor.close();
				return cards;
			}
		} else { // 获取当前分组的名片
			// This branch fills the *_spot fields but, like the ungrouped branch, sets neither the
			// company address, the postcode nor the webpage URL.
			cursor = dbHelper.query(selectCardsByGroupSql, param);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Card card = new Card();
					card.setCardId(cursor.getInt(cursor
							.getColumnIndex(KEY_CARD_ID)));
					card.setPersonId(cursor.getInt(cursor
							.getColumnIndex(KEY_CARD_PERSON_ID)));
					card.setCompanyId(cursor.getInt(cursor
							.getColumnIndex(KEY_CARD_COMPANY_ID)));
					card.setEmailId(cursor.getInt(cursor
							.getColumnIndex(KEY_CARD_EMAIL_ID)));
					card.setFaxId(cursor.getInt(cursor
							.getColumnIndex(KEY_CARD_FAX_ID)));
					card.setGroupId(cursor.getInt(cursor
							.getColumnIndex(KEY_CARD_GROUP_1_ID)));
					card.setPhoneId(cursor.getInt(cursor
							.getColumnIndex(KEY_CARD_PHONE_ID)));
					card.setWebpageId(cursor.getInt(cursor
							.getColumnIndex(KEY_CARD_WEBPAGE_ID)));
					card.setPersonName(cursor.getString(cursor
							.getColumnIndex(KEY_PERSON_NAME)));
					card.setPersonPosition(cursor.getString(cursor
							.getColumnIndex(KEY_PERSON_POSITION)));
					card.setCompanyName(cursor.getString(cursor
							.getColumnIndex(KEY_PERSON_COMPANY)));
					card.setPicBytes(cursor.getBlob(cursor
							.getColumnIndex(KEY_CARD_PICBYTES)));
					card.setCreateDate(cursor.getString(cursor
							.getColumnIndex(KEY_CARD_CREATEDATA)));
					card.setMobilePhone(cursor.getString(cursor
							.getColumnIndex(KEY_PHONE_MOBILEPHONE)));
					card.setWorkPhone(cursor.getString(cursor
							.getColumnIndex(KEY_PHONE_WORKPHONE)));
					card.setEmail(cursor.getString(cursor
							.getColumnIndex(KEY_EMAIL_CONTENT)));
					card.setFax(cursor.getString(cursor
							.getColumnIndex(KEY_FAX_CONTENT)));
					card.setContactId(cursor.getInt(cursor
							.getColumnIndex(KEY_CARD_CONTACT_ID)));
					int newFlag = cursor.getInt(cursor
							.getColumnIndex(KEY_CARD_STATE));
					card.setPersonNameSpot(cursor.getString(cursor
							.getColumnIndex(KEY_PERSON_NAME_SPOT)));
					card.setPersonPositionSpot(cursor.getString(cursor
							.getColumnIndex(KEY_PERSON_POSITION_SPOT)));
					card.setCompanyNameSpot(cursor.getString(cursor
							.getColumnIndex(KEY_COMPANY_NAME_SPOT)));
					card.setCompanyAddressSpot(cursor.getString(cursor
							.getColumnIndex(KEY_COMPANY_ADDRESS_SPOT)));
					card.setPostcodeSpot(cursor.getString(cursor
							.getColumnIndex(KEY_COMPANY_POSTCODE_SPOT)));
					card.setWebpageUrlSpot(cursor.getString(cursor
							.getColumnIndex(KEY_WEBPAGE_URL_SPOT)));
					card.setMobilePhoneSpot(cursor.getString(cursor
							.getColumnIndex(KEY_PHONE_MOBILE_SPOT)));
					card.setWorkPhoneSpot(cursor.getString(cursor
							.getColumnIndex(KEY_PHONE_WORK_SPOT)));
					card.setEmailSpot(cursor.getString(cursor
							.getColumnIndex(KEY_EMAIL_CONTENT_SPOT)));
					card.setFaxSpot(cursor.getString(cursor
							.getColumnIndex(KEY_FAX_CONTENT_SPOT)));
					boolean isUnsaved = (newFlag != 0);
					card.setUnsavedState(isUnsaved);
					cards.add(card);
				}
			} else {
				cursor.close();
				return cards;
			}

		}

		// Reached only after one of the two loops has run over at least one row. It closes
		// whichever cursor that branch opened.
		cursor.close();
		return cards;
	}

	/**
	 * Returns a card for each row matched by each id string; an id that matches several rows adds
	 * each of them. Company address, postcode, webpage URL and the *_spot fields are not read. An
	 * empty list still creates dbHelper if it was null and returns an empty list.
	 */
	public static List<Card> loadCardsByIds(Context context, List<String> ids) {
		List<Card> cards = new ArrayList<Card>();
		if (dbHelper == null)
			dbHelper = new DbManager(context, DATABASE_NAME, DATABASE_VERSION);
		// One query runs per id, in list order. Ids with no matching row add no card.
		for (int i = 0; i < ids.size(); i++) {
			String[] params = { ids.get(i) };
			cursor = dbHelper.query(selectCardFullSql, params);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Card card = new Card();
					card.setCardId(cursor.getInt(cursor
							.getColumnIndex(KEY_CARD_ID)));
					card.setPersonId(cursor.getInt(cursor
							.getColumnIndex(KEY_CARD_PERSON_ID)));
					card.setCompanyId(cursor.getInt(cursor
							.getColumnIndex(KEY_CARD_COMPANY_ID)));
					card.setEmailId(cursor.getInt(cursor
							.getColumnIndex(KEY_CARD_EMAIL_ID)));
					card.setFaxId(cursor.getInt(cursor
							.getColumnIndex(KEY_CARD_FAX_ID)));
					card.setGroupId(cursor.getInt(cursor
							.getColumnIndex(KEY_CARD_GROUP_1_ID)));
					card.setPhoneId(cursor.getInt(cursor
							.getColumnIndex(KEY_CARD_PHONE_ID)));
					card.setWebpageId(cursor.getInt(cursor
							.getColumnIndex(KEY_CARD_WEBPAGE_ID)));
					card.setPersonName(cursor.getString(cursor
							.getColumnIndex(KEY_PERSON_NAME)));
					card.setPersonPosition(cursor.getString(cursor
							.getColumnIndex(KEY_PERSON_POSITION)));
					card.setCompanyName(cursor.getString(cursor
							.getColumnIndex(KEY_PERSON_COMPANY)));
					card.setPicBytes(cursor.getBlob(cursor
							.getColumnIndex(KEY_CARD_PICBYTES)));
					card.setCreateDate(cursor.getString(cursor
							.getColumnIndex(KEY_CARD_CREATEDATA)));
					card.setMobilePhone(cursor.getString(cursor
							.getColumnIndex(KEY_PHONE_MOBILEPHONE)));
					card.setWorkPhone(cursor.getString(cursor
							.getColumnIndex(KEY_PHONE_WORKPHONE)));
					card.setEmail(cursor.getString(cursor
							.getColumnIndex(KEY_EMAIL_CONTENT)));
					card.setFax(cursor.getString(cursor
							.getColumnIndex(KEY_FAX_CONTENT)));
					// Like the other loaders, a nonzero card_state sets the unsaved flag.
					int newFlag = cursor.getInt(cursor
							.getColumnIndex(KEY_CARD_STATE));
					boolean isUnsaved = (newFlag != 0);
					card.setUnsavedState(isUnsaved);
					cards.add(card);
				}
			}
			cursor.close();

		}
		return cards;
	}

	/**
	 * Rewrites the name stored for groupId through updateGroupSql. It checks neither that the
	 * group exists nor that the new name is unused.
	 */
	public static void renameGroup(Context context, int groupId,
			String newGroupName) {
		if (dbHelper == null)
			dbHelper = new DbManager(context, DATABASE_NAME, DATABASE_VERSION);
		// The values must stay in this order, group name then card id, to match updateGroupSql.
		Object[] params = { newGroupName, groupId };
		dbHelper.execute(updateGroupSql, params);
	}

	/**
	 * Binds only the new text, the current date and time, and the note id. The note's image bytes
	 * are not among the parameters.
	 */
	public static void updateNote(Context context, String note, int id) {
		if (dbHelper == null)
			dbHelper = new DbManager(context, DATABASE_NAME, DATABASE_VERSION);
		// The note's time is set to now, with hours, minutes and seconds.
		Object[] params = { note, formatDateTime(0), id };
		dbHelper.execute(updateBeizhuSql, params);
	}

	/**
	 * Stores a new note and links it to cardId in two statements. The note row is inserted first,
	 * then an association row pairing cardId with the id found for that note. A file at path is
	 * read only when there is no text, and is removed afterwards.
	 */
	public static void saveNote(Context context, String note, String path,
			int cardId) {
		if (dbHelper == null)
			dbHelper = new DbManager(context, DATABASE_NAME, DATABASE_VERSION);

		// 向beizhu表插入一条数据，再向备注-名片关联表插一条数据
		Object[] params = new Object[3];
		// Text wins over a file: a non-empty note stores only text, and a non-empty path is read
		// only when there is no text. If both are empty, all three parameters stay null and the
		// insert still runs.
		if (note != null && !note.equals("")) { // 如果textNote不为空，传字节数组null，携带文本
			params[0] = null;
			params[1] = note;
			params[2] = formatDateTime(0);
		} else // 否则读取路径对应文件的字节数组，文本为null
		{
			if (path != null && !path.equals("")) {
				// This is the only place the note file is read. It happens only when note is null
				// or empty.
				params[0] = ImageFileUtils.readFileBytes(path);
				params[1] = null;
				params[2] = formatDateTime(0);
			}
		}
		dbHelper.execute(insertBeizhuSql, params);

		// The new note's id is taken as max(beizhu_id) right after the insert. It pairs correctly
		// with cardId only if no other beizhu row was inserted in between.
		int lastId = 0;
		// If the max query returns no row, lastId stays 0 and the association row is written with
		// note id 0.
		cursor = dbHelper.query(maxBeizhuIdSql, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				lastId = cursor.getInt(cursor
						.getColumnIndex(MAX_COLUMN_BEIZHUID));
			}
			cursor.close();
		}
		// Bound as card id first, then note id.
		Object[] params2 = { cardId, lastId };
		dbHelper.execute(insertBeizhuCardSql, params2);
		// The file is deleted whenever path is non-empty. This includes the case where the text
		// note was stored instead of the file's bytes.
		if (path != null && !path.equals("")) {
			// 删除已存入数据库的备注文件
			File noteFile = new File(path);
			// A path whose file no longer exists is skipped. The boolean result of delete is not
			// checked.
			if (noteFile.exists()) {
				noteFile.delete();
			}
		}

	}

	/**
	 * Moves every card in the list into groupId with one update per card. Unlike deleteCards, the
	 * selected flag of each card is not consulted.
	 */
	public static void updateCardsGroup(Context context, List<Card> cards,
			int groupId) {
		// For an empty list nothing runs, and dbHelper is not created.
		for (int i = 0; i < cards.size(); i++) {
			if (dbHelper == null)
				dbHelper = new DbManager(context, DATABASE_NAME,
						DATABASE_VERSION);
			// Every card gets the same group id.
			Object[] params = { groupId, cards.get(i).getCardId() };
			dbHelper.execute(updateCardGroupSql, params);
		}
	}

	/**
	 * Writes edited values into the detail rows the card already points at. It first reads the
	 * card's related ids with selectCardRelationIdsSql, then runs one update per detail table with
	 * values taken by position from fields, clears the unsaved state, and updates the coordinate
	 * row last. Ids are bound as strings made from getInt.
	 */
	public static void updateCardFields(List<String[]> fields,
			Context context, int cardId) {
		String personId = "";
		String companyId = "";
		String emailId = "";
		String faxId = "";
		String phoneId = "";
		String webpageId = "";
		String coordinateId = "";
		String[] params = { String.valueOf(cardId) };
		if (dbHelper == null)
			dbHelper = new DbManager(context, DATABASE_NAME, DATABASE_VERSION);
		// If the card has no row, every related id stays "" and the updates below bind an empty
		// string as the id.
		cursor = dbHelper.query(selectCardRelationIdsSql, params);
		// If more than one row matches, the last row's ids are kept, because each pass overwrites
		// them.
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				personId = String.valueOf(cursor.getInt(cursor
						.getColumnIndex(KEY_CARD_PERSON_ID)));
				companyId = String.valueOf(cursor.getInt(cursor
						.getColumnIndex(KEY_CARD_COMPANY_ID)));
				emailId = String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_CARD_EMAIL_ID)));
				faxId = String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_CARD_FAX_ID)));
				phoneId = String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_CARD_PHONE_ID)));
				webpageId = String.valueOf(cursor.getInt(cursor
						.getColumnIndex(KEY_CARD_WEBPAGE_ID)));
				coordinateId = String.valueOf(cursor.getInt(cursor
						.getColumnIndex(KEY_CARD_COORDINATE_ID)));
			}
			cursor.close();
		}
		// The fields layout is fixed. Index 0 is person (3 values), 1 company (3), 2 email (1), 3
		// fax (1), 4 phone (2), 5 webpage (1) and 6 coordinate (10). A shorter list or array
		// throws before later tables are updated.
		Object[] params2 = { fields.get(0)[0], fields.get(0)[1],
				fields.get(0)[2], personId };
		// Each update array lists the new values first and the row id last, so the id binds to the
		// final placeholder.
		dbHelper.execute(updatePersonSql, params2);
		Object[] params3 = { fields.get(1)[0], fields.get(1)[1],
				fields.get(1)[2], companyId };
		dbHelper.execute(updateCompanySql, params3);
		Object[] params4 = { fields.get(2)[0], emailId };
		dbHelper.execute(updateEmailSql, params4);
		Object[] params5 = { fields.get(3)[0], faxId };
		dbHelper.execute(updateFaxSql, params5);
		Object[] params6 = { fields.get(4)[0], fields.get(4)[1], phoneId };
		dbHelper.execute(updatePhoneSql, params6);
		Object[] params7 = { fields.get(5)[0], webpageId };
		dbHelper.execute(updateWebpageSql, params7);
		// After the edit, the card's state is set to 0 through the same statement markCardSaved
		// uses.
		Object[] params8 = { String.valueOf(0), String.valueOf(cardId) };
		dbHelper.execute(updateCardStateSql, params8);
		Object[] params9 = { fields.get(6)[0], fields.get(6)[1],
				fields.get(6)[2], fields.get(6)[3], fields.get(6)[4],
				fields.get(6)[5], fields.get(6)[6], fields.get(6)[7],
				fields.get(6)[8], fields.get(6)[9], coordinateId };
		// Ten coordinate values come from fields.get(6), the same array saveCard passes to
		// insertCoordinateSql.
		dbHelper.execute(updateCoordinateSql, params9);

	}

	/**
	 * Adds a new card. It reads the current maximum ids, inserts one row into each of the seven
	 * detail tables from fields, picks the picture bytes and the contact id, then inserts the card
	 * row that ties them together. Nothing here runs inside a transaction, so a failure partway
	 * leaves the earlier inserts in place.
	 */
	public static void saveCard(List<String[]> fields, Context context,
			String path, byte[] pic, boolean isUnsaved, boolean hasContact) {

		// If a max query yields no row, its id stays 0 and becomes 1 after the increment below.
		int personId = 0;
		int companyId = 0;
		int emailId = 0;
		int faxId = 0;
		int phoneId = 0;
		int beizhuId = 0;
		int webpageId = 0;
		int coordinateId = 0;
		if (dbHelper == null)
			dbHelper = new DbManager(context, DATABASE_NAME, DATABASE_VERSION);

		// The maxima are read before anything is inserted, so they are the ids from before this
		// save.
		cursor = dbHelper.query(maxPersonIdSql, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				personId = cursor.getInt(cursor
						.getColumnIndex(MAX_COLUMN_PERSONID));
			}
			cursor.close();
		}

		cursor = dbHelper.query(maxCompanyIdSql, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				companyId = cursor.getInt(cursor
						.getColumnIndex(MAX_COLUMN_COMPANYID));
			}
			cursor.close();
		}

		cursor = dbHelper.query(maxEmailIdSql, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				emailId = cursor.getInt(cursor.getColumnIndex(MAX_COLUMN_EMAILID));
			}
			cursor.close();
		}

		cursor = dbHelper.query(maxFaxIdSql, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				faxId = cursor.getInt(cursor.getColumnIndex(MAX_COLUMN_FAXID));
			}
			cursor.close();
		}

		cursor = dbHelper.query(maxPhoneIdSql, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				phoneId = cursor.getInt(cursor.getColumnIndex(MAX_COLUMN_PHONEID));
			}
			cursor.close();
		}

		cursor = dbHelper.query(maxBeizhuIdSql, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				beizhuId = cursor.getInt(cursor
						.getColumnIndex(MAX_COLUMN_BEIZHUID));
			}
			cursor.close();
		}
		// webpage
		cursor = dbHelper.query(maxWebpageIdSql, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				webpageId = cursor.getInt(cursor
						.getColumnIndex(MAX_COLUMN_WEBPAGEID));
			}
			cursor.close();
		}

		// 定位
		cursor = dbHelper.query(maxCoordinateIdSql, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				coordinateId = cursor.getInt(cursor
						.getColumnIndex(MAX_COLUMN_COORDINATEID));
			}
			cursor.close();
		}
		// Each fields entry is passed whole as the bind array, so every String[] must hold exactly
		// the values its insert expects, in order. updateCardFields relies on the same index
		// layout, 0 for person through 6 for coordinate.
		dbHelper.execute(insertPersonSql, fields.get(0)); // 添加数据到人员信息表
		dbHelper.execute(insertCompanySql, fields.get(1)); // 添加数据到企业信息表
		dbHelper.execute(insertEmailSql, fields.get(2)); // 添加数据到邮箱表
		dbHelper.execute(insertFaxSql, fields.get(3));
		dbHelper.execute(insertPhoneSql, fields.get(4));
		dbHelper.execute(insertWebpageSql, fields.get(5));
		dbHelper.execute(insertCoordinateSql, fields.get(6));
		
		// Each new card row points at max(id)+1 in every detail table, on the assumption that the
		// insert just above took that id. For example, max(person_id) of 12 makes the card point
		// at person 13. Nothing here checks this, so any other insert in between would link the
		// wrong rows.
		++personId;
		++companyId;
		++emailId;
		++faxId;
		++phoneId;
		++webpageId;
		++coordinateId;

		byte[] data;
		// The picture bytes passed in take priority. The file at path is read only when pic is
		// null or empty.
		if (pic != null && pic.length > 0) {
			data = pic;
		} else {
			// Whatever readFileBytes returns for path is stored as the card's picture blob without
			// further checks.
			data = ImageFileUtils.readFileBytes(path);
		}

		// When there is no contact, the stored value is -1001. Otherwise it comes from
		// CardDatabase.getLastContactId, the contact just inserted.
		int contactId = -1001;
		// getLastContactId returns 0 when the provider holds no raw contacts, so the card then
		// stores 0 rather than -1001.
		if (hasContact) {
			contactId = CardDatabase.getLastContactId(context);
		}
		// isUnsaved is stored as 1 or 0, and the creation date as date only (formatDateTime(1)).
		Object[] params = { String.valueOf(1),
				String.valueOf(personId), String.valueOf(companyId),
				String.valueOf(emailId), String.valueOf(faxId),
				String.valueOf(phoneId), String.valueOf(webpageId),
				String.valueOf(coordinateId), data, formatDateTime(1),
				isUnsaved ? 1 : 0, String.valueOf(contactId), null };
		// The 13 values are bound in this order: a literal "1", the seven related ids, the picture
		// bytes, the date, the unsaved flag, the contact id and a trailing null.
		dbHelper.execute(insertCardSql, params);
	}

	/**
	 * Lists every row of selectGroupsSql as a SelectableItem, in query order. An empty table gives
	 * an empty list.
	 */
	public static List<SelectableItem> loadGroups(Context context) {
		List<SelectableItem> groupList = new ArrayList<SelectableItem>();
		if (dbHelper == null)
			dbHelper = new DbManager(context, DATABASE_NAME, DATABASE_VERSION);
		cursor = dbHelper.query(selectGroupsSql, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				SelectableItem item = new SelectableItem();
				// index is the group id and value is the group name.
				item.setIndex(cursor.getInt(cursor.getColumnIndex(KEY_GROUP_1_ID)));
				item.setValue(cursor.getString(cursor
						.getColumnIndex(KEY_GROUP_1_GROUPNAME)));
				groupList.add(item);
			}
		}
		cursor.close();
		return groupList;
	}

	/**
	 * Removes one note, by beizhu id, from both the note table and the association table. The card
	 * row itself is not touched.
	 */
	public static void deleteNote(Context context, int beizhuId) {
		if (dbHelper == null)
			dbHelper = new DbManager(context, DATABASE_NAME, DATABASE_VERSION);
		Object[] params = { beizhuId };
		// The same id is bound to remove the note row and then its association row.
		dbHelper.execute(deleteBeizhuSql, params);
		// 删除关联表中的beizhu_id
		dbHelper.execute(deleteBeizhuCardSql, params);
	}

	/**
	 * No duplicate-name check is made here. Whether a repeated name is accepted depends on
	 * insertGroupSql and the table.
	 */
	public static void addGroup(Context context, String groupName) {
		if (dbHelper == null)
			dbHelper = new DbManager(context, DATABASE_NAME, DATABASE_VERSION);
		Object[] params = { groupName };
		// This runs insertGroupSql with the given name.
		dbHelper.execute(insertGroupSql, params);

	}

	/**
	 * Deletes the selected cards and then every note linked to them, in two passes. Note ids from
	 * all selected cards are gathered into beizhuId_list first, and the note deletes run only once
	 * every selected card row is gone.
	 */
	public static void deleteCards(Context context, List<Card> cards) {
		int beizhuId = 0;
		int cardId = 0;
		List<Integer> beizhuId_list = new ArrayList<Integer>();
		if (dbHelper == null)
			dbHelper = new DbManager(context, DATABASE_NAME, DATABASE_VERSION);
		for (int i = 0; i < cards.size(); i++) {
			// Only cards flagged as selected are deleted.
			if (cards.get(i).isSelected()) {
				cardId = cards.get(i).getCardId();
				String[] params = { String.valueOf(cardId) };
				// A local cursor is used here rather than the shared field.
				Cursor cursor = dbHelper.query(selectBeizhuIdsSql, params);
				// Note ids are collected before the card row is deleted, while the association
				// rows can still be found by card id.
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						// 存属于该名片的备注id到列表中
						beizhuId = cursor.getInt(cursor
								.getColumnIndex(KEY_ASSOCIATION_BEIZHU_ID));
						beizhuId_list.add(beizhuId);
					}
				}
				cursor.close();
				// The card row is deleted right after its note ids have been read, using the same
				// string parameter array.
				dbHelper.execute(deleteCardByIdSql, params);
			}

		}
		// 删除这些名片的备注
		for (int i = 0; i < beizhuId_list.size(); i++) {
			// A note id linked to two selected cards appears twice in the list and simply repeats
			// the same two deletes.
			Object[] params = { beizhuId_list.get(i) };
			dbHelper.execute(deleteBeizhuSql, params);
			// 删除关联表中的beizhu_id
			dbHelper.execute(deleteBeizhuCardSql, params);
		}

	}

	/**
	 * Makes sure the default group row exists before grouped views rely on it. A later call finds
	 * the row and only closes the cursor.
	 */
	public static void ensureDefaultGroup(Context context) {
		// The inserted name is the Not_grouped string in the locale active at insert time.
		// loadCardsByGroup compares against the string of the current locale.
		int ungrouped = context.getResources().getIdentifier("Not_grouped",
				"string", context.getPackageName());
		if (dbHelper == null)
			dbHelper = new DbManager(context, DATABASE_NAME, DATABASE_VERSION);
		cursor = dbHelper.query(selectDefaultGroupSql, null);
		if (cursor.getCount() == 0) {
			cursor.close();
			// Group id 1 is inserted only when selectDefaultGroupSql finds nothing.
			// loadCardsByGroup treats id 1 as the ungrouped group.
			Object[] params = { 1, context.getString(ungrouped) };
			dbHelper.execute(insertDefaultGroupSql, params);
		} else
			cursor.close();
	}

	/**
	 * Takes a bare id and checks no selection flag or group contents before running the delete.
	 */
	public static void deleteGroupById(Context context, int groupId) {
		if (dbHelper == null)
			dbHelper = new DbManager(context, DATABASE_NAME, DATABASE_VERSION);

		Object[] params_del = { groupId };
		// This runs deleteGroupSql, bound to the group id.
		dbHelper.execute(deleteGroupSql, params_del);

	}

	/**
	 * Clears the unsaved state of one card, so later loads give it isUnsaved false.
	 */
	public static void markCardSaved(Context context, int cardId) {
		if (dbHelper == null)
			dbHelper = new DbManager(context, DATABASE_NAME, DATABASE_VERSION);
		// Sets the card's state to "0", bound as strings in state-then-id order.
		Object[] params = { String.valueOf(0), String.valueOf(cardId) };
		dbHelper.execute(updateCardStateSql, params);
	}


	/** 通讯录中现有的联系人id */
	public static List<Integer> getContactIds(Context context) {
		// Reads the contacts provider, not the card database, and keeps only raw contacts whose
		// DELETED flag is 0. A null cursor gives an empty list. Querying requires the
		// READ_CONTACTS permission.
		List<Integer> ids = new ArrayList<Integer>();
		Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI,
				new String[] { RawContacts._ID }, RawContacts.DELETED + "=0", null, null);
		if (c != null) {
			while (c.moveToNext()) {
				// Column 0 is the single projected column, RawContacts._ID.
				ids.add(c.getInt(0));
			}
			c.close();
		}
		return ids;
	}

	/** 最后插入的联系人id，没有联系人时为0 */
	public static int getLastContactId(Context context) {
		// Sorting by _ID in descending order and taking the first row yields the highest raw
		// contact id. Unlike getContactIds, no DELETED filter is applied.
		int id = 0;
		Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI,
				new String[] { RawContacts._ID }, null, null, RawContacts._ID + " DESC");
		if (c != null) {
			if (c.moveToFirst()) {
				id = c.getInt(0);
			}
			c.close();
		}
		return id;
	}

	public static void insertContact(Context context, String name, String position,
			String company, String postcode, String mobile, String workPhone, String fax,
			String email, String address, String web, byte[] photo) {
		// A raw contact with a null account type and a null account name is not tied to any sync
		// account.
		ContentValues values = new ContentValues();
		values.putNull(RawContacts.ACCOUNT_TYPE);
		values.putNull(RawContacts.ACCOUNT_NAME);
		// parseId takes the new row id from the Uri that insert returns, and that id becomes
		// RAW_CONTACT_ID of every data row writeData adds. Writing requires the WRITE_CONTACTS
		// permission.
		long rawId = ContentUris.parseId(context.getContentResolver().insert(
				RawContacts.CONTENT_URI, values));
		writeData(context.getContentResolver(), rawId, name, position, company, postcode,
				mobile, workPhone, fax, email, address, web, photo);
	}

	/** 先删除联系人原有的数据行，再写入名片的内容 */
	public static void updateContact(Context context, int contactId, String name,
			String position, String company, String postcode, String mobile, String workPhone,
			String fax, String email, String address, String web, byte[] photo) {
		// Deleting every data row of the raw contact first means that values cleared on the card
		// also disappear from the contact, and rewritten values are not left in duplicate.
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=?",
				new String[] { String.valueOf(contactId) });
		writeData(resolver, contactId, name, position, company, postcode, mobile, workPhone,
				fax, email, address, web, photo);
	}

	/**
	 * Inserts one data row per value under rawId: a name row, paired organization rows, paired
	 * postal rows, then phone, fax, email and website rows and a photo row. A null or empty input
	 * writes nothing of its kind. Each insert is a separate provider call, so a failure partway
	 * leaves the earlier rows in place.
	 */
	private static void writeData(ContentResolver resolver, long rawId, String name,
			String position, String company, String postcode, String mobile, String workPhone,
			String fax, String email, String address, String web, byte[] photo) {
		if (!isEmpty(name)) {
			ContentValues v = row(rawId, StructuredName.CONTENT_ITEM_TYPE);
			// Several names joined by "==" become a single display name; for example, A==B is
			// stored as "A B".
			v.put(StructuredName.DISPLAY_NAME, name.replace("==", " "));
			resolver.insert(Data.CONTENT_URI, v);
		}
		String[] companies = split(company);
		String[] positions = split(position);
		// Companies and positions are paired by index, and the longer list sets the row count.
		// Company A==B with position X gives the rows (A, X) and (B, null).
		for (int i = 0; i < Math.max(companies.length, positions.length); i++) {
			ContentValues v = row(rawId, Organization.CONTENT_ITEM_TYPE);
			v.put(Organization.COMPANY, i < companies.length ? companies[i] : null);
			v.put(Organization.TITLE, i < positions.length ? positions[i] : null);
			v.put(Organization.TYPE, Organization.TYPE_WORK);
			resolver.insert(Data.CONTENT_URI, v);
		}
		String[] addresses = split(address);
		String[] postcodes = split(postcode);
		// Addresses and postcodes are paired the same way. One address with two postcodes gives
		// two rows, the second with no address.
		for (int i = 0; i < Math.max(addresses.length, postcodes.length); i++) {
			ContentValues v = row(rawId, StructuredPostal.CONTENT_ITEM_TYPE);
			v.put(StructuredPostal.FORMATTED_ADDRESS, i < addresses.length ? addresses[i] : null);
			v.put(StructuredPostal.POSTCODE, i < postcodes.length ? postcodes[i] : null);
			v.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
			resolver.insert(Data.CONTENT_URI, v);
		}
		// Mobile, work phone and fax all use the Phone kind and differ only in the type code
		// passed as the last argument.
		writeRows(resolver, rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, mobile, Phone.TYPE_MOBILE);
		writeRows(resolver, rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, workPhone, Phone.TYPE_WORK);
		writeRows(resolver, rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, fax, Phone.TYPE_FAX_WORK);
		writeRows(resolver, rawId, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, email, Email.TYPE_WORK);
		writeRows(resolver, rawId, Website.CONTENT_ITEM_TYPE, Website.URL, web, Website.TYPE_WORK);
		// The photo bytes go in as given, and a null or empty array adds no photo row.
		if (photo != null && photo.length > 0) {
			ContentValues v = row(rawId, Photo.CONTENT_ITEM_TYPE);
			v.put(Photo.PHOTO, photo);
			resolver.insert(Data.CONTENT_URI, v);
		}
	}

	// 每个以"=="分隔的值写成一行，类型列为Data.DATA2
	private static void writeRows(ContentResolver resolver, long rawId, String mimeType,
			String column, String value, int type) {
		// A value of X==Y inserts two rows of the same type, and a null or empty value inserts
		// none. Phone.TYPE, Email.TYPE and Website.TYPE all name the DATA2 column.
		for (String s : split(value)) {
			ContentValues v = row(rawId, mimeType);
			v.put(column, s);
			v.put(Data.DATA2, type);
			resolver.insert(Data.CONTENT_URI, v);
		}
	}

	/**
	 * Every data row starts with its owning raw contact id and its MIME type, and callers then add
	 * the columns of that kind.
	 */
	private static ContentValues row(long rawId, String mimeType) {
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, rawId);
		v.put(Data.MIMETYPE, mimeType);
		return v;
	}

	private static String[] split(String value) {
		// String.split drops trailing empty strings, so a==b== yields two values, while a====b
		// yields a, an empty string and b, and that empty string is written as its own row.
		return isEmpty(value) ? new String[0] : value.split("==");
	}

	private static boolean isEmpty(String value) {
		// Only null and the zero-length string count as empty. A string of spaces counts as a
		// value and is written.
		return value == null || value.equals("");
	}
}
