/*
 * Starts every activity that the manifest lists for the launcher, with StandInServer running and
 * one tournament added, and writes a PNG of each screen to the folder named by the screens.dir
 * property, or target/screens by default. Each activity goes through Robolectric's full start-up
 * and gets half a second for background work. Its main looper is then run before the decor view is
 * drawn into a bitmap named after the activity's simple class name.
 */
package com.renveto.wallet_bellachess;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its launcher would: each launcher activity of the manifest, with the game
 * server stand-in on this machine, and saves each screen as a PNG under the build folder. Not part
 * of the test run: `mvn -B test -Dtest=LaunchApp` (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Rule
	public final StandInServer server = new StandInServer();

	@Test
	public void startEachLauncherScreen() throws Exception {
		// The tournament starts 600 seconds from now, so screens that list tournaments have one to
		// show.
		server.addTournament(600);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		for (ResolveInfo entry : entries) {
			Class<? extends Activity> type = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
			Intent intent = new Intent(launcher).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// Sleeping lets background threads finish and post their results; idling the main
			// looper then runs those posts before drawing.
			Thread.sleep(500);
			ShadowLooper.idleMainLooper();
			View decor = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File(dir, type.getSimpleName() + ".png");
			try (OutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so compress ignores the quality value of 100.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("started " + entry.activityInfo.name + " -> " + png);
		}
	}
}
