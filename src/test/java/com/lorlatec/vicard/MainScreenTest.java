/*
 * Drives the launcher's card screen, PersonalMainActivity, against a database reset before every
 * test. It covers group filtering, tabs, search, sorting with the letter bar, row taps,
 * multi-select, swipe actions, the save banner, back handling, the "me" page and the camera
 * permission flow. Tests seed cards with save, which goes through CardDatabase.saveCard and then
 * rewrites the creation date. They then call start, which may be called repeatedly to build a new
 * activity that reads the current preferences. Helpers find views, pick popup and dialog rows and
 * pop started intents. Displayed cards and edit mode are read through PersonListAdapter's static
 * fields.
 */
package com.lorlatec.vicard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlatec.vicard.SwipeMenuList.SwipeMenuListView;
import com.lorlatec.vicard.activity.AboutActivity;
import com.lorlatec.vicard.activity.CameraActivity;
import com.lorlatec.vicard.activity.CardInfosEditActivity;
import com.lorlatec.vicard.activity.FeedBackActivity;
import com.lorlatec.vicard.activity.FloderActivity;
import com.lorlatec.vicard.activity.PersonalMainActivity;
import com.lorlatec.vicard.activity.SettingActivity;
import com.lorlatec.vicard.activity.ViCardDetailedInformation;
import com.lorlatec.vicard.adapter.PersonListAdapter;
import com.lorlatec.vicard.model.Card;
import com.lorlatec.vicard.utils.CardDatabase;
import com.lorlatec.vicard.utils.DbManager;
import com.lorlatec.vicard.utils.ImageFileUtils;
import com.lorlatec.vicard.utils.PreferenceUtils;
import com.lorlatec.vicard.view.ClearEditText;
import com.lorlatec.vicard.view.CustomViewPager;
import com.sinosecu.vicard.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launcher's card list and its actions. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The application context, set before each test; a holds the activity from the latest start.
     */
    private Context ctx;
    private PersonalMainActivity a;
    /**
     * An 8x4 bitmap encoded once by ImageFileUtils, stored as every seeded card's picture.
     */
    private final byte[] png = ImageFileUtils.bitmapToBytes(Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888));

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one sees the database as GroupsTest.freshDb leaves it.
        GroupsTest.freshDb();
        ctx = RuntimeEnvironment.getApplication();
    }

    /** Saves a card as the recognition does (CardDatabase.saveCard) and dates it. */
    private int save(String name, String company, String mobile, boolean unsaved, String date) {
        // a card with mobile "1" has no web address
        List<String[]> f = Arrays.asList(new String[]{name, "经理", company}, new String[]{company, "", ""},
                new String[]{""}, new String[]{""}, new String[]{mobile, ""}, new String[]{mobile.equals("1") ? null : "www.x.cn"}, new String[10]);
        // The first array holds name, a fixed position and company, the fifth the mobile and the
        // sixth the web address; the search and share tests rely on that fixed position text.
        CardDatabase.saveCard(f, ctx, null, png, unsaved, false);
        List<Card> all = CardDatabase.loadAllCards(ctx);
        // Relies on loadAllCards listing the card just inserted last.
        int id = all.get(all.size() - 1).getCardId();
        // Rewrites the creation date so date ordering is set by the test, not by insertion time.
        new DbManager(ctx, "vicard", 7).execute("update card set card_createData=? where card_id=?", new Object[]{date, id});
        return id;
    }

    /** Starts the launcher through the manifest's launcher intent and waits for the list load. */
    private void start() {
        // The package manager's launcher intent gives the activity the same action and categories
        // a real launch would.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        a = Robolectric.buildActivity(PersonalMainActivity.class, launch).setup().get();
        // The list loads asynchronously: this polls up to 2000 times, sleeping 5 ms and running
        // the looper each time, until cardAdapter is set; after that it goes on without failing.
        for (int i = 0; i < 2000 && a.cardAdapter == null; i++) {
            SystemClock.sleep(5);
            idle();
        }
        // One more pass runs work posted after the adapter was assigned.
        idle();
    }

    private static void idle() {
        // idleFor advances the looper clock by 600 ms, running delayed tasks due in that window as
        // well as those ready now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private List<String> names() {
        List<String> n = new ArrayList<String>();
        // Reads the static list the adapter shows, in display order.
        for (Card c : PersonListAdapter.persons) n.add(c.getPersonName());
        return n;
    }

    private SwipeMenuListView list() {
        return a.findViewById(R.id.swipe_listview);
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private void clickRow(int pos) {
        // getChildAt indexes visible children, so pos must be on screen; position and id are both
        // pos.
        list().performItemClick(list().getChildAt(pos), pos, pos);
        idle();
    }

    /** Overflow → AnchoredListPopup → row pos (0 多选, 1 导入识别, 2 排序). */
    private void overflow(int pos) {
        v(R.id.tv_vicard_personal_mulchoose).performClick();
        // Robolectric tracks the most recently shown PopupWindow, which is the overflow popup the
        // click just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((ListView) popup.getContentView().findViewById(R.id.dialog_list_info)).performItemClick(null, pos, pos);
        // Picking a row must dismiss the popup.
        assertFalse(popup.isShowing());
        idle();
    }

    private View dialogView(String tag) {
        idle();
        // Idling first lets the pending fragment transaction commit before the lookup by tag.
        return ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getView();
    }

    private void confirm() {
        // The delete and one-tap-save confirmations both use the "delete_dialog" tag and its OK
        // button.
        dialogView("delete_dialog").findViewById(R.id.btn_delete_ok).performClick();
        idle();
    }

    private Intent next() {
        // Each call consumes one started intent, so consecutive calls see consecutive launches.
        return shadowOf(a).getNextStartedActivity();
    }

    private void clickSheetButton(int index) {
        // In the latest dialog, the first child of the content view holds a row of buttons; index
        // picks one of them.
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(0)).getChildAt(index).performClick();
    }

    private void swipeMenu(int pos, int index) {
        // Child 1 of a swipe row is its menu, with items in order; tapping them directly needs no
        // swipe.
        ViewGroup menu = (ViewGroup) ((ViewGroup) list().getChildAt(pos)).getChildAt(1);
        menu.getChildAt(index).performClick();
        idle();
    }

    @Test
    public void firstStartMakesDefaultGroupOnceAndListsChosenGroupNewestFirst() {
        // The older date should put this card last when all cards are listed newest first.
        int old = save("老王", "甲", "1", false, "2020-01-01");
        save("小李", "乙", "2", false, "2024-06-01");
        start();
        // The first start creates group id 1 with the default group name; later starts must not
        // create another.
        Cursor c = new DbManager(ctx, "vicard", 7).query("select group_1_groupname from group_1 where group_1_id=?", new String[]{"1"});
        assertTrue(c.moveToFirst());
        assertEquals("未分组", c.getString(0));
        // The first-use flag is cleared once the first start has run.
        assertFalse(PreferenceUtils.getBoolean2(ctx, "isFirstUseProgram", true));
        assertEquals(Arrays.asList("小李", "老王"), names());
        assertEquals("全部", ((TextView) v(R.id.tv_vicard_personal_sortname)).getText().toString());
        assertEquals(2, ((CustomViewPager) v(R.id.tabpager_personal)).getAdapter().getCount());
        assertEquals(View.VISIBLE, v(R.id.layout_menu_personal).getVisibility());
        assertEquals(3, ((ListView) v(R.id.listview_personal_manage)).getCount());

        CardDatabase.addGroup(ctx, "客户");
        int gid = CardDatabase.loadGroups(ctx).get(0).getIndex();
        Card oldCard = new Card();
        oldCard.setCardId(old);
        CardDatabase.updateCardsGroup(ctx, Arrays.asList(oldCard), gid);
        // The "chooseredItem" preference names the group the list shows, so only the moved card
        // appears.
        PreferenceUtils.putString(ctx, "chooseredItem", "客户");
        start();
        assertEquals(Arrays.asList("老王"), names());
        // a second main screen (a sent feedback opens one) lists both cards; the first still draws its rows
        PersonalMainActivity grouped = a;
        PreferenceUtils.putString(ctx, "chooseredItem", "全部");
        start();
        View row = grouped.cardAdapter.getView(1, null, (ViewGroup) grouped.findViewById(R.id.swipe_listview));
        assertFalse(((CheckBox) row.findViewById(R.id.cb_vicard_infos)).isChecked());
        // After three starts the default group still exists exactly once.
        assertEquals(1, new DbManager(ctx, "vicard", 7).query("select * from group_1 where group_1_groupname=?", new String[]{"未分组"}).getCount());

        // back from a batch whose lists the recognizer dropped at its end: still the database's cards
        PreferenceUtils.putBoolean(ctx, "intent_isBatch", true);
        // With the batch flag set and no cached cards, the screen must fall back to the database.
        PersonalMainActivity.cachedCards = null;
        start();
        assertEquals(Arrays.asList("小李", "老王"), names());
    }

    @Test
    public void tabsSwitchPagesAndRememberTheChoice() {
        start();
        CustomViewPager pager = (CustomViewPager) v(R.id.tabpager_personal);
        // The tab tap moves the pager and stores the page under "index", which the next start
        // restores.
        v(R.id.iv_vicard_me_personal).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, PreferenceUtils.getInt2(ctx, "index", 0));
        start();
        assertEquals(1, ((CustomViewPager) v(R.id.tabpager_personal)).getCurrentItem());
        v(R.id.iv_vicard_personal).performClick();
        assertEquals(0, ((CustomViewPager) v(R.id.tabpager_personal)).getCurrentItem());
        assertEquals(0, PreferenceUtils.getInt2(ctx, "index", 1));
    }

    @Test
    public void searchFiltersByNamePositionAndCompanyAndClearIconEmptiesIt() {
        save("张三", "阿里", "1", false, "2024-01-01");
        save("李四", "腾讯", "2", false, "2024-01-02");
        // a card with no position or company
        CardDatabase.saveCard(Arrays.asList(new String[]{"王五", null, null}, new String[3], new String[1], new String[1],
                new String[2], new String[1], new String[10]), ctx, null, png, false, false);
        // The third card's null position and company must not break filtering.
        start();
        v(R.id.iv_vicard_personal_search).performClick();
        ClearEditText et = (ClearEditText) v(R.id.et_vicardinfos_search);
        assertEquals(View.VISIBLE, et.getVisibility());
        assertEquals(View.GONE, v(R.id.iv_vicard_personal_search).getVisibility());
        // Filtering runs as the text changes, so names() reflects it without idling.
        et.setText("腾讯");
        assertEquals(Arrays.asList("李四"), names());
        et.setText("张");
        assertEquals(Arrays.asList("张三"), names());
        // The fixed position text matches the two cards made by save, but not the third.
        et.setText("经理");
        assertEquals(2, names().size());
        et.setText("王");
        assertEquals(Arrays.asList("王五"), names());
        et.setText("x");
        idle();
        // An ACTION_UP 2 px from the right edge lands on the clear icon; clearing restores the
        // search icon and all three cards.
        et.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, et.getWidth() - 2, 2, 0));
        assertEquals("", et.getText().toString());
        assertEquals(View.VISIBLE, v(R.id.iv_vicard_personal_search).getVisibility());
        assertEquals(3, names().size());
    }

    @Test
    public void sortByNameCompanyOrDateAndJumpByLetter() {
        String[] n = {"Jon", "Ivy", "Hal", "Gus", "Fay", "Eve", "Dave", "Carl", "Bob", "Anna"};
        // Names run Z to A in reverse while dates rise from the 10th to the 19th, so newest first
        // puts the last name created at the top; companies alternate between two values.
        for (int i = 0; i < n.length; i++)
            save(n[i], i % 2 == 0 ? "百度" : "阿里", "1", false, "2024-01-" + (10 + i));
        start();
        assertEquals("Anna", names().get(0));
        overflow(2);
        dialogView("sortdialog").findViewById(R.id.radio_sort_name).performClick();
        idle();
        // The default of 3 passed in proves a 0 was actually stored.
        assertEquals(0, PreferenceUtils.getInt2(ctx, "sortIndex", 3));
        assertEquals(Arrays.asList("Anna", "Bob", "Carl", "Dave", "Eve", "Fay", "Gus", "Hal", "Ivy", "Jon"), names());
        View letters = v(R.id.vicard_personal_cityLetterListView);
        assertEquals(View.VISIBLE, letters.getVisibility());
        // y = height*2.5/27 is the middle of the third of 27 letter slots, C; the C name sits at
        // position 2, so the list jumps there.
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, letters.getHeight() * 2.5f / 27, 0));
        idle();
        assertEquals(2, list().getFirstVisiblePosition());

        overflow(2);
        dialogView("sortdialog").findViewById(R.id.radio_sort_company).performClick();
        idle();
        // Company sort stores 2; the five odd-index cards' company sorts before the five
        // even-index ones.
        assertEquals(2, PreferenceUtils.getInt2(ctx, "sortIndex", 3));
        assertEquals("阿里", PersonListAdapter.persons.get(0).getCompanyName());
        assertEquals("百度", PersonListAdapter.persons.get(9).getCompanyName());

        overflow(2);
        dialogView("sortdialog").findViewById(R.id.radio_sort_data).performClick();
        idle();
        // Date sort stores 3, hides the letter bar and restores newest first: the 19th first, the
        // 10th last.
        assertEquals(3, PreferenceUtils.getInt2(ctx, "sortIndex", 0));
        assertEquals(View.GONE, letters.getVisibility());
        assertEquals("Anna", names().get(0));
        assertEquals("Jon", names().get(9));
    }

    @Test
    public void tapOpensDetailForSavedAndEditorForUnsavedCard() {
        int saved = save("张三", "甲", "1", false, "2024-01-01");
        int unsaved = save("李四", "乙", "2", true, "2020-01-01");
        // a picture that does not decode leaves its row without one
        new DbManager(ctx, "vicard", 7).execute("update card set card_picBytes=? where card_id=?", new Object[]{new byte[]{1, 2, 3}, saved});
        // With invalid data disallowed, the three bytes decode to nothing, so row 0, the newer
        // saved card, draws a drawable with a null bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        start();
        assertNull(((BitmapDrawable) ((ImageView) list().getChildAt(0).findViewById(R.id.iv_vicard_picture)).getDrawable()).getBitmap());
        clickRow(0);
        Intent i = next();
        assertEquals(ViCardDetailedInformation.class.getName(), i.getComponent().getClassName());
        // The detail screen receives only the card id, while the editor below receives the whole
        // Card as a Serializable.
        assertEquals(saved, i.getIntExtra("selectedCardModel_Id", -1));
        clickRow(1);
        i = next();
        assertEquals(CardInfosEditActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(unsaved, ((Card) i.getSerializableExtra("selectedCardModel")).getCardId());
    }

    @Test
    public void multiSelectShowsBarSelectAllTogglesCancelAndBackLeave() {
        save("张三", "甲", "1", false, "2024-01-01");
        save("李四", "乙", "2", false, "2024-01-02");
        start();
        // Overflow row 0 enters multi-select, showing the action bar and title bar.
        overflow(0);
        assertTrue(PersonListAdapter.editMode);
        assertEquals(View.VISIBLE, v(R.id.layout_vicard_personal_tab_info).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.layout_vicard_personal_title).getVisibility());
        TextView all = (TextView) v(R.id.tv_vicard_personal_seleteall);
        // The first tap selects every card and relabels the control; the second clears them all.
        all.performClick();
        assertEquals(a.getString(R.string.noseleteall), all.getText().toString());
        assertTrue(PersonListAdapter.persons.get(0).isSelected() && PersonListAdapter.persons.get(1).isSelected());
        all.performClick();
        assertFalse(PersonListAdapter.persons.get(0).isSelected() || PersonListAdapter.persons.get(1).isSelected());
        v(R.id.tv_vicard_me_personal_cancel_selete).performClick();
        idle();
        assertFalse(PersonListAdapter.editMode);
        assertEquals(View.VISIBLE, v(R.id.layout_menu_personal).getVisibility());

        // A long press also enters multi-select; back then leaves it without finishing the
        // activity.
        list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(0), 0, 0);
        idle();
        assertTrue(PersonListAdapter.editMode);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(PersonListAdapter.editMode);
        assertFalse(a.isFinishing());
    }

    @Test
    public void swipeMenuCallsTextsSharesAndDeletes() {
        // A real mobile and the newer date make this row 0, with the number the dial and text
        // intents carry.
        int kept = save("张三", "甲", "13800000000", false, "2024-01-01");
        save("李四", "乙", "2", false, "2023-01-01");
        start();
        // Menu item 0 opens a sheet whose first button dials.
        swipeMenu(0, 0);
        clickSheetButton(0);
        Intent i = next();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:13800000000", i.getDataString());
        swipeMenu(0, 1);
        clickSheetButton(0);
        i = next();
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals("smsto:13800000000", i.getDataString());
        // Item 2 starts a chooser wrapping an ACTION_SEND; its text begins with name, position and
        // company lines and ends with the web address.
        swipeMenu(0, 2);
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("张三\n经理\n甲\n") && text.endsWith("www.x.cn\n"));
        // sharing leaves no card selected, so deleting the other row deletes it alone
        swipeMenu(1, 3);
        // Row 1 is the older card, the one removed.
        confirm();
        assertEquals(Arrays.asList("张三"), names());
        assertEquals(1, CardDatabase.loadAllCards(ctx).size());
        assertEquals(kept, CardDatabase.loadAllCards(ctx).get(0).getCardId());
    }

    @Test
    public void deleteAndShareSelectedFromTheMultiSelectBar() {
        save("张三", "甲", "1", false, "2024-01-01");
        save("李四", "乙", "2", false, "2024-01-02");
        start();
        overflow(0);
        // Deleting with nothing selected only shows a toast.
        v(R.id.iv_tab_cell_delete).performClick();
        assertEquals(a.getString(R.string.choosedata), ShadowToast.getTextOfLatestToast());
        // In multi-select, a row tap selects the card: row 0 is the newer card, so the other one
        // remains.
        clickRow(0);
        v(R.id.iv_tab_cell_delete).performClick();
        confirm();
        assertEquals(Arrays.asList("张三"), names());
        assertEquals("张三", CardDatabase.loadAllCards(ctx).get(0).getPersonName());
        // Deleting also ends multi-select, so overflow(0) is needed again before sharing.
        assertFalse(PersonListAdapter.editMode);
        overflow(0);
        clickRow(0);
        v(R.id.iv_tab_cell_share).performClick();
        String text = ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // This card has mobile "1" and no web address, and the shared text must not spell the
        // missing value as "null".
        assertTrue(text, text.startsWith("张三\n经理\n甲\n") && !text.contains("null"));
        // Sharing clears the selection afterwards.
        assertFalse(PersonListAdapter.persons.get(0).isSelected());
    }

    @Test
    public void saveBannerSavesAllUnsavedCardsOrJustHides() {
        save("张三", "甲", "1", true, "2024-01-01");
        save("李四", "乙", "2", true, "2024-01-02");
        start();
        View banner = v(R.id.rl_toast_save_cards);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The close icon only hides the banner; the cards stay unsaved.
        v(R.id.im_save_clean).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(CardDatabase.loadAllCards(ctx).get(0).isUnsaved());

        start();
        banner = v(R.id.rl_toast_save_cards);
        // Tapping the banner opens the one-tap-save confirmation.
        banner.performClick();
        View d = dialogView("delete_dialog");
        assertEquals("一键保存", ((TextView) d.findViewById(R.id.tv_delete_title)).getText().toString());
        confirm();
        // Saving finishes asynchronously: this polls up to 1000 times, 10 ms apart, until the
        // banner hides.
        for (int i = 0; i < 1000 && banner.getVisibility() == View.VISIBLE; i++) {
            SystemClock.sleep(10);
            idle();
        }
        assertEquals(View.GONE, banner.getVisibility());
        for (Card c : CardDatabase.loadAllCards(ctx)) assertFalse(c.isUnsaved());
        assertEquals(2, CardDatabase.loadAllCards(ctx).size());
    }

    @Test
    public void secondBackQuits() {
        start();
        // The first back only shows the exit toast.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // A second back with no time passed finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void mePageOpensSettingsFeedbackAndAbout() {
        start();
        ListView me = (ListView) v(R.id.listview_personal_manage);
        Class<?>[] screens = {SettingActivity.class, FeedBackActivity.class, AboutActivity.class};
        for (int i = 0; i < 3; i++) {
            // Rows 0, 1 and 2 open settings, feedback and about, in that order.
            me.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
        assertEquals("设置", me.getAdapter().getItem(0));
    }

    @Test
    public void cameraAsksPermissionsThenOpensCameraAndImportOpensFolder() {
        start();
        v(R.id.iv_vicard_personal_tapic).performClick();
        // Without granted permissions the tap requests camera and phone-state access, which
        // Robolectric records as a started intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction());
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
        assertEquals(Arrays.asList(perms), Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
        shadowOf((Application) ctx).grantPermissions(perms);
        // Request code 123 with both results granted opens the camera for a result.
        a.onRequestPermissionsResult(123, perms, new int[]{0, 0});
        assertEquals(CameraActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        overflow(1);
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(FloderActivity.class.getName(), r.intent.getComponent().getClassName());
        // Overflow row 1 opens the folder screen for a result with request code 100.
        assertEquals(100, r.requestCode);
    }
}
