package org.velmeno.meteoemiliaromagna;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.FileOutputStream;
import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
		MainActivity activity = start(44.49, 11.34).get();
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
			ViewGroup page = show(activity, i);
			System.out.println("== " + title(tabHost, i));
			System.out.println(html(text(page)));
			WebView alba = sunrise(page);
			System.out.println(alba == null ? "(no sunrise box)" : html(alba));
			View window = activity.getWindow().getDecorView();
			Bitmap png = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(png));
			try (FileOutputStream out = new FileOutputStream("target/apprun-tab" + i + ".png")) {
				png.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/** Starts MainActivity at that position; latitude 0 means no position and no permission. */
	static ActivityController<MainActivity> start(double latitude, double longitude) {
		FeedServer.install();
		if (latitude != 0) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
			Location posizione = new Location(LocationManager.NETWORK_PROVIDER);
			posizione.setLatitude(latitude);
			posizione.setLongitude(longitude);
			LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
			shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, posizione);
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Selects tab i as a user does and returns the page the pager then shows. */
	static ViewGroup show(MainActivity activity, int i) {
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(i);
		return current((ViewPager) activity.findViewById(R.id.pager));
	}

	/** The page at the pager's current item: pages are laid out one pager width apart. */
	static ViewGroup current(ViewPager pager) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int c = 0; c < pager.getChildCount(); c++) {
			if (pager.getChildAt(c).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return (ViewGroup) pager.getChildAt(c);
			}
		}
		return null;
	}

	static String title(TabHost tabHost, int i) {
		return ((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).getText().toString();
	}

	/** The page's text view. */
	static WebView text(ViewGroup page) {
		return (WebView) ((ViewGroup) page.getChildAt(2)).getChildAt(0);
	}

	/** The page's map, or null when it shows none. */
	static Bitmap map(ViewGroup page) {
		ImageView mappa = (ImageView) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
		return mappa.getDrawable() == null ? null : ((BitmapDrawable) mappa.getDrawable()).getBitmap();
	}

	/** The sunrise/sunset box, or null when the page has none. */
	static WebView sunrise(ViewGroup page) {
		ViewGroup sopra = (ViewGroup) page.getChildAt(1);
		return sopra.getChildCount() > 1 ? (WebView) sopra.getChildAt(1) : null;
	}

	/** The HTML that the view loaded, decoded. */
	static String html(WebView webView) throws Exception {
		return URLDecoder.decode(shadowOf(webView).getLastLoadData().data, "UTF-8");
	}
}
