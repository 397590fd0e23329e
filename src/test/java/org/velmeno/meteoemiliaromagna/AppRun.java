package org.velmeno.meteoemiliaromagna;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velmeno.stubs.FeedServer;

/**
 * The start: does the host's part and no more. Serves the bulletins from -Dfeeds (stubs/feeds
 * unless given), grants the location permission with a position in the region, builds
 * MainActivity, then selects each tab and prints what it shows, with a PNG of the window in
 * target/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
	@Test
	public void run() throws Exception {
		System.setProperty(FeedServer.FOLDER, System.getProperty(FeedServer.FOLDER, "stubs/feeds"));
		MainActivity activity = Pages.start(44.49, 11.34).get();
		TabHost tabHost = activity.findViewById(android.R.id.tabhost);
		for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
			ViewGroup page = Pages.show(activity, i);
			System.out.println("== " + Pages.title(tabHost, i));
			System.out.println(Pages.html(Pages.text(page)));
			WebView alba = Pages.sunrise(page);
			System.out.println(alba == null ? "(no sunrise box)" : Pages.html(alba));
			View window = activity.getWindow().getDecorView();
			Bitmap png = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(png));
			try (FileOutputStream out = new FileOutputStream("target/apprun-tab" + i + ".png")) {
				png.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
