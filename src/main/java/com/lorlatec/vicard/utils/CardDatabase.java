package com.lorlatec.vicard.utils;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 名片与手机通讯录之间的读写。联系人id为通讯录中的raw contact id，保存在名片的card_contact_id中。
 * 多个值以"=="连接，每个值写成一行数据。
 */
public class CardDatabase {

	/** 通讯录中现有的联系人id */
	public static List<Integer> getContactIds(Context context) {
		List<Integer> ids = new ArrayList<Integer>();
		Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI,
				new String[] { RawContacts._ID }, RawContacts.DELETED + "=0", null, null);
		if (c != null) {
			while (c.moveToNext()) {
				ids.add(c.getInt(0));
			}
			c.close();
		}
		return ids;
	}

	/** 最后插入的联系人id，没有联系人时为0 */
	public static int getLastContactId(Context context) {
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
		ContentValues values = new ContentValues();
		values.putNull(RawContacts.ACCOUNT_TYPE);
		values.putNull(RawContacts.ACCOUNT_NAME);
		long rawId = ContentUris.parseId(context.getContentResolver().insert(
				RawContacts.CONTENT_URI, values));
		writeData(context.getContentResolver(), rawId, name, position, company, postcode,
				mobile, workPhone, fax, email, address, web, photo);
	}

	/** 先删除联系人原有的数据行，再写入名片的内容 */
	public static void updateContact(Context context, int contactId, String name,
			String position, String company, String postcode, String mobile, String workPhone,
			String fax, String email, String address, String web, byte[] photo) {
		ContentResolver resolver = context.getContentResolver();
		resolver.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=?",
				new String[] { String.valueOf(contactId) });
		writeData(resolver, contactId, name, position, company, postcode, mobile, workPhone,
				fax, email, address, web, photo);
	}

	private static void writeData(ContentResolver resolver, long rawId, String name,
			String position, String company, String postcode, String mobile, String workPhone,
			String fax, String email, String address, String web, byte[] photo) {
		if (!isEmpty(name)) {
			ContentValues v = row(rawId, StructuredName.CONTENT_ITEM_TYPE);
			v.put(StructuredName.DISPLAY_NAME, name.replace("==", " "));
			resolver.insert(Data.CONTENT_URI, v);
		}
		String[] companies = split(company);
		String[] positions = split(position);
		for (int i = 0; i < Math.max(companies.length, positions.length); i++) {
			ContentValues v = row(rawId, Organization.CONTENT_ITEM_TYPE);
			v.put(Organization.COMPANY, i < companies.length ? companies[i] : null);
			v.put(Organization.TITLE, i < positions.length ? positions[i] : null);
			v.put(Organization.TYPE, Organization.TYPE_WORK);
			resolver.insert(Data.CONTENT_URI, v);
		}
		String[] addresses = split(address);
		String[] postcodes = split(postcode);
		for (int i = 0; i < Math.max(addresses.length, postcodes.length); i++) {
			ContentValues v = row(rawId, StructuredPostal.CONTENT_ITEM_TYPE);
			v.put(StructuredPostal.FORMATTED_ADDRESS, i < addresses.length ? addresses[i] : null);
			v.put(StructuredPostal.POSTCODE, i < postcodes.length ? postcodes[i] : null);
			v.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
			resolver.insert(Data.CONTENT_URI, v);
		}
		writeRows(resolver, rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, mobile, Phone.TYPE_MOBILE);
		writeRows(resolver, rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, workPhone, Phone.TYPE_WORK);
		writeRows(resolver, rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, fax, Phone.TYPE_FAX_WORK);
		writeRows(resolver, rawId, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, email, Email.TYPE_WORK);
		writeRows(resolver, rawId, Website.CONTENT_ITEM_TYPE, Website.URL, web, Website.TYPE_WORK);
		if (photo != null && photo.length > 0) {
			ContentValues v = row(rawId, Photo.CONTENT_ITEM_TYPE);
			v.put(Photo.PHOTO, photo);
			resolver.insert(Data.CONTENT_URI, v);
		}
	}

	// 每个以"=="分隔的值写成一行，类型列为Data.DATA2
	private static void writeRows(ContentResolver resolver, long rawId, String mimeType,
			String column, String value, int type) {
		for (String s : split(value)) {
			ContentValues v = row(rawId, mimeType);
			v.put(column, s);
			v.put(Data.DATA2, type);
			resolver.insert(Data.CONTENT_URI, v);
		}
	}

	private static ContentValues row(long rawId, String mimeType) {
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, rawId);
		v.put(Data.MIMETYPE, mimeType);
		return v;
	}

	private static String[] split(String value) {
		return isEmpty(value) ? new String[0] : value.split("==");
	}

	private static boolean isEmpty(String value) {
		return value == null || value.equals("");
	}
}
