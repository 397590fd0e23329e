package org.velmeno.meteoemiliaromagna;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.net.URLDecoder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.velmeno.stubs.FeedServer;

/**
 * What the start and the tests do as a user or a host would: start MainActivity, pick a tab,
 * and read what a page shows.
 */
class Pages {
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

	/** The colour at the centre of one of the app's drawables. */
	static int centre(String drawable) {
		Context app = RuntimeEnvironment.getApplication();
		Bitmap icona = BitmapFactory.decodeResource(app.getResources(),
				app.getResources().getIdentifier(drawable, "drawable", app.getPackageName()));
		return icona.getPixel(icona.getWidth() / 2, icona.getHeight() / 2);
	}
}
