/*
 * Robolectric tests of a card's notes screens. Before each test GroupsTest.freshDb is called and a
 * card named 赵六 is made. openNotes then starts BeiZhuActivity with that card's id. The tests seed
 * or read notes directly through CardDatabase while driving the list, the text editor, the camera
 * round trip, the full-screen image, the delete dialog and the back key. Moves between screens go
 * through followController, which takes the intent the current screen started, checks its target
 * class and card id, and builds that screen next, so a chain of follows replays the app's own
 * navigation.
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.lorlatec.vicard.activity.BeiZhuActivity;
import com.lorlatec.vicard.activity.CameraActivity;
import com.lorlatec.vicard.activity.CreateBeiZhuImageActivity;
import com.lorlatec.vicard.activity.CreateBeiZhuTextActivtiy;
import com.lorlatec.vicard.activity.ViCardDetailedInformation;
import com.lorlatec.vicard.model.ImageData;
import com.lorlatec.vicard.utils.CardDatabase;
import com.polites.GestureImageView;
import com.sinosecu.vicard.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private Context ctx;
    /**
     * Id of the card made in setUp; followController fails any started screen that does not carry
     * it under selectedCardModel_Id.
     */
    private int cardId;

    @Before
    public void setUp() throws Exception {
        GroupsTest.freshDb();
        ctx = RuntimeEnvironment.getApplication();
        cardId = GroupsTest.newCard(ctx, "赵六").getCardId();
    }

    /**
     * Each call builds a new BeiZhuActivity through create, start and resume, so tests call it
     * again to see notes written directly to CardDatabase after an earlier screen was built.
     */
    private BeiZhuActivity openNotes() {
        Intent in = new Intent(ctx, BeiZhuActivity.class);
        in.putExtra("selectedCardModel_Id", cardId);
        return Robolectric.buildActivity(BeiZhuActivity.class, in).setup().get();
    }

    private static ListView list(Activity a) {
        return a.findViewById(a.getResources().getIdentifier("listview_beizhu", "id", a.getPackageName()));
    }

    /**
     * Asks the adapter for a new row view (no convertView) rather than reading laid-out children,
     * so any row can be read whether or not it is on screen; the creation entry shows its label in
     * this same text view.
     */
    private static String rowText(ListView list, int row) {
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(R.id.tv_item_beizhu_textnote)).getText().toString();
    }

    /** Follows the next started activity, checking its class and the card id it carries. */
    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        return followController(from, cls).get();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each intent is
     * followed once; tests that only want to inspect it first use peekNextStartedActivity. When
     * nothing was started, next is null and the test fails. The controller comes back already set
     * up, so a caller can drive further lifecycle steps.
     */
    private <T extends Activity> ActivityController<T> followController(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        assertEquals(cardId, next.getIntExtra("selectedCardModel_Id", -1));
        return Robolectric.buildActivity(cls, next).setup();
    }

    private void click(Activity a, String idName) {
        a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName())).performClick();
    }

    /**
     * With two notes the list has three rows: the later note first, the earlier one second, and
     * the creation entry, labelled addCardinfos, last.
     */
    @Test
    public void listShowsNotesNewestFirstEndingWithCreation() {
        CardDatabase.saveNote(ctx, "第一条", null, cardId);
        CardDatabase.saveNote(ctx, "第二条", null, cardId);
        ListView list = list(openNotes());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("第二条", rowText(list, 0));
        assertEquals("第一条", rowText(list, 1));
        assertEquals(ctx.getString(R.string.addCardinfos), rowText(list, 2));
    }

    @Test
    public void addTextNoteThenEditIt() {
        BeiZhuActivity notes = openNotes();
        click(notes, "btn_beizhu_text");
        CreateBeiZhuTextActivtiy text = follow(notes, CreateBeiZhuTextActivtiy.class);
        ((EditText) text.findViewById(R.id.et_create_beizhu_textnote_edit)).setText("记得回电");
        text.findViewById(R.id.btn_create_beizhu_textnote_save).performClick();
        // Saving ends by starting BeiZhuActivity again with the card id, which follow checks.
        notes = follow(text, BeiZhuActivity.class);
        assertEquals("记得回电", rowText(list(notes), 0));

        ListView list = list(notes);
        list.performItemClick(null, 0, 0);
        // Peeking leaves the intent queued, so followController below can still take it; the
        // tapped note travels as a serializable ImageData under beiZhuModel.
        Intent next = shadowOf(notes).peekNextStartedActivity();
        assertEquals("记得回电", ((ImageData) next.getSerializableExtra("beiZhuModel")).getTextNote());
        ActivityController<CreateBeiZhuTextActivtiy> editing = followController(notes, CreateBeiZhuTextActivtiy.class);
        text = editing.get();
        EditText edit = text.findViewById(R.id.et_create_beizhu_textnote_edit);
        assertEquals("记得回电", edit.getText().toString());
        edit.setText("已回电");
        // leaving the app and coming back keeps the unsaved edit
        editing.pause().stop().restart().start().resume();
        assertEquals("已回电", edit.getText().toString());
        text.findViewById(R.id.btn_create_beizhu_textnote_save).performClick();
        List<ImageData> stored = CardDatabase.loadCardNotes(ctx, cardId);
        // loadCardNotes returns one entry more than there are notes, with the oldest note at index
        // 1 (see longPressDeletesANote), so 2 here means saving the edit replaced the note instead
        // of adding a second one.
        assertEquals(2, stored.size());
        assertEquals("已回电", stored.get(1).getTextNote());
        assertEquals("已回电", rowText(list(follow(text, BeiZhuActivity.class)), 0));
    }

    @Test
    public void imageNoteFromCameraOpensTheSameNoteFullScreen() throws Exception {
        BeiZhuActivity notes = openNotes();
        click(notes, "btn_beizhu_image");
        // The image button starts CameraActivity for a result, with IntentDetaileInfos set to
        // true.
        ShadowActivity.IntentForResult camera = shadowOf(notes).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertTrue(camera.intent.getBooleanExtra("IntentDetaileInfos", false));

        File shot = new File(ctx.getFilesDir(), "shot.jpg");
        FileOutputStream out = new FileOutputStream(shot);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Plays the camera's reply: RESULT_OK, with lpFileName pointing at the 40x20 JPEG written
        // just above.
        shadowOf(notes).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("lpFileName", shot.getPath()));
        // Once the result is handled, the shot no longer exists at its path.
        assertFalse(shot.exists());
        CardDatabase.saveNote(ctx, "之后一", null, cardId);
        CardDatabase.saveNote(ctx, "之后二", null, cardId);

        notes = openNotes();
        ListView list = list(notes);
        // rows: 之后二, 之后一, image, creation; the image is loadCardNotes index 1
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.relayout_item_beizhu_imagenote).getVisibility());
        list.performItemClick(row, 2, 2);
        Intent next = shadowOf(notes).peekNextStartedActivity();
        // The position extra is the note's loadCardNotes index, not the list row: with three
        // notes, row 2 maps to index 1.
        assertEquals(1, next.getIntExtra("position", -1));
        CreateBeiZhuImageActivity image = follow(notes, CreateBeiZhuImageActivity.class);
        GestureImageView view = image.findViewById(R.id.gestureView);
        // The full-screen view gets the photo at its own width of 40, not scaled down.
        assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        // leaving by cancel leaves no recycled bitmap in the view, which the exit animation redraws
        image.findViewById(R.id.btn_create_beizhu_imagenote_cancel).performClick();
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertTrue(shown == null || !shown.isRecycled());

        // a large photo is shown scaled by its own size: 2400x1600 is over 3145728 pixels, a quarter side
        File big = new File(ctx.getFilesDir(), "big.jpg");
        out = new FileOutputStream(big);
        Bitmap.createBitmap(2400, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // A note with no text and only an image path; as the newest note it becomes row 0 below.
        CardDatabase.saveNote(ctx, null, big.getPath(), cardId);
        list = list(openNotes());
        ImageView bigView = list.getAdapter().getView(0, null, list).findViewById(R.id.iv_item_beizhu_imagenote);
        // 2400x1600 is 3840000 pixels, so each side is quartered: 2400 / 4 = 600.
        assertEquals(600, ((BitmapDrawable) bigView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void longPressDeletesANote() {
        CardDatabase.saveNote(ctx, "留着", null, cardId);
        CardDatabase.saveNote(ctx, "删掉", null, cardId);
        BeiZhuActivity notes = openNotes();
        ListView list = list(notes);
        // The long-press listener is called directly with no view, on row 0, which is the newer
        // note 删掉.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        GroupsTest.idle();
        View dialog = notes.getFragmentManager().findFragmentByTag("delete_dialog").getView();
        dialog.findViewById(R.id.btn_delete_ok).performClick();
        List<ImageData> stored = CardDatabase.loadCardNotes(ctx, cardId);
        // One note plus the extra loadCardNotes entry; 留着 is still at index 1.
        assertEquals(2, stored.size());
        assertEquals("留着", stored.get(1).getTextNote());
        // The same activity's list is refreshed without reopening: one note row plus the creation
        // entry.
        assertEquals(2, list(notes).getAdapter().getCount());
        assertEquals("留着", rowText(list(notes), 0));
    }

    @Test
    public void backLeadsFromNoteScreensToListAndFromListToCard() {
        CardDatabase.saveNote(ctx, "备注", null, cardId);
        BeiZhuActivity notes = openNotes();
        click(notes, "btn_beizhu_text");
        CreateBeiZhuTextActivtiy text = follow(notes, CreateBeiZhuTextActivtiy.class);
        text.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back from an untouched editor saves nothing: there is still one note plus the extra
        // entry.
        assertEquals(2, CardDatabase.loadCardNotes(ctx, cardId).size());
        notes = follow(text, BeiZhuActivity.class);
        // Back on the list both finishes it and starts the card's detail screen with the same card
        // id.
        notes.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(notes.isFinishing());
        Intent next = shadowOf(notes).getNextStartedActivity();
        assertEquals(ViCardDetailedInformation.class.getName(), next.getComponent().getClassName());
        assertEquals(cardId, next.getIntExtra("selectedCardModel_Id", -1));
        // the creation entry is not a note: tapping it opens nothing
        notes = openNotes();
        // With one note, row 1 is the creation entry.
        list(notes).performItemClick(null, 1, 1);
        assertNull(shadowOf(notes).getNextStartedActivity());
    }
}
