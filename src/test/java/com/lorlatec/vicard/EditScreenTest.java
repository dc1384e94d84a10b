/*
 * Drives the card edit activity under Robolectric with the two intents its callers send: a stored
 * card rebuilt into parallel label, value and region rows, or a bundle of recognised lines plus a
 * picture path. Before each test the static database helpers and static screen flags are reset,
 * and a white 400×200 picture is written to the files directory. Tests then act on list rows, the
 * zoomable picture or the save and cancel buttons. They check the adapter's lines, the image
 * matrix, a joined database row, or the result code and next activity. The "flag" preference
 * written by both intent builders decides where cancel and back return, so it is set before the
 * activity starts.
 */
package com.lorlatec.vicard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlatec.vicard.activity.CameraActivity;
import com.lorlatec.vicard.activity.CardInfosEditActivity;
import com.lorlatec.vicard.activity.PersonalMainActivity;
import com.lorlatec.vicard.activity.ViCardDetailedInformation;
import com.lorlatec.vicard.adapter.EditCardInfosAdapter;
import com.lorlatec.vicard.model.Card;
import com.lorlatec.vicard.model.Line;
import com.lorlatec.vicard.stubs.ContactsStubProvider;
import com.lorlatec.vicard.utils.AppUtils;
import com.lorlatec.vicard.utils.CardDatabase;
import com.lorlatec.vicard.utils.DbManager;
import com.lorlatec.vicard.utils.PreferenceUtils;
import com.lorlatec.vicard.view.LinearView;
import com.lorlatec.vicard.view.ZoomImageView;
import com.sinosecu.vicard.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The edit screen, opened as its callers open it. */
@RunWith(RobolectricTestRunner.class)
public class EditScreenTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Exact bytes of the picture file; the recognised-card save compares the stored picture's
	 * length with this array's length.
	 */
	private byte[] picBytes;
	/**
	 * Stored as "selectPath" by recogIntent; the recognised-card save expects this file deleted
	 * afterwards.
	 */
	private String picPath;

	@Before
	public void setUp() throws Exception {
		// Clears the static database helpers so they open this test's database instead of keeping
		// one from an earlier test.
		GroupsTest.freshDb();
		// These static flags outlive a single activity, so each test starts them at false.
		CardInfosEditActivity.keyboardShown = false;
		PersonalMainActivity.Isselect = false;
		// Width 400 is what later asserts use: the shown bitmap's width and the expected zoom
		// scale of 2·w/400.
		Bitmap bmp = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.WHITE);
		picPath = ctx.getFilesDir() + "/card_cut.jpg";
		try (FileOutputStream out = new FileOutputStream(picPath)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Read only after the try-with-resources block has closed the stream, so the array holds
		// the complete file.
		picBytes = java.nio.file.Files.readAllBytes(new java.io.File(picPath).toPath());
	}

	/** A card as the batch recognition stores it (unsaved when flagged), loaded back as the row tap hands it on. */
	private Intent cardIntent(boolean unsaved, String flag) {
		// Seven field groups shaped the way saveCard takes them; "139==138" packs two mobiles into
		// one column, giving ten labels but eleven rows.
		List<String[]> fields = new ArrayList<>();
		fields.add(new String[] { "张三", "经理", "某公司" });
		fields.add(new String[] { null, "北京路1号", "100000" });
		fields.add(new String[] { "a@b.cn" });
		fields.add(new String[] { "010-1" });
		fields.add(new String[] { "139==138", "010-2" });
		fields.add(new String[] { "www.a.cn" });
		// Ten region strings; the first is the name's region (left 100, right 300, top 90, bottom
		// 110), and the mobile's two regions are joined by "==" like their values.
		fields.add(new String[] { "100 300 90 110", null, null, null, null, null, null,
				"0 10 0 10==0 20 0 20", null, null });
		CardDatabase.saveCard(fields, ctx, "", picBytes, unsaved, false);
		// The database was reset in setUp, so index 0 is the card just saved.
		Card saved = CardDatabase.loadAllCards(ctx).get(0);
		List<String> labels = new ArrayList<>();
		List<String> values = new ArrayList<>();
		List<int[]> rects = new ArrayList<>();
		// Fills the three lists in step, one entry per shown row, so index i of labels, values and
		// rects describe the same row.
		AppUtils.buildFieldRows(saved, labels, values, rects);
		// A new Card carrying only the rows, id, picture and contact id, rather than the loaded
		// card itself.
		Card card = new Card();
		card.setLabelList(labels);
		card.setValueList(values);
		card.setRectList(rects);
		card.setCardId(saved.getCardId());
		card.setPicBytes(saved.getPicBytes());
		card.setContactId(saved.getContactId());
		// Written before the intent is returned, so the activity reads this flag when it starts.
		PreferenceUtils.putString(ctx, "flag", flag);
		Intent intent = new Intent(ctx, CardInfosEditActivity.class);
		intent.putExtra("selectedCardModel", card);
		return intent;
	}

	/** A recognition result as BuCardBean builds it. */
	private Intent recogIntent(String flag, String[]... more) {
		// Four base lines plus any extra ones; "英文名" is among them, yet only three rows are
		// expected on screen.
		ArrayList<Line> lines = new ArrayList<>();
		List<String[]> rows = new ArrayList<>(Arrays.asList(new String[][] { { "姓名", "王五" }, { "英文名", "Wang" },
				{ "手机", "137" }, { "邮编", "200000" } }));
		rows.addAll(Arrays.asList(more));
		for (String[] r : rows) {
			Line line = new Line();
			line.setFieldName(r[0]);
			line.setValue(r[1]);
			// Every line gets region 1 2 3 4, which the recognised-card save later reads back as
			// person_name_spot.
			line.setPosition(new int[] { 1, 2, 3, 4 });
			lines.add(line);
		}
		Bundle b = new Bundle();
		b.putParcelableArrayList("list", lines);
		// The save test creates this file and expects it to survive the save.
		b.putString("ReturnLPFileName", ctx.getFilesDir() + "/card.jpg");
		PreferenceUtils.putString(ctx, "flag", flag);
		PreferenceUtils.putString(ctx, "selectPath", picPath);
		return new Intent(ctx, CardInfosEditActivity.class).putExtra("RecogValue", b);
	}

	/** Android hands the result to the caller when finish() is called: this keeps it as it is then. */
	public static class ResultAtFinish extends CardInfosEditActivity {
		/**
		 * Null until the first finish(); later finish() calls leave the first value in place.
		 */
		Integer result;

		@Override
		public void finish() {
			if (result == null) {
				// Reads the result code as it stands at the first finish(), before anything later
				// in the screen can change it.
				result = shadowOf(this).getResultCode();
			}
			super.finish();
		}
	}

	private static CardInfosEditActivity start(Intent intent) {
		// setup() runs create, start, resume and makes the window visible, so views are laid out
		// and clickable.
		return Robolectric.buildActivity(CardInfosEditActivity.class, intent).setup().get();
	}

	private static EditCardInfosAdapter adapter(Activity a) {
		return (EditCardInfosAdapter) ((ListView) a.findViewById(R.id.list_edit_card_detailedInfos)).getAdapter();
	}

	private static View row(Activity a, int position) {
		ListView list = a.findViewById(R.id.list_edit_card_detailedInfos);
		// Builds a new row view with no convertView, so its fields and listeners match the
		// adapter's current lines.
		return adapter(a).getView(position, null, list);
	}

	/** The first row of a query, every column as text. */
	private List<String> dbRow(String sql) {
		// Only the first row is read; every query here uses count(*) without GROUP BY, so SQLite
		// returns one row. Its other columns come from the single card when the count is 1.
		try (Cursor c = new DbManager(ctx, "vicard", 7).query(sql, null)) {
			c.moveToFirst();
			List<String> row = new ArrayList<>();
			for (int i = 0; i < c.getColumnCount(); i++) {
				row.add(c.getString(i));
			}
			return row;
		}
	}

	@Test
	public void showsRecognisedFieldsUnderTheirLabelsWithTheImage() {
		CardInfosEditActivity a = start(recogIntent("CameraActivity"));
		List<Line> lines = adapter(a).getLines();
		// Rows are 姓名, 手机 and 邮编, in that order, so 137 is row 1.
		assertEquals(3, lines.size()); // "英文名" is not one of the ten fields
		View first = row(a, 0);
		assertEquals("姓名", ((LinearView) first.findViewById(R.id.layout_add_key)).getTv_show_key().getText().toString());
		assertEquals("王五", ((EditText) first.findViewById(R.id.et_item_edit_infos_value)).getText().toString());
		assertEquals("137", ((TextView) row(a, 1).findViewById(R.id.et_item_edit_infos_value)).getText().toString());
		BitmapDrawable pic = (BitmapDrawable) ((ZoomImageView) a.findViewById(R.id.im_vicard_infos_pic)).getDrawable();
		// Width 400 shows the picture came from the "selectPath" file, the 400×200 bitmap written
		// in setUp.
		assertEquals(400, pic.getBitmap().getWidth());
	}

	@Test
	public void editsAddsClearsAndRemovesValues() throws Exception {
		// Eleven rows: index 2 and 3 are the two mobiles and index 5 is 电话, which are the
		// positions used below.
		CardInfosEditActivity a = start(cardIntent(true, "PersonalMainActivity"));
		List<Line> lines = adapter(a).getLines();
		assertEquals(11, lines.size()); // ten labels, the mobile twice
		((EditText) row(a, 0).findViewById(R.id.et_item_edit_infos_value)).setText("李四");
		// Typing into the row's EditText writes straight into that line's note.
		assertEquals("李四", lines.get(0).getNote());
		// 电话 (row 5): a second, empty value under the same label
		row(a, 5).findViewById(R.id.layout_add_key).performClick();
		assertEquals(12, lines.size());
		// The new empty value takes the tapped position, and the existing 010-2 moves down to
		// index 6.
		assertEquals(Arrays.asList("电话", "", "电话", "010-2"), Arrays.asList(lines.get(5).getText(),
				lines.get(5).getNote(), lines.get(6).getText(), lines.get(6).getNote()));
		// the second mobile is removed, the only one left is cleared
		row(a, 3).findViewById(R.id.im_item_infos_clean).performClick();
		assertEquals(11, lines.size());
		row(a, 2).findViewById(R.id.im_item_infos_clean).performClick();
		// Index 3 is now 公司, which confirms the duplicate mobile row was the one removed.
		assertEquals(Arrays.asList("手机", "", "公司"), Arrays.asList(lines.get(2).getText(),
				lines.get(2).getNote(), lines.get(3).getText()));
		// The ListView's count matches the lines list, so the adapter was notified of each change.
		assertEquals(11, ((ListView) a.findViewById(R.id.list_edit_card_detailedInfos)).getCount());
		// a second value under the last label, tapped and then removed: tapping another row still works
		row(a, 10).findViewById(R.id.layout_add_key).performClick();
		// Makes row 11 the highlighted one before it is deleted; the later tap on row 0 checks the
		// screen still accepts taps.
		tap(a, 11);
		row(a, 11).findViewById(R.id.im_item_infos_clean).performClick();
		assertEquals(11, lines.size());
		tap(a, 0);
		assertTrue(lines.get(0).isChecked());
	}

	/** Taps a row's value and waits for the highlighted picture it hands to the image view. */
	private static void tap(Activity a, int position) throws InterruptedException {
		ZoomImageView pic = a.findViewById(R.id.im_vicard_infos_pic);
		Object before = pic.getDrawable();
		// Only an ACTION_UP at (5, 5) is sent; no DOWN precedes it.
		row(a, position).findViewById(R.id.et_item_edit_infos_value)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		// Polls up to 100 times, 20 ms apart, for about 2 s. Each pass idles the main looper so
		// posted work can swap the drawable. On timeout it returns without failing.
		for (int i = 0; i < 100 && pic.getDrawable() == before; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void tappingAValueHighlightsAndZoomsToItsRegion() throws Exception {
		CardInfosEditActivity a = start(cardIntent(true, "PersonalMainActivity"));
		ZoomImageView pic = a.findViewById(R.id.im_vicard_infos_pic);
		Bitmap before = ((BitmapDrawable) pic.getDrawable()).getBitmap();
		EditText name = row(a, 0).findViewById(R.id.et_item_edit_infos_value);
		name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		// Same polling as tap(); it compares bitmaps rather than drawables so the highlighted copy
		// can be told apart.
		for (int i = 0; i < 100 && ((BitmapDrawable) pic.getDrawable()).getBitmap() == before; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Bitmap shown = ((BitmapDrawable) pic.getDrawable()).getBitmap();
		// a highlighted copy is shown, zoomed to the name's region (left 100, right 300, top 90,
		// bottom 110): its centre in the middle of the view, twice as wide as at rest
		assertNotSame(before, shown);
		assertEquals(400, shown.getWidth());
		// The region's centre: x = (100+300)/2 = 200, y = (90+110)/2 = 100.
		float[] centre = { 200, 100 };
		Matrix m = pic.getImageMatrix();
		m.mapPoints(centre);
		int w = a.getResources().getDisplayMetrics().widthPixels;
		int h = a.getResources().getDisplayMetrics().heightPixels;
		// A 2-pixel tolerance absorbs rounding in the matrix.
		assertEquals(w / 2f, centre[0], 2);
		assertEquals(0.05f * h, centre[1], 2);
		float[] v = new float[9];
		m.getValues(v);
		// At rest the 400-pixel picture fills width w (scale w/400), and zooming doubles it. With
		// w = 320, for example, the expected scale is 1.6.
		assertEquals(2f * w / 400, v[Matrix.MSCALE_X], 0.01);
	}

	@Test
	public void savingAnUnsavedCardUpdatesItInPlace() {
		// Registers the stub under the contacts authority so contact inserts made during save
		// reach a provider.
		Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
		PreferenceUtils.putBoolean(ctx, "IsSaveContact", true); // the card has no contact yet: one is made and linked
		CardInfosEditActivity a = start(cardIntent(true, "PersonalMainActivity"));
		((EditText) row(a, 0).findViewById(R.id.et_item_edit_infos_value)).setText("李四");
		a.findViewById(R.id.btn_edit_card_save).performClick();
		// A count of 1 means the row was updated rather than a second card inserted. The untouched
		// mobile values and regions stay as stored, and card_contact_id is the new contact 1.
		assertEquals(Arrays.asList("1", "李四", "某公司", "139==138", "0", "1", "100 300 90 110", "0 10 0 10==0 20 0 20"),
				dbRow("select count(*),person_name,person_company,phone_mobilephone,card_state,card_contact_id,person_name_spot,"
						+ "phone_mobile_spot from card left join person on card_person_id=person_id left join phone "
						+ "on card_phone_id=phone_id left join coordinate on card_coordinate_id=coordinate_id"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void savingARecognisedCardInsertsItWithImageAndContact() throws Exception {
		Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
		PreferenceUtils.putBoolean(ctx, "IsSaveContact", true);
		PersonalMainActivity.Isselect = true; // a picked picture: its cut file is removed, the picture kept
		java.io.File picked = new java.io.File(ctx.getFilesDir(), "card.jpg");
		// Same path as ReturnLPFileName; createNewFile returns false if it already exists, so the
		// assert also confirms a clean files directory.
		assertTrue(picked.createNewFile());
		// the last line recognised is an address
		CardInfosEditActivity a = start(recogIntent("PersonalMainActivityImportRecog", new String[] { "地址", "北京路1号" }));
		a.findViewById(R.id.btn_edit_card_save).performClick();
		// The picture's stored length equals picBytes.length, tying it to the "selectPath" file.
		// The extra 地址 line lands in company_address.
		assertEquals(Arrays.asList("1", "王五", "137", "200000", "北京路1号", "0", "1", "1 2 3 4", String.valueOf(picBytes.length)),
				dbRow("select count(*),person_name,phone_mobilephone,company_postcode,company_address,card_state,card_contact_id,"
						+ "person_name_spot,length(card_picBytes) from card left join person on card_person_id=person_id "
						+ "left join phone on card_phone_id=phone_id left join company on card_company_id=company_id "
						+ "left join coordinate on card_coordinate_id=coordinate_id"));
		try (Cursor contact = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
				ContactsContract.Data.RAW_CONTACT_ID + "=1", null, null)) {
			assertTrue(contact.getCount() > 0);
		}
		assertFalse(new java.io.File(picPath).exists());
		assertTrue(picked.exists());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void cancelAndBackReturnAsTheFlagSays() {
		// A saved card (unsaved false) opened from the detail screen; it is card id 1 in the fresh
		// database.
		CardInfosEditActivity detail = start(cardIntent(false, "ViCardDetailedInformation"));
		detail.findViewById(R.id.btn_edit_card_cancel).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ViCardDetailedInformation.class.getName(), next.getComponent().getClassName());
		// The detail screen is reopened on the same card id; the default of 0 would show the extra
		// is missing.
		assertEquals(1, next.getIntExtra("selectedCardModel_Id", 0));
		assertTrue(detail.isFinishing());

		// The subclass is used because the result has to be read when finish() is called.
		ResultAtFinish imported = Robolectric.buildActivity(ResultAtFinish.class,
				recogIntent("PersonalMainActivityImportRecog")).setup().get();
		imported.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Integer.valueOf(Activity.RESULT_OK), imported.result);

		// Camera flag: cancel goes back to the camera screen.
		CardInfosEditActivity camera = start(recogIntent("CameraActivity"));
		camera.findViewById(R.id.btn_edit_card_cancel).performClick();
		assertEquals(CameraActivity.class.getName(),
				shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
		assertTrue(camera.isFinishing());
		// The single card is the one cardIntent saved at the start; neither recognised intent
		// added a row.
		assertEquals("1", dbRow("select count(*) from card").get(0)); // nothing inserted on cancel
	}
}
