/*
 * Boots the real MainActivity under Robolectric with native graphics. It prints which application
 * class started, with its user agent and mode. It then walks the decor view depth-first for texts,
 * and draws the laid-out window into a bitmap that is saved as a PNG.
 */
package com.elnebex.android.client;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnebex.android.client.communicate.Configuration;
import com.elnebex.android.client.main.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): the host launches the app, whose screen texts are printed and drawn to
 * target/screen.png. The test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// setup drives create, start, postCreate, resume and visible, so the window is attached
		// and laid out before it is measured or drawn.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println(activity.getApplication().getClass().getName() + " started, user agent "
				+ MyApplicationAbstract.USER_AGENT + ", mode " + Configuration.getModeOfApplication());
		View root = activity.getWindow().getDecorView();
		print(root);
		// The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// PNG is lossless, so the quality value has no effect; the target folder must already
		// exist.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
	}

	private static void print(View view) {
		// Buttons and other TextView subclasses are printed as well.
		if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		}
		// The loop condition checks for ViewGroup on every pass, so a plain view runs no
		// iterations and children are visited in order, depth-first.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
