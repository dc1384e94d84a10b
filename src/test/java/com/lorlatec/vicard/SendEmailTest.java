/*
 * Robolectric test of the screen that sends email or SMS to picked cards. Cards are written with
 * CardDatabase.saveCard in the field layout the edit screen uses. SendEmailAndMessageActivtiy is
 * then started with their ids and a flag of email or message. The test reads the rows it lists,
 * ticks rows with item clicks and checks the intent the OK button starts.
 */
package com.lorlatec.vicard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlatec.vicard.activity.SendEmailAndMessageActivtiy;
import com.lorlatec.vicard.model.Card;
import com.lorlatec.vicard.utils.CardDatabase;
import com.sinosecu.vicard.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sending email or SMS to chosen cards. */
@RunWith(RobolectricTestRunner.class)
public class SendEmailTest {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		GroupsTest.freshDb();
		ctx = RuntimeEnvironment.getApplication();
	}

	/** Saves a card as the edit screen does; several values of a field are joined with "==". */
	private String save(String name, String email, String mobile, String work) {
		// The name goes first in the first group, the email value fills the third group and the
		// two numbers the fifth; the other groups hold empty strings or, in the last one, ten
		// nulls.
		List<String[]> f = Arrays.asList(new String[] { name, "", "" }, new String[] { "", "", "" },
				new String[] { email }, new String[] { "" }, new String[] { mobile, work },
				new String[] { "" }, new String[10]);
		CardDatabase.saveCard(f, ctx, null, new byte[] { 1 }, false, false);
		List<Card> all = CardDatabase.loadAllCards(ctx);
		// Takes the id of the last card loadAllCards returns, so it relies on a new card being
		// listed last.
		return String.valueOf(all.get(all.size() - 1).getCardId());
	}

	private Activity start(ArrayList<String> ids, String flag) {
		Intent intent = new Intent(ctx, SendEmailAndMessageActivtiy.class);
		intent.putStringArrayListExtra("selected_card_ids", ids);
		intent.putExtra("flag", flag);
		Activity a = Robolectric.buildActivity(SendEmailAndMessageActivtiy.class, intent).setup().get();
		// Runs whatever the activity posted to the main looper during setup before any row is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static String row(ListView list, int i, int id) {
		// Reads laid-out children, so only rows that are on screen can be read.
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	private static void check(ListView list, int i) {
		list.performItemClick(list.getChildAt(i), i, i);
	}

	@Test
	public void listsTheCardsAddressesOrNumbersAndSendsToTheCheckedOnes() {
		ArrayList<String> ids = new ArrayList<String>(Arrays.asList(
				save("张三", "a@x.com==b@y.com", "13800000001", "010-1234"),
				save("李四", "", "13900000002", "")));

		Activity a = start(ids, "email");
		ListView list = a.findViewById(R.id.list_send_email_message);
		// 张三's two addresses joined by == give two rows, and 李四's empty email gives none.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("张三", row(list, 0, R.id.tv_item_send_message_email_title));
		assertEquals("b@y.com", row(list, 1, R.id.tv_item_send_message_email));
		check(list, 1);
		a.findViewById(R.id.btn_send_email_ok).performClick();
		// The started intent carries the mail intent under EXTRA_INTENT, addressed only to the one
		// ticked row.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:b@y.com", mail.getDataString());

		a = start(ids, "message");
		list = a.findViewById(R.id.list_send_email_message);
		// The same two cards, now with three non-empty numbers between them, give three rows.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("李四", row(list, 2, R.id.tv_item_send_message_email_title));
		a.findViewById(R.id.btn_send_email_ok).performClick();
		// Pressing OK with no row ticked shows the choosedata toast.
		assertEquals(ctx.getString(R.string.choosedata), ShadowToast.getTextOfLatestToast());
		check(list, 1);
		check(list, 2);
		a.findViewById(R.id.btn_send_email_ok).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The ticked numbers are joined with ; after smsto: in a single SENDTO intent.
		assertEquals("smsto:13800000001;13900000002", sms.getDataString());
	}
}
