/*
 * Exercises the card detail screen against the app database. setUp resets the database, saves one
 * card and keeps its id, and each test opens the screen on that id with a fresh activity. The
 * static helpers are shared with ContactsExportTest through static imports. Outgoing intents are
 * read from the shadow activity, not launched. The delivery of results is simulated with
 * receiveResult, and database state is checked with direct SQL.
 */
package com.lorlatec.vicard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lorlatec.vicard.activity.AddGroupActivity;
import com.lorlatec.vicard.activity.BeiZhuActivity;
import com.lorlatec.vicard.activity.CameraActivity;
import com.lorlatec.vicard.activity.CardInfosEditActivity;
import com.lorlatec.vicard.activity.ViCardDetailedInformation;
import com.lorlatec.vicard.model.Card;
import com.lorlatec.vicard.utils.CardDatabase;
import com.lorlatec.vicard.utils.DbManager;
import com.lorlatec.vicard.utils.PreferenceUtils;
import com.lorlatec.vicard.utils.SqlStatements;
import com.sinosecu.vicard.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailScreenTest {

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Encodes a new w by h ARGB bitmap as PNG. PNG is lossless, so the quality value of 100 has no
	 * effect.
	 */
	static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Saves a card through CardDatabase.saveCard and returns its card_id. */
	static int addCard(String name) {
		// The seven arrays are the card's field groups. The first phone field packs two mobile
		// numbers joined by "==", and the last group is ten nulls.
		List<String[]> f = Arrays.asList(new String[] { name, "经理", "星河公司" },
				new String[] { "星河公司", "北京路1号", "100000" }, new String[] { "zs@example.com" },
				new String[] { "010-3" }, new String[] { "13800000001==13800000002", "010-2" },
				new String[] { "www.example.com" }, new String[10]);
		CardDatabase.saveCard(f, ctx(), "", png(200, 120), false, false);
		// Takes the largest card_id as the new card, so ids must grow with each insert.
		return queryInt("select max(card_id) from card", null);
	}

	static int queryInt(String sql, String[] args) {
		// Each call opens a DbManager on "vicard" version 7. It returns the first column of the
		// first row, or -1 when there are no rows, so a count query always returns a real number.
		Cursor c = new DbManager(ctx(), "vicard", 7).query(sql, args);
		int v = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return v;
	}

	static ViCardDetailedInformation open(int cardId) {
		Intent i = new Intent(ctx(), ViCardDetailedInformation.class).putExtra("selectedCardModel_Id", cardId);
		return Robolectric.buildActivity(ViCardDetailedInformation.class, i).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the ⋮ menu and taps entry index. */
	static void clickMenu(Activity a, int index) {
		a.findViewById(R.id.iv_search_personal_detailedInfos_menu).performClick();
		// The menu is a popup window, so its list is taken from the latest popup, and idle() runs
		// what the tap posts.
		ListView list = (ListView) shadowOf((Application) ctx()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.dialog_list_info);
		list.performItemClick(null, index, index);
		idle();
	}

	private int cardId;

	@Before
	public void setUp() throws Exception {
		GroupsTest.freshDb();
		cardId = addCard("张三");
	}

	private List<String> rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listview_personal_info);
		List<String> labels = new ArrayList<>();
		// Builds each row's view in adapter order, just to read its label text.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			labels.add(((TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.item_dialog_tv)).getText().toString());
		}
		return labels;
	}

	@Test
	public void showsCardFromDatabase() {
		ViCardDetailedInformation a = open(cardId);
		assertEquals("张三", ((TextView) a.findViewById(R.id.tv_personal_username_show)).getText().toString());
		// Post and company are shown with four trailing spaces.
		assertEquals("经理    ", ((TextView) a.findViewById(R.id.tv_personal_userpost_show)).getText().toString());
		assertEquals("星河公司    ", ((TextView) a.findViewById(R.id.tv_personal_usercompany_show)).getText().toString());
		// The packed field gives two mobile rows. "010-2" comes from the second phone field and
		// "010-3" from the fourth group, followed by address, email, website and postcode.
		assertEquals(Arrays.asList("13800000001", "13800000002", "010-2", "010-3", "北京路1号",
				"zs@example.com", "www.example.com", "100000"), rows(a));
		// One card image gives one pager page and one indicator dot.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.id_viewpager)).getAdapter().getCount());
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.viewGroup)).getChildCount());
	}

	@Test
	public void rowsDialMailAndBrowse() {
		ViCardDetailedInformation a = open(cardId);
		ListView list = (ListView) a.findViewById(R.id.listview_personal_info);
		// Position 1 is the second mobile number, so it dials 13800000002.
		list.performItemClick(null, 1, 1);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());
		list.performItemClick(null, 5, 5);
		// Mail goes through a chooser, so the real intent sits in EXTRA_INTENT.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:zs@example.com", mail.getDataString());
		list.performItemClick(null, 6, 6);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com", web.getDataString());
	}

	@Test
	public void addsBackImageFromCamera() throws Exception {
		ViCardDetailedInformation a = open(cardId);
		a.findViewById(R.id.bt_add_main).performClick();
		// Item 0 of the add dialog picks from the gallery, and item 1 uses the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// a picked file that is no image: nothing is stored
		File text = new File(ctx().getCacheDir(), "note.txt");
		java.nio.file.Files.write(text.toPath(), "not an image".getBytes());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(text)));
		assertEquals(1, ((ViewPager) a.findViewById(R.id.id_viewpager)).getAdapter().getCount());
		assertEquals(0, queryInt("select count(*) from card where length(card_picBytes_background)>0", null));

		a.findViewById(R.id.bt_add_main).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		org.robolectric.shadows.ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), cam.intent.getComponent().getClassName());
		assertTrue(cam.intent.getBooleanExtra("IntentDetaileInfos", false));
		// The camera is asked for a single shot with request code 5. Its result carries the file
		// path under "lpFileName", as in CameraTest's single-shot case.
		assertEquals(5, cam.requestCode);

		File file = new File(ctx().getCacheDir(), "back.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(png(300, 180));
		}
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK,
				new Intent().putExtra("lpFileName", file.getPath()));
		// The back image adds a second page and is saved in card_picBytes_background.
		assertEquals(2, ((ViewPager) a.findViewById(R.id.id_viewpager)).getAdapter().getCount());
		assertEquals(1, queryInt("select count(*) from card where card_id=? and length(card_picBytes_background)>0",
				new String[] { String.valueOf(cardId) }));
		// 再次打开时从数据库读出背面图
		assertEquals(2, ((ViewPager) open(cardId).findViewById(R.id.id_viewpager)).getAdapter().getCount());
	}

	@Test
	public void menuStartsEditNoteGroupAndShare() {
		ViCardDetailedInformation a = open(cardId);
		clickMenu(a, 0);
		// Edit passes the Card under "selectedCardModel", writes the "flag" preference and closes
		// the detail screen.
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(CardInfosEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(cardId, ((Card) edit.getSerializableExtra("selectedCardModel")).getCardId());
		assertEquals("ViCardDetailedInformation", PreferenceUtils.getString2(ctx(), "flag", ""));
		assertTrue(a.isFinishing());

		a = open(cardId);
		clickMenu(a, 1);
		Intent note = shadowOf(a).getNextStartedActivity();
		assertEquals(BeiZhuActivity.class.getName(), note.getComponent().getClassName());
		assertEquals(cardId, note.getIntExtra("selectedCardModel_Id", 0));

		a = open(cardId);
		clickMenu(a, 4);
		Intent group = shadowOf(a).getNextStartedActivity();
		assertEquals(AddGroupActivity.class.getName(), group.getComponent().getClassName());
		assertTrue(group.getBooleanExtra("isDetailedInfo", false));
		assertEquals(cardId, group.getIntExtra("selectedCardModel_Id", 0));

		a = open(cardId);
		clickMenu(a, 5);
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text is the stored fields joined by newlines, so the packed phone field keeps
		// its "==", unlike the split rows.
		assertEquals("张三\n经理\n星河公司\n100000\n13800000001==13800000002\n010-2\n010-3\n北京路1号\nwww.example.com",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void menuDeleteRemovesCardAndCloses() {
		ViCardDetailedInformation a = open(cardId);
		clickMenu(a, 2);
		// Delete shows a DialogFragment tagged "delete_dialog". Its OK button removes the card
		// row, and after idle the screen finishes with RESULT_OK.
		DialogFragment dialog = (DialogFragment) a.getFragmentManager().findFragmentByTag("delete_dialog");
		assertNotNull(dialog);
		dialog.getDialog().findViewById(R.id.btn_delete_ok).performClick();
		idle();
		assertEquals(0, queryInt("select count(*) from card where card_id=?", new String[] { String.valueOf(cardId) }));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void noteBarOpensNotesAndBackClosesWithOk() {
		ViCardDetailedInformation a = open(cardId);
		// The note bar opens the same screen with the same card id as menu entry 1.
		a.findViewById(R.id.ln_vicard_beizhu).performClick();
		Intent note = shadowOf(a).getNextStartedActivity();
		assertEquals(BeiZhuActivity.class.getName(), note.getComponent().getClassName());
		assertEquals(cardId, note.getIntExtra("selectedCardModel_Id", 0));

		a = open(cardId);
		// Back finishes the screen with RESULT_OK.
		a.findViewById(R.id.iv_search_personal_detailedInfos_back).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
