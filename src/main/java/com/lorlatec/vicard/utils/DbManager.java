/*
 * Opens the app's SQLite database of card rows and the person, company, email, fax, phone,
 * webpage, coordinate and note rows they point to, and runs SQL against it. The first DbManager
 * built creates one static OpenHelper that every instance then shares. execute runs one write
 * statement in its own transaction and closes the database afterwards; query runs a read and hands
 * the open Cursor back to the caller. OpenHelper builds the schema on first use, migrates the card
 * table one version at a time on upgrade, and switches on foreign key enforcement each time a
 * writable connection opens.
 */
package com.lorlatec.vicard.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbManager {
	/**
	 * Static, so it is shared by every DbManager; only the first constructor call's context, file
	 * name and version are used, and later calls with another name or version still reach that
	 * first database.
	 */
	private static OpenHelper helper;

	/**
	 * 构造器：new一个OpenHelper，
	 * 但是使用单例模式，实际只有程序运行开始是创建一次，以后是在该程序范围内有效。
	 * 
	 * @param context
	 * @param name
	 *            数据库文件名
	 * @param version
	 *            数据库版本
	 */
	public DbManager(Context context, String name, int version) {
		if (helper == null) {
			// Assigning through this still sets the static field, so the null check above skips
			// creation on every later construction.
			this.helper = new OpenHelper(context, name, version);
		}
	}

	/**
	 * 使用带占位符的sql建表、删除、插入、更新表
	 * 
	 * @param sql
	 *            sql语句，占位符是?，带?综合数组类型的参数，不带?参数为null
	 * @param args
	 *            占位符的参数值，参数值个数应与占位符所占的个数一致
	 * @return true执行成功，false失败
	 */
	public boolean execute(String sql, Object[] args) {
		// Opens the database if needed; because execute closes it at the end, the next call
		// through the helper opens it again.
		SQLiteDatabase db = helper.getWritableDatabase();
		// Wrapping the single statement in a transaction means a failed execSQL leaves nothing
		// half applied: the success mark below is never reached, so endTransaction rolls back.
		db.beginTransaction();// 开启事务
		boolean result = false;
		// 执行SQL
		if (db != null) {
			try {
				// A read-only connection is skipped rather than written to, and result stays
				// false.
				if (db.isOpen() && !db.isReadOnly()) {
					// With no bind values, the one-argument execSQL is used, so a statement with
					// no ? placeholders may pass null or an empty array.
					if (args != null && args.length > 0) {
						db.execSQL(sql, args);
					} else {
						db.execSQL(sql);
					}
					result = true;
					// Set only after execSQL returned without throwing; this is what makes
					// endTransaction commit instead of roll back.
					db.setTransactionSuccessful();// 标记事务成功
				}
			} catch (Exception e) {
				// Any SQL error is swallowed here and reported to the caller only through the
				// false result.
				e.printStackTrace();
			} finally {
				// 结束事务，未标记成功时回滚
				if (db != null) {
					// Runs on both success and failure, committing or rolling back, and must come
					// before close so the transaction is finished first.
					db.endTransaction();
					db.close();
				}
			}
		}
		// true only when the database was writable and the statement ran without an exception.
		return result;
	}

	/**
	 * 使用sql查询，数据传递给cursor。
	 * 
	 * @param sql
	 * @param args
	 *            为null或空时用rawQuery（Str，null）方法
	 * @return Cursor
	 */
	public Cursor query(String sql, Object[] args) {
		// getReadableDatabase returns a writable connection when one can be opened, so onOpen has
		// already turned foreign keys on for it.
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		// A null sql or a closed database skips the query entirely and the method returns null.
		if (db != null && db.isOpen() && sql != null) {
			db.beginTransaction();
			try {
				if (args != null && args.length > 0) {
					// The cast is not a conversion: args must really be a String[] (for example
					// new String[]{"3"}), since any other array fails the cast, the exception is
					// caught, and null is returned.
					cursor = db.rawQuery(sql, (String[]) args);
				} else {
					cursor = db.rawQuery(sql, null);
				}
				// The transaction holds only this read, so marking it successful just lets
				// endTransaction close it cleanly.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					// The database is not closed here, unlike in execute, because the returned
					// Cursor still reads from it.
					db.endTransaction();
				}
			}
		}
		// Null when the query was skipped or threw; otherwise an open Cursor that the caller must
		// close.
		return cursor;
	}

	/**
	 * Inner helper that owns the schema: onCreate for a new file, onUpgrade and onDowngrade when
	 * the stored version differs from the one passed to DbManager, and onOpen on every open.
	 */
	class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, int version) {
			// 使用默认的工厂对象
			super(context, name, null, version);
		}

		@Override
		// 创建表
		public void onCreate(SQLiteDatabase db) {
			// Each table uses IF NOT EXISTS, so onCreate can also be called after the partial
			// drops in onUpgrade and onDowngrade without failing on tables that were kept.
			db.execSQL("Create table IF NOT EXISTS person(person_id INTEGER PRIMARY KEY AUTOINCREMENT,person_name TEXT,person_position TEXT,person_company TEXT)");
			db.execSQL("Create table IF NOT EXISTS company(company_id INTEGER PRIMARY KEY AUTOINCREMENT,company_name TEXT,company_address TEXT,company_postcode TEXT)");
			db.execSQL("Create table IF NOT EXISTS email(email_id INTEGER PRIMARY KEY AUTOINCREMENT,email_content TEXT)");
			db.execSQL("Create table IF NOT EXISTS fax(fax_id INTEGER PRIMARY KEY AUTOINCREMENT,fax_content TEXT)");
			db.execSQL("Create table IF NOT EXISTS group_1(group_1_id INTEGER PRIMARY KEY AUTOINCREMENT,group_1_groupname TEXT)");
			db.execSQL("Create table IF NOT EXISTS phone(phone_id INTEGER PRIMARY KEY AUTOINCREMENT,phone_mobilephone TEXT,phone_workphone TEXT)");
			db.execSQL("Create table IF NOT EXISTS beizhu(beizhu_id INTEGER PRIMARY KEY AUTOINCREMENT,beizhu_imagenote blob,beizhu_textnote TEXT, beizhu_createtime Text)");
			db.execSQL("Create table IF NOT EXISTS webpage(webpage_id INTEGER PRIMARY KEY AUTOINCREMENT,webpage_urlstr Text)");
			db.execSQL("Create table IF NOT EXISTS coordinate(coordinate_id INTEGER PRIMARY KEY AUTOINCREMENT,person_name_spot TEXT,person_position_spot TEXT,company_name_spot TEXT,company_address_spot TEXT,company_postcode_spot TEXT,email_content_spot TEXT,fax_content_spot TEXT,phone_mobile_spot TEXT,phone_work_spot TEXT,webpage_url_spot TEXT)");
			// The current card layout has 14 columns in this order; the migrations below rebuild
			// to it, and their positional insert statements depend on this exact order.
			db.execSQL("Create table IF NOT EXISTS card(card_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"card_createData Text,card_picBytes blob,card_picBytes_background blob," +
					"card_state INTEGER DEFAULT 0," +
					"card_contact_id INTEGER," +
					"card_person_id INTEGER,card_company_id INTEGER,card_email_id INTEGER,card_fax_id INTEGER," +
					"card_group_1_id INTEGER,card_phone_id INTEGER,card_webpage_id INTEGER,card_coordinate_id INTEGER," +
					"FOREIGN KEY(card_person_id) REFERENCES person(person_id) on delete cascade on update cascade," +
					"FOREIGN KEY(card_company_id) REFERENCES company(company_id) on delete cascade on update cascade," +
					"FOREIGN KEY(card_email_id) REFERENCES email(email_id) on delete cascade on update cascade," +
					"FOREIGN KEY(card_fax_id) REFERENCES fax(fax_id) on delete cascade on update cascade," +
					"FOREIGN KEY(card_phone_id) REFERENCES phone(phone_id) on delete cascade on update cascade," +
					"FOREIGN KEY(card_webpage_id) REFERENCES webpage(webpage_id) on delete cascade on update cascade," +
					"FOREIGN KEY(card_coordinate_id) REFERENCES coordinate(coordinate_id) on delete cascade on update cascade)");
			// Links notes to cards only by stored ids; with no FOREIGN KEY clauses, deleting a
			// card or note does not remove its rows here.
			db.execSQL("Create table IF NOT EXISTS beizhu_card(beizhu_card_id INTEGER PRIMARY KEY AUTOINCREMENT,association_card_id INTEGER,association_beizhu_id INTEGER)");
			 
		}

		// 版本管理，升级时更新表
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			if (2 == oldVersion) {
				// The old table is renamed first because the CREATE below uses IF NOT EXISTS and
				// would otherwise do nothing while card still exists.
				db.execSQL("alter table card rename to temp_card");
				db.execSQL("Create table IF NOT EXISTS card(card_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"card_createData Text,card_picBytes blob," +
						"card_state INTEGER DEFAULT 0," +
						"card_person_id INTEGER,card_company_id INTEGER,card_email_id INTEGER,card_fax_id INTEGER," +
						"card_group_1_id INTEGER,card_phone_id INTEGER,card_webpage_id INTEGER," +
						"FOREIGN KEY(card_person_id) REFERENCES person(person_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_company_id) REFERENCES company(company_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_email_id) REFERENCES email(email_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_fax_id) REFERENCES fax(fax_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_group_1_id) REFERENCES group_1(group_1_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_phone_id) REFERENCES phone(phone_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_webpage_id) REFERENCES webpage(webpage_id) on delete cascade on update cascade)");
				// The insert has no column list, so the values map to the new columns by position;
				// 0, the column's default, fills the card_state slot.
				db.execSQL("insert into card select card_id,card_createData,card_picBytes,0,card_person_id,card_company_id,card_email_id,card_fax_id,card_group_1_id,card_phone_id,card_webpage_id from temp_card");
				// Dropping temp_card only after the copy leaves the new card table holding every
				// old row.
				db.execSQL("drop table temp_card");
				// Bumping oldVersion lets the next if run in the same call, so an upgrade from 2
				// walks through steps 3, 4, 5 and 6 in turn.
				oldVersion = 3;
			}
			
			if(3 == oldVersion){
				db.execSQL("alter table card rename to temp_card");
				db.execSQL("Create table IF NOT EXISTS card(card_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"card_createData Text,card_picBytes blob," +
						"card_state INTEGER DEFAULT 0," +
						"card_contact_id INTEGER," +
						"card_person_id INTEGER,card_company_id INTEGER,card_email_id INTEGER,card_fax_id INTEGER," +
						"card_group_1_id INTEGER,card_phone_id INTEGER,card_webpage_id INTEGER," +
						"FOREIGN KEY(card_person_id) REFERENCES person(person_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_company_id) REFERENCES company(company_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_email_id) REFERENCES email(email_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_fax_id) REFERENCES fax(fax_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_group_1_id) REFERENCES group_1(group_1_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_phone_id) REFERENCES phone(phone_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_webpage_id) REFERENCES webpage(webpage_id) on delete cascade on update cascade)");
				// The new card_contact_id column is fifth, so the '' in the fifth slot fills it
				// for every copied row.
				db.execSQL("insert into card select card_id,card_createData,card_picBytes,card_state,'',card_person_id,card_company_id,card_email_id,card_fax_id,card_group_1_id,card_phone_id,card_webpage_id from temp_card");
				db.execSQL("drop table temp_card");
				oldVersion = 4;
			}
			if(oldVersion == 4){
				// Version 4 to 5 adds card_picBytes_background as the fourth column, right after
				// card_picBytes.
				db.execSQL("alter table card rename to temp_card");
				db.execSQL("Create table IF NOT EXISTS card(card_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"card_createData Text,card_picBytes blob,card_picBytes_background blob," +
						"card_state INTEGER DEFAULT 0," +
						"card_contact_id INTEGER," +
						"card_person_id INTEGER,card_company_id INTEGER,card_email_id INTEGER,card_fax_id INTEGER," +
						"card_group_1_id INTEGER,card_phone_id INTEGER,card_webpage_id INTEGER," +
						"FOREIGN KEY(card_person_id) REFERENCES person(person_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_company_id) REFERENCES company(company_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_email_id) REFERENCES email(email_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_fax_id) REFERENCES fax(fax_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_group_1_id) REFERENCES group_1(group_1_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_phone_id) REFERENCES phone(phone_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_webpage_id) REFERENCES webpage(webpage_id) on delete cascade on update cascade)");
				// The '' sits fourth, filling the new card_picBytes_background column; every other
				// value shifts one position to match.
				db.execSQL("insert into card select card_id,card_createData,card_picBytes,'',card_state,card_contact_id,card_person_id,card_company_id,card_email_id,card_fax_id,card_group_1_id,card_phone_id,card_webpage_id from temp_card");
				db.execSQL("drop table temp_card");
				oldVersion = 5;
			}
			// Version 5 to 6 rebuilds card with the same columns as before, so the insert copies
			// all 13 columns one to one.
			if(oldVersion == 5){
				db.execSQL("alter table card rename to temp_card");
				db.execSQL("Create table IF NOT EXISTS card(card_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"card_createData Text,card_picBytes blob,card_picBytes_background blob," +
						"card_state INTEGER DEFAULT 0," +
						"card_contact_id INTEGER," +
						"card_person_id INTEGER,card_company_id INTEGER,card_email_id INTEGER,card_fax_id INTEGER," +
						"card_group_1_id INTEGER,card_phone_id INTEGER,card_webpage_id INTEGER," +
						"FOREIGN KEY(card_person_id) REFERENCES person(person_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_company_id) REFERENCES company(company_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_email_id) REFERENCES email(email_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_fax_id) REFERENCES fax(fax_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_group_1_id) REFERENCES group_1(group_1_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_phone_id) REFERENCES phone(phone_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_webpage_id) REFERENCES webpage(webpage_id) on delete cascade on update cascade)");
				db.execSQL("insert into card select card_id,card_createData,card_picBytes,card_picBytes_background,card_state,card_contact_id,card_person_id,card_company_id,card_email_id,card_fax_id,card_group_1_id,card_phone_id,card_webpage_id from temp_card");
				db.execSQL("drop table temp_card");
				oldVersion = 6;
			}
			if(oldVersion == 6){
				db.execSQL("alter table card rename to temp_card");
				// The coordinate table must exist before card's new foreign key points at it, so
				// it is created ahead of the rebuilt card.
				db.execSQL("Create table IF NOT EXISTS coordinate(coordinate_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"person_name_spot TEXT,person_position_spot TEXT," +
						"company_name_spot TEXT,company_address_spot TEXT," +
						"company_postcode_spot TEXT,email_content_spot TEXT," +
						"fax_content_spot TEXT,phone_mobile_spot TEXT," +
						"phone_work_spot TEXT,webpage_url_spot TEXT)");
				db.execSQL("Create table IF NOT EXISTS card(card_id INTEGER PRIMARY KEY AUTOINCREMENT,card_createData Text,card_picBytes blob," +
						"card_picBytes_background blob,card_state INTEGER DEFAULT 0,card_contact_id INTEGER," +
						"card_person_id INTEGER,card_company_id INTEGER,card_email_id INTEGER," +
						"card_fax_id INTEGER,card_group_1_id INTEGER,card_phone_id INTEGER,card_webpage_id INTEGER," +
						"card_coordinate_id INTEGER," +
						"FOREIGN KEY(card_person_id) REFERENCES person(person_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_company_id) REFERENCES company(company_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_email_id) REFERENCES email(email_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_fax_id) REFERENCES fax(fax_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_phone_id) REFERENCES phone(phone_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_webpage_id) REFERENCES webpage(webpage_id) on delete cascade on update cascade," +
						"FOREIGN KEY(card_coordinate_id) REFERENCES coordinate(coordinate_id) on delete cascade on update cascade)");
				// The trailing '' fills card_coordinate_id, the 14th column, bringing old rows to
				// the layout onCreate builds.
				db.execSQL("insert into card select card_id,card_createData,card_picBytes,card_picBytes_background,card_state,card_contact_id,card_person_id,card_company_id,card_email_id,card_fax_id,card_group_1_id,card_phone_id,card_webpage_id,''" +
						"from temp_card");
				db.execSQL("drop table temp_card");
				oldVersion = 7;
			}
			// Reached with oldVersion 7 after a full chain, so an upgrade to 7 keeps its data; any
			// other start, such as 1 (no step matches) or a target other than 7, drops these nine
			// tables and rebuilds them empty.
			if (oldVersion != newVersion) {
					// coordinate and beizhu_card are not in this list, so onCreate's IF NOT EXISTS
					// leaves them and their rows in place.
					db.execSQL("drop table card");
					db.execSQL("drop table person");
					db.execSQL("drop table company");
					db.execSQL("drop table email");
					db.execSQL("drop table fax");
					db.execSQL("drop table group_1");
					db.execSQL("drop table phone");
					db.execSQL("drop table beizhu");
					db.execSQL("drop table webpage");
					onCreate(db);			
			}
		}

		// 版本回退时更新表：删除原来的表，重新建表
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Any downgrade, whatever the versions, drops the same nine tables and rebuilds them
			// with onCreate, losing their rows.
			db.execSQL("drop table card");
			db.execSQL("drop table person");
			db.execSQL("drop table company");
			db.execSQL("drop table email");
			db.execSQL("drop table fax");
			db.execSQL("drop table group_1");
			db.execSQL("drop table phone");
			db.execSQL("drop table beizhu");
			db.execSQL("drop table webpage");
			onCreate(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			if (!db.isReadOnly()) {
				// Enable foreign key constraints
				db.execSQL("PRAGMA foreign_keys=ON;");
			}
		}

	}
}
