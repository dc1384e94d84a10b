/*
 * Tests gallery import end to end under Robolectric with native graphics. Images with real JPEG or
 * PNG bytes are inserted into the shadow media store. The main screen's menu opens the folder grid
 * for request 100, where albums are browsed, pages previewed and ticked images returned. That
 * result is fed back into the same main activity to run batch recognition. openFolder stores the
 * main controller and request intent in fields so the batch test can deliver the folder's result
 * to that instance. waitFor polls the main looper with short sleeps, since grids, titles and batch
 * flags change only after queued work runs.
 */
package com.lorlatec.vicard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlatec.vicard.activity.FloderActivity;
import com.lorlatec.vicard.activity.PersonalMainActivity;
import com.lorlatec.vicard.activity.PreViewActivity;
import com.lorlatec.vicard.model.Card;
import com.lorlatec.vicard.model.ImageItem;
import com.lorlatec.vicard.utils.CardDatabase;
import com.lorlatec.vicard.utils.CardRecognizeThread;
import com.lorlatec.vicard.utils.PreferenceUtils;
import com.sinosecu.vicard.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Import from the gallery (FloderActivity, PreViewActivity) and the batch recognition behind it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportTest {
    private ActivityController<PersonalMainActivity> main;
    private Intent folderIntent;
    /**
     * Counter behind DATE_ADDED: images get 1000, 1001, … in the order added, so the later one is
     * newer.
     */
    private int added;

    @Before
    public void setUp() throws Exception {
        GroupsTest.freshDb();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Puts an image in the media store the platform's way; without bytes no file is written. */
    private String addImage(String dir, String name, String mime, byte[] bytes) throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Images.Media.MIME_TYPE, mime);
        v.put(MediaStore.Images.Media.RELATIVE_PATH, dir);
        // The store assigns the file path; it is read back from the DATA column and the bytes are
        // written there.
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        String path;
        try (android.database.Cursor c = cr.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        if (bytes != null) {
            new File(path).getParentFile().mkdirs();
            Files.write(new File(path).toPath(), bytes);
        }
        // what the platform's scanner fills in; a distinct time per image keeps "newest" defined
        v.clear();
        // With no bytes the row still reports 20000, above the 10 KB cut-off, so "gone.png" is
        // listed although its file does not exist.
        v.put(MediaStore.Images.Media.SIZE, bytes == null ? 20000 : bytes.length);
        v.put(MediaStore.Images.Media.DATE_ADDED, 1000 + added++);
        cr.update(uri, v, null, null);
        return path;
    }

    /** A real noisy image of some 30 KB or more, above the 10 KB that MediaQuery skips. */
    private static byte[] image(String format) throws Exception {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        // A fixed seed yields the same bytes each run; random pixels compress poorly, which keeps
        // the file large.
        Random r = new Random(7);
        for (int x = 0; x < 160; x++)
            for (int y = 0; y < 120; y++)
                img.setRGB(x, y, r.nextInt());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 500 rounds of idle plus 10 ms sleep, about 5 s. The final idle and assert make a
        // timeout fail here.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Main screen, overflow, 导入识别: the gallery screen opened for result 100. */
    private FloderActivity openFolder() throws Exception {
        main = Robolectric.buildActivity(PersonalMainActivity.class).setup();
        PersonalMainActivity act = main.get();
        act.findViewById(R.id.tv_vicard_personal_mulchoose).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.dialog_list_info);
        // Menu position 1 is the import entry; it must start FloderActivity for result with
        // request code 100.
        items.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(FloderActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(100, started.requestCode);
        // Paused and stopped, as when the gallery covers the main screen; the batch test later
        // restarts it.
        main.pause().stop();
        folderIntent = started.intent;
        return Robolectric.buildActivity(FloderActivity.class, folderIntent).setup().get();
    }

    private static GridView grid(FloderActivity f) {
        return f.findViewById(R.id.id_gridView);
    }

    private static List<String> shown(GridView grid) {
        List<String> l = new ArrayList<>();
        // A null adapter counts as no images, so waits can start before the grid is filled.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
            l.add(((ImageItem) grid.getAdapter().getItem(i)).getPath());
        return l;
    }

    private static CheckBox cell(GridView grid, int position) {
        // A new cell view per call, bound to that position, so its checkbox click acts on that
        // image.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.cBox);
    }

    @Test
    public void browseImagesNewestFirstAndByAlbum() throws Exception {
        // With storage removed the screen loads nothing and only shows a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        FloderActivity none = Robolectric.buildActivity(FloderActivity.class).setup().get();
        assertEquals("暂无外部存储", ShadowToast.getTextOfLatestToast());
        // nothing loaded: the title tap does nothing, OK closes like Back
        none.findViewById(R.id.floder_selsect).performClick();
        none.findViewById(R.id.floder_ok).performClick();
        assertTrue(none.isFinishing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String a = addImage("Pictures/", "a.jpg", "image/jpeg", image("jpg"));
        String b = addImage("DCIM/", "b.jpg", "image/jpeg", image("jpg"));
        String c = addImage("Pictures/", "c.jpg", "image/jpeg", image("jpg"));
        FloderActivity f = openFolder();
        GridView grid = grid(f);
        waitFor(() -> shown(grid).size() == 3);
        // Newest first: c was added last, so its DATE_ADDED is highest.
        assertEquals(List.of(c, b, a), shown(grid));
        assertEquals(3, grid.getNumColumns());
        TextView title = f.findViewById(R.id.floder_selsect);
        assertEquals("最近图片", title.getText().toString());

        title.performClick();
        PopupWindow albums = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(albums.isShowing());
        ListView list = albums.getContentView().findViewById(R.id.dialog_list_info);
        // Three entries: the recent list and one per folder, Pictures and DCIM. Entry 1 is
        // Pictures.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals("Pictures", title.getText().toString());
        waitFor(() -> shown(grid).size() == 2);
        // Filtering to Pictures keeps newest-first order and drops DCIM's b.
        assertEquals(List.of(c, a), shown(grid));
    }

    @Test
    public void previewPagesThroughTheAlbum() throws Exception {
        for (String n : new String[]{"a.jpg", "b.jpg", "c.jpg"})
            addImage("Pictures/", n, "image/jpeg", image("jpg"));
        FloderActivity f = openFolder();
        GridView grid = grid(f);
        waitFor(() -> shown(grid).size() == 3);
        grid.performItemClick(null, 1, 1);
        Intent in = shadowOf(f).getNextStartedActivity();
        assertEquals(PreViewActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("最近图片", in.getStringExtra("album"));
        PreViewActivity p = Robolectric.buildActivity(PreViewActivity.class, in).setup().get();
        TextView title = p.findViewById(R.id.tv_preview_title);
        // The title is one-based: the tapped position 1 of 3 shows "2/3".
        waitFor(() -> "2/3".equals(title.getText().toString()));
        ((ViewPager) p.findViewById(R.id.preview_viewpager)).setCurrentItem(2);
        assertEquals("3/3", title.getText().toString());
    }

    @Test
    public void pickReturnsTickedImagesAndRefusesAPngThatFailedToLoad() throws Exception {
        String jpg = addImage("Pictures/", "card.jpg", "image/jpeg", image("jpg"));
        String png = addImage("Pictures/", "good.png", "image/png", image("png"));
        // No bytes, so no file: its thumbnail fails to load.
        addImage("Pictures/", "gone.png", "image/png", null);
        FloderActivity f = openFolder();
        GridView grid = grid(f);
        // Newest first gives gone.png at 0, good.png at 1 and card.jpg at 2.
        waitFor(() -> shown(grid).size() == 3);
        // the thumbnails load through the image loader: the real PNG loads, the missing one fails
        for (int i = 0; i < 3; i++)
            grid.getAdapter().getView(i, null, grid);
        // Waits until the loader marks the PNG at index 1 valid, so its tick is accepted.
        waitFor(() -> ((ImageItem) grid.getAdapter().getItem(1)).isValid());

        cell(grid, 0).performClick();
        // Cell 0 is the PNG that failed to load; ticking it is refused with this toast.
        assertEquals("请选择正确格式的图片！", ShadowToast.getTextOfLatestToast());
        cell(grid, 1).performClick();
        cell(grid, 2).performClick();
        f.findViewById(R.id.floder_ok).performClick();

        assertTrue(f.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        Intent data = shadowOf(f).getResultIntent();
        assertTrue(data.getBooleanExtra("IsImportRecorg", false));
        List<ImageItem> picked = (List<ImageItem>) data.getSerializableExtra("recogImgslist");
        // Ticked in grid order, so the PNG comes before the JPEG.
        assertEquals(List.of(png, jpg), List.of(picked.get(0).getPath(), picked.get(1).getPath()));
        assertTrue(PreferenceUtils.getBoolean2(f, "intent_isBatch", false));

        // nothing ticked: OK closes like Back, with no data
        FloderActivity g = Robolectric.buildActivity(FloderActivity.class).setup().get();
        waitFor(() -> shown(grid(g)).size() == 3);
        g.findViewById(R.id.floder_ok).performClick();
        assertTrue(g.isFinishing());
        assertNull(shadowOf(g).getResultIntent());
    }

    @Test
    public void batchRecognitionBehindTheRefusedLicenceCheck() throws Exception {
        // a batch that ended earlier in this process left the shared list dropped
        PersonalMainActivity.cachedCards = null;
        byte[] bytes = image("jpg");
        String a = addImage("Pictures/", "a.jpg", "image/jpeg", bytes);
        // Both images use the same bytes, so either cut file can be compared with them.
        String b = addImage("Pictures/", "b.jpg", "image/jpeg", bytes);
        FloderActivity f = openFolder();
        GridView grid = grid(f);
        waitFor(() -> shown(grid).size() == 2);
        cell(grid, 0).performClick();
        cell(grid, 1).performClick();
        f.findViewById(R.id.floder_ok).performClick();

        PersonalMainActivity act = main.get();
        // The stopped main screen is restarted and started before receiveResult, and resumed after
        // it, as the platform delivers a result before onResume.
        main.restart().start();
        shadowOf(act).receiveResult(folderIntent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        main.resume();
        // one placeholder per image at the top and the progress dialog while the thread runs
        ListView list = act.findViewById(R.id.swipe_listview);
        assertEquals(Set.of(a, b), Set.of(((Card) list.getAdapter().getItem(0)).getImagePath(),
                ((Card) list.getAdapter().getItem(1)).getImagePath()));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog shows while the batch thread runs.
        assertTrue(progress.isShowing());

        // The batch is over when both static flags are false.
        waitFor(() -> !PersonalMainActivity.importRecog && !PersonalMainActivity.isRecognizing);
        // each image was processed to its _cut.jpg, the source kept; no card was recognised
        for (String p : new String[]{a, b}) {
            // Each cut file holds exactly the source bytes.
            assertArrayEquals(bytes, Files.readAllBytes(new File(p.replace(".jpg", "_cut.jpg")).toPath()));
            assertTrue(new File(p).exists());
        }
        assertEquals(0, CardDatabase.loadAllCards(act).size());
        // The default true passed here shows the flag was actually written back as false.
        assertFalse(PreferenceUtils.getBoolean2(act, "intent_isBatch", true));
        // single-shot recognition over the same images ends with recognition no longer running
        new CardRecognizeThread(act, true, new ArrayList<>(), null).run();
        assertFalse(PersonalMainActivity.isRecognizing);

        // back on screen the list is reloaded from the database and the dialog closes
        main.pause().resume();
        // After resuming, the list is rebuilt from the database, which holds no cards, so the
        // placeholders are gone.
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertFalse(progress.isShowing());
    }
}
