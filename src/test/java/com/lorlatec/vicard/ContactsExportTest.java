/*
 * Checks that cards are written to the system contacts. A stub provider is registered under the
 * contacts authority and async work runs inline, so after an export the test can read raw contacts
 * and data rows back through the content resolver. Cards are created with DetailScreenTest's
 * static helpers. The card's link to its contact is read from card_contact_id in the card table.
 * The tests cover three entry points: selection on the main screen, the detail screen's menu and
 * save check box, and the settings switch behind the "IsSaveContact" preference.
 */
package com.lorlatec.vicard;

import static com.lorlatec.vicard.DetailScreenTest.addCard;
import static com.lorlatec.vicard.DetailScreenTest.clickMenu;
import static com.lorlatec.vicard.DetailScreenTest.ctx;
import static com.lorlatec.vicard.DetailScreenTest.idle;
import static com.lorlatec.vicard.DetailScreenTest.open;
import static com.lorlatec.vicard.DetailScreenTest.queryInt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lorlatec.vicard.activity.PersonalMainActivity;
import com.lorlatec.vicard.activity.SettingActivity;
import com.lorlatec.vicard.activity.ViCardDetailedInformation;
import com.lorlatec.vicard.adapter.PersonListAdapter;
import com.lorlatec.vicard.stubs.ContactsStubProvider;
import com.lorlatec.vicard.utils.CardDatabase;
import com.lorlatec.vicard.utils.CardTransferTask;
import com.lorlatec.vicard.utils.PreferenceUtils;
import com.sinosecu.vicard.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsExportTest {

	@Before
	public void setUp() throws Exception {
		GroupsTest.freshDb();
		Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
		// With Runnable::run, an AsyncTask's background step runs inside execute(). idle() then
		// drains whatever that step posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** "mimetype:value" of every data row of the raw contact. */
	private List<String> contactRows(int rawId) {
		List<String> rows = new ArrayList<>();
		// Rows are ordered by _ID and restricted to one raw contact.
		Cursor c = ctx().getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data.MIMETYPE, Data.DATA1, Data.DATA2 }, Data.RAW_CONTACT_ID + "=?",
				new String[] { String.valueOf(rawId) }, Data._ID);
		while (c.moveToNext()) {
			// Strips the MIME type up to its last slash, e.g. "vnd.android.cursor.item/phone_v2"
			// becomes "phone_v2". Phone rows also get their DATA2 type number, so a mobile row
			// reads "phone_v22:13800000002", because TYPE_MOBILE is 2.
			String type = c.getString(0).replaceAll(".*/", "");
			rows.add(type + (type.equals("phone_v2") ? c.getString(2) : "") + ":" + c.getString(1));
		}
		c.close();
		return rows;
	}

	private int rawContactCount() {
		Cursor c = ctx().getContentResolver().query(RawContacts.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private int contactIdOf(int cardId) {
		// Returns -1 when the card row is missing, as queryInt does for an empty result.
		return queryInt("select card_contact_id from card where card_id=?", new String[] { String.valueOf(cardId) });
	}

	@Test
	public void exportsSelectedCardsFromMainScreen() {
		int first = addCard("张三");
		int second = addCard("李四");
		PersonalMainActivity a = Robolectric.buildActivity(PersonalMainActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.swipe_listview);
		// A long click on row 0 turns on the adapter's static editMode. The row view is then built
		// with getView, so its check box can be read after the item click.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertTrue(PersonListAdapter.editMode);
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		assertTrue(((CheckBox) row.findViewById(R.id.cb_vicard_infos)).isChecked());

		// The contacts tab icon exports the checked cards. The test does not fix which card sits
		// at position 0. The exported card is taken to be the one with a positive contact id, and
		// the other must still hold -1001.
		a.findViewById(R.id.iv_tab_cell_messege).performClick();
		idle();
		assertEquals(1, rawContactCount());
		int exported = contactIdOf(first) > 0 ? first : second;
		assertEquals(-1001, contactIdOf(exported == first ? second : first));
		int rawId = contactIdOf(exported);
		List<String> rows = contactRows(rawId);
		// The card's first phone field is "13800000001==13800000002", and its mobile row carries
		// the part after "==". The message shows every row when the check fails.
		assertTrue(rows.toString(), rows.contains("phone_v2" + Phone.TYPE_MOBILE + ":13800000002"));
		assertTrue(rows.contains("phone_v2" + Phone.TYPE_WORK + ":010-2"));
		assertTrue(rows.contains("phone_v2" + Phone.TYPE_FAX_WORK + ":010-3"));
		assertTrue(rows.contains("organization:星河公司"));
		assertTrue(rows.contains("email_v2:zs@example.com"));
		assertTrue(rows.contains("postal-address_v2:北京路1号"));
		assertTrue(rows.contains("website:www.example.com"));
		// The photo row's DATA1 is null, which string concatenation renders as "null".
		assertTrue(rows.contains("photo:null"));
		assertEquals(ctx().getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
		// Exporting also leaves edit mode.
		assertFalse(PersonListAdapter.editMode);
	}

	@Test
	public void detailMenuAndCheckBoxSyncOneContact() {
		int cardId = addCard("张三");
		ViCardDetailedInformation a = open(cardId);
		// Menu entry 3 syncs this one card. A broadcast whose "name" extra is
		// "ViCardDetailedInformation" must also be sent.
		clickMenu(a, 3);
		assertEquals(1, rawContactCount());
		int rawId = contactIdOf(cardId);
		assertTrue(contactRows(rawId).contains("name:张三"));
		assertEquals(ctx().getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
		boolean broadcast = false;
		for (Intent i : shadowOf((Application) ctx()).getBroadcastIntents())
			broadcast |= "ViCardDetailedInformation".equals(i.getStringExtra("name"));
		assertTrue(broadcast);

		// 再次同步时更新名片已指向的联系人
		new com.lorlatec.vicard.utils.DbManager(ctx(), "vicard", 7).execute(
				"update person set person_name=?", new Object[] { "张三丰" });
		// After the rename, checking the save box on a reopened screen must rewrite the same raw
		// contact and add none.
		a = open(cardId);
		((CheckBox) a.findViewById(R.id.im_save_content)).setChecked(true);
		idle();
		assertEquals(1, rawContactCount());
		assertEquals(rawId, contactIdOf(cardId));
		List<String> rows = contactRows(rawId);
		assertTrue(rows.contains("name:张三丰"));
		assertFalse(rows.contains("name:张三"));

		// the task started through its raw type with no arguments syncs too
		new com.lorlatec.vicard.utils.DbManager(ctx(), "vicard", 7).execute(
				"update person set person_name=?", new Object[] { "张君宝" });
		// Built directly with an explicit card id and run through the raw execute() with no
		// arguments. It still updates the linked contact.
		new CardTransferTask(a, "export", CardDatabase.loadAllCards(ctx()), true, cardId).execute();
		idle();
		assertEquals(1, rawContactCount());
		assertTrue(contactRows(rawId).contains("name:张君宝"));
	}

	@Test
	public void settingSwitchFlipsIsSaveContact() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		View sw = a.findViewById(R.id.switch_button);
		// The switch shows its state through its background resource, which must start as
		// switch_off.
		assertEquals(R.drawable.switch_off, shadowOf(sw.getBackground()).getCreatedFromResId());
		sw.performClick();
		assertTrue(PreferenceUtils.getBoolean2(ctx(), "IsSaveContact", false));
		assertEquals(R.drawable.switch_on, shadowOf(sw.getBackground()).getCreatedFromResId());
		// 重新打开时开关按保存的设置显示，详情页的保存勾选也随之选中
		a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(R.drawable.switch_on, shadowOf(a.findViewById(R.id.switch_button).getBackground()).getCreatedFromResId());
		// With the preference on, a new detail screen starts with its save box checked, and merely
		// opening it writes no contact.
		assertTrue(((CheckBox) open(addCard("张三")).findViewById(R.id.im_save_content)).isChecked());
		assertEquals(0, rawContactCount());
		a.findViewById(R.id.switch_button).performClick();
		assertFalse(PreferenceUtils.getBoolean2(ctx(), "IsSaveContact", false));
	}
}
