/*
 * Runs the app once from the launcher activity against a chosen data folder. Its .xml list files
 * are copied into the app's files folder, and the main activity is built. The visible texts are
 * printed and the window is drawn to a PNG. Finally the list files are copied back, so changes the
 * app made land in the data folder.
 */
package com.solsazo.chorechecklist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsazo.chorechecklistcloudconnector.ListProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app as the launcher does, on the data folder named by -Ddata (its list files are
 * copied in, and back after the run), prints the texts the screen shows and writes
 * target/start.png. README: mvn test -Dtest=StartApp -Ddata=folder
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Without -Ddata the folder is target/data, which mkdirs creates if it is absent.
		File data = new File(System.getProperty("data", "target/data"));
		data.mkdirs();
		// The connector's provider is registered before the activity is built, so the app's calls
		// to it resolve.
		Robolectric.setupContentProvider(ListProvider.class, ChoreChecklistApplication.PROVIDER_NAME);
		File appFolder = RuntimeEnvironment.getApplication().getFilesDir();
		copyLists(data, appFolder);

		Activity activity = Robolectric.buildActivity(ChoreChecklistActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The bitmap matches the decor view's laid-out size, and native graphics mode makes the
		// draw render real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		copyLists(appFolder, data);
	}

	private static void copyLists(File from, File to) throws Exception {
		// listFiles returns null for a missing folder, which is then treated as empty.
		File[] files = from.listFiles();
		for (File file : files != null ? files : new File[0]) {
			// Only .xml files are copied, and files already at the target are replaced.
			if (file.getName().endsWith(".xml")) {
				Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private static void printTexts(View view) {
		// Prints only TextViews that are shown and not empty, in depth-first order.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
