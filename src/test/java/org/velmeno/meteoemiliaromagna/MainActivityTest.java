/*
 * Robolectric tests of MainActivity against Emilia bulletins written as JSON into a temporary
 * folder, which FeedServer serves for the bulletin URL. serve builds a three-day bulletin whose
 * texts carry the day index, so a page's HTML shows which day it came from. Each test writes the
 * bulletin, starts the activity through Pages, and then reads tab titles, page HTML and map
 * pixels. Together they check the six titles, the error page for a missing, truncated or short
 * bulletin, the sunrise box, tab and pager sync, and the reload on a later day.
 */
package org.velmeno.meteoemiliaromagna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velmeno.meteocommon.MyPagerAdapter;
import org.velmeno.stubs.FeedServer;

/**
 * The bulletin must be written before Pages.start, since the activity reads it during onCreate.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder feeds = new TemporaryFolder();
	/**
	 * The file name keeps the "?dl=1" query because FeedServer looks a URL up as host, path and
	 * raw query.
	 */
	private File bollettino;

	@Before
	public void serveFeeds() {
		// Every test gets a fresh folder, so no bulletin is served until serve writes one, which
		// the first pass of the error test needs.
		System.setProperty(FeedServer.FOLDER, feeds.getRoot().getPath());
		bollettino = new File(feeds.getRoot(), "storage.example/bollettinoarpae.json?dl=1");
		bollettino.getParentFile().mkdirs();
	}

	/** An Emilia bulletin: day d's validità is "giorno d", its cielo the given text with " d". */
	private void serve(String cielo, String iconaC1, String iconaC13) throws Exception {
		JSONObject json = new JSONObject();
		String[] giorni = { "oggi", "domani", "dopodomani" };
		for (int d = 0; d < 3; d++) {
			JSONObject minima = new JSONObject(), massima = new JSONObject();
			for (int t = 1; t <= 13; t++) {
				// Minima t1..t13 hold 1..13 and maxima T1..T13 hold 21..33, so the two kinds of
				// box never show the same number.
				minima.put("t" + t, new JSONObject().put("@attributes", new JSONObject().put("dato", t)));
				massima.put("T" + t, new JSONObject().put("@attributes", new JSONObject().put("dato", 20 + t)));
			}
			JSONObject mappa = new JSONObject();
			for (int c = 1; c <= 14; c++) {
				// Only cells C1 and C13 vary; the other twelve always show a003.
				String icona = c == 1 ? iconaC1 : c == 13 ? iconaC13 : "a003";
				mappa.put("C" + c, new JSONObject().put("@attributes", new JSONObject().put("icona", icona)));
			}
			JSONObject testo = new JSONObject().put("cielo", cielo + " " + d).put("temperatura", "miti")
					.put("vento", "deboli").put("mare", "calmo");
			// Both halves share one map, so a day's AM and PM pages differ in the temperatures
			// drawn: minima in the morning, maxima in the afternoon, as the tests assert.
			json.put(giorni[d], new JSONObject().put("xml", new JSONObject()
					.put("@attributes", new JSONObject().put("emissione", "emesso alle 11:30").put("validita", "giorno " + d))
					.put("dati", new JSONObject().put("temperatura_minima", minima).put("temperatura_massima", massima))
					.put("regionale", new JSONObject().put("testo", testo)
							.put("mappe", new JSONObject().put("mattina", mappa).put("pomeriggio", mappa)))));
		}
		Files.write(bollettino.toPath(), json.toString(1).getBytes("UTF-8"));
	}

	@Test
	public void startShowsTheBulletinInSixTabs() throws Exception {
		serve("Sereno & <b>mite</b>", "a001", "z999");
		MainActivity activity = Pages.start(0, 0).get();
		TabHost tabHost = activity.findViewById(android.R.id.tabhost);
		Calendar giorno = Calendar.getInstance();
		// Titles give only the day of month; for example, on the 31st of a month, domani is 1.
		giorno.add(Calendar.HOUR, 24);
		int domani = giorno.get(Calendar.DAY_OF_MONTH);
		giorno.add(Calendar.HOUR, 24);
		int dopodomani = giorno.get(Calendar.DAY_OF_MONTH);
		// Today's two tabs have no day number; every later tab is prefixed by its day, for example
		// "1 AM".
		String[] titoli = { "AM", "PM", domani + " AM", domani + " PM", dopodomani + " AM", dopodomani + " PM" };
		assertEquals(6, tabHost.getTabWidget().getTabCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(titoli[i], Pages.title(tabHost, i));
		}

		ViewGroup page = Pages.show(activity, 0);
		String html = Pages.html(Pages.text(page));
		// Page 0 is today's morning, so it shows the validità of "oggi".
		assertTrue(html, html.contains("Previsioni per giorno 0."));
		// Markup in the feed's text is shown as text.
		assertTrue(html, html.contains("Sereno &amp; &lt;b&gt;mite&lt;/b&gt; 0"));
		assertTrue(html, html.contains("emesso alle 11:30."));

		Bitmap map = Pages.map(page);
		// C1 (a001) is drawn as meteo_a1 at (0, 130), 64 px; C13's code is unknown and draws
		// nothing at (0, 30), below its temperature box.
		assertEquals(Pages.centre("meteo_a1"), map.getPixel(28, 158));
		assertEquals(0, Color.alpha(map.getPixel(28, 80)));
		// A morning page's temperatures are minima, in blue boxes.
		int box = map.getPixel(70, 197);
		// Thresholds tell a blue box from a red one without fixing exact colour values.
		assertTrue(Integer.toHexString(box), Color.blue(box) > 100 && Color.red(box) < 60);
	}

	@Test
	public void noBulletinOrABrokenOneShowsTheErrorPage() throws Exception {
		for (boolean rotto : new boolean[] { false, true }) {
			if (rotto) {
				// The first pass serves no file at all, and the second a truncated JSON that
				// cannot parse.
				Files.write(bollettino.toPath(), "{\"oggi\": ".getBytes("UTF-8"));
			}
			// A fresh activity each pass, since the bulletin is read when the activity starts.
			ViewGroup page = Pages.show(Pages.start(0, 0).get(), 0);
			assertTrue(Pages.html(Pages.text(page)).contains("Errore.<br>Connessione ad internet assente."));
			// The error page sets no drawable on the map view.
			assertNull(Pages.map(page));
		}

		// A bulletin without its last day shows the days it has, and the error past them.
		serve("Sereno", "a001", "a001");
		JSONObject json = new JSONObject(new String(Files.readAllBytes(bollettino.toPath()), "UTF-8"));
		json.remove("dopodomani");
		Files.write(bollettino.toPath(), json.toString().getBytes("UTF-8"));
		MainActivity activity = Pages.start(0, 0).get();
		// Page 3 is tomorrow's afternoon; page 4 is the removed day's morning.
		assertTrue(Pages.html(Pages.text(Pages.show(activity, 3))).contains("Previsioni per giorno 1."));
		assertTrue(Pages.html(Pages.text(Pages.show(activity, 4))).contains("Errore.<br>Connessione ad internet assente."));
	}

	@Test
	public void theSunriseBoxNeedsAPosition() throws Exception {
		serve("Sereno", "a001", "a001");
		// Latitude 0 grants no permission, so onCreate requests it and sets no position.
		ActivityController<MainActivity> senza = Pages.start(0, 0);
		assertNull(Pages.sunrise(Pages.show(senza.get(), 0)));
		assertEquals(android.Manifest.permission.ACCESS_COARSE_LOCATION,
				shadowOf(senza.get()).getLastRequestedPermission().requestedPermissions[0]);

		double longitudine = 11.34;
		String box = Pages.html(Pages.sunrise(Pages.show(Pages.start(44.49, longitudine).get(), 0)));
		Matcher ore = Pattern.compile("Alba:<br>h\\.(\\d\\d)\\.(\\d\\d)<br>Tramonto:<br>h\\.(\\d\\d)\\.(\\d\\d)").matcher(box);
		assertTrue(box, ore.find());
		double alba = Integer.parseInt(ore.group(1)) + Integer.parseInt(ore.group(2)) / 60.0;
		double tramonto = Integer.parseInt(ore.group(3)) + Integer.parseInt(ore.group(4)) / 60.0;
		// Solar noon lies within the equation of time (under 17 minutes) of 12 - longitude/15 in
		// local time, and at 44.5° N a day lasts between 8.5 and 15.5 hours.
		double mezzogiorno = 12 - longitudine / 15 + TimeZone.getDefault().getOffset(new Date().getTime()) / 3600000;
		// 0.3 hours is 18 minutes, just above the 17-minute bound.
		assertEquals(mezzogiorno, (alba + tramonto) / 2, 0.3);
		assertTrue(box, tramonto - alba > 8.5 && tramonto - alba < 15.5);
	}

	@Test
	public void tabsAndPagesMoveTogether() throws Exception {
		serve("Sereno", "a001", "a001");
		MainActivity activity = Pages.start(0, 0).get();
		ViewPager pager = activity.findViewById(R.id.pager);
		TabHost tabHost = activity.findViewById(android.R.id.tabhost);

		// Selecting the tab must move the pager to the same item.
		ViewGroup page = Pages.show(activity, 3);
		assertEquals(3, pager.getCurrentItem());
		// Page 3 is tomorrow's afternoon: its maxima are drawn in red boxes.
		assertTrue(Pages.html(Pages.text(page)).contains("Previsioni per giorno 1."));
		int box = Pages.map(page).getPixel(70, 197);
		assertTrue(Integer.toHexString(box), Color.red(box) > 100 && Color.blue(box) < 60);

		// The opposite direction: the pager moves the tab.
		pager.setCurrentItem(5);
		assertEquals(5, tabHost.getCurrentTab());
		assertTrue(Pages.html(Pages.text(Pages.current(pager))).contains("Previsioni per giorno 2."));
	}

	@Test
	public void resumingOnALaterDayShowsTheNewBulletin() throws Exception {
		serve("Sereno", "a001", "a001");
		ActivityController<MainActivity> controller = Pages.start(0, 0);
		ViewPager pager = controller.get().findViewById(R.id.pager);
		MyPagerAdapter adapter = (MyPagerAdapter) pager.getAdapter();
		serve("Pioggia", "a001", "a001");

		// parsingDate is still today, so Setup is not run again and the old text stays although
		// the served file changed.
		controller.pause().resume();
		assertTrue(Pages.html(Pages.text(Pages.current(pager))).contains("Sereno 0"));

		Calendar ieri = Calendar.getInstance();
		ieri.add(Calendar.DATE, -1);
		// Backdating parsingDate makes the next resume see an earlier day without waiting for one.
		adapter.parsingDate = ieri.getTime();
		controller.pause().resume();
		assertTrue(Pages.html(Pages.text(Pages.current(pager))).contains("Pioggia 0"));
		// The reload leaves parsingDate on today's date.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
				new SimpleDateFormat("yyyyMMdd").format(adapter.parsingDate));
	}
}
