/*
 * Stand-in for the phone's contacts provider (ContactsContract.AUTHORITY), which the host supplies
 * and Robolectric does not: raw_contacts and data rows kept in an in-memory SQLite database, so
 * what the app writes can be queried back. Register it with
 * Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY).
 */
package com.lorlatec.vicard.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsStubProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table raw_contacts(_id integer primary key autoincrement,"
				+ " account_name text, account_type text, deleted integer default 0)");
		StringBuilder sql = new StringBuilder("create table data(_id integer primary key autoincrement,"
				+ " raw_contact_id integer, mimetype text");
		for (int i = 1; i <= 15; i++) {
			sql.append(", data").append(i);
		}
		db.execSQL(sql.append(")").toString());
		return true;
	}

	// content://com.android.contacts/raw_contacts[/id] or .../data[/id]
	private String table(Uri uri) {
		String table = uri.getPathSegments().get(0);
		if (!table.equals("raw_contacts") && !table.equals("data")) {
			throw new IllegalArgumentException("Unsupported uri " + uri);
		}
		return table;
	}

	private String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		String byId = "_id=" + ContentUris.parseId(uri);
		return selection == null ? byId : "(" + selection + ") and " + byId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Rows are removed outright here; Android's contacts provider, for callers that are not
		// sync adapters, only marks raw contacts as deleted.
		return db.delete(table(uri), where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Always null in this stub; Android's contacts provider returns the MIME type of a raw
		// contact or data URI.
		return null;
	}
}
