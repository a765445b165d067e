/*
 * Finds the launcher activity through the PackageManager and builds it with Robolectric, using the
 * launcher intent. It then runs the main looper for about three seconds so pending callbacks can
 * finish. Afterwards it draws the content view into a bitmap, saves it as a PNG at the start.png
 * path and walks the view tree depth-first, printing every shown text, or the hint in brackets for
 * an empty field.
 */
package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * Run by Start (not a test): the app as the system starts it, i.e. the activity that the
 * manifest's MAIN/LAUNCHER filter names, resolved through the PackageManager.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Restricting the intent to the app's package means only the app's own launcher activity
		// can match.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
		System.out.println("launcher activity: " + info.activityInfo.name);
		// Gives the intent an explicit component, so the activity receives the same intent it was
		// resolved from.
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		// setup runs create, start, postCreate, resume and visible, so the views are laid out
		// before drawing.
		Activity activity = Robolectric.buildActivity(type, launcher).setup().get();

		// Lets the app's requests to the backend come back and their callbacks run.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			// idle runs the tasks due now on the main looper; the 50 ms sleep lets replies from
			// other threads arrive between passes, about 60 passes in all.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		View content = activity.findViewById(android.R.id.content);
		// Sized to the content view as laid out.
		Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("start.png", "target/start-screen.png"));
		// Creates missing parent folders, e.g. target/ for the default path.
		png.getAbsoluteFile().getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png.getAbsolutePath());
		System.out.println("texts shown:");
		printTexts(content);
	}

	private static void printTexts(View view) {
		// A hidden view is skipped together with all its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Text wins over hint; a field with neither prints nothing.
			if (text.getText().length() > 0) {
				System.out.println("  " + text.getText());
			} else if (text.getHint() != null) {
				System.out.println("  (" + text.getHint() + ")");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
