/*
 * Drives the card camera flow under Robolectric: the main screen opens the camera, batch shots go
 * to the preview and back, and single shots go to the BuCardBean recogniser through the
 * "kernel.vicard" action. The JpegCamera shadow makes each takePicture deliver a small real JPEG,
 * so saved shot files are non-empty. setUp routes bindService for RecogService to a real service
 * binder, so BuCardBean can run inside the test. Robolectric does not pass results between the
 * activities it builds, so each test reads a screen's result from its shadow and replays it into
 * the caller with receiveResult.
 */
package com.lorlatec.vicard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;

import com.lorlatec.vicard.activity.CameraActivity;
import com.lorlatec.vicard.activity.CardInfosEditActivity;
import com.lorlatec.vicard.activity.PersonalMainActivity;
import com.lorlatec.vicard.activity.PreViewActivity;
import com.lorlatec.vicard.model.ImageItem;
import com.lorlatec.vicard.model.Line;
import com.lorlatec.vicard.utils.PreferenceUtils;
import com.sinosecu.vicard.activity.R;

import kernel.BusinessCard.android.BuCardBean;
import kernel.BusinessCard.android.RecogService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTest.JpegCamera.class)
public class CameraTest {

    /** Robolectric's camera hands the jpeg callback an empty array; this one hands it a real JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Replaces the shadow's takePicture. The shutter and raw callbacks are ignored, and the
         * jpeg callback runs synchronously with a null Camera, so a click on the take button has
         * produced its file by the time performClick returns.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(jpeg(), null);
        }
    }

    /**
     * Encodes a 64x48 RGB image to JPEG in memory. A new BufferedImage is zero-filled, so the
     * picture is black. ImageIO's checked IOException is wrapped because the shadow's takePicture,
     * which calls this, declares no exceptions.
     */
    static byte[] jpeg() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Application app;
    /**
     * Supplies a file outside the app's files directory, used for the extensionless card in
     * buCardBeanByActionReturnsResultWithValue.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // When the component is bound, the shadow application hands back the binder of a service
        // instance built by Robolectric.
        app = RuntimeEnvironment.getApplication();
        // BuCardBean binds the real RecogService
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecogService.class),
                Robolectric.setupService(RecogService.class).onBind(null));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Runs BuCardBean on the intent until it finishes with resultCode and returns its result intent. */
    private static Intent recognise(Intent intent, int resultCode) throws InterruptedException {
        // The intent is copied, so the caller's instance can still be matched in receiveResult.
        BuCardBean bean = Robolectric.buildActivity(BuCardBean.class, new Intent(intent)).setup().get();
        // Pumps the main looper up to 500 times with a 10 ms sleep between rounds, about five
        // seconds in all. The sleep lets work outside the main looper progress between idles.
        for (int i = 0; i < 500 && !bean.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs anything posted after the last check.
        shadowOf(Looper.getMainLooper()).idle();
        // If the loop ran out, this fails instead of reading the result of an unfinished activity.
        assertTrue(bean.isFinishing());
        assertEquals(resultCode, shadowOf(bean).getResultCode());
        return shadowOf(bean).getResultIntent();
    }

    /** The engine's licence check refuses, so every one of the 13 items comes back empty. */
    private static void assertThirteenEmptyLines(Bundle result) {
        // A missing "list" entry fails here with a NullPointerException, not with an assertion
        // message.
        ArrayList<Line> lines = result.getParcelableArrayList("list");
        assertEquals(13, lines.size());
        assertEquals("姓名", lines.get(0).getText());
        for (Line line : lines) {
            assertEquals("", line.getNote());
        }
    }

    @Test
    public void batchShotsPreviewDeleteAndHandToMainScreen() throws Exception {
        // Both permissions are granted up front, so neither screen stops on a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        ActivityController<PersonalMainActivity> mainCtl = Robolectric.buildActivity(PersonalMainActivity.class).setup();
        PersonalMainActivity main = mainCtl.get();
        // The main screen must start the camera for a result with request code 101. The same
        // IntentForResult is used later to hand the camera's result back.
        click(main, R.id.iv_vicard_personal_tapic);
        IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, open.requestCode);

        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, open.intent).setup().get();
        // Switching the mode first makes take collect shots. Without it, take starts recognition
        // at once, as singleCardIsRecognisedAndOpensEditScreen shows.
        click(cam, R.id.camera_mode);
        click(cam, R.id.camera_take);
        Thread.sleep(2); // file names are time stamps
        click(cam, R.id.camera_take);
        // The preview receives both shots with position 1, the index of the newer shot.
        click(cam, R.id.camera_thumb);
        IntentForResult preview = shadowOf(cam).getNextStartedActivityForResult();
        ArrayList<ImageItem> shots = (ArrayList<ImageItem>) preview.intent.getSerializableExtra("photos");
        assertEquals(2, shots.size());
        assertTrue(new File(shots.get(1).getPath()).length() > 0);
        assertEquals(1, preview.intent.getIntExtra("position", -1));
        assertTrue(preview.intent.getBooleanExtra("IsCameraActivity", false));

        // delete the shown (last) shot, then back hands the rest to the camera
        PreViewActivity pre = Robolectric.buildActivity(PreViewActivity.class, preview.intent).setup().get();
        // Deleting the shown shot and pressing back leaves one shot in the preview's result, which
        // is then replayed into the camera.
        click(pre, R.id.im_delete_picPath);
        click(pre, R.id.btn_preview_back);
        shadowOf(cam).receiveResult(preview.intent, shadowOf(pre).getResultCode(), shadowOf(pre).getResultIntent());

        // Done finishes the camera with RESULT_OK and the remaining shots under "recogImgslist".
        // Only the first shot is left.
        click(cam, R.id.camera_done);
        assertTrue(cam.isFinishing());
        Intent done = shadowOf(cam).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
        ArrayList<ImageItem> kept = (ArrayList<ImageItem>) done.getSerializableExtra("recogImgslist");
        assertEquals(1, kept.size());
        assertEquals(shots.get(0).getPath(), kept.get(0).getPath());
        // The getter's default is true, so a missing extra fails too.
        assertFalse(done.getBooleanExtra("IsImportRecorg", true));

        // the main screen takes them and starts its batch when it comes back
        mainCtl.pause();
        // Pausing first and resuming after the result matches the platform order, where
        // onActivityResult comes before onResume. The batch is checked only after resume.
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, done);
        mainCtl.resume();
        // The kept shot lands in the static recogImages list and a dialog is shown. The getter's
        // default is true, so the "intent_isBatch" check also fails when the preference is unset.
        assertEquals(1, PersonalMainActivity.recogImages.size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(PreferenceUtils.getBoolean2(app, "intent_isBatch", true));
    }

    @Test
    public void oneShotForDetailScreenReturnsItsFile() {
        // With "IntentDetaileInfos", a single take ends the camera at once and returns the shot's
        // path under "lpFileName", located under CameraActivity.imageDir.
        Intent intent = new Intent(app, CameraActivity.class).putExtra("IntentDetaileInfos", true);
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        click(cam, R.id.camera_take);
        assertTrue(cam.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
        String path = shadowOf(cam).getResultIntent().getStringExtra("lpFileName");
        assertTrue(path.startsWith(CameraActivity.imageDir));
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void singleCardIsRecognisedAndOpensEditScreen() throws Exception {
        // CardInfosEditActivity's cancel starts the camera this way
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, new Intent(app, CameraActivity.class)).setup().get();
        click(cam, R.id.camera_take);
        IntentForResult recog = shadowOf(cam).getNextStartedActivityForResult();
        assertEquals("kernel.vicard", recog.intent.getAction());
        String shot = recog.intent.getStringExtra("lpFileName");
        // BuCardBean runs on the very intent the camera sent. Its result is then delivered back to
        // the camera.
        Intent result = recognise(recog.intent, Activity.RESULT_OK);
        shadowOf(cam).receiveResult(recog.intent, Activity.RESULT_OK, result);

        // The camera then opens the edit screen with the recognition bundle under "RecogValue". It
        // also writes the "flag" preference and stores a cropped copy's path in "selectPath".
        Intent edit = shadowOf(cam).getNextStartedActivity();
        assertEquals(CardInfosEditActivity.class.getName(), edit.getComponent().getClassName());
        assertThirteenEmptyLines(edit.getBundleExtra("RecogValue"));
        assertEquals("CameraActivity", PreferenceUtils.getString2(app, "flag", ""));
        // The last extension is swapped for "_cut.jpg", so /d/1700.jpg becomes /d/1700_cut.jpg.
        String cut = shot.substring(0, shot.lastIndexOf(".")) + "_cut.jpg";
        assertEquals(cut, PreferenceUtils.getString2(app, "selectPath", ""));
        assertTrue(new File(cut).length() > 0);
        // the edit screen closes the camera
        Robolectric.buildActivity(CardInfosEditActivity.class, edit).setup();
        // The camera only reports finishing after the edit screen has been set up.
        assertTrue(cam.isFinishing());
    }

    @Test
    public void buCardBeanByActionReturnsResultWithValue() throws Exception {
        // Writes a real JPEG into the app's files directory to serve as the card image.
        File card = new File(app.getFilesDir(), "card.jpg");
        FileOutputStream out = new FileOutputStream(card);
        out.write(jpeg());
        out.close();
        Intent intent = new Intent("kernel.vicard").putExtra("lpFileName", card.getPath())
                .putExtra("returntype", "withvalue");
        assertEquals(BuCardBean.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Bundle result = recognise(intent, Activity.RESULT_OK).getBundleExtra("GetRecogResult");
        assertThirteenEmptyLines(result);
        assertEquals(card.getPath(), result.getString("ReturnLPFileName"));

        // with no screen to hand the result to, it says so and ends
        shadowOf(app).checkActivities(true);
        recognise(new Intent("kernel.vicard").putExtra("lpFileName", card.getPath()), Activity.RESULT_CANCELED);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有找到应用程序"));
        // a missing, an empty or an extensionless card ends it without a result
        File empty = new File(app.getFilesDir(), "empty.jpg");
        // The empty card is a zero-byte file. The bare card has valid JPEG bytes but no extension.
        assertTrue(empty.createNewFile());
        File bare = tmp.newFile("card");
        Files.write(bare.toPath(), jpeg());
        for (File f : new File[]{new File(app.getFilesDir(), "missing.jpg"), empty, bare}) {
            // Each copy keeps returntype "withvalue", so only the file differs between runs. Each
            // run must end with RESULT_CANCELED.
            recognise(new Intent(intent).putExtra("lpFileName", f.getPath()), Activity.RESULT_CANCELED);
        }
    }
}
