/*
 * Robolectric tests of the About and Feedback screens against a StandInServer started before each
 * test and stopped after it. Connectivity is switched through the shadow ConnectivityManager,
 * which is what NetworkUtils reads. Replies arrive on background threads and are posted to the
 * main looper. waitUntil therefore pumps that looper and sleeps until a condition holds. The About
 * tests also cover the offline path that falls back to the copy kept in ServerInfoCache. The
 * Feedback tests cover the input limits, the character counters, a successful send and each
 * failure branch.
 */
package com.lorlatec.vicard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlatec.vicard.activity.AboutActivity;
import com.lorlatec.vicard.activity.FeedBackActivity;
import com.lorlatec.vicard.activity.PersonalMainActivity;
import com.lorlatec.vicard.activity.WebViewActivity;
import com.lorlatec.vicard.cache.ServerInfoCache;
import com.lorlatec.vicard.utils.FeedbackTask;
import com.sinosecu.vicard.activity.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AboutFeedbackTest {
    private Context app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // also points vicard.about.url / vicard.feedback.url at it; they stay on 127.0.0.1 after stop
        server = StandInServer.start();
        // Every test starts online; the offline cases switch the network off themselves.
        setOnline(true);
    }

    @After
    public void tearDown() {
        // This runs after every test, including the one that already stopped the server partway
        // through.
        server.stop();
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network when online; null when offline, which isNetworkAvailable
        // reports as false.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Lets the OkHttp / AsyncTask threads work and runs what they post to the main looper. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of about 20 ms each allow roughly five seconds before giving up.
        for (int i = 0; i < 250; i++) {
            // Runs everything already posted to the main looper, where the background threads
            // deliver their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        // One last check after the loop fails with "timed out" instead of letting the test go on.
        assertTrue("timed out", done.getAsBoolean());
    }

    private <T extends Activity> T open(Class<T> cls) {
        // setup() takes the activity through create, start and resume, so its network check and
        // loading have already begun.
        return Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
    }

    private AboutActivity openAboutOnline() throws InterruptedException {
        AboutActivity about = open(AboutActivity.class);
        ListView list = about.findViewById(R.id.listview_about_data);
        // About sets its adapter only once the contact reply has been handled, so a non-null
        // adapter means the data is in.
        waitUntil(() -> list.getAdapter() != null);
        return about;
    }

    private static String rowValue(Activity a, int position) {
        ListView list = a.findViewById(R.id.listview_about_data);
        // Passing a null convertView builds a fresh row, so the value read does not depend on an
        // earlier row.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_personal_manage_number)).getText().toString();
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The toast uses a custom layout, so its text is read from that layout's TextView; the
        // result is null when no toast has been shown.
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(R.id.showToastInformation)).getText().toString();
    }

    @Test
    public void aboutListsServerContactsAndRowsDialMailAndRate() throws Exception {
        AboutActivity about = openAboutOnline();
        String info = ((TextView) about.findViewById(R.id.tv_show_info)).getText().toString();
        assertTrue(info.contains(app.getString(R.string.version_info)) && info.contains(app.getString(R.string.coreversion_info)));
        assertEquals(app.getString(R.string.comapny_05),
                ((TextView) about.findViewById(R.id.tv_show_company_copyright)).getText().toString());
        ListView list = about.findViewById(R.id.listview_about_data);
        // Five rows: three contact rows (0 to 2), "learn more" (3) and rate (4), as the clicks
        // below rely on.
        assertEquals(5, list.getAdapter().getCount());
        // stubs/data/about_info.properties: hotline#SDK phone#-#email
        assertEquals("010-6000-0001", rowValue(about, 0));
        assertEquals("400-600-0000", rowValue(about, 1));
        assertEquals("business@vicard.example", rowValue(about, 2));
        // a phone row's view reused for "了解更多" shows no number
        View reused = list.getAdapter().getView(3, list.getAdapter().getView(0, null, list), list);
        // The reused view came from phone row 0, so this checks that the number field is hidden
        // again and not left over from that row.
        assertEquals(View.GONE, reused.findViewById(R.id.tv_personal_manage_number).getVisibility());

        // The view argument is null and the id equals the position; rows 0 and 1 dial, row 2 mails
        // through a chooser, and row 4 opens the store page.
        list.performItemClick(null, 0, 0);
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-6000-0001", dial.getDataString());
        list.performItemClick(null, 1, 1);
        assertEquals("tel:400-600-0000", shadowOf(about).getNextStartedActivity().getDataString());
        list.performItemClick(null, 2, 2);
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:business@vicard.example", mail.getDataString());
        list.performItemClick(null, 4, 4);
        Intent market = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store link is built from the app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
    }

    @Test
    public void aboutLearnMoreOpensWebPage() throws Exception {
        AboutActivity about = openAboutOnline();
        ((ListView) about.findViewById(R.id.listview_about_data)).performItemClick(null, 3, 3);
        // About closes itself when it opens the web page.
        assertTrue(about.isFinishing());
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The page loads exactly the url passed in the "lodeString" extra.
        assertEquals(intent.getStringExtra("lodeString"),
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(intent.getStringExtra("lodeString").startsWith("http://www."));
    }

    @Test
    public void aboutOfflineShowsErrorRetriesAndThenTheKeptCopy() throws Exception {
        // Offline before the screen opens: About shows the error view and sets no adapter.
        setOnline(false);
        AboutActivity about = open(AboutActivity.class);
        ListView list = about.findViewById(R.id.listview_about_data);
        TextView error = about.findViewById(R.id.network_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertNull(list.getAdapter());

        setOnline(true);
        // Tapping the error view retries, now online, and loads the list from the server.
        error.performClick();
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(View.GONE, error.getVisibility());

        // offline again, with the server gone: a new About lists the copy kept from the reply
        server.stop();
        // With the server stopped and no network, the second About can only fill its list from the
        // copy kept earlier.
        setOnline(false);
        AboutActivity again = open(AboutActivity.class);
        // The error view stays hidden because a kept copy exists.
        assertEquals(View.GONE, ((TextView) again.findViewById(R.id.network_error)).getVisibility());
        assertEquals("400-600-0000", rowValue(again, 1));
        assertEquals("business@vicard.example", rowValue(again, 2));
        // a kept copy of more than five parts is listed as well
        ServerInfoCache.get(app).put("sinosecu",
                new JSONArray("[\"400-600-0000\",\"010-6000-0001\",\"-\",\"business@vicard.example\",\"\",\"\"]"), 60);
        // Row 2 shows the fourth part, the email, from the six-part array, just as it did from the
        // reply.
        assertEquals("business@vicard.example", rowValue(open(AboutActivity.class), 2));
    }

    @Test
    public void feedbackIsSentAndReturnsToMainScreen() throws Exception {
        FeedBackActivity feedback = open(FeedBackActivity.class);
        // a character typed before the end of a full field is dropped again
        for (int[] field : new int[][] { { R.id.ET_yourfeedback_words, 500 }, { R.id.ET_contect_way_words, 70 } }) {
            EditText edit = feedback.findViewById(field[0]);
            edit.setText("a".repeat(field[1]));
            edit.setSelection(3);
            // Every character apart from the inserted "b" is "a", so getting the original text
            // back shows the "b" itself was removed, not a trailing "a".
            edit.getText().insert(3, "b");
            assertEquals("a".repeat(field[1]), edit.getText().toString());
        }
        ((EditText) feedback.findViewById(R.id.ET_yourfeedback_words)).setText("识别很准，谢谢");
        ((EditText) feedback.findViewById(R.id.ET_contect_way_words)).setText("tester@example.com");
        // Each counter shows the current length over the limit: "识别很准，谢谢" is 7 characters and the
        // contact address is 18.
        assertEquals("(7/500)", ((TextView) feedback.findViewById(R.id.tv_yourfeedback_words)).getText().toString());
        assertEquals("(18/70)", ((TextView) feedback.findViewById(R.id.tv_contect_way_words)).getText().toString());

        feedback.findViewById(R.id.imgbtn_submit_feedback).performClick();
        // A successful send closes the screen, so its finishing marks the end of the background
        // send.
        waitUntil(feedback::isFinishing);
        // The server keeps the fields of the last message it received: subject, content and
        // contact.
        Map<String, String> message = StandInServer.lastMessage();
        assertEquals(app.getString(R.string.app_name), message.get("subject"));
        assertEquals("识别很准，谢谢", message.get("content"));
        assertEquals("tester@example.com", message.get("contact"));
        assertEquals(app.getString(R.string.thank_you), toastText());
        // After a successful send the screen opens the main personal screen.
        assertEquals(PersonalMainActivity.class.getName(),
                shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());

        // the task started through its raw type with no arguments sends as well
        EditText content = feedback.findViewById(R.id.ET_yourfeedback_words);
        content.setText("再来一条");
        new FeedbackTask(app, content, feedback.findViewById(R.id.ET_contect_way_words), feedback).execute();
        // The server keeps only the last message, so the wait ends once the new content has
        // replaced the first one.
        waitUntil(() -> "再来一条".equals(StandInServer.lastMessage().get("content")));
    }

    @Test
    public void feedbackEmptyOfflineAndFailedSend() throws Exception {
        FeedBackActivity feedback = open(FeedBackActivity.class);
        View submit = feedback.findViewById(R.id.imgbtn_submit_feedback);
        // With empty content no request is made; only the prompt toast is shown.
        submit.performClick();
        assertEquals(app.getString(R.string.please_write_feedback), toastText());

        ((EditText) feedback.findViewById(R.id.ET_yourfeedback_words)).setText("hello");
        setOnline(false);
        // The network check runs before any request, so offline sends end with this toast.
        submit.performClick();
        assertEquals(app.getString(R.string.please_connect_network), toastText());

        // the server answers 404 on any other path: the call fails and the screen stays
        setOnline(true);
        // The feedback url is changed after the screen has opened, so this test relies on it being
        // looked up again when the send happens.
        System.setProperty("vicard.feedback.url", server.url("/emailServer/missing") + "?");
        submit.performClick();
        // The failure toast comes from the background reply, so it has to be waited for.
        waitUntil(() -> app.getString(R.string.feedback_failed).equals(toastText()));
        assertFalse(feedback.isFinishing());
        // On failure the screen stays open and starts no other activity.
        assertNull(shadowOf(feedback).getNextStartedActivity());
    }
}
