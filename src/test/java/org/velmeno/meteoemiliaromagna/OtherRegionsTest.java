/*
 * Runs MyPagerAdapter under the package names of the sibling apps, and the tests show that the
 * name alone changes the source, the page count and the titles: FVG, Veneto and Trentino. Each
 * region's feed is built as XML or JSON text and written into a temporary folder that FeedServer
 * serves. setup creates the adapter with its tabs and runs Setup, and page builds a single page
 * into a throwaway ViewPager. The tests check counts, tab titles, page HTML and map pixels, and
 * how the bulletin's age or a missing file shifts which days the pages show.
 */
package org.velmeno.meteoemiliaromagna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velmeno.meteocommon.MyPagerAdapter;
import org.velmeno.stubs.FeedServer;

/**
 * The sibling apps' regions, joined as a sibling app joins the adapter: a Context of its package,
 * a TabHost of getCount() tabs, Setup, then instantiateItem for each page.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherRegionsTest {
	/**
	 * A fresh folder per test, so only the feeds a test serves exist.
	 */
	@Rule
	public TemporaryFolder feeds = new TemporaryFolder();
	/**
	 * Set by each setup call; the tests read tab titles from it after Setup.
	 */
	private TabHost tabHost;

	@Before
	public void serveFeeds() {
		// Installing again finds the factory in place and leaves it, so each test may call it.
		FeedServer.install();
		System.setProperty(FeedServer.FOLDER, feeds.getRoot().getPath());
	}

	private void serve(String path, String content) throws Exception {
		// The path must hold host, path and any raw query, as FeedServer looks them up.
		File file = new File(feeds.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
	}

	private MyPagerAdapter setup(final String pacchetto) {
		// Only the package name is changed; resources and services still come from the
		// application.
		final Context ctx = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public String getPackageName() {
				return pacchetto;
			}
		};
		MyPagerAdapter adapter = new MyPagerAdapter(ctx);
		// The root of the main layout is the TabHost, inflated here without a parent.
		tabHost = (TabHost) LayoutInflater.from(ctx).inflate(R.layout.main, null);
		tabHost.setup();
		// The tabs exist before Setup, as in MainActivity, since Setup writes their titles.
		for (int i = 0; i < adapter.getCount(); i++) {
			tabHost.addTab(tabHost.newTabSpec("tab" + i).setIndicator("-").setContent(tag -> new View(ctx)));
		}
		adapter.mTabHost = tabHost;
		// Setup reads the feeds now, so callers must serve the files first.
		adapter.Setup();
		return adapter;
	}

	private static ViewGroup page(MyPagerAdapter adapter, int position) {
		// Each call builds the page alone in a new ViewPager, with no activity or pager state.
		return (ViewGroup) adapter.instantiateItem(new ViewPager(RuntimeEnvironment.getApplication()), position);
	}

	/** Day d from today, as a Calendar. */
	private static Calendar day(int d) {
		Calendar c = Calendar.getInstance();
		// Adds calendar days, so day(-1) is yesterday and day(1) tomorrow.
		c.add(Calendar.DATE, d);
		return c;
	}

	private static String fvg(String nome, String emissione, int scadenze) {
		StringBuilder xml = new StringBuilder("<previsioni>");
		for (int s = 0; s < scadenze; s++) {
			// Scadenza s is issued at 0s:30 UTC on the given date; for s = 1 the text is "<date>
			// 01:30:00 UTC".
			xml.append("<scadenza><emissione>").append(emissione).append(" 0").append(s).append(":30:00 UTC</emissione>");
			for (int z = 0; z < 14; z++) {
				// Attendibilità is "8" followed by s, so 80 for scadenza 0 and 81 for scadenza 1.
				xml.append("<zona><TESTO>").append(nome).append(" ").append(s).append("</TESTO><ATTENDIBILITA>8").append(s)
						.append("</ATTENDIBILITA><CIELO_SIMBOLO>a1</CIELO_SIMBOLO><PIOGGIA_SIMBOLO>100</PIOGGIA_SIMBOLO>"
								+ "<NEVE_SIMBOLO>100</NEVE_SIMBOLO><TEMPORALE_SIMBOLO>100</TEMPORALE_SIMBOLO>"
								+ "<NEBBIA_SIMBOLO>100</NEBBIA_SIMBOLO><VENTO_SIMBOLO>100</VENTO_SIMBOLO><TMED1000>3</TMED1000>"
								+ "<TMED2000>-4</TMED2000><TMIN>1</TMIN><TMAX>9</TMAX></zona>");
			}
			for (int l = 0; l < 4; l++) {
				xml.append("<localita><TEMPORALIPARTICOLARI>100</TEMPORALIPARTICOLARI><NEVEPARTICOLARE>100</NEVEPARTICOLARE></localita>");
			}
			xml.append("</scadenza>");
		}
		// The trend text follows all scadenze and names the bulletin, so the test can tell which
		// file it came from.
		return xml.append("<TENDENZA_TESTO>tendenza ").append(nome).append("</TENDENZA_TESTO></previsioni>").toString();
	}

	@Test
	public void fvgShowsThreeDaysFromYesterdaysAndTodaysBulletins() throws Exception {
		SimpleDateFormat nome = new SimpleDateFormat("yyyyMMdd"), emissione = new SimpleDateFormat("dd-MM-yyyy");
		// FVG bulletins are named PW plus the date as yyyyMMdd, one file per day.
		String ieri = "dev.meteo.fvg.it/xml/previsioni/PW" + nome.format(day(-1).getTime()) + ".xml";
		String oggi = "dev.meteo.fvg.it/xml/previsioni/PW" + nome.format(day(0).getTime()) + ".xml";
		serve(ieri, fvg("ieri", emissione.format(day(-1).getTime()), 2));
		serve(oggi, fvg("oggi", emissione.format(day(0).getTime()), 2));
		MyPagerAdapter adapter = setup("org.velmeno.meteofvg");
		assertEquals(3, adapter.getCount());
		SimpleDateFormat lunga = new SimpleDateFormat("dd'.'MM'.'yyyy' alle ore 'HH:mm");
		SimpleDateFormat utc = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Yesterday's two scadenze come first: the pages show entries 0, 2 and 3.
		int[] giorno = { -1, 0, 0 }, scadenza = { 0, 0, 1 };
		for (int p = 0; p < 3; p++) {
			ViewGroup page = page(adapter, p);
			String html = Pages.html(Pages.text(page));
			// The emission time is parsed as UTC and shown in the default zone, so 00:30 UTC reads
			// "alle ore 01:30" in UTC+1.
			String emesso = emissione.format(day(giorno[p]).getTime()) + " 0" + scadenza[p] + ":30";
			assertTrue(html, html.contains("</b><br/>" + (giorno[p] < 0 ? "ieri " : "oggi ") + scadenza[p]
					+ "<br/>Bollettino emesso da OSMER FVG il " + lunga.format(utc.parse(emesso))
					+ ".<br/>Attendibilit&agrave; della previsione: 8" + scadenza[p] + "%"));
			// The source's logo is drawn at (50, 410).
			assertEquals(Pages.centre("meteo_fvg_w"), Pages.map(page).getPixel(105, 427));
		}

		// With only today's bulletin there are two scadenze, and the third page is the trend.
		new File(feeds.getRoot(), ieri).delete();
		// Setup runs again on the same adapter and rereads both files; yesterday's is now missing.
		adapter.Setup();
		ViewGroup page = page(adapter, 2);
		String html = Pages.html(Pages.text(page));
		assertTrue(html, html.contains("<b>Tendenza per ") && html.contains("</b><br/>tendenza oggi<br/>"));
		// The trend page draws the cartanondisponibile drawable as its map.
		assertEquals(Pages.centre("cartanondisponibile"), Pages.map(page).getPixel(0, 0));

		// Yesterday's two and one of today make three: tomorrow is today's first, then the trend.
		serve(ieri, fvg("ieri", emissione.format(day(-1).getTime()), 2));
		serve(oggi, fvg("oggi", emissione.format(day(0).getTime()), 1));
		adapter.Setup();
		// Page 1 is today's only scadenza, after yesterday's first on page 0.
		assertTrue(Pages.html(Pages.text(page(adapter, 1))).contains("</b><br/>oggi 0<br/>"));
		html = Pages.html(Pages.text(page(adapter, 2)));
		assertTrue(html, html.contains("</b><br/>tendenza oggi<br/>"));
	}

	private static String veneto(Calendar emissione) {
		StringBuilder xml = new StringBuilder("<bollettino><data_emissione date=\"");
		// The bulletin is issued at 13:00 on the given day.
		xml.append(new SimpleDateFormat("dd/MM/yyyy").format(emissione.getTime())).append(" 13:00\"/>");
		// Five texts, "testo 0" to "testo 4"; which one a page shows tells its column.
		for (int t = 0; t < 5; t++) {
			xml.append("<text>testo ").append(t).append("</text>");
		}
		// Symbols cycle through s0 to s6 over 105 entries.
		for (int i = 0; i < 105; i++) {
			xml.append("<previsione title=\"Simbolo\" ora=\"\" value=\"img/s").append(i % 7).append(".png\"/>");
		}
		for (int i = 0; i < 20; i++) {
			xml.append("<previsione title=\"Vento\" ora=\"\" value=\"Nord Est\"/>");
		}
		// Temperatures alternate min and max and carry their index, so entry 10 is "min 10°" and
		// entry 11 "max 11°".
		for (int i = 0; i < 50; i++) {
			xml.append("<previsione title=\"Temperatura\" ora=\"\" value=\"").append(i % 2 == 0 ? "min " : "max ").append(i).append("°\"/>");
		}
		return xml.append("</bollettino>").toString();
	}

	@Test
	public void venetoTitlesAndPagesFollowTheBulletinsAge() throws Exception {
		String path = "www.arpa.veneto.it/previsioni/it/xml/bollettino_utenti.xml";
		serve(path, veneto(day(0)));
		MyPagerAdapter adapter = setup("org.velmeno.meteoveneto");
		// Veneto always has six pages in this test, whatever the bulletin's age.
		assertEquals(6, adapter.getCount());
		int[] giorni = { day(1).get(Calendar.DAY_OF_MONTH), day(2).get(Calendar.DAY_OF_MONTH), day(3).get(Calendar.DAY_OF_MONTH) };
		// A bulletin of today starts from today's afternoon, and its last page is the third day as
		// a whole, titled by day number only.
		String[] oggi = { "PM", giorni[0] + " AM", giorni[0] + " PM", giorni[1] + " AM", giorni[1] + " PM", "" + giorni[2] };
		for (int i = 0; i < 6; i++) {
			assertEquals(oggi[i], Pages.title(tabHost, i));
		}
		ViewGroup page = page(adapter, 0);
		String html = Pages.html(Pages.text(page));
		// Page 0 shows text 0 and the issuing centre.
		assertTrue(html, html.contains("<p>testo 0<br/>Bollettino emesso dal Centro Meteorologico di Teolo"));
		// Column 0's temperature at (382, 204) is "min 10°": a blue box.
		int box = Pages.map(page).getPixel(455, 207);
		assertTrue(Integer.toHexString(box), Color.blue(box) > 100 && Color.red(box) < 60);

		// A bulletin of yesterday starts with today's halves and shows its next column.
		serve(path, veneto(day(-1)));
		adapter.Setup();
		// A day-old bulletin's titles begin with today's morning and end with two whole days.
		String[] ieri = { "AM", "PM", giorni[0] + " AM", giorni[0] + " PM", "" + giorni[1], "" + giorni[2] };
		for (int i = 0; i < 6; i++) {
			assertEquals(ieri[i], Pages.title(tabHost, i));
		}
		page = page(adapter, 0);
		html = Pages.html(Pages.text(page));
		// Page 0 now shows text 1; the last page, checked below, shows text 4.
		assertTrue(html, html.contains("<p>testo 1<br/>"));
		box = Pages.map(page).getPixel(455, 207);
		// The next column's temperature at this spot is a maximum, drawn in a red box.
		assertTrue(Integer.toHexString(box), Color.red(box) > 100 && Color.blue(box) < 60);
		assertTrue(Pages.html(Pages.text(page(adapter, 5))).contains("<p>testo 4<br/>"));
	}

	/** One locality's forecast; the icons end in two digits, day and band, after prefix. */
	private static String trentino(String nome, String prefix, boolean mattinata) throws Exception {
		// Day 0 has two bands without a morning slot and four with it; every other day has four.
		JSONArray giorni = new JSONArray();
		for (int g = 0; g < 5; g++) {
			JSONArray fasce = new JSONArray();
			for (int f = 0; f < (g == 0 && !mattinata ? 2 : 4); f++) {
				// Band icons end in day and band digits, for example prefix + "13.png" for day 1,
				// band 3; the day icon ends in "9".
				fasce.put(new JSONObject().put("icona", prefix + g + f + ".png"));
			}
			giorni.put(new JSONObject().put("tMaxGiorno", "1" + g).put("tMinGiorno", "-" + g)
					.put("testoGiorno", nome + " giorno " + g).put("icona", prefix + g + "9.png").put("fasce", fasce));
		}
		String oggi = new SimpleDateFormat("yyyy-MM-dd").format(day(0).getTime());
		// Published today at 08:00; the forecast holds five days.
		return new JSONObject().put("dataPubblicazione", oggi + "T08:00")
				.put("previsione", new JSONArray().put(new JSONObject().put("giorni", giorni))).toString();
	}

	@Test
	public void trentinoHasSevenPagesWithOrWithoutAMorningSlot() throws Exception {
		// Each locality goes in the query, so the file names keep the %20 and %27 escapes as
		// written.
		String api = "www.meteotrentino.it/protcivtn-meteo/api/front/previsioneOpenDataLocalita?localita=";
		int[] giorni = { day(1).get(Calendar.DAY_OF_MONTH), day(2).get(Calendar.DAY_OF_MONTH), day(3).get(Calendar.DAY_OF_MONTH),
				day(4).get(Calendar.DAY_OF_MONTH) };
		String[][] titoli = {
				{ "PM", giorni[0] + " AM", giorni[0] + " PM", giorni[1] + " AM", giorni[1] + " PM", "" + giorni[2], "" + giorni[3] },
				{ "AM", "PM", giorni[0] + " AM", giorni[0] + " PM", giorni[1] + " AM", giorni[1] + " PM", "" + giorni[2] } };
		// Each pass serves all three localities again and builds a new adapter.
		for (boolean mattinata : new boolean[] { false, true }) {
			// The localities' icon names differ in length: each gives its own two digits.
			serve(api + "RIVA%20DEL%20GARDA", trentino("Riva", "https://www.meteotrentino.it/icone/riva/", mattinata));
			serve(api + "MALE%27", trentino("Male", "m", mattinata));
			serve(api + "CAVALESE", trentino("Cavalese", "icone/c", mattinata));
			MyPagerAdapter adapter = setup("org.velmeno.meteotrentino");
			// Seven pages with or without the morning slot; only the titles shift.
			assertEquals(7, adapter.getCount());
			for (int i = 0; i < 7; i++) {
				assertEquals(titoli[mattinata ? 1 : 0][i], Pages.title(tabHost, i));
				// Every page, including the whole-day ones, has a map.
				assertNotNull(Pages.map(page(adapter, i)));
			}
			// Tomorrow's first half is page 2 with a morning slot, page 1 without.
			String html = Pages.html(Pages.text(page(adapter, mattinata ? 2 : 1)));
			// The expected date uses the default locale, with the weekday and month in full and in
			// lower case.
			String domani = new SimpleDateFormat("EEEE d MMMM yyyy").format(day(1).getTime()).toLowerCase();
			assertTrue(html, html.contains("Previsioni per " + domani + ".</b><br/><p><b>Tempo atteso: </b>Riva giorno 1<br/>"));
		}
	}
}
