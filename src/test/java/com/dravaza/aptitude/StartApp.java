package com.dravaza.aptitude;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dravaza.server.ServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as the README says: not one of the tests (its name
 * keeps it out of the normal test run). The server stand-in runs on an empty data folder meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		ServerStandIn server = ServerStandIn.start(Files.createTempDirectory("standin").toFile());
		try {
			// Robolectric has made the manifest's Application; Android then starts the launcher activity.
			Application app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// The cast is unchecked because the class name comes from the manifest's launch
			// intent, which is why the method suppresses the warning.
			Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			// Runs the tasks the activity posted to the main looper, so the list is filled before
			// it is read.
			shadowOf(Looper.getMainLooper()).idle();

			System.out.println(app.getClass().getSimpleName() + " started " + launcher.getSimpleName() + ":");
			// The launcher layout must hold a ListView with this id and an adapter set on it;
			// otherwise the cast or the loop fails.
			ListView list = (ListView) activity.findViewById(R.id.list);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println("  " + TestData.row_text(list, i, R.id.tv_topic));
			}
			View screen = activity.getWindow().getDecorView();
			// The size comes from the laid-out decor view. Bitmap.createBitmap throws if either
			// side is zero, and NATIVE graphics mode makes the draw produce real pixels.
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			// The path is relative to the working directory, so the target folder must already
			// exist or FileOutputStream throws.
			File png = new File("target/" + launcher.getSimpleName() + ".png").getAbsoluteFile();
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality argument of 100 has no effect.
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture of the screen: " + png);
		} finally {
			server.stop();
		}
	}
}
