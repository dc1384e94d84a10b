/*
 * Boots the app inside a Robolectric test. The contacts stub and StandInServer are started first.
 * The launcher activity is found by asking the package manager rather than by naming it, then it
 * is set up, its queued main-thread work is run, and its window is drawn into a PNG.
 */
package com.lorlatec.vicard;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.ContactsContract;
import android.view.View;

import com.lorlatec.vicard.stubs.ContactsStubProvider;

import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/**
 * The app's start here: Robolectric is the host. It sets going the stand-ins (contacts provider,
 * company servers), starts the launcher activity that the manifest declares, and writes what the
 * screen shows to target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Registered before any activity starts, so queries the app makes on
		// ContactsContract.AUTHORITY reach the stub.
		Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
		StandInServer.start();

		Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// If the manifest declares several launchers, the first one is taken; if it declares none,
		// get(0) throws.
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		ShadowLooper.idleMainLooper();

		View screen = activity.getWindow().getDecorView();
		// Sized from the decor view as laid out by setup; a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Real pixels are drawn because the class runs in native graphics mode.
		screen.draw(new Canvas(bitmap));
		// The buildDir system property picks the folder; otherwise it is target, relative to the
		// working directory.
		File png = new File(System.getProperty("buildDir", "target"), "start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.getName() + "; screen written to " + png.getAbsolutePath());
	}
}
