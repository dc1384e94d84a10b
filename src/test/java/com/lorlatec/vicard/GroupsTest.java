/*
 * Exercises card groups under Robolectric. It covers the group list screen (choosing, creating,
 * renaming and deleting through a swipe menu), the screen that files cards into a group, and how
 * the main list filters by the chosen group. Group choice travels through the "chooseredItem"
 * preference and the static PersonListAdapter.persons list, which tests reset or fill before
 * starting screens. The static helpers freshDb, newCard, idle and submitEditDialog are also called
 * from the other test classes. Each test resets the database helpers and then ensures the default
 * group exists.
 */
package com.lorlatec.vicard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.lorlatec.vicard.activity.AddGroupActivity;
import com.lorlatec.vicard.activity.GroupManageActivity;
import com.lorlatec.vicard.activity.PersonalMainActivity;
import com.lorlatec.vicard.activity.ViCardDetailedInformation;
import com.lorlatec.vicard.adapter.PersonListAdapter;
import com.lorlatec.vicard.model.Card;
import com.lorlatec.vicard.model.SelectableItem;
import com.lorlatec.vicard.utils.CardDatabase;
import com.lorlatec.vicard.utils.DbManager;
import com.lorlatec.vicard.utils.PreferenceUtils;
import com.sinosecu.vicard.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    private Context ctx;

    /** Points the static database helpers at this test's fresh database. */
    static void freshDb() throws Exception {
        // Nulls the two private static fields by reflection, so the next database call builds a
        // new helper on this test's application. Renaming either field makes getDeclaredField
        // throw.
        for (Field f : new Field[]{DbManager.class.getDeclaredField("helper"),
                CardDatabase.class.getDeclaredField("dbHelper")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Saves a card through CardDatabase.saveCard and returns it as loaded back. */
    static Card newCard(Context ctx, String name) {
        // Seven groups in saveCard's shape, all empty except the name in the first slot; the
        // ten-slot group holds the regions.
        List<String[]> fields = Arrays.asList(new String[]{name, "", ""}, new String[]{"", "", ""},
                new String[]{""}, new String[]{""}, new String[]{"", ""}, new String[]{""},
                new String[]{"", "", "", "", "", "", "", "", "", ""});
        CardDatabase.saveCard(fields, ctx, "", new byte[]{1}, false, false);
        List<Card> all = CardDatabase.loadAllCards(ctx);
        // The last card loaded is taken as the one just saved; the tests rely on loadAllCards
        // listing cards in insertion order.
        return all.get(all.size() - 1);
    }

    static void idle() {
        // Runs every task already queued on the main looper, such as fragment commits and posted
        // UI updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the shown EditDialog and presses its OK button. */
    static void submitEditDialog(Activity a, String text) {
        // Lets the dialog fragment's commit run first; otherwise findFragmentByTag returns null.
        idle();
        View v = a.getFragmentManager().findFragmentByTag("create_dialog").getView();
        ((EditText) v.findViewById(R.id.et_create_message)).setText(text);
        v.findViewById(R.id.btn_create_ok).performClick();
        // Runs the work posted by the OK button before the caller checks lists or toasts.
        idle();
    }

    private int groupId(String name) {
        for (SelectableItem g : CardDatabase.loadGroups(ctx))
            if (g.getValue().equals(name)) return g.getIndex();
        return -1;
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<String>();
        // Reads items from the adapter rather than child views, so rows off screen or not yet laid
        // out are still counted.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((SelectableItem) list.getAdapter().getItem(i)).getValue());
        return names;
    }

    /** Drags a row of the laid-out list to the left; returns the row. */
    private static ViewGroup swipe(ListView list, int position) {
        // Lets layout finish so getChildAt and row positions are valid.
        idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Starts 5 pixels from the list's right edge, halfway down the row.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 20 pixels reach 200 pixels left, and the UP ends at that point. All events
        // share time t.
        for (int dx = 20; dx <= 200; dx += 20)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - dx, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - 200, y, 0));
        // Returned so the caller can read getScrollX: above 0 means the menu slid open, 0 means it
        // stayed shut.
        return (ViewGroup) row;
    }

    @Before
    public void setUp() throws Exception {
        freshDb();
        ctx = RuntimeEnvironment.getApplication();
        // The asserts below expect loadGroups to return only added groups, so one added group
        // gives a size of 1.
        CardDatabase.ensureDefaultGroup(ctx);
    }

    /** Waits for the main screen's background load to hand the list the given number of cards. */
    private static void awaitMainList(int count) throws InterruptedException {
        // Polls up to 200 times, 25 ms apart, for about 5 s, then asserts so a timeout fails with
        // the real count.
        for (int i = 0; i < 200 && (PersonListAdapter.persons == null
                || PersonListAdapter.persons.size() != count); i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(count, PersonListAdapter.persons.size());
    }

    @Test
    public void choosingAGroupFiltersTheMainListAndBackResetsAVanishedGroup() throws Exception {
        Card a = newCard(ctx, "张三");
        newCard(ctx, "李四");
        CardDatabase.addGroup(ctx, "客户");
        // Only card a goes into 客户, so filtering must leave exactly one card.
        CardDatabase.updateCardsGroup(ctx, Arrays.asList(a), groupId("客户"));
        // Cleared so awaitMainList waits for the new screen's own load, not a list left by an
        // earlier test.
        PersonListAdapter.persons = null;
        ActivityController<PersonalMainActivity> main =
                Robolectric.buildActivity(PersonalMainActivity.class).setup();
        awaitMainList(2);

        main.get().findViewById(R.id.rlayout_vicard_sortname).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(GroupManageActivity.class.getName(), next.getComponent().getClassName());
        Activity act = Robolectric.buildActivity(GroupManageActivity.class, next).setup().get();
        ListView list = act.findViewById(R.id.swipe_listview);
        assertEquals(Arrays.asList("全部", "客户"), rows(list));
        // Position 1 is 客户; position 0 is the 全部 entry the screen puts first.
        list.performItemClick(null, 1, 1);
        assertEquals("客户", PreferenceUtils.getString2(ctx, "chooseredItem", ""));
        assertTrue(act.isFinishing());
        // Pausing and resuming the main screen makes it reload with the chosen group.
        main.pause().resume();
        awaitMainList(1);
        assertEquals(a.getCardId(), PersonListAdapter.persons.get(0).getCardId());

        // A name that matches no group, as if the chosen group had been deleted elsewhere.
        PreferenceUtils.putString(ctx, "chooseredItem", "已删除的组");
        act = Robolectric.buildActivity(GroupManageActivity.class).setup().get();
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("全部", PreferenceUtils.getString2(ctx, "chooseredItem", ""));
        assertTrue(act.isFinishing());
    }

    @Test
    public void createGroupRefusesAnExistingName() {
        Activity act = Robolectric.buildActivity(GroupManageActivity.class).setup().get();
        ListView list = act.findViewById(R.id.swipe_listview);
        act.findViewById(R.id.linear_group_manage).performClick();
        submitEditDialog(act, "同事");
        assertEquals(Arrays.asList("全部", "同事"), rows(list));
        // New groups get ids above 1.
        assertTrue(groupId("同事") > 1);

        act.findViewById(R.id.linear_group_manage).performClick();
        submitEditDialog(act, "同事");
        assertEquals("组名已存在!", ShadowToast.getTextOfLatestToast());
        // The count stays at 1: the duplicate was not stored.
        assertEquals(1, CardDatabase.loadGroups(ctx).size());
    }

    @Test
    public void moveCardFromDetailScreenReturnsToThatCard() {
        Card card = newCard(ctx, "王五");
        CardDatabase.addGroup(ctx, "朋友");
        Intent in = new Intent(ctx, AddGroupActivity.class);
        in.putExtra("isDetailedInfo", true);
        in.putExtra("selectedCardModel_Id", card.getCardId());
        in.putExtra("selectedCardModel", card);
        AddGroupActivity act = Robolectric.buildActivity(AddGroupActivity.class, in).setup().get();
        ListView list = act.findViewById(R.id.listview_add_group_data);
        // The empty first row is the entry for creating a group, as the next test shows by tapping
        // it.
        assertEquals(Arrays.asList("", "未分组", "朋友"), rows(list));

        act.findViewById(R.id.btn_add_group_ok).performClick();
        // Pressing OK with nothing selected only shows this toast and files nothing.
        assertEquals(act.getString(R.string.choosedata), ShadowToast.getTextOfLatestToast());

        // a row's checkbox selects that group alone, also once its view is reused for another row
        View row = list.getAdapter().getView(2, null, list);
        CheckBox box = row.findViewById(R.id.cb_item_add_group);
        box.performClick();
        assertTrue(((SelectableItem) list.getAdapter().getItem(2)).isSelected());
        // Rebinding the same view to row 1 must not change row 2's selection.
        list.getAdapter().getView(1, row, list);
        assertTrue(((SelectableItem) list.getAdapter().getItem(2)).isSelected());
        box.performClick();
        // The box is now bound to row 1, so clicking it moves the single selection from row 2 to
        // row 1.
        assertTrue(((SelectableItem) list.getAdapter().getItem(1)).isSelected());
        assertFalse(((SelectableItem) list.getAdapter().getItem(2)).isSelected());

        // A row tap selects group 朋友 again before OK.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        act.findViewById(R.id.btn_add_group_ok).performClick();
        assertEquals(1, CardDatabase.loadCardsByGroup(ctx, "朋友").size());
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ViCardDetailedInformation.class.getName(), next.getComponent().getClassName());
        // Coming from the detail screen, OK reopens the detail screen on the card that was moved.
        assertEquals(card.getCardId(), next.getIntExtra("selectedCardModel_Id", 0));
    }

    @Test
    public void moveSelectedCardsFromListAndCreateGroupInline() {
        Card a = newCard(ctx, "甲");
        Card b = newCard(ctx, "乙");
        a.setSelected(true);
        // Stands in for the main list's selection: a is ticked, b is not.
        PersonListAdapter.persons = new ArrayList<Card>(Arrays.asList(a, b));
        AddGroupActivity act = Robolectric.buildActivity(AddGroupActivity.class).setup().get();
        ListView list = act.findViewById(R.id.listview_add_group_data);

        // Tapping row 0 opens the create-group dialog rather than selecting a group.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        submitEditDialog(act, "供应商");
        assertEquals(Arrays.asList("", "未分组", "供应商"), rows(list));

        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        act.findViewById(R.id.btn_add_group_ok).performClick();
        List<Card> moved = CardDatabase.loadCardsByGroup(ctx, "供应商");
        assertEquals(1, moved.size());
        // Only the ticked card a was moved.
        assertEquals(a.getCardId(), moved.get(0).getCardId());
        assertTrue(act.isFinishing());
    }

    @Test
    public void swipeMenuRenamesAndDeletesAGroupButNotAll() {
        CardDatabase.addGroup(ctx, "旧名");
        Activity act = Robolectric.buildActivity(GroupManageActivity.class).setup().get();
        ListView list = act.findViewById(R.id.swipe_listview);
        // Row 0 is 全部; a swipe leaves it shut, so it can be neither renamed nor deleted.
        assertEquals(0, swipe(list, 0).getScrollX());

        ViewGroup row = swipe(list, 1);
        assertTrue(row.getScrollX() > 0);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        idle();
        View dialog = act.getFragmentManager().findFragmentByTag("create_dialog").getView();
        assertEquals("修改分组", ((TextView) dialog.findViewById(R.id.tv_create_title)).getText().toString());
        submitEditDialog(act, "新名");
        assertEquals(Arrays.asList("全部", "新名"), rows(list));
        // Still one group: the rename replaced 旧名 instead of adding a group.
        assertEquals(1, CardDatabase.loadGroups(ctx).size());

        // a group created in this visit counts for a rename too
        act.findViewById(R.id.linear_group_manage).performClick();
        submitEditDialog(act, "客户");
        // Row 1 is 新名; renaming it to 客户 clashes with the group just created.
        row = swipe(list, 1);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        submitEditDialog(act, "客户");
        assertEquals("组名已存在!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("全部", "新名", "客户"), rows(list));

        row = swipe(list, 1);
        ((ViewGroup) row.getChildAt(1)).getChildAt(1).performClick();
        idle();
        act.getFragmentManager().findFragmentByTag("delete_dialog").getView()
                .findViewById(R.id.btn_delete_ok).performClick();
        assertEquals(Arrays.asList("全部", "客户"), rows(list));
        assertEquals(1, CardDatabase.loadGroups(ctx).size());
    }
}
