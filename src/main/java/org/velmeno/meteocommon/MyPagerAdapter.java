/*
 * Downloads a regional weather bulletin and turns it into the pages of a ViewPager, one page per
 * forecast period. Setup chooses the data source from the application's package name and parses
 * XML or JSON into the adapter's lists: scadenze for the meteofvg package, parallel string or JSON
 * lists for the others. It also rewrites the titles of the mTabHost tabs to match the periods.
 * When the pager asks for a page, instantiateItem draws that package's map bitmap (cached in the
 * mappa fields), adds an HTML text block, and adds a sunrise/sunset box when coordinates are set.
 * Setup must run before any page is built, and for every package except meteofvg mTabHost must be
 * set first.
 */
package org.velmeno.meteocommon;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.velmeno.meteoemiliaromagna.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Pages are built on demand, and getItemPosition returns POSITION_NONE, so the pager rebuilds
 * every page after a data change; the rendered maps outlive that rebuild until Setup clears them.
 */
public class MyPagerAdapter extends PagerAdapter {
	/**
	 * Used for the package name that selects the data source, for looking up drawables by name and
	 * for creating each page's views.
	 */
	private Context ctx;
	/**
	 * Issue date of the current bulletin, parsed as midnight of that day from a date-only string
	 * in the meteoveneto and meteotrentino paths. Page-to-slot conversions subtract it from the
	 * current time. Setup does not reset it, so a failed parse leaves the value from an earlier
	 * run in place.
	 */
	private Date dataEmissione;
	/**
	 * Issue date shown as text in the page HTML. In the default branch the last day block parsed
	 * sets it; for meteotrentino, instantiateItem overwrites it with a short formatted date.
	 */
	private String dataEmissioneStr;
	/**
	 * Lists filled in document order by Setup or the XML parsers. Their index layout differs per
	 * package, and the map and page builders read them by computed index, so the order of the add
	 * calls is part of the contract.
	 */
	private ArrayList<String> meteotext, meteoitems, meteotemp, meteovento,meteoprec,validita;
	/**
	 * Default-branch data, two entries per day with the morning first: meteotextemilia holds the
	 * text object and periodo the map object for each half-day.
	 */
	private ArrayList<JSONObject> meteotextemilia, periodo;
	/**
	 * Default-branch temperatures per area, in the same half-day order as periodo: minima at even
	 * positions, maxima at odd ones.
	 */
	private ArrayList<Integer> T1dato,T2dato,T5dato,T6dato,T8dato,T13dato;
	/**
	 * Forecast blocks built by parseXML for the meteofvg package, appended across both files that
	 * are fetched.
	 */
	private ArrayList<Scadenza> scadenze;
	/**
	 * Text of the last TENDENZA_TESTO element parsed; it is shown on the third meteofvg page when
	 * there is no fourth block.
	 */
	private String tendenzaTesto="";
	/**
	 * Rendered map cache for page indices 0 to 6. The getBitmap methods return a cached map when
	 * one is present, and Setup nulls all of them so new data gets redrawn.
	 */
	private Bitmap mappa0 = null;
	private Bitmap mappa1 = null;
	private Bitmap mappa2 = null;
	private Bitmap mappa3 = null;
	private Bitmap mappa4 = null;
	private Bitmap mappa5 = null;
	private Bitmap mappa6 = null;
	private String strOggi = "";
	private String strDomani = "";
	private String strDopodomani = "";
	/**
	 * Set by the meteotrentino path. It is true when day 0 contributes two half-day slots (fasce
	 * of length 4 or 3) and false when it contributes one. It shifts the tab labels, the page
	 * headings and the box colours.
	 */
	private boolean mattinata;
	/**
	 * Lookup from the icon codes of the default-branch feed to drawable name suffixes, rebuilt on
	 * each Setup in that branch. A code that is not in the map gives a null lookup.
	 */
	private HashMap<String,String> matchInfo;
	/**
	 * Position in degrees, set from outside. Latitude feeds zeitdifferenz and longitude shifts the
	 * sun times; the sun box appears only when both values exceed 1, so the default zeros hide it.
	 */
	public double latitude=0, longitude=0;
	/**
	 * Set to the moment a Setup run starts.
	 */
	public Date parsingDate=null;
	/**
	 * Setup rewrites the first six or seven tab titles through this host; it must be set before
	 * Setup for every package except meteofvg.
	 */
	public TabHost mTabHost;

	/**
	 * Only stores the context. The lists are created by Setup, so pages can be built only after
	 * Setup has run.
	 */
	public MyPagerAdapter(Context context) {
		ctx = context;
	}

	/**
	 * Opens the URL's connection and returns the response body stream. Any IOException gives null
	 * instead, so the caller can skip a source it cannot reach rather than abort Setup.
	 */
	public InputStream getInputStream(URL url) {
		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * HTML-escapes bulletin text before it is inlined into page markup. A null value becomes the
	 * literal text null instead of throwing, so a missing Testo appears on the page as null.
	 */
	private static String escapeHtml(String text) {
		return text == null ? "null" : TextUtils.htmlEncode(text);
	}
	
	/**
	 * Returns 0.40954·sin(0.0172·(tag − 79.35)), which instantiateItem passes to zeitdifferenz as
	 * d. tag is a day of the year. The result is 0 at tag 79.35, and at tag 172 it is about
	 * 0.4094, since sin(1.5936) ≈ 0.9997.
	 */
	private double sonnendeklination( int tag )
	{
		return 0.40954*Math.sin( 0.0172*(tag - 79.35) );
	}
		
	/**
	 * Returns the hours between midday and sunrise or sunset for d at the field latitude:
	 * 12/π·acos((sin h − sin d·sin φ)/(cos φ·cos d)) with h = −50/60 degrees. Example: at latitude
	 * 45 with d = 0 the ratio is −0.01454/0.7071 = −0.02057, its acos is about 1.5914, and 1.5914
	 * × 3.8197 ≈ 6.08 hours. A ratio outside −1..1 makes Math.acos return NaN.
	 */
	private double zeitdifferenz( double d )
	{
		// Latitude converted from degrees to radians for the trigonometric calls.
		double breite_rad =latitude* (Math.PI/180);
		double haenge = -50.0/60.0;
		double sr = Math.sin( haenge * (Math.PI/180) );
		double sd = Math.sin( d );
		return 12/Math.PI*Math.acos( ( sr - sd * Math.sin( breite_rad ) ) / ( Math.cos( breite_rad ) * Math.cos( d ) ) );
	}

	/**
	 * Returns a correction in hours built from two sine terms of the day of year; instantiateItem
	 * subtracts it from both sunrise and sunset. Example: tag 0 gives −0.1752·sin(0.5474) −
	 * 0.1340·sin(−0.1939) ≈ −0.0912 + 0.0258 = −0.0654.
	 */
	private double zeitgleichung( int tag )
	{
		double w = 0.03343;
		double zeitgl =  -0.1752 * Math.sin( w * tag + 0.5474 );
		zeitgl -= 0.1340 * Math.sin( 0.018234 * tag + -0.1939 );
		return zeitgl;
	}

	/**
	 * First resets every list and cached map and builds the display strings for today, tomorrow
	 * and the day after. Then it fills the lists from the source that matches the package name and
	 * writes the tab titles. Network reads block the calling thread. XML and IO failures leave
	 * through the outer catch and keep whatever was already added. JSON failures are logged inside
	 * each branch, which then goes on to the tab labels.
	 */
	public void Setup() {
		// Dropping the cached maps forces the getBitmap methods to redraw from the lists rebuilt
		// below.
		mappa0 = null;mappa1 = null;mappa2 = null;mappa3 = null;mappa4 = null;mappa5 = null;mappa6 = null;
		scadenze = new ArrayList<Scadenza>();
		meteotext = new ArrayList<String>();
		meteotextemilia = new ArrayList<JSONObject>();
		meteoitems = new ArrayList<String>();
		meteotemp = new ArrayList<String>();
		meteovento = new ArrayList<String>();
		meteoprec = new ArrayList<String>();
		validita = new ArrayList<String>();
		periodo = new ArrayList<JSONObject>();
		T1dato = new ArrayList<Integer>();
		T2dato = new ArrayList<Integer>();
		T5dato = new ArrayList<Integer>();
		T6dato = new ArrayList<Integer>();
		T8dato = new ArrayList<Integer>();
		T13dato = new ArrayList<Integer>();
		// The current moment is recorded in parsingDate and is also the base for today's display
		// string.
		Date date=new Date();
		parsingDate=date;
		String currentDateStr= "",currentDateStr1="";
		// yyyyMMdd strings for yesterday and today name the two meteofvg files to fetch.
		SimpleDateFormat dft=new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance();
		// cal starts one day back; the later add(2) and add(1) move it to tomorrow and then the
		// day after, so these steps depend on their order.
		cal.add(Calendar.DATE, -1);
		currentDateStr = dft.format(cal.getTime());
		currentDateStr1 = dft.format(date);
		SimpleDateFormat dftdisplay = new SimpleDateFormat("EEEE d MMMM yyyy");
		// Any ì in the formatted name becomes an HTML entity because the string is later inlined
		// into page HTML without escaping; the name is then lowercased.
		strOggi = dftdisplay.format(date).replace("ì" ,"&igrave;").toLowerCase();
		cal.add(Calendar.DATE, 2);
		strDomani = dftdisplay.format(cal.getTime()).replace("ì" ,"&igrave;").toLowerCase();
		cal.add(Calendar.DATE, 1);
		strDopodomani = dftdisplay.format(cal.getTime()).replace("ì" ,"&igrave;").toLowerCase();
		try {
			// Namespace processing is off, so the parsers below compare element names as plain
			// strings.
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// The same package names drive getCount and instantiateItem, so all three must keep
			// the same set of branches.
			String packageName = ctx.getPackageName();
			if (packageName.equals("org.velmeno.meteofvg")) {
				// Yesterday's file is parsed first, then today's. parseXML appends to scadenze, so
				// blocks from the older file come before the newer ones. A file that cannot be
				// opened is skipped.
				URL url = new URL("http://dev.meteo.fvg.it/xml/previsioni/PW" + currentDateStr + ".xml");
				InputStream inputStream = getInputStream(url);
				if (inputStream != null) {
					parser.setInput(inputStream, "UTF-8");
					parseXML(parser);
				}
				url = new URL("http://dev.meteo.fvg.it/xml/previsioni/PW" + currentDateStr1 + ".xml");
				inputStream = getInputStream(url);
				if (inputStream != null) {
					parser.setInput(inputStream, "UTF-8");
					parseXML(parser);
				}
			} else
			if (packageName.equals("org.velmeno.meteoveneto")) {
				// This single XML file fills meteotext, meteoitems, meteovento and meteotemp and
				// sets dataEmissione.
				URL url = new URL("http://www.arpa.veneto.it/previsioni/it/xml/bollettino_utenti.xml");
				InputStream inputStream = getInputStream(url);
				if (inputStream != null) {
					parser.setInput(inputStream, "UTF-8");
					parseXMLVeneto(parser);
					Calendar today = Calendar.getInstance();
					Calendar emissione = Calendar.getInstance();
					emissione.setTime(dataEmissione);
					// The day of month for the later tab labels comes from the issue time plus 26,
					// 50, 74 and 98 hours. Issued at midnight of day 10, these fall at 02:00 on
					// days 11, 12, 13 and 14.
					Calendar emissione24 = Calendar.getInstance();
					emissione24.setTime(dataEmissione);
					emissione24.add(Calendar.HOUR, 26);
					Calendar emissione50 = Calendar.getInstance();
					emissione50.setTime(dataEmissione);
					emissione50.add(Calendar.HOUR, 50);
					Calendar emissione74 = Calendar.getInstance();
					emissione74.setTime(dataEmissione);
					emissione74.add(Calendar.HOUR, 74);
					Calendar emissione98 = Calendar.getInstance();
					emissione98.setTime(dataEmissione);
					emissione98.add(Calendar.HOUR, 98);
					long millsecPerDay = 24*60*60*1000; // Milliseconds in a day
					// Whole days since issue, truncated by integer division. Example: issued at
					// midnight of day 10 and read at 15:00 on day 11 gives 39 hours, so days is 1.
					long days = (today.getTimeInMillis()-emissione.getTimeInMillis())/millsecPerDay;
					// When days is 1 the tabs read AM, PM, then the day at issue+50h AM and PM,
					// then the days at +74h and +98h. Any other value gives PM, the day at +26h AM
					// and PM, the day at +50h AM and PM, then the day at +74h. Six tabs are
					// labelled either way.
					if (days==1){
						((TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title)).setText("AM");
						((TextView) mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title)).setText("PM");
						((TextView) mTabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title)).setText(emissione50.get(Calendar.DAY_OF_MONTH) + " AM");
						((TextView) mTabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.title)).setText(emissione50.get(Calendar.DAY_OF_MONTH) + " PM");
						((TextView) mTabHost.getTabWidget().getChildAt(4).findViewById(android.R.id.title)).setText("" + emissione74.get(Calendar.DAY_OF_MONTH));
						((TextView) mTabHost.getTabWidget().getChildAt(5).findViewById(android.R.id.title)).setText("" + emissione98.get(Calendar.DAY_OF_MONTH));
					} else {
						((TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title)).setText("PM");
						((TextView) mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title)).setText(emissione24.get(Calendar.DAY_OF_MONTH) + " AM");
						((TextView) mTabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title)).setText(emissione24.get(Calendar.DAY_OF_MONTH) + " PM");
						((TextView) mTabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.title)).setText(emissione50.get(Calendar.DAY_OF_MONTH)+ " AM");
						((TextView) mTabHost.getTabWidget().getChildAt(4).findViewById(android.R.id.title)).setText(emissione50.get(Calendar.DAY_OF_MONTH)+ " PM");
						((TextView) mTabHost.getTabWidget().getChildAt(5).findViewById(android.R.id.title)).setText(""+ emissione74.get(Calendar.DAY_OF_MONTH));
					}
				}
			} else
			if (packageName.equals("org.velmeno.meteotrentino")) {
				// Three localities are fetched. Each JSON document is handled in the same order
				// and becomes positions 0, 1 and 2 of every group of three in meteoitems and
				// meteotemp.
				URL url = new URL("https://www.meteotrentino.it/protcivtn-meteo/api/front/previsioneOpenDataLocalita?localita=RIVA%20DEL%20GARDA");
				URL url1 = new URL("https://www.meteotrentino.it/protcivtn-meteo/api/front/previsioneOpenDataLocalita?localita=MALE%27");
				URL url2 = new URL("https://www.meteotrentino.it/protcivtn-meteo/api/front/previsioneOpenDataLocalita?localita=CAVALESE");
				// openStream throws IOException on failure. Unlike getInputStream, that ends Setup
				// through the outer catch before anything is added for this branch.
				BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
				BufferedReader reader1 = new BufferedReader(new InputStreamReader(url1.openStream()));
				BufferedReader reader2 = new BufferedReader(new InputStreamReader(url2.openStream()));

				String line;
				// Each response is joined into one string with its line breaks removed before JSON
				// parsing.
				String inputLine1 = reader.readLine();
				while ((line = reader.readLine()) != null) {
					inputLine1 = inputLine1 + line;
				}
				reader.close();
				String inputLine2 = reader1.readLine();
				while ((line = reader1.readLine()) != null) {
					inputLine2 = inputLine2 + line;
				}
				reader1.close();
				String inputLine3 = reader2.readLine();
				while ((line = reader2.readLine()) != null) {
					inputLine3 = inputLine3 + line;
				}
				reader2.close();
				
				try {
					// Every day, temperature and text is read from giorni before anything is
					// added, so a missing day or key leaves the lists empty. A missing fasce entry
					// or icona can still stop the adds part-way.
					JSONObject jObj1 = new JSONObject(inputLine1);
					JSONObject jObj2 = new JSONObject(inputLine2);
					JSONObject jObj3 = new JSONObject(inputLine3);
					JSONArray previsioneJSON1 = jObj1.getJSONArray("previsione");
					JSONArray previsioneJSON2 = jObj2.getJSONArray("previsione");
					JSONArray previsioneJSON3 = jObj3.getJSONArray("previsione");
					// The publication date of the first locality only is used. Its first ten
					// characters are parsed as yyyy-MM-dd, which gives midnight local time.
					String dateStr = jObj1.getString("dataPubblicazione");
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					try {
						dataEmissione = dateFormat.parse(dateStr.substring(0, 10));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Only the first element of previsione is read for each locality.
					JSONObject localitaJSON1 = previsioneJSON1.getJSONObject(0);
					JSONObject localitaJSON2 = previsioneJSON2.getJSONObject(0);
					JSONObject localitaJSON3 = previsioneJSON3.getJSONObject(0);
					
					JSONArray GiorniJSON1 = localitaJSON1.getJSONArray("giorni");
					JSONArray GiorniJSON2 = localitaJSON2.getJSONArray("giorni");
					JSONArray GiorniJSON3 = localitaJSON3.getJSONArray("giorni");
					JSONObject giorno0JSON1 = GiorniJSON1.getJSONObject(0);
					JSONObject giorno0JSON2 = GiorniJSON2.getJSONObject(0);
					JSONObject giorno0JSON3 = GiorniJSON3.getJSONObject(0);
					
					// Minimum and maximum strings for days 0 to 4 are read for all three
					// localities; each day's sky text comes from the first locality only.
					String temperaturaMax00 = giorno0JSON1.getString("tMaxGiorno");
					String temperaturaMin00 = giorno0JSON1.getString("tMinGiorno");
					String temperaturaMax01 = giorno0JSON2.getString("tMaxGiorno");
					String temperaturaMin01 = giorno0JSON2.getString("tMinGiorno");
					String temperaturaMax02 = giorno0JSON3.getString("tMaxGiorno");
					String temperaturaMin02 = giorno0JSON3.getString("tMinGiorno");
					String testocielo00 = giorno0JSON1.getString("testoGiorno");

					JSONObject giorno1JSON1 = GiorniJSON1.getJSONObject(1);
					JSONObject giorno1JSON2 = GiorniJSON2.getJSONObject(1);
					JSONObject giorno1JSON3 = GiorniJSON3.getJSONObject(1);

					String temperaturaMax10 = giorno1JSON1.getString("tMaxGiorno");
					String temperaturaMin10 = giorno1JSON1.getString("tMinGiorno");
					String temperaturaMax11 = giorno1JSON2.getString("tMaxGiorno");
					String temperaturaMin11 = giorno1JSON2.getString("tMinGiorno");
					String temperaturaMax12 = giorno1JSON3.getString("tMaxGiorno");
					String temperaturaMin12 = giorno1JSON3.getString("tMinGiorno");
					String testocielo10 = giorno1JSON1.getString("testoGiorno");
					
					JSONObject giorno2JSON1 = GiorniJSON1.getJSONObject(2);
					JSONObject giorno2JSON2 = GiorniJSON2.getJSONObject(2);
					JSONObject giorno2JSON3 = GiorniJSON3.getJSONObject(2);

					String temperaturaMax20 = giorno2JSON1.getString("tMaxGiorno");
					String temperaturaMin20 = giorno2JSON1.getString("tMinGiorno");
					String temperaturaMax21 = giorno2JSON2.getString("tMaxGiorno");
					String temperaturaMin21 = giorno2JSON2.getString("tMinGiorno");
					String temperaturaMax22 = giorno2JSON3.getString("tMaxGiorno");
					String temperaturaMin22 = giorno2JSON3.getString("tMinGiorno");
					String testocielo20 = giorno2JSON1.getString("testoGiorno");

					JSONObject giorno3JSON1 = GiorniJSON1.getJSONObject(3);
					JSONObject giorno3JSON2 = GiorniJSON2.getJSONObject(3);
					JSONObject giorno3JSON3 = GiorniJSON3.getJSONObject(3);
					
					String temperaturaMax30 = giorno3JSON1.getString("tMaxGiorno");
					String temperaturaMin30 = giorno3JSON1.getString("tMinGiorno");
					String temperaturaMax31 = giorno3JSON2.getString("tMaxGiorno");
					String temperaturaMin31 = giorno3JSON2.getString("tMinGiorno");
					String temperaturaMax32 = giorno3JSON3.getString("tMaxGiorno");
					String temperaturaMin32 = giorno3JSON3.getString("tMinGiorno");
					String testocielo30 = giorno3JSON1.getString("testoGiorno");

					JSONObject giorno4JSON1 = GiorniJSON1.getJSONObject(4);
					JSONObject giorno4JSON2 = GiorniJSON2.getJSONObject(4);
					JSONObject giorno4JSON3 = GiorniJSON3.getJSONObject(4);

					String temperaturaMax40 = giorno4JSON1.getString("tMaxGiorno");
					String temperaturaMin40 = giorno4JSON1.getString("tMinGiorno");
					String temperaturaMax41 = giorno4JSON2.getString("tMaxGiorno");
					String temperaturaMin41 = giorno4JSON2.getString("tMinGiorno");
					String temperaturaMax42 = giorno4JSON3.getString("tMaxGiorno");
					String temperaturaMin42 = giorno4JSON3.getString("tMinGiorno");
					String testocielo40 = giorno4JSON1.getString("testoGiorno");
					
					// The number of fasce in the first locality decides how many slots day 0 adds.
					// The other two localities are read at the same indices, so they must have at
					// least as many fasce.
					mattinata=true;
				    // With four fasce, entries 1 and 2 become a morning slot with the three minima
				    // and an afternoon slot with the three maxima; each slot also gets one text.
				    if (giorno0JSON1.getJSONArray("fasce").length() == 4){
						meteoitems.add(giorno0JSON1.getJSONArray("fasce").getJSONObject(1).getString("icona"));
						meteoitems.add(giorno0JSON2.getJSONArray("fasce").getJSONObject(1).getString("icona"));
						meteoitems.add(giorno0JSON3.getJSONArray("fasce").getJSONObject(1).getString("icona"));
						meteotext.add(testocielo00);
						meteotemp.add(temperaturaMin00);
						meteotemp.add(temperaturaMin01);
						meteotemp.add(temperaturaMin02);
						meteoitems.add(giorno0JSON1.getJSONArray("fasce").getJSONObject(2).getString("icona"));
						meteoitems.add(giorno0JSON2.getJSONArray("fasce").getJSONObject(2).getString("icona"));
						meteoitems.add(giorno0JSON3.getJSONArray("fasce").getJSONObject(2).getString("icona"));
						meteotext.add(testocielo00);
						meteotemp.add(temperaturaMax00);
						meteotemp.add(temperaturaMax01);
						meteotemp.add(temperaturaMax02);
					} else if (giorno0JSON1.getJSONArray("fasce").length() == 3){
						meteoitems.add(giorno0JSON1.getJSONArray("fasce").getJSONObject(0).getString("icona"));
						meteoitems.add(giorno0JSON2.getJSONArray("fasce").getJSONObject(0).getString("icona"));
						meteoitems.add(giorno0JSON3.getJSONArray("fasce").getJSONObject(0).getString("icona"));
						meteotext.add(testocielo00);
						meteotemp.add(temperaturaMin00);
						meteotemp.add(temperaturaMin01);
						meteotemp.add(temperaturaMin02);
						meteoitems.add(giorno0JSON1.getJSONArray("fasce").getJSONObject(1).getString("icona"));
						meteoitems.add(giorno0JSON2.getJSONArray("fasce").getJSONObject(1).getString("icona"));
						meteoitems.add(giorno0JSON3.getJSONArray("fasce").getJSONObject(1).getString("icona"));
						meteotext.add(testocielo00);
						meteotemp.add(temperaturaMax00);
						meteotemp.add(temperaturaMax01);
						meteotemp.add(temperaturaMax02);
					} else {
						mattinata=false;
						meteoitems.add(giorno0JSON1.getJSONArray("fasce").getJSONObject(0).getString("icona"));
						meteoitems.add(giorno0JSON2.getJSONArray("fasce").getJSONObject(0).getString("icona"));
						meteoitems.add(giorno0JSON3.getJSONArray("fasce").getJSONObject(0).getString("icona"));
						meteotext.add(testocielo00);
						meteotemp.add(temperaturaMax00);
						meteotemp.add(temperaturaMax01);
						meteotemp.add(temperaturaMax02);
					}
					// Day 1 always adds two slots from fasce 1 and 2, minima first and then
					// maxima.
					meteoitems.add(giorno1JSON1.getJSONArray("fasce").getJSONObject(1).getString("icona"));
					meteoitems.add(giorno1JSON2.getJSONArray("fasce").getJSONObject(1).getString("icona"));
					meteoitems.add(giorno1JSON3.getJSONArray("fasce").getJSONObject(1).getString("icona"));
					meteotext.add(testocielo10);
					meteotemp.add(temperaturaMin10);
					meteotemp.add(temperaturaMin11);
					meteotemp.add(temperaturaMin12);
					meteoitems.add(giorno1JSON1.getJSONArray("fasce").getJSONObject(2).getString("icona"));
					meteoitems.add(giorno1JSON2.getJSONArray("fasce").getJSONObject(2).getString("icona"));
					meteoitems.add(giorno1JSON3.getJSONArray("fasce").getJSONObject(2).getString("icona"));
					meteotext.add(testocielo10);
					meteotemp.add(temperaturaMax10);
					meteotemp.add(temperaturaMax11);
					meteotemp.add(temperaturaMax12);
			         
					// Day 2 adds two slots: from fasce 1 and 2 when there are four, otherwise from
					// 0 and 1.
					if (giorno2JSON1.getJSONArray("fasce").length() == 4){
						meteoitems.add(giorno2JSON1.getJSONArray("fasce").getJSONObject(1).getString("icona"));
						meteoitems.add(giorno2JSON2.getJSONArray("fasce").getJSONObject(1).getString("icona"));
						meteoitems.add(giorno2JSON3.getJSONArray("fasce").getJSONObject(1).getString("icona"));
						meteotext.add(testocielo20);
						meteotemp.add(temperaturaMin20);
						meteotemp.add(temperaturaMin21);
						meteotemp.add(temperaturaMin22);
						meteoitems.add(giorno2JSON1.getJSONArray("fasce").getJSONObject(2).getString("icona"));
						meteoitems.add(giorno2JSON2.getJSONArray("fasce").getJSONObject(2).getString("icona"));
						meteoitems.add(giorno2JSON3.getJSONArray("fasce").getJSONObject(2).getString("icona"));
						meteotext.add(testocielo20);
						meteotemp.add(temperaturaMax20);
						meteotemp.add(temperaturaMax21);
						meteotemp.add(temperaturaMax22);
					} else {
						meteoitems.add(giorno2JSON1.getJSONArray("fasce").getJSONObject(0).getString("icona"));
						meteoitems.add(giorno2JSON2.getJSONArray("fasce").getJSONObject(0).getString("icona"));
						meteoitems.add(giorno2JSON3.getJSONArray("fasce").getJSONObject(0).getString("icona"));
						meteotext.add(testocielo20);
						meteotemp.add(temperaturaMin20);
						meteotemp.add(temperaturaMin21);
						meteotemp.add(temperaturaMin22);
						meteoitems.add(giorno2JSON1.getJSONArray("fasce").getJSONObject(1).getString("icona"));
						meteoitems.add(giorno2JSON2.getJSONArray("fasce").getJSONObject(1).getString("icona"));
						meteoitems.add(giorno2JSON3.getJSONArray("fasce").getJSONObject(1).getString("icona"));
						meteotext.add(testocielo20);
						meteotemp.add(temperaturaMax20);
						meteotemp.add(temperaturaMax21);
						meteotemp.add(temperaturaMax22);
					}
					// Days 3 and 4 add one slot each, with the day-level icon and one text but six
					// temperatures (three minima, then three maxima). From here on meteotemp grows
					// faster than meteoitems, so index slot×3 points to matching entries in both
					// lists only up to the day-3 slot. With mattinata true there are eight slots
					// in all: six half-days, then days 3 and 4.
					meteoitems.add(giorno3JSON1.getString("icona"));
					meteoitems.add(giorno3JSON2.getString("icona"));
					meteoitems.add(giorno3JSON3.getString("icona"));
					meteotext.add(testocielo30);
					
					meteotemp.add(temperaturaMin30);
					meteotemp.add(temperaturaMin31);
					meteotemp.add(temperaturaMin32);
					meteotemp.add(temperaturaMax30);
					meteotemp.add(temperaturaMax31);
					meteotemp.add(temperaturaMax32);

					meteoitems.add(giorno4JSON1.getString("icona"));
					meteoitems.add(giorno4JSON2.getString("icona"));
					meteoitems.add(giorno4JSON3.getString("icona"));
					meteotext.add(testocielo40);

					meteotemp.add(temperaturaMin40);
					meteotemp.add(temperaturaMin41);
					meteotemp.add(temperaturaMin42);
					meteotemp.add(temperaturaMax40);
					meteotemp.add(temperaturaMax41);
					meteotemp.add(temperaturaMax42);
				}
				catch(JSONException e)
				{
					// Parse errors are only logged; the lists keep the entries added before the
					// failure.
					Log.e("log_tag", "Error parsing data " + e.toString());
				}
				// Without a publication date the tab labels stay as they are.
				if (dataEmissione == null) {
					return;
				}
				// Issue time plus 26, 50, 74 and 98 hours gives the day of month for each label;
				// issued on day 10, these are days 11, 12, 13 and 14.
				Calendar emissione24 = Calendar.getInstance();
				emissione24.setTime(dataEmissione);
				emissione24.add(Calendar.HOUR, 26);
				Calendar emissione50 = Calendar.getInstance();
				emissione50.setTime(dataEmissione);
				emissione50.add(Calendar.HOUR, 50);
				Calendar emissione74 = Calendar.getInstance();
				emissione74.setTime(dataEmissione);
				emissione74.add(Calendar.HOUR, 74);
				Calendar emissione98 = Calendar.getInstance();
				emissione98.setTime(dataEmissione);
				emissione98.add(Calendar.HOUR, 98);
					// Seven tabs are labelled. With two day-0 slots they read AM, PM, then two
					// halves for each of the next two days, then one whole day. With a single
					// day-0 slot the first tab is PM, and the whole-day labels start one day
					// later.
					if (mattinata) {
						((TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title)).setText("AM");
						((TextView) mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title)).setText("PM");
						((TextView) mTabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title)).setText(emissione24.get(Calendar.DAY_OF_MONTH) + " AM");
						((TextView) mTabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.title)).setText(emissione24.get(Calendar.DAY_OF_MONTH) + " PM");
						((TextView) mTabHost.getTabWidget().getChildAt(4).findViewById(android.R.id.title)).setText(emissione50.get(Calendar.DAY_OF_MONTH) + " AM");
						((TextView) mTabHost.getTabWidget().getChildAt(5).findViewById(android.R.id.title)).setText(emissione50.get(Calendar.DAY_OF_MONTH) + " PM");
						((TextView) mTabHost.getTabWidget().getChildAt(6).findViewById(android.R.id.title)).setText("" + emissione74.get(Calendar.DAY_OF_MONTH));
					} else {
						((TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title)).setText("PM");
						((TextView) mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title)).setText(emissione24.get(Calendar.DAY_OF_MONTH) + " AM");
						((TextView) mTabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title)).setText(emissione24.get(Calendar.DAY_OF_MONTH) + " PM");
						((TextView) mTabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.title)).setText(emissione50.get(Calendar.DAY_OF_MONTH) + " AM");
						((TextView) mTabHost.getTabWidget().getChildAt(4).findViewById(android.R.id.title)).setText(emissione50.get(Calendar.DAY_OF_MONTH) + " PM");
						((TextView) mTabHost.getTabWidget().getChildAt(5).findViewById(android.R.id.title)).setText("" + emissione74.get(Calendar.DAY_OF_MONTH));
						((TextView) mTabHost.getTabWidget().getChildAt(6).findViewById(android.R.id.title)).setText("" + emissione98.get(Calendar.DAY_OF_MONTH));
					}
				
			} else {
			// Default branch: maps the feed's icon codes to the drawable suffixes that
			// getBitmapEmiliaRomagnaForDay uses, and several codes share a suffix. The map is
			// built anew on each Setup as an anonymous HashMap subclass.
			matchInfo = new HashMap<String, String>() {{
				    put("a001", "a1");
				    put("a002", "a7");
				    put("a003", "a2");
				    put("a004", "c1");
				    put("a005", "a2");
				    put("a006", "b5");
				    put("a007", "c5");
				    put("a008", "f1");
				    put("a009", "f2");
				    put("a010", "a6");
				    put("a011", "f2");
				    put("a012", "a6");
				    put("a013", "a5");
				    put("a014", "b3");
				    put("a015", "f5");
				    put("a016", "b7");
				    put("a017", "b4");
				    put("a018", "b10");
				    put("a019", "c10");
				    put("b001", "a1");
				    put("b002", "a7");
				    put("b003", "a2");
				    put("b004", "c1");
				    put("b005", "a2");
				    put("b006", "b5");
				    put("b007", "c5");
				    put("b008", "f1");
				    put("b009", "f2");
				    put("b010", "a6");
				    put("b011", "a1");
				    put("b012", "f1");
				    put("c1001", "ev15");
				    put("c1002", "ev15");
				    put("c1003", "ev15");
				    put("c1004", "ev15");
				    put("c1005", "ev15");
				    put("c1006", "ev15");
				    put("c1007", "ev15");
				    put("c1008", "ev15");
				    put("c1009", "ev15");
				    put("c1010", "ev15");
				    put("c1011", "ev15");
				    put("c1012", "ev15");
				    put("c1013", "ev15");
				    put("c1014", "ev15");
				    put("c1015", "ev15");
				    put("c2016", "d7");
				    put("c2017", "d7");
				    put("c2018", "d7");
				    put("c2019", "d7");
				    put("c2020", "d7");
				    put("c2021", "d7");
				    put("c2022", "d7");
				    put("c2023", "d7");
				    put("c2024", "d7");
				    put("c2025", "d7");
				    put("c2026", "d7");
				    put("c2027", "d7");
				    put("c2028", "d7");
				    put("c2029", "d7");
				    put("c2030", "d7");
				    put("c3031", "ev14");
				    put("c4046", "ev8");
				    put("c4047", "ev8");
				    put("c4048", "ev8");
				    put("c4049", "ev8");
				    put("c4050", "ev8");
				    put("c4051", "ev8");
				    put("c4052", "ev8");
				    put("c4053", "ev8");
				    put("c4054", "ev8");
				    put("c4055", "ev8");
				    put("c4056", "ev8");
				    put("c4057", "ev8");
				    put("c4058", "ev8");
				    put("c4059", "ev8");
				    put("c4060", "ev8");
				    put("c5061", "ev7");
				    put("c6076", "ev8");
				    put("c6077", "ev8");
				    put("c6078", "ev8");
				    put("c6079", "ev8");
				    put("c6080", "ev8");
				    put("c6081", "ev8");
				    put("c6082", "ev8");
				    put("c6083", "ev8");
				    put("c6084", "ev8");
				    put("c6085", "ev8");
				    put("c6086", "ev8");
				    put("c6087", "ev8");
				    put("c6088", "ev8");
				    put("c6089", "ev8");
				    put("c6090", "ev8");
				    put("c7091", "ev7");
				    put("c8106", "ev10");
				    put("c8107", "a1");
				    put("c8108", "f1");
				    put("c8109", "a2");
				    put("c8110", "a5");
				    put("a020", "a1");
				    put("c8111", "ev8");
				}};
				// One JSON document holds the oggi, domani and dopodomani blocks. An IOException
				// while reading it ends Setup before the tab labels are written.
				URL url = new URL("https://storage.example/bollettinoarpae.json?dl=1");
				BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
				String inputLine = reader.readLine();
				String line;
				while ((line = reader.readLine()) != null) {
					inputLine = inputLine + line;
				}
				reader.close();
				
				try {
					// Each of the three days appends two half-day entries to each default-branch
					// list. The first holds the minima (lowercase keys t1… under
					// temperatura_minima) with the mattina map; the second holds the maxima
					// (uppercase keys T1… under temperatura_massima) with the pomeriggio map.
					// Positions 0–5 therefore alternate morning and afternoon, starting with
					// today.
					JSONObject jObj = new JSONObject(inputLine);
					JSONObject OggiJSON= jObj.getJSONObject("oggi");
					JSONObject mainoggiJSON= OggiJSON.getJSONObject("xml");
					JSONObject itemsoggiJSON= mainoggiJSON.getJSONObject("dati");
					JSONObject temperaturaJSON= itemsoggiJSON.getJSONObject("temperatura_minima");
					JSONObject T1JSON= temperaturaJSON.getJSONObject("t1");
					JSONObject T1attributiJSON= T1JSON.getJSONObject("@attributes");
					// Only areas 1, 2, 5, 6, 8 and 13 are read; the map labels exactly these six.
					T1dato.add(T1attributiJSON.getInt("dato"));
					JSONObject T2JSON= temperaturaJSON.getJSONObject("t2");
					JSONObject T2attributiJSON= T2JSON.getJSONObject("@attributes");
					T2dato.add(T2attributiJSON.getInt("dato"));
					JSONObject T5JSON= temperaturaJSON.getJSONObject("t5");
					JSONObject T5attributiJSON= T5JSON.getJSONObject("@attributes");
					T5dato.add(T5attributiJSON.getInt("dato"));
					JSONObject T6JSON= temperaturaJSON.getJSONObject("t6");
					JSONObject T6attributiJSON= T6JSON.getJSONObject("@attributes");
					T6dato.add(T6attributiJSON.getInt("dato"));
					JSONObject T8JSON= temperaturaJSON.getJSONObject("t8");
					JSONObject T8attributiJSON= T8JSON.getJSONObject("@attributes");
					T8dato.add(T8attributiJSON.getInt("dato"));
					JSONObject T13JSON= temperaturaJSON.getJSONObject("t13");
					JSONObject T13attributiJSON= T13JSON.getJSONObject("@attributes");
					T13dato.add(T13attributiJSON.getInt("dato"));
					// Every day block overwrites the emissione text, so the last block parsed sets
					// what the pages show.
					JSONObject attributiJSON= mainoggiJSON.getJSONObject("@attributes");
					dataEmissioneStr=  attributiJSON.getString("emissione");
					// The same validita value is added for the morning and then again for the
					// afternoon; the same testo object is likewise added twice.
					validita.add(attributiJSON.getString("validita"));
					JSONObject testiJSON= mainoggiJSON.getJSONObject("regionale");
					meteotextemilia.add(testiJSON.getJSONObject("testo"));
					JSONObject mappeJSON= testiJSON.getJSONObject("mappe");
					periodo.add(mappeJSON.getJSONObject("mattina"));
					temperaturaJSON= itemsoggiJSON.getJSONObject("temperatura_massima");
					T1JSON= temperaturaJSON.getJSONObject("T1");
					T1attributiJSON= T1JSON.getJSONObject("@attributes");
					T1dato.add(T1attributiJSON.getInt("dato"));
					T2JSON= temperaturaJSON.getJSONObject("T2");
					T2attributiJSON= T2JSON.getJSONObject("@attributes");
					T2dato.add(T2attributiJSON.getInt("dato"));
					T5JSON= temperaturaJSON.getJSONObject("T5");
					T5attributiJSON= T5JSON.getJSONObject("@attributes");
					T5dato.add(T5attributiJSON.getInt("dato"));
					T6JSON= temperaturaJSON.getJSONObject("T6");
					T6attributiJSON= T6JSON.getJSONObject("@attributes");
					T6dato.add(T6attributiJSON.getInt("dato"));
					T8JSON= temperaturaJSON.getJSONObject("T8");
					T8attributiJSON= T8JSON.getJSONObject("@attributes");
					T8dato.add(T8attributiJSON.getInt("dato"));
					T13JSON= temperaturaJSON.getJSONObject("T13");
					T13attributiJSON= T13JSON.getJSONObject("@attributes");
					T13dato.add(T13attributiJSON.getInt("dato"));
					// Today's afternoon entry reuses the validita and testo of the morning and
					// takes the pomeriggio map.
					validita.add(attributiJSON.getString("validita"));
					meteotextemilia.add(testiJSON.getJSONObject("testo"));
					periodo.add(mappeJSON.getJSONObject("pomeriggio"));

					// domani and dopodomani repeat the same sequence and fill positions 2–3 and
					// 4–5.
					JSONObject DomaniJSON= jObj.getJSONObject("domani");
					JSONObject maindomaniJSON= DomaniJSON.getJSONObject("xml");
					JSONObject itemsdomaniJSON= maindomaniJSON.getJSONObject("dati");
					temperaturaJSON= itemsdomaniJSON.getJSONObject("temperatura_minima");
					T1JSON= temperaturaJSON.getJSONObject("t1");
					T1attributiJSON= T1JSON.getJSONObject("@attributes");
					T1dato.add(T1attributiJSON.getInt("dato"));
					T2JSON= temperaturaJSON.getJSONObject("t2");
					T2attributiJSON= T2JSON.getJSONObject("@attributes");
					T2dato.add(T2attributiJSON.getInt("dato"));
					T5JSON= temperaturaJSON.getJSONObject("t5");
					T5attributiJSON= T5JSON.getJSONObject("@attributes");
					T5dato.add(T5attributiJSON.getInt("dato"));
					T6JSON= temperaturaJSON.getJSONObject("t6");
					T6attributiJSON= T6JSON.getJSONObject("@attributes");
					T6dato.add(T6attributiJSON.getInt("dato"));
					T8JSON= temperaturaJSON.getJSONObject("t8");
					T8attributiJSON= T8JSON.getJSONObject("@attributes");
					T8dato.add(T8attributiJSON.getInt("dato"));
					T13JSON= temperaturaJSON.getJSONObject("t13");
					T13attributiJSON= T13JSON.getJSONObject("@attributes");
					T13dato.add(T13attributiJSON.getInt("dato"));
					attributiJSON= maindomaniJSON.getJSONObject("@attributes");
					dataEmissioneStr=  attributiJSON.getString("emissione");
					validita.add(attributiJSON.getString("validita"));
					testiJSON= maindomaniJSON.getJSONObject("regionale");
					meteotextemilia.add(testiJSON.getJSONObject("testo"));
					mappeJSON= testiJSON.getJSONObject("mappe");
					periodo.add(mappeJSON.getJSONObject("mattina"));
					temperaturaJSON= itemsdomaniJSON.getJSONObject("temperatura_massima");
					T1JSON= temperaturaJSON.getJSONObject("T1");
					T1attributiJSON= T1JSON.getJSONObject("@attributes");
					T1dato.add(T1attributiJSON.getInt("dato"));
					T2JSON= temperaturaJSON.getJSONObject("T2");
					T2attributiJSON= T2JSON.getJSONObject("@attributes");
					T2dato.add(T2attributiJSON.getInt("dato"));
					T5JSON= temperaturaJSON.getJSONObject("T5");
					T5attributiJSON= T5JSON.getJSONObject("@attributes");
					T5dato.add(T5attributiJSON.getInt("dato"));
					T6JSON= temperaturaJSON.getJSONObject("T6");
					T6attributiJSON= T6JSON.getJSONObject("@attributes");
					T6dato.add(T6attributiJSON.getInt("dato"));
					T8JSON= temperaturaJSON.getJSONObject("T8");
					T8attributiJSON= T8JSON.getJSONObject("@attributes");
					T8dato.add(T8attributiJSON.getInt("dato"));
					T13JSON= temperaturaJSON.getJSONObject("T13");
					T13attributiJSON= T13JSON.getJSONObject("@attributes");
					T13dato.add(T13attributiJSON.getInt("dato"));
					validita.add(attributiJSON.getString("validita"));
					meteotextemilia.add(testiJSON.getJSONObject("testo"));
					periodo.add(mappeJSON.getJSONObject("pomeriggio"));
					
					JSONObject DopodomaniJSON= jObj.getJSONObject("dopodomani");
					JSONObject maindopodomaniJSON= DopodomaniJSON.getJSONObject("xml");
					JSONObject itemsdopodomaniJSON= maindopodomaniJSON.getJSONObject("dati");
					temperaturaJSON= itemsdopodomaniJSON.getJSONObject("temperatura_minima");
					T1JSON= temperaturaJSON.getJSONObject("t1");
					T1attributiJSON= T1JSON.getJSONObject("@attributes");
					T1dato.add(T1attributiJSON.getInt("dato"));
					T2JSON= temperaturaJSON.getJSONObject("t2");
					T2attributiJSON= T2JSON.getJSONObject("@attributes");
					T2dato.add(T2attributiJSON.getInt("dato"));
					T5JSON= temperaturaJSON.getJSONObject("t5");
					T5attributiJSON= T5JSON.getJSONObject("@attributes");
					T5dato.add(T5attributiJSON.getInt("dato"));
					T6JSON= temperaturaJSON.getJSONObject("t6");
					T6attributiJSON= T6JSON.getJSONObject("@attributes");
					T6dato.add(T6attributiJSON.getInt("dato"));
					T8JSON= temperaturaJSON.getJSONObject("t8");
					T8attributiJSON= T8JSON.getJSONObject("@attributes");
					T8dato.add(T8attributiJSON.getInt("dato"));
					T13JSON= temperaturaJSON.getJSONObject("t13");
					T13attributiJSON= T13JSON.getJSONObject("@attributes");
					T13dato.add(T13attributiJSON.getInt("dato"));
					attributiJSON= maindopodomaniJSON.getJSONObject("@attributes");
					dataEmissioneStr=  attributiJSON.getString("emissione");
					validita.add(attributiJSON.getString("validita"));
					testiJSON= maindopodomaniJSON.getJSONObject("regionale");
					meteotextemilia.add(testiJSON.getJSONObject("testo"));
					mappeJSON= testiJSON.getJSONObject("mappe");
					periodo.add(mappeJSON.getJSONObject("mattina"));
					temperaturaJSON= itemsdopodomaniJSON.getJSONObject("temperatura_massima");
					T1JSON= temperaturaJSON.getJSONObject("T1");
					T1attributiJSON= T1JSON.getJSONObject("@attributes");
					T1dato.add(T1attributiJSON.getInt("dato"));
					T2JSON= temperaturaJSON.getJSONObject("T2");
					T2attributiJSON= T2JSON.getJSONObject("@attributes");
					T2dato.add(T2attributiJSON.getInt("dato"));
					T5JSON= temperaturaJSON.getJSONObject("T5");
					T5attributiJSON= T5JSON.getJSONObject("@attributes");
					T5dato.add(T5attributiJSON.getInt("dato"));
					T6JSON= temperaturaJSON.getJSONObject("T6");
					T6attributiJSON= T6JSON.getJSONObject("@attributes");
					T6dato.add(T6attributiJSON.getInt("dato"));
					T8JSON= temperaturaJSON.getJSONObject("T8");
					T8attributiJSON= T8JSON.getJSONObject("@attributes");
					T8dato.add(T8attributiJSON.getInt("dato"));
					T13JSON= temperaturaJSON.getJSONObject("T13");
					T13attributiJSON= T13JSON.getJSONObject("@attributes");
					T13dato.add(T13attributiJSON.getInt("dato"));
					validita.add(attributiJSON.getString("validita"));
					meteotextemilia.add(testiJSON.getJSONObject("testo"));
					periodo.add(mappeJSON.getJSONObject("pomeriggio"));
				}
				catch(JSONException e)
				{
					// After a JSON error the lists stop part-way; instantiateItem checks the size
					// of meteotextemilia for each position.
					Log.e("log_tag", "Error parsing data " + e.toString());
				}
					// In this branch the tab labels count from the current date, not the issue
					// date: today AM and PM, then the days at now+24 and now+48 hours, AM and PM.
					Calendar emissione24 = Calendar.getInstance();
					emissione24.setTime(new Date());
					emissione24.add(Calendar.HOUR, 24);
					Calendar emissione48 = Calendar.getInstance();
					emissione48.setTime(new Date());
					emissione48.add(Calendar.HOUR, 48);
					((TextView) mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title)).setText("AM");
					((TextView) mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title)).setText("PM");
					((TextView) mTabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title)).setText(emissione24.get(Calendar.DAY_OF_MONTH) + " AM");
					((TextView) mTabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.title)).setText(emissione24.get(Calendar.DAY_OF_MONTH) + " PM");
					((TextView) mTabHost.getTabWidget().getChildAt(4).findViewById(android.R.id.title)).setText(emissione48.get(Calendar.DAY_OF_MONTH) + " AM");
					((TextView) mTabHost.getTabWidget().getChildAt(5).findViewById(android.R.id.title)).setText(emissione48.get(Calendar.DAY_OF_MONTH) + " PM");
			}
		} catch (XmlPullParserException e) {
			// XML and IO failures are only printed. The lists keep what was parsed, and any tab
			// labelling later in that branch is skipped.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Walks the whole document once. The text of every text element is appended to meteotext, and
	 * elements with attributes feed the other lists. The attribute rules depend on position: title
	 * must be the first attribute and the value the third.
	 */
	private void parseXMLVeneto(XmlPullParser parser) throws XmlPullParserException,IOException{
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT){
			String name = null;
			switch (eventType){
			case XmlPullParser.START_TAG:
				name = parser.getName();
				// nextText leaves the parser on the end tag, so the attribute check below finds no
				// attributes for a text element.
				if(name.equals("text")){
					meteotext.add(parser.nextText());
				}
				if(parser.getAttributeCount() > 0){
					// The first attribute is kept as display text, and its first ten characters
					// are parsed as dd/MM/yyyy to give midnight of the issue day. A parse error
					// keeps the previous dataEmissione.
					if (name.equals("data_emissione")){
		        		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		        		try {
							dataEmissioneStr = parser.getAttributeValue(0);
							dataEmissione = dateFormat.parse(parser.getAttributeValue(0).substring(0, 10));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else if (name.equals("previsione") && parser.getAttributeName(0).equals("title") && parser.getAttributeValue(0).equals("Simbolo")){
						String tmpstr = parser.getAttributeValue(2);
						// Keeps the part between the last slash and the last four characters; a
						// value ending in /sun.png gives sun, which is later looked up as the
						// drawable meteo_sun.
						meteoitems.add(tmpstr.substring(tmpstr.lastIndexOf('/')+1, tmpstr.length()-4));
					} else if (name.equals("previsione") && parser.getAttributeName(0).equals("title") && parser.getAttributeValue(0).equals("Vento")){
						// Spaces become underscores and letters become lowercase, so the value can
						// be used directly as a drawable name by getBitmapVenetoForDay.
						meteovento.add(parser.getAttributeValue(2).replace(' ', '_').toLowerCase());
					} else if (name.equals("previsione") && parser.getAttributeName(0).equals("title") && parser.getAttributeValue(0).equals("Temperatura")){
						// Stored as read; getBitmapVenetoForDay checks its first three characters
						// for min.
						meteotemp.add(parser.getAttributeValue(2));
					}
				}
			}
			eventType = parser.next();
		}
	}
	
	/**
	 * Reads another XML layout into the same lists: the issue date, sky, precipitation and wind
	 * texts, icons, and temperatures. In the three texts the accented vowels ù, à, è and ò become
	 * HTML entities, and each temperature gets a max or min prefix.
	 */
	private void parseXMLTrentino(XmlPullParser parser) throws XmlPullParserException,IOException{
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT){
			String name = null;
			switch (eventType){
			case XmlPullParser.START_TAG:
				name = parser.getName();
				if (name.equals("Pubblicato")) {
					// The issue text must parse as dd/MM/yyyy; on failure dataEmissione keeps its
					// earlier value, while dataEmissioneStr already holds the new text.
					dataEmissioneStr = parser.nextText();
	        		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	        		try {
						dataEmissione = dateFormat.parse(dataEmissioneStr);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else if (name.equals("CieloDesc")) {
					meteotext.add(parser.nextText()
							.replace("ù","&ugrave;")
							.replace("à","&agrave;")
							.replace("è","&egrave;")
							.replace("ò","&ograve;"));
				} else if (name.equals("PrecProb") || name.equals("PrecipProb")) {
					meteoprec.add(parser.nextText()
							.replace("ù","&ugrave;")
							.replace("à","&agrave;")
							.replace("è","&egrave;")
							.replace("ò","&ograve;"));
				} else if (name.equals("iconaNW") || name.equals("iconaNE") || name.equals("iconaS") || name.equals("iconaNW00") || name.equals("iconaNE00") || name.equals("iconaS00") || 
						name.equals("iconaNW12") || name.equals("iconaNE12") || name.equals("iconaS12") || name.equals("icona")) {
					String tmpstr = parser.nextText();
					// Keeps the part after the last slash without its final eight characters, so
					// /abcd1234.png gives abcd.
					meteoitems.add(tmpstr.substring(tmpstr.lastIndexOf('/')+1, tmpstr.length()-8));
				} else if (name.equals("TempMaxValle") || name.equals("TempMaxQuota")) {
					// Valley and altitude values share meteotemp and are told apart only by the
					// max or min prefix.
					meteotemp.add("max " + parser.nextText());
				} else if (name.equals("TempMinValle") || name.equals("TempMinQuota")) {
					meteotemp.add("min " + parser.nextText());
				} else if (name.equals("VentiDesc")) {
					meteovento.add(parser.nextText()
							.replace("ù","&ugrave;")
							.replace("à","&agrave;")
							.replace("è","&egrave;")
							.replace("ò","&ograve;"));
				}
			}
			eventType = parser.next();
		}
	}
	
	/**
	 * Builds forecast blocks from the current XML file and appends them to scadenze. A start tag
	 * either opens a block, zone or locality or fills a field of the one most recently opened. End
	 * tags attach zones and localities to the current block and then add the block. The document
	 * must open each container before any of its fields.
	 */
	private void parseXML(XmlPullParser parser) throws XmlPullParserException,IOException
	{
		int eventType = parser.getEventType();
		Scadenza currentscadenza = null;
		Zona currentzona = null;
		Localita currentlocalita = null;
		Date currentdate = null;
		// Issue times are read in UTC from text of the form dd-MM-yyyy HH:mm:ss UTC.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy' 'HH:mm:ss' UTC'");
		TimeZone tz = TimeZone.getTimeZone("UTC");
		dateFormat.setTimeZone(tz);
		while (eventType != XmlPullParser.END_DOCUMENT){
			String name = null;
			switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					// A new block starts with empty zone and locality lists, which the end tags
					// below fill.
					if (name.equals("scadenza")){
						currentscadenza = new Scadenza();
						currentscadenza.elencolocalita = new ArrayList<Localita>();
						currentscadenza.zone = new ArrayList<Zona>();
					} else if (name.equals("zona")){
						currentzona = new Zona();
					} else if (name.equals("localita")){
						currentlocalita = new Localita();
					} else if (name.equals("ATTENDIBILITA")){
						currentzona.Attendibilita = parser.nextText();
					} else if (name.equals("TESTO")){
						currentzona.Testo = parser.nextText();
					} else if (name.equals("CIELO_SIMBOLO")){
						currentzona.CieloSimbolo = parser.nextText();
					} else if (name.equals("PIOGGIA_SIMBOLO")){
						currentzona.PioggiaSimbolo = parser.nextText();
		            } else if (name.equals("NEVE_SIMBOLO")){
		            	currentzona.NeveSimbolo = parser.nextText();
		            } else if (name.equals("TEMPORALE_SIMBOLO")){
		            	currentzona.TemporaleSimbolo = parser.nextText();
		            } else if (name.equals("NEBBIA_SIMBOLO")){
		            	currentzona.NebbiaSimbolo = parser.nextText();
		            } else if (name.equals("VENTO_SIMBOLO")){
		            	currentzona.VentoSimbolo = parser.nextText();
		            } else if (name.equals("TMED1000")){
		            	currentzona.Tmed1000 = parser.nextText();
		            } else if (name.equals("TMED2000")){
		            	currentzona.Tmed2000 = parser.nextText();
		            } else if (name.equals("TMIN")){
		            	currentzona.Tmin = parser.nextText();
		            } else if (name.equals("TMAX")){
		            	currentzona.Tmax = parser.nextText();
		            } else if (name.equals("TEMPORALIPARTICOLARI")){
		            	currentlocalita.TemporaliParticolari = parser.nextText();
		            } else if (name.equals("NEVEPARTICOLARE")){
		            	currentlocalita.NeveParticolare = parser.nextText();
		        	} else if (name.equals("TENDENZA_TESTO")){
		            	// Each occurrence overwrites the field, so with two files the last one
		            	// read wins.
		            	tendenzaTesto = parser.nextText();
		            } else if (name.equals("emissione")){
		        		try {
		        			// The latest emissione seen in this file is stamped on each block as
		        			// it closes, so a later block without its own emissione gets the
		        			// previous one.
		        			currentdate = dateFormat.parse(parser.nextText());
						} catch (ParseException e) {
							e.printStackTrace();
						}
		            } 
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					// A block joins scadenze only when its end tag is reached.
					if (name.equals("scadenza")){
						currentscadenza.dataEmissione = currentdate;
						scadenze.add(currentscadenza);
					} else if (name.equals("zona")){
						currentscadenza.zone.add(currentzona);
					} else if (name.equals("localita")){
						currentscadenza.elencolocalita.add(currentlocalita);
					}
					break;
				}
			eventType = parser.next();
		}
	}

	/**
	 * Returns a new dstWidth × dstHeight bitmap. bm is scaled to fit and centred in the area
	 * reduced by the offset, over a blurred shadow in color shifted by dx, dy. bm itself is not
	 * recycled; the temporary mask is.
	 */
	public Bitmap addShadow(final Bitmap bm, final int dstHeight, final int dstWidth, int color,
			int size, float dx, float dy) {
		// ALPHA_8 stores coverage only, which is all that is needed to shape the shadow.
		Bitmap mask = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ALPHA_8);

		Matrix scaleToFit = new Matrix();
		RectF src = new RectF(0, 0, bm.getWidth(), bm.getHeight());
		// Leaves dx by dy pixels free so the shifted shadow stays inside the bitmap; a 64×64 icon
		// with an offset of 5 is fitted into 59×59.
		RectF dst = new RectF(0, 0, dstWidth - dx, dstHeight - dy);
		scaleToFit.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

		Matrix dropShadow = new Matrix(scaleToFit);
		dropShadow.postTranslate(dx, dy);

		Canvas maskCanvas = new Canvas(mask);
		Paint renderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskCanvas.drawBitmap(bm, scaleToFit, renderPaint);
		// SRC_OUT keeps the shifted silhouette only where the unshifted one does not cover it, so
		// the mask holds just the part of the shadow that shows beside the icon.
		renderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		maskCanvas.drawBitmap(bm, dropShadow, renderPaint);

		// Blurs by size pixels; the colour comes from the paint and the shape from the mask.
		BlurMaskFilter filter = new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL);
		renderPaint.reset();
		renderPaint.setAntiAlias(true);
		renderPaint.setColor(color);
		renderPaint.setMaskFilter(filter);
		renderPaint.setFilterBitmap(true);

		Bitmap ret = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		Canvas retCanvas = new Canvas(ret);
		// The shadow is drawn first, then the icon on top at the unshifted position.
		retCanvas.drawBitmap(mask, 0, 0, renderPaint);
		retCanvas.drawBitmap(bm, scaleToFit, null);

		mask.recycle();
		return ret;
	}
	
	/**
	 * Draws the drawable named imageName at (x, y) as a dim×dim square with a shadow. An unknown
	 * name makes getIdentifier return 0, and the icon is then skipped without error; the map
	 * builders rely on this for codes that have no drawable.
	 */
	private void addIconToCanvas(Canvas canvas,
			String imageName, int x, int y, int dim) {
		int drawableResourceId = ctx.getResources().getIdentifier(imageName,
				"drawable", ctx.getPackageName());
		if (drawableResourceId > 0) {
			Bitmap source = BitmapFactory.decodeResource(ctx.getResources(),
					drawableResourceId);
			// The resource is decoded again on every call. It gets a black shadow with blur 10 and
			// a 5-pixel offset at its own size, then the result is scaled to dim without
			// filtering.
			source = addShadow(source, source.getHeight(),
					source.getWidth(), Color.BLACK, 10, 5, 5);
			source = Bitmap.createScaledBitmap(source, dim, dim, false);
			canvas.drawBitmap(source, x, y, null);
		}
	}
	
	/**
	 * Renders the meteofvg map for a block index and caches indices 0 to 3. It uses zones 1–9 for
	 * the sky, rain, snow, storm, wind and fog symbols, localities 0–3 for extra storm symbols,
	 * zone 10 for the two altitude temperatures, and zones 12 and 13 for the maxima and minima. A
	 * block therefore needs at least 14 zones and 4 localities.
	 */
	private Bitmap getBitmapForDay(int day) {
		
		if (day == 0 && mappa0 != null) {
			return mappa0;
		}
		
		if (day == 1 && mappa1 != null) {
			return mappa1;
		}
		
		if (day == 2 && mappa2 != null) {
			return mappa2;
		}
		
		if (day == 3 && mappa3 != null) {
			return mappa3;
		}
		
        // Large and extra-large screens scale the canvas and every origin by 1.2, so 480×450
        // becomes 576×540 and icons are 76 pixels ((int) 76.8).
        boolean xlargeScreen = (ctx.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean largeScreen = (ctx.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		double scalefactor = 1;
		if (largeScreen || xlargeScreen) {
			scalefactor = 1.2;
		}
		int dim = (int) (64 * scalefactor);
		Bitmap mainbitmap = Bitmap.createBitmap((int) (480 * scalefactor), (int) (450 * scalefactor),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mainbitmap);

		String imageName;
		String iconname;
		
        iconname = scadenze.get(day).zone.get(1).CieloSimbolo;
		imageName = "meteo_" + iconname;
		// The code 100 is skipped for every symbol; any other code becomes the drawable name
		// meteo_ followed by the code.
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(140*scalefactor), (int)(40*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).zone.get(2).CieloSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(310*scalefactor), (int)(20*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(3).CieloSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(90*scalefactor), (int)(120*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(4).CieloSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(240*scalefactor), (int)(110*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).zone.get(5).CieloSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(70*scalefactor), (int)(240*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).zone.get(6).CieloSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(210*scalefactor), (int)(190*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(7).CieloSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(310*scalefactor), (int)(250*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(8).CieloSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(220*scalefactor), (int)(310*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(9).CieloSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(380*scalefactor), (int)(360*scalefactor), dim);
		}

        // Rain symbols sit 46 pixels below and 10 pixels left of the same zone's sky symbol,
        // before scaling.
        iconname = scadenze.get(day).zone.get(1).PioggiaSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(130*scalefactor), (int)(86*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).zone.get(2).PioggiaSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(300*scalefactor), (int)(66*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(3).PioggiaSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(80*scalefactor), (int)(166*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(4).PioggiaSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(230*scalefactor), (int)(156*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).zone.get(5).PioggiaSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(60*scalefactor), (int)(286*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).zone.get(6).PioggiaSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(200*scalefactor), (int)(236*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(7).PioggiaSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(300*scalefactor), (int)(296*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(8).PioggiaSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(210*scalefactor), (int)(356*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(9).PioggiaSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(370*scalefactor), (int)(406*scalefactor), dim);
		}

        // Snow and storm symbols share one spot per zone, 10 pixels right of the rain spot; storm
        // is drawn later, so it ends up on top.
        iconname = scadenze.get(day).zone.get(1).NeveSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(140*scalefactor), (int)(86*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).zone.get(2).NeveSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(310*scalefactor), (int)(66*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(3).NeveSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(90*scalefactor), (int)(166*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(4).NeveSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(240*scalefactor), (int)(156*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).zone.get(5).NeveSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(70*scalefactor), (int)(286*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).zone.get(6).NeveSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(210*scalefactor), (int)(236*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(7).NeveSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(310*scalefactor), (int)(296*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(8).NeveSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(220*scalefactor), (int)(356*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(9).NeveSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(380*scalefactor), (int)(406*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).zone.get(1).TemporaleSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(140*scalefactor), (int)(86*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).zone.get(2).TemporaleSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(310*scalefactor), (int)(66*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(3).TemporaleSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(90*scalefactor), (int)(166*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(4).TemporaleSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(240*scalefactor), (int)(156*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).zone.get(5).TemporaleSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(70*scalefactor), (int)(286*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).zone.get(6).TemporaleSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(210*scalefactor), (int)(236*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(7).TemporaleSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(310*scalefactor), (int)(296*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(8).TemporaleSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(220*scalefactor), (int)(356*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(9).TemporaleSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(380*scalefactor), (int)(406*scalefactor), dim);
		}
		
        // Four localities add their own storm symbols at fixed points.
        iconname = scadenze.get(day).elencolocalita.get(0).TemporaliParticolari;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(180*scalefactor), (int)(120*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).elencolocalita.get(1).TemporaliParticolari;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(416*scalefactor), (int)(380*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).elencolocalita.get(2).TemporaliParticolari;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(20*scalefactor), (int)(140*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).elencolocalita.get(3).TemporaliParticolari;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(300*scalefactor), (int)(150*scalefactor), dim);
		}

        // Wind symbols, one per zone, are drawn before the fog symbols.
        iconname = scadenze.get(day).zone.get(1).VentoSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(190*scalefactor), (int)(40*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).zone.get(2).VentoSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(250*scalefactor), (int)(30*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(3).VentoSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(190*scalefactor), (int)(120*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).zone.get(4).VentoSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(300*scalefactor), (int)(190*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).zone.get(5).VentoSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(190*scalefactor), (int)(280*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).zone.get(6).VentoSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(150*scalefactor), (int)(210*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(7).VentoSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(370*scalefactor), (int)(290*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(8).VentoSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(200*scalefactor), (int)(390*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(9).VentoSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(320*scalefactor), (int)(360*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(1).NebbiaSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(80*scalefactor), (int)(40*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).zone.get(2).NebbiaSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(230*scalefactor), (int)(60*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(3).NebbiaSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(50*scalefactor), (int)(170*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(4).NebbiaSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(300*scalefactor), (int)(190*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).zone.get(5).NebbiaSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(140*scalefactor), (int)(270*scalefactor), dim);
		}
		
        iconname = scadenze.get(day).zone.get(6).NebbiaSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(150*scalefactor), (int)(180*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(7).NebbiaSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(280*scalefactor), (int)(290*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(8).NebbiaSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(280*scalefactor), (int)(340*scalefactor), dim);
		}

        iconname = scadenze.get(day).zone.get(9).NebbiaSimbolo;
		imageName = "meteo_" + iconname;
		if (!iconname.equals("100")) {
			addIconToCanvas(canvas, imageName, (int)(320*scalefactor), (int)(360*scalefactor), dim);
		}

		// Label boxes are translucent (alpha 150): yellow for the two altitude temperatures, red
		// for maxima and blue for minima. Only the box origins are scaled; their sizes (150 or 80
		// by 22) are not.
		Paint txpPaint = new Paint();
		txpPaint.setAntiAlias(true);
		Typeface tf = Typeface.create("Arial", Typeface.NORMAL);
		txpPaint.setTypeface(tf);
		txpPaint.setShadowLayer(10, 10, 10, Color.BLACK);
		txpPaint.setStrokeWidth(0);
		txpPaint.setColor(Color.argb(150, 205, 205, 0));
		canvas.drawRect((int)(30*scalefactor), (int)(22*scalefactor), (int)(30*scalefactor) + 150,
				(int)(22*scalefactor) + 22, txpPaint);
		canvas.drawRect(0, (int)(90*scalefactor), 150, (int)(90*scalefactor) + 22,
				txpPaint);
		txpPaint.setColor(Color.argb(150, 255, 0, 0));
		canvas.drawRect((int)(170*scalefactor), (int)(260*scalefactor), (int)(170*scalefactor) + 80,
				(int)(260*scalefactor) + 22, txpPaint);
		canvas.drawRect((int)(260*scalefactor), (int)(400*scalefactor), (int)(260*scalefactor) + 80,
				(int)(400*scalefactor) + 22, txpPaint);
		txpPaint.setColor(Color.argb(150, 0, 0, 255));
		canvas.drawRect((int)(220*scalefactor), (int)(282*scalefactor), (int)(220*scalefactor) + 80,
				(int)(282*scalefactor) + 22, txpPaint);
		canvas.drawRect((int)(300*scalefactor), (int)(422*scalefactor), (int)(300*scalefactor) + 80,
				(int)(422*scalefactor) + 22, txpPaint);

		txpPaint.setColor(Color.WHITE);
		txpPaint.setStyle(Paint.Style.FILL);
		txpPaint.setTextSize(24);
		// Text sits at the bottom of each box: the baseline is the box top plus 22 for the
		// altitude lines, and the min/max baselines fall just above their boxes' lower edges.
		canvas.drawText(
				"2000mt "
						+ scadenze.get(day).zone.get(10).Tmed2000 + "°C", (int) (30*scalefactor),
				(int)(22*scalefactor) + 22, txpPaint);
		canvas.drawText(
				"1000mt "
						+ scadenze.get(day).zone.get(10).Tmed1000 + "°C", (int) (0*scalefactor),
				(int)(90*scalefactor) + 22, txpPaint);
		canvas.drawText(scadenze.get(day).zone.get(12).Tmax,
				(int) (178*scalefactor), (int)(256*scalefactor) + 24, txpPaint);
		canvas.drawText(scadenze.get(day).zone.get(12).Tmin,
				(int) (228*scalefactor), (int)(278*scalefactor) + 24, txpPaint);
		canvas.drawText(scadenze.get(day).zone.get(13).Tmax,
				(int) (268*scalefactor), (int)(396*scalefactor) + 24, txpPaint);
		canvas.drawText(scadenze.get(day).zone.get(13).Tmin,
				(int) (308*scalefactor), (int)(418*scalefactor) + 24, txpPaint);

		txpPaint.setTextSize(26);
		txpPaint.setShadowLayer(5, 5, 5, Color.BLACK);
		canvas.drawText("Fonte dati e", (int) (35*scalefactor),
				(int) (350*scalefactor) + 28, txpPaint);
		canvas.drawText("previsioni:", (int) (50*scalefactor),
				(int) (375*scalefactor) + 28, txpPaint);
		// Credit logo, shadowed like the icons but with blur 5.
		Bitmap source = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.meteo_fvg_w);
		source = addShadow(source, source.getHeight(), source.getWidth(), Color.BLACK, 5, 5, 5);
		canvas.drawBitmap(source, (int) (50*scalefactor), (int) (410*scalefactor), null);

		// Only indices 0–3 are cached; any other index is drawn afresh on each call.
		if (day == 0) {
			mappa0 = mainbitmap;
		} else if (day == 1) {
			mappa1 = mainbitmap;
		} else if (day == 2) {
			mappa2 = mainbitmap;
		} else if (day == 3) {
			mappa3 = mainbitmap;
		}

		return mainbitmap;		

	}
	
	/**
	 * Renders the meteoveneto map for page day. dayofforecast adds the whole days since issue, so
	 * an older bulletin still shows the right forecast column. The cache is keyed by page, and it
	 * is checked after the shift is computed.
	 */
	private Bitmap getBitmapVenetoForDay(int day) {
		
		int dayofforecast;
		Calendar today = Calendar.getInstance();
		Calendar emissione = Calendar.getInstance();
		emissione.setTime(dataEmissione);
		long millsecPerDay = 24*60*60*1000; // Milliseconds in a day
		long days = (today.getTimeInMillis()-emissione.getTimeInMillis())/millsecPerDay;
		// meteoitems is read as 15 groups of 7 columns, with group k at index k×7 + dayofforecast;
		// issued yesterday, page 2 of group 3 reads index 24. A column stays inside its group only
		// while dayofforecast is below 7.
		dayofforecast = day + (int)days;
		
		if (day == 0 && mappa0 != null) {
			return mappa0;
		}
		
		if (day == 1 && mappa1 != null) {
			return mappa1;
		}
		
		if (day == 2 && mappa2 != null) {
			return mappa2;
		}
		
		if (day == 3 && mappa3 != null) {
			return mappa3;
		}
		
		if (day == 4 && mappa4 != null) {
			return mappa4;
		}

		if (day == 5 && mappa5 != null) {
			return mappa5;
		}

        boolean xlargeScreen = (ctx.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean largeScreen = (ctx.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		double scalefactor = 1;
		if (largeScreen || xlargeScreen) {
			scalefactor = 1.2;
		}
		int dim = (int) (64 * scalefactor);
		Bitmap mainbitmap = Bitmap.createBitmap((int) (480 * scalefactor), (int) (450 * scalefactor),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mainbitmap);

		
		String imageName;

		// Fifteen area icons are drawn with no code filter; only a missing drawable leaves one
		// out.
		imageName = "meteo_" + meteoitems.get(0 + dayofforecast);
		addIconToCanvas(canvas, imageName, (int)(300*scalefactor), (int)(-10*scalefactor), dim);
		
		imageName = "meteo_" + meteoitems.get(7 + dayofforecast);
		addIconToCanvas(canvas, imageName, (int)(220*scalefactor), (int)(30*scalefactor), dim);
		
		imageName = "meteo_" + meteoitems.get(14 + dayofforecast);
		addIconToCanvas(canvas, imageName, (int)(280*scalefactor), (int)(90*scalefactor), dim);
		
		imageName = "meteo_" + meteoitems.get(21 + dayofforecast);
		addIconToCanvas(canvas, imageName, (int)(160*scalefactor), (int)(130*scalefactor), dim);
		
		imageName = "meteo_" + meteoitems.get(28 + dayofforecast);
		addIconToCanvas(canvas, imageName, (int)(230*scalefactor), (int)(180*scalefactor), dim);

		imageName = "meteo_" + meteoitems.get(35 + dayofforecast);
		addIconToCanvas(canvas, imageName, (int)(316*scalefactor), (int)(200*scalefactor), dim);

		imageName = "meteo_" + meteoitems.get(42 + dayofforecast);
		addIconToCanvas(canvas, imageName, (int)(400*scalefactor), (int)(220*scalefactor), dim);

		imageName = "meteo_" + meteoitems.get(49 + dayofforecast);
		addIconToCanvas(canvas, imageName, (int)(80*scalefactor), (int)(190*scalefactor), dim);

		imageName = "meteo_" + meteoitems.get(56 + dayofforecast);
		addIconToCanvas(canvas, imageName, (int)(160*scalefactor), (int)(230*scalefactor), dim);

		imageName = "meteo_" + meteoitems.get(63 + dayofforecast);
		addIconToCanvas(canvas, imageName, (int)(230*scalefactor), (int)(280*scalefactor), dim);

		imageName = "meteo_" + meteoitems.get(70 + dayofforecast);
		addIconToCanvas(canvas, imageName, (int)(310*scalefactor), (int)(280*scalefactor), dim);

		imageName = "meteo_" + meteoitems.get(77 + dayofforecast);
		addIconToCanvas(canvas, imageName, (int)(290*scalefactor), (int)(380*scalefactor), dim);

		imageName = "meteo_" + meteoitems.get(84 + dayofforecast);
		addIconToCanvas(canvas, imageName, (int)(170*scalefactor), (int)(360*scalefactor), dim);

		imageName = "meteo_" + meteoitems.get(91 + dayofforecast);
		addIconToCanvas(canvas, imageName, (int)(100*scalefactor), (int)(300*scalefactor), dim);

		imageName = "meteo_" + meteoitems.get(98 + dayofforecast);
		addIconToCanvas(canvas, imageName, (int)(20*scalefactor), (int)(230*scalefactor), dim);

		Paint txpPaint = new Paint();
		txpPaint.setAntiAlias(true);

		Typeface tf = Typeface.create("Arial", Typeface.NORMAL);
		txpPaint.setTypeface(tf);
		txpPaint.setShadowLayer(10, 10, 10, Color.BLACK);
		txpPaint.setStrokeWidth(0);
		txpPaint.setColor(Color.WHITE);
		txpPaint.setStyle(Paint.Style.FILL);
		txpPaint.setTextSize(24);

		// Wind icons and temperature boxes are drawn only for columns 0–4. meteovento is read at
		// offsets 0, 5, 10 and 15, and meteotemp at offsets 10, 25, 30, 45 and 15, each plus the
		// column.
		if (dayofforecast<5){
			
			imageName = meteovento.get(0 + dayofforecast);
			// The wind value is used as a drawable name as it is, drawn at 48 pixels (57 when
			// scaled).
			addIconToCanvas(canvas, imageName, (int)(440*scalefactor), (int)(260*scalefactor), (int)(48*scalefactor));
	
			String tmpstr = meteotemp.get(10 + dayofforecast);
			// Values of five characters or fewer are not drawn. A value starting with min gets a
			// blue box and any other a red one. The text drops its first four characters and its
			// last one, so max 25° shows 25.
			if(tmpstr.length()>5){
				if (tmpstr.substring(0, 3).equals("min")){
					txpPaint.setColor(Color.argb(150, 0, 0, 255));
				} else {
					txpPaint.setColor(Color.argb(150, 255, 0, 0));
				}
				canvas.drawRect((int)(382*scalefactor), (int)(204*scalefactor), (int)(382*scalefactor) + 80,
						(int)(204*scalefactor) + 22, txpPaint);
				txpPaint.setColor(Color.WHITE);
				canvas.drawText(tmpstr.substring(4,tmpstr.length()-1), (int)(390*scalefactor), (int)(200*scalefactor) + 24, txpPaint);
			}
			
			imageName = meteovento.get(5 + dayofforecast);
			addIconToCanvas(canvas, imageName, (int)(380*scalefactor), (int)(320*scalefactor), (int)(48*scalefactor));
	
			tmpstr = meteotemp.get(25 + dayofforecast);
			if(tmpstr.length()>5){
				if (tmpstr.substring(0, 3).equals("min")){
					txpPaint.setColor(Color.argb(150, 0, 0, 255));
				} else {
					txpPaint.setColor(Color.argb(150, 255, 0, 0));
				}
				canvas.drawRect((int)(372*scalefactor), (int)(294*scalefactor), (int)(372*scalefactor) + 80,
						(int)(294*scalefactor) + 22, txpPaint);
				txpPaint.setColor(Color.WHITE);
				canvas.drawText(tmpstr.substring(4,tmpstr.length()-1), (int)(380*scalefactor), (int)(290*scalefactor) + 24, txpPaint);
			}
			
			imageName = meteovento.get(10 + dayofforecast);
			addIconToCanvas(canvas, imageName, (int)(380*scalefactor), (int)(400*scalefactor), (int)(48*scalefactor));
	
			tmpstr = meteotemp.get(30 + dayofforecast);
			if(tmpstr.length()>5){
				if (tmpstr.substring(0, 3).equals("min")){
					txpPaint.setColor(Color.argb(150, 0, 0, 255));
				} else {
					txpPaint.setColor(Color.argb(150, 255, 0, 0));
				}
				canvas.drawRect((int)(372*scalefactor), (int)(374*scalefactor), (int)(372*scalefactor) + 80,
						(int)(374*scalefactor) + 22, txpPaint);
				txpPaint.setColor(Color.WHITE);
				canvas.drawText(tmpstr.substring(4,tmpstr.length()-1), (int)(380*scalefactor), (int)(370*scalefactor) + 24, txpPaint);
			}
			
			imageName = meteovento.get(15 + dayofforecast);
			addIconToCanvas(canvas, imageName, (int)(0*scalefactor), (int)(270*scalefactor), (int)(48*scalefactor));
	
			tmpstr = meteotemp.get(45 + dayofforecast);
			if(tmpstr.length()>5){
				if (tmpstr.substring(0, 3).equals("min")){
					txpPaint.setColor(Color.argb(150, 0, 0, 255));
				} else {
					txpPaint.setColor(Color.argb(150, 255, 0, 0));
				}
				canvas.drawRect((int)(52*scalefactor), (int)(294*scalefactor), (int)(52*scalefactor) + 80,
						(int)(294*scalefactor) + 22, txpPaint);
				txpPaint.setColor(Color.WHITE);
				canvas.drawText(tmpstr.substring(4,tmpstr.length()-1), (int)(60*scalefactor), (int)(290*scalefactor) + 24, txpPaint);
			}
	
			tmpstr = meteotemp.get(15 + dayofforecast);
			if(tmpstr.length()>5){
				if (tmpstr.substring(0, 3).equals("min")){
					txpPaint.setColor(Color.argb(150, 0, 0, 255));
				} else {
					txpPaint.setColor(Color.argb(150, 255, 0, 0));
				}
				canvas.drawRect((int)(212*scalefactor), (int)(244*scalefactor), (int)(212*scalefactor) + 80,
						(int)(244*scalefactor) + 22, txpPaint);
				txpPaint.setColor(Color.WHITE);
				canvas.drawText(tmpstr.substring(4,tmpstr.length()-1), (int)(220*scalefactor), (int)(240*scalefactor) + 24, txpPaint);
			}
		}
		
		// The credit lines use the white paint left from the last label, with a smaller shadow.
		txpPaint.setTextSize(26);
		txpPaint.setShadowLayer(5, 5, 5, Color.BLACK);
		canvas.drawText("Fonte dati e", (int) (45*scalefactor),
				(int) (60*scalefactor) + 28, txpPaint);
		canvas.drawText("previsioni:", (int) (60*scalefactor),
				(int) (85*scalefactor) + 28, txpPaint);
		canvas.drawText("www.arpa.veneto.it", 0,
				(int) (110*scalefactor) + 28, txpPaint);

		// Caches pages 0–5, matching the six pages getCount gives this package.
		if (day == 0) {
			mappa0 = mainbitmap;
		} else if (day == 1) {
			mappa1 = mainbitmap;
		} else if (day == 2) {
			mappa2 = mainbitmap;
		} else if (day == 3) {
			mappa3 = mainbitmap;
		} else if (day == 4) {
			mappa4 = mainbitmap;
		} else if (day == 5) {
			mappa5 = mainbitmap;
		}

		return mainbitmap;		

	}
	
	/**
	 * Renders the meteotrentino map for page day. It draws three locality icons and, for half-day
	 * slots, two temperature boxes.
	 */
	private Bitmap getBitmapTrentinoForDay(int day) {
		
		int dayofforecast;
		Calendar today = Calendar.getInstance();
		Calendar emissione = Calendar.getInstance();
		emissione.setTime(dataEmissione);
		long millsecPerDay = 24*60*60*1000; // Milliseconds in a day
		long days = (today.getTimeInMillis()-emissione.getTimeInMillis())/millsecPerDay;
		// As in the other sources, the slot is the page plus the whole days since issue; a
		// bulletin issued today gives slot = page.
		dayofforecast = day + (int)days;
		
		if (day == 0 && mappa0 != null) {
			return mappa0;
		}
		
		if (day == 1 && mappa1 != null) {
			return mappa1;
		}
		
		if (day == 2 && mappa2 != null) {
			return mappa2;
		}
		
		if (day == 3 && mappa3 != null) {
			return mappa3;
		}
		
		if (day == 4 && mappa4 != null) {
			return mappa4;
		}

		if (day == 5 && mappa5 != null) {
			return mappa5;
		}

		if (day == 6 && mappa6 != null) {
			return mappa6;
		}

        boolean xlargeScreen = (ctx.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean largeScreen = (ctx.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		double scalefactor = 1;
		if (largeScreen || xlargeScreen) {
			scalefactor = 1.2;
		}
		int dim = (int) (64 * scalefactor);
		Bitmap mainbitmap = Bitmap.createBitmap((int) (480 * scalefactor), (int) (450 * scalefactor),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mainbitmap);

		String imageName;
		// Each slot holds three consecutive entries, one per locality; slot 2 reads indices 6, 7
		// and 8.
		int tmpindex = dayofforecast*3;
		// The drawable name is ico_ plus the two characters before the last four, so a value
		// ending in 07.png gives ico_07.
		imageName = "ico_"+meteoitems.get(0 + tmpindex).substring(meteoitems.get(0 + tmpindex).length()-6, meteoitems.get(0 + tmpindex).length()-4);
		addIconToCanvas(canvas, imageName, (int)(160*scalefactor), (int)(270*scalefactor), dim);
		
		imageName = "ico_"+meteoitems.get(1 + tmpindex).substring(meteoitems.get(1 + tmpindex).length()-6, meteoitems.get(1 + tmpindex).length()-4);
		addIconToCanvas(canvas, imageName, (int)(140*scalefactor), (int)(110*scalefactor), dim);
		
		imageName = "ico_"+meteoitems.get(2 + tmpindex).substring(meteoitems.get(2 + tmpindex).length()-6, meteoitems.get(2 + tmpindex).length()-4);
		addIconToCanvas(canvas, imageName, (int)(300*scalefactor), (int)(130*scalefactor), dim);

		Paint txpPaint = new Paint();
		txpPaint.setAntiAlias(true);

		Typeface tf = Typeface.create("Arial", Typeface.NORMAL);
		txpPaint.setTypeface(tf);
		txpPaint.setShadowLayer(10, 10, 10, Color.BLACK);
		txpPaint.setStrokeWidth(0);
		txpPaint.setColor(Color.WHITE);
		txpPaint.setStyle(Paint.Style.FILL);
		txpPaint.setTextSize(24);

		// Temperature boxes are drawn only for half-day slots: below 6 with two day-0 slots, below
		// 5 with one. Later slots are whole days whose temperatures take six entries each.
		if (dayofforecast<(mattinata?6:5)){
				// The colour follows whether the slot carries minima (blue) or maxima (red). With
				// two day-0 slots the even slots are minima; with one day-0 slot the odd slots
				// are.
				if (mattinata) {
					if (dayofforecast%2==0){
						txpPaint.setColor(Color.argb(150, 0, 0, 255));
					} else {
						txpPaint.setColor(Color.argb(150, 255, 0, 0));
					}
				} else {
					if (dayofforecast%2==1) {
						txpPaint.setColor(Color.argb(150, 0, 0, 255));
					} else {
						txpPaint.setColor(Color.argb(150, 255, 0, 0));
					}
				}
				canvas.drawRect((int)(192*scalefactor), (int)(204*scalefactor), (int)(192*scalefactor) + 80,
						(int)(204*scalefactor) + 22, txpPaint);
				txpPaint.setColor(Color.WHITE);
				// Entries 0 and 2 of the slot are labelled; entry 1 gets an icon only.
				canvas.drawText(meteotemp.get(0 + tmpindex) + " °C", (int)(200*scalefactor), (int)(200*scalefactor) + 24, txpPaint);
				if (mattinata) {
					if (dayofforecast%2==0){
						txpPaint.setColor(Color.argb(150, 0, 0, 255));
					} else {
						txpPaint.setColor(Color.argb(150, 255, 0, 0));
					}
				} else {
					if (dayofforecast%2==1) {
						txpPaint.setColor(Color.argb(150, 0, 0, 255));
					} else {
						txpPaint.setColor(Color.argb(150, 255, 0, 0));
					}
				}
				canvas.drawRect((int)(312*scalefactor), (int)(84*scalefactor), (int)(312*scalefactor) + 80,
						(int)(84*scalefactor) + 22, txpPaint);
				txpPaint.setColor(Color.WHITE);
				canvas.drawText(meteotemp.get(2 + tmpindex) + " °C", (int)(320*scalefactor), (int)(80*scalefactor) + 24, txpPaint);
		}
		txpPaint.setTextSize(26);
		txpPaint.setShadowLayer(5, 5, 5, Color.BLACK);
		canvas.drawText("Fonte dati e", (int) (255*scalefactor),
				(int) (360*scalefactor) + 28, txpPaint);
		canvas.drawText("previsioni:", (int) (270*scalefactor),
				(int) (385*scalefactor) + 28, txpPaint);
		canvas.drawText("www.meteotrentino.it", 190,
				(int) (410*scalefactor) + 28, txpPaint);

		// Caches pages 0–6, matching the seven pages of this package.
		if (day == 0) {
			mappa0 = mainbitmap;
		} else if (day == 1) {
			mappa1 = mainbitmap;
		} else if (day == 2) {
			mappa2 = mainbitmap;
		} else if (day == 3) {
			mappa3 = mainbitmap;
		} else if (day == 4) {
			mappa4 = mainbitmap;
		} else if (day == 5) {
			mappa5 = mainbitmap;
		} else if (day == 6) {
			mappa6 = mainbitmap;
		}

		return mainbitmap;		

	}
	
	/**
	 * Renders the default-branch map for page day. Unlike the other sources, day indexes periodo
	 * and the T…dato lists directly with no issue-date shift: even pages are mornings with minima,
	 * odd pages afternoons with maxima. A missing key throws JSONException to the caller.
	 */
	private Bitmap getBitmapEmiliaRomagnaForDay(int day) throws JSONException {
		
		if (day == 0 && mappa0 != null) {
			return mappa0;
		}
		
		if (day == 1 && mappa1 != null) {
			return mappa1;
		}
		
		if (day == 2 && mappa2 != null) {
			return mappa2;
		}
		
		if (day == 3 && mappa3 != null) {
			return mappa3;
		}
		
		if (day == 4 && mappa4 != null) {
			return mappa4;
		}

		if (day == 5 && mappa5 != null) {
			return mappa5;
		}

		if (day == 6 && mappa6 != null) {
			return mappa6;
		}

        boolean xlargeScreen = (ctx.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean largeScreen = (ctx.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		double scalefactor = 1;
		if (largeScreen || xlargeScreen) {
			scalefactor = 1.2;
		}
		int dim = (int) (64 * scalefactor);
		Bitmap mainbitmap = Bitmap.createBitmap((int) (480 * scalefactor), (int) (450 * scalefactor),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mainbitmap);

		String imageName;
		// Each area key (C1 to C14) gives an icon code at @attributes.icona, which matchInfo
		// translates. An unmapped code produces the name meteo_null, which is drawn only if a
		// drawable with that name exists.
		String tmpstr=periodo.get(day).getJSONObject("C1").getJSONObject("@attributes").getString("icona");
		imageName = "meteo_"+matchInfo.get(tmpstr);
		addIconToCanvas(canvas, imageName, (int)(0*scalefactor), (int)(130*scalefactor), dim);
		
		tmpstr=periodo.get(day).getJSONObject("C14").getJSONObject("@attributes").getString("icona");
		imageName = "meteo_"+matchInfo.get(tmpstr);
		addIconToCanvas(canvas, imageName, (int)(80*scalefactor), (int)(170*scalefactor), dim);
		
		tmpstr=periodo.get(day).getJSONObject("C2").getJSONObject("@attributes").getString("icona");
		imageName = "meteo_"+matchInfo.get(tmpstr);
		addIconToCanvas(canvas, imageName, (int)(180*scalefactor), (int)(210*scalefactor), dim);

		tmpstr=periodo.get(day).getJSONObject("C3").getJSONObject("@attributes").getString("icona");
		imageName = "meteo_"+matchInfo.get(tmpstr);
		addIconToCanvas(canvas, imageName, (int)(280*scalefactor), (int)(230*scalefactor), dim);
		
		tmpstr=periodo.get(day).getJSONObject("C4").getJSONObject("@attributes").getString("icona");
		imageName = "meteo_"+matchInfo.get(tmpstr);
		addIconToCanvas(canvas, imageName, (int)(380*scalefactor), (int)(310*scalefactor), dim);
		
		tmpstr=periodo.get(day).getJSONObject("C5").getJSONObject("@attributes").getString("icona");
		imageName = "meteo_"+matchInfo.get(tmpstr);
		addIconToCanvas(canvas, imageName, (int)(420*scalefactor), (int)(250*scalefactor), dim);
		
		tmpstr=periodo.get(day).getJSONObject("C7").getJSONObject("@attributes").getString("icona");
		imageName = "meteo_"+matchInfo.get(tmpstr);
		addIconToCanvas(canvas, imageName, (int)(400*scalefactor), (int)(130*scalefactor), dim);
		
		tmpstr=periodo.get(day).getJSONObject("C8").getJSONObject("@attributes").getString("icona");
		imageName = "meteo_"+matchInfo.get(tmpstr);
		addIconToCanvas(canvas, imageName, (int)(380*scalefactor), (int)(50*scalefactor), dim);
		
		tmpstr=periodo.get(day).getJSONObject("C6").getJSONObject("@attributes").getString("icona");
		imageName = "meteo_"+matchInfo.get(tmpstr);
		addIconToCanvas(canvas, imageName, (int)(360*scalefactor), (int)(170*scalefactor), dim);

		tmpstr=periodo.get(day).getJSONObject("C9").getJSONObject("@attributes").getString("icona");
		imageName = "meteo_"+matchInfo.get(tmpstr);
		addIconToCanvas(canvas, imageName, (int)(280*scalefactor), (int)(50*scalefactor), dim);

		tmpstr=periodo.get(day).getJSONObject("C10").getJSONObject("@attributes").getString("icona");
		imageName = "meteo_"+matchInfo.get(tmpstr);
		addIconToCanvas(canvas, imageName, (int)(260*scalefactor), (int)(150*scalefactor), dim);

		tmpstr=periodo.get(day).getJSONObject("C11").getJSONObject("@attributes").getString("icona");
		imageName = "meteo_"+matchInfo.get(tmpstr);
		addIconToCanvas(canvas, imageName, (int)(180*scalefactor), (int)(110*scalefactor), dim);
		
		tmpstr=periodo.get(day).getJSONObject("C12").getJSONObject("@attributes").getString("icona");
		imageName = "meteo_"+matchInfo.get(tmpstr);
		addIconToCanvas(canvas, imageName, (int)(100*scalefactor), (int)(50*scalefactor), dim);
		
		tmpstr=periodo.get(day).getJSONObject("C13").getJSONObject("@attributes").getString("icona");
		imageName = "meteo_"+matchInfo.get(tmpstr);
		addIconToCanvas(canvas, imageName, (int)(0*scalefactor), (int)(30*scalefactor), dim);
		
		Paint txpPaint = new Paint();
		txpPaint.setAntiAlias(true);

		Typeface tf = Typeface.create("Arial", Typeface.NORMAL);
		txpPaint.setTypeface(tf);
		txpPaint.setShadowLayer(10, 10, 10, Color.BLACK);
		txpPaint.setStrokeWidth(0);
		txpPaint.setColor(Color.WHITE);
		txpPaint.setStyle(Paint.Style.FILL);
		txpPaint.setTextSize(24);

		// Boxes are blue on even pages (minima) and red on odd pages (maxima); six area
		// temperatures are labelled.
		if (day%2==0){
			txpPaint.setColor(Color.argb(150, 0, 0, 255));
		} else {
			txpPaint.setColor(Color.argb(150, 255, 0, 0));
		}
		// The negative origin (−8, or −9 when scaled) starts the box slightly off the left edge,
		// while the text starts at x 0.
		canvas.drawRect((int)(-8*scalefactor), (int)(194*scalefactor), (int)(-8*scalefactor) + 80,
				(int)(194*scalefactor) + 22, txpPaint);
		txpPaint.setColor(Color.WHITE);
		canvas.drawText(String.valueOf(T1dato.get(day)) + " °C", (int)(0*scalefactor), (int)(190*scalefactor) + 24, txpPaint);
		if (day%2==0){
			txpPaint.setColor(Color.argb(150, 0, 0, 255));
		} else {
			txpPaint.setColor(Color.argb(150, 255, 0, 0));
		}
		canvas.drawRect((int)(172*scalefactor), (int)(274*scalefactor), (int)(172*scalefactor) + 80,
				(int)(274*scalefactor) + 22, txpPaint);
		txpPaint.setColor(Color.WHITE);
		canvas.drawText(String.valueOf(T2dato.get(day)) + " °C", (int)(180*scalefactor), (int)(270*scalefactor) + 24, txpPaint);
		if (day%2==0){
			txpPaint.setColor(Color.argb(150, 0, 0, 255));
		} else {
			txpPaint.setColor(Color.argb(150, 255, 0, 0));
		}
		canvas.drawRect((int)(312*scalefactor), (int)(154*scalefactor), (int)(312*scalefactor) + 80,
				(int)(154*scalefactor) + 22, txpPaint);
		txpPaint.setColor(Color.WHITE);
		canvas.drawText(String.valueOf(T6dato.get(day)) + " °C", (int)(320*scalefactor), (int)(150*scalefactor) + 24, txpPaint);
		if (day%2==0){
			txpPaint.setColor(Color.argb(150, 0, 0, 255));
		} else {
			txpPaint.setColor(Color.argb(150, 255, 0, 0));
		}
		canvas.drawRect((int)(392*scalefactor), (int)(44*scalefactor), (int)(392*scalefactor) + 80,
				(int)(44*scalefactor) + 22, txpPaint);
		txpPaint.setColor(Color.WHITE);
		canvas.drawText(String.valueOf(T8dato.get(day)) + " °C", (int)(400*scalefactor), (int)(40*scalefactor) + 24, txpPaint);
		if (day%2==0){
			txpPaint.setColor(Color.argb(150, 0, 0, 255));
		} else {
			txpPaint.setColor(Color.argb(150, 255, 0, 0));
		}
		canvas.drawRect((int)(-8*scalefactor), (int)(24*scalefactor), (int)(-8*scalefactor) + 80,
				(int)(24*scalefactor) + 22, txpPaint);
		txpPaint.setColor(Color.WHITE);
		canvas.drawText(String.valueOf(T13dato.get(day)) + " °C", (int)(0*scalefactor), (int)(20*scalefactor) + 24, txpPaint);
		if (day%2==0){
			txpPaint.setColor(Color.argb(150, 0, 0, 255));
		} else {
			txpPaint.setColor(Color.argb(150, 255, 0, 0));
		}
		canvas.drawRect((int)(382*scalefactor), (int)(244*scalefactor), (int)(382*scalefactor) + 80,
				(int)(244*scalefactor) + 22, txpPaint);
		txpPaint.setColor(Color.WHITE);
		canvas.drawText(String.valueOf(T5dato.get(day)) + " °C", (int)(390*scalefactor), (int)(240*scalefactor) + 24, txpPaint);
		txpPaint.setTextSize(26);
		txpPaint.setShadowLayer(5, 5, 5, Color.BLACK);
		canvas.drawText("Fonte dati e", (int) (165*scalefactor),
				(int) (300*scalefactor) + 28, txpPaint);
		canvas.drawText("previsioni:", (int) (180*scalefactor),
				(int) (325*scalefactor) + 28, txpPaint);
		canvas.drawText("www.arpa.emr.it", (int) (120*scalefactor),
				(int) (350*scalefactor) + 28, txpPaint);
	
		// Caches pages 0–6, although getCount gives this branch six pages.
		if (day == 0) {
			mappa0 = mainbitmap;
		} else if (day == 1) {
			mappa1 = mainbitmap;
		} else if (day == 2) {
			mappa2 = mainbitmap;
		} else if (day == 3) {
			mappa3 = mainbitmap;
		} else if (day == 4) {
			mappa4 = mainbitmap;
		} else if (day == 5) {
			mappa5 = mainbitmap;	
		} else if (day == 6) {
			mappa6 = mainbitmap;
		}

		return mainbitmap;		

	}
	
	/**
	 * Removes a page the pager no longer needs; its map bitmap stays cached in its mappa field.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	/**
	 * instantiateItem returns the page's root view itself as the key object.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Must agree with what instantiateItem can fill: 3 pages for the fvg build, 7 for trentino and
	 * 6 otherwise. The Emilia data covers positions 0..5 only.
	 */
	@Override
	public int getCount() {
		String packageName = ctx.getPackageName();
		if (packageName.equals("org.velmeno.meteofvg")) {
			return 3;
		}
		if (packageName.equals("org.velmeno.meteoveneto")) {
			return 6;
		}
		if (packageName.equals("org.velmeno.meteotrentino")) {
			return 7;
		}
		return 6;
	}
	
	/**
	 * Builds one page: a top spacer, the map bitmap with an optional sun box, and a WebView with
	 * bulletin HTML chosen by package and position. The finished layout is added to the pager and
	 * returned as the page's key.
	 */
	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Raw display size in pixels; the height sizes the spacer, and the width sizes the map and
		// the text margins.
		int width = display.getWidth();
		int height = display.getHeight();
		int thirtyDpInPixels;
		  DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		  // 30 dp in pixels: density 3.0 gives 90.
		  thirtyDpInPixels = (int) Math.round(metrics.density * 30.0);

		ViewGroup.LayoutParams layoutParams;

		// MATCH_PARENT in both directions, shared by the outer layout and the text row.
		layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		LinearLayout linearLayout = new LinearLayout(ctx);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(layoutParams);

		boolean xlargeScreen = (ctx.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		boolean largeScreen = (ctx.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		// The issue time is shown in the device's default zone as day.month.year, followed by alle
		// ore and hours:minutes.
		SimpleDateFormat dateFormatLong = new SimpleDateFormat("dd'.'MM'.'yyyy' alle ore 'HH:mm");
		dateFormatLong.setTimeZone(TimeZone.getDefault());
		String fontsize = "";
		// Small and normal screens shrink the font by one HTML step.
		if (!xlargeScreen && !largeScreen){
			fontsize = "size='-1'";
		}
		String strText0 = "";
		Bitmap bm = null;
		String packageName = ctx.getPackageName();
		if (packageName.equals("org.velmeno.meteofvg")) {
			// Fewer than two blocks means the fetch failed, so the error page is shown.
			if (scadenze.size() > 1) {
					if (position == 0) {
						bm = getBitmapForDay(0);
						strText0 = "<font color='white' "
								+ fontsize
								+ "><center><p><b>Previsioni per " + strOggi + ".</b><br/>"
								+ escapeHtml(scadenze.get(0).zone.get(0).Testo)
								+ "<br/>Bollettino emesso da OSMER FVG il "
								+ dateFormatLong.format(scadenze.get(0).dataEmissione)
								+ ".<br/>Attendibilit&agrave; della previsione: "
								+ escapeHtml(scadenze.get(0).zone.get(0).Attendibilita)
								+ "%";
					}
					else if (position == 1) {
						// Page 1 uses block 2 when there are more than two blocks, otherwise block
						// 1; its map is drawn and cached under that block index.
						int emissione = 1;
						if(scadenze.size() > 2){
							emissione = 2;
						}
						bm = getBitmapForDay(emissione);
						strText0 = "<font color='white' "
								+ fontsize
								+ "><center><p><b>Previsioni per " + strDomani + ".</b><br/>"
								+ escapeHtml(scadenze.get(emissione).zone.get(0).Testo)
								+ "<br/>Bollettino emesso da OSMER FVG il "
								+ dateFormatLong.format(scadenze.get(emissione).dataEmissione)
								+ ".<br/>Attendibilit&agrave; della previsione: "
								+ escapeHtml(scadenze.get(emissione).zone.get(0).Attendibilita)
								+ "%";
					}
					else if (scadenze.size() > 3) {
						// Page 2 uses block 3 when it exists.
						bm = getBitmapForDay(3);
						strText0 = "<font color='white' "
								+ fontsize
								+ "><center><p><b>Previsioni per " + strDopodomani + ".</b><br/>"
								+ escapeHtml(scadenze.get(3).zone.get(0).Testo)
								+ "<br/>Bollettino emesso da OSMER FVG il "
								+ dateFormatLong.format(scadenze.get(3).dataEmissione)
								+ ".<br/>Attendibilit&agrave; della previsione: "
								+ escapeHtml(scadenze.get(3).zone.get(0).Attendibilita)
								+ "%";
					}
					else {
						// With two or three scadenze, the third page shows only the trend text over
						// a placeholder image.
						bm = BitmapFactory.decodeResource(ctx.getResources(),
								R.drawable.cartanondisponibile);
						strText0 = "<font color='white' "
								+ fontsize
								+ "><center><p><b>Tendenza per " + strDopodomani + ".</b><br/>"
								+ escapeHtml(tendenzaTesto)
								+ "<br/>Bollettino emesso da OSMER FVG il "
								+ dateFormatLong.format(scadenze.get(0).dataEmissione)
								+ ".";
					}
			} else {
				// The error text comes with no map, so the map ImageView stays empty.
				strText0 = "<font color='white' "
						+ fontsize
						+ "><center><p><b>Errore.<br>Connessione ad internet assente.</b></p>";
				bm = null;
			}
		} else if (packageName.equals("org.velmeno.meteoveneto")) {
			// More than one text is required; dataEmissione is expected to have been set by the
			// same Setup run.
			if (meteotext.size() > 1) {
				int dayofforecast;
				Calendar today = Calendar.getInstance();
				Calendar emissione = Calendar.getInstance();
				emissione.setTime(dataEmissione);
				long millsecPerDay = 24*60*60*1000; // Milliseconds in a day
				// Uses the same whole-day shift as getBitmapVenetoForDay, so the text and the map
				// show the same column.
				long days = (today.getTimeInMillis()-emissione.getTimeInMillis())/millsecPerDay;
				dayofforecast = (int)days + position;
				bm = getBitmapVenetoForDay(position);
					// Columns map onto five texts: column 0 to text 0, columns 1–2 to text 1, 3–4
					// to text 2, 5 to text 3, and anything higher to text 4.
					if (dayofforecast == 0) {
						strText0 = "<font color='white' "
								+ fontsize
								+ "><center><p>" + escapeHtml(meteotext.get(0))
								+ "<br/>Bollettino emesso dal Centro Meteorologico di Teolo (ARPAV) <br/> il "
								+ escapeHtml(dataEmissioneStr)
								+ ".";
					}
					else if (dayofforecast == 1 || dayofforecast == 2) {
						strText0 = "<font color='white' "
								+ fontsize
								+ "><center><p>" + escapeHtml(meteotext.get(1))
								+ "<br/>Bollettino emesso dal Centro Meteorologico di Teolo (ARPAV) <br/> il "
								+ escapeHtml(dataEmissioneStr)
								+ ".";
					}
					else if (dayofforecast == 3 || dayofforecast == 4) {
						strText0 = "<font color='white' "
								+ fontsize
								+ "><center><p>" + escapeHtml(meteotext.get(2))
								+ "<br/>Bollettino emesso dal Centro Meteorologico di Teolo (ARPAV) <br/> il "
								+ escapeHtml(dataEmissioneStr)
								+ ".";
					}
					else if (dayofforecast == 5) {
						strText0 = "<font color='white' "
								+ fontsize
								+ "><center><p>" + escapeHtml(meteotext.get(3))
								+ "<br/>Bollettino emesso dal Centro Meteorologico di Teolo (ARPAV) <br/> il "
								+ escapeHtml(dataEmissioneStr)
								+ ".";
					}
					else {
						strText0 = "<font color='white' "
								+ fontsize
								+ "><center><p>" + escapeHtml(meteotext.get(4))
								+ "<br/>Bollettino emesso dal Centro Meteorologico di Teolo (ARPAV) <br/> il "
								+ escapeHtml(dataEmissioneStr)
								+ ".";
					}
			} else {
				strText0 = "<font color='white' "
						+ fontsize
						+ "><center><p><b>Errore.<br>Connessione ad internet assente.</b></p>";
				bm = null;
			}
		} else if (packageName.equals("org.velmeno.meteotrentino")) {
			if (meteotext.size() > 1) {			
				// Base for the page heading: the issue date, or the current time when none was
				// parsed.
				Calendar emissioneModificata = Calendar.getInstance();
				if (dataEmissione!=null){
		        	emissioneModificata.setTime(dataEmissione);
				} else {
					emissioneModificata.setTime(new Date());
				}
				bm = getBitmapTrentinoForDay(position);
				SimpleDateFormat dateFormatLongIt = new SimpleDateFormat("EEEE d MMMM yyyy");
				SimpleDateFormat dateFormatEmissioneShort = new SimpleDateFormat("d MMMM yyyy");
				dataEmissioneStr = dateFormatEmissioneShort.format(dataEmissione);
				// giorno counts half-day slots from the morning of the issue day. With a single
				// day-0 slot, page 0 is already the afternoon, hence the increment.
				int giorno=position;
				if (!mattinata){
					giorno++;
				}
				// For half-day slots the integer division pairs them, adding 0, 0, 25, 25, 50 and
				// 50 hours for giorno 0–5 (giorno 3 gives 3/2 = 1, so 25). Slots 6 and 7 are whole
				// days at 75 and 100 hours. Starting from midnight, 25 hours lands at 01:00 the
				// next day.
				if (giorno<6) { 
					emissioneModificata.add(Calendar.HOUR, (giorno)/2*25);
				} else {
					emissioneModificata.add(Calendar.HOUR, (giorno-6+3)*25);
				}
				// meteotext is indexed by page, not by giorno, because the text list starts at the
				// first day-0 slot.
				strText0 = "<font color='white' "
							+ fontsize
							+ "><center><p><b>Previsioni per " + dateFormatLongIt.format(emissioneModificata.getTime()).replace("ì" ,"&igrave;").toLowerCase() + ".</b><br/><p><b>Tempo atteso: </b>" + escapeHtml(meteotext.get(position))
							+ "<br/><p>Bollettino emesso dal Servizio Prevenzione Rischi della Provincia Autonoma di Trento <br/> il "
							+ dataEmissioneStr
							+ ".";
			} else {
				strText0 = "<font color='white' "
						+ fontsize
						+ "><center><p><b>Errore.<br>Connessione ad internet assente.</b></p>";
				bm = null;
			}
		} else if (meteotextemilia.size() > position && position<6) {
				// Default branch: the page has half-day entries only for positions 0–5, and the
				// size check on meteotextemilia guards against a partly filled list.
				try {
					strText0 = "<font color='white' "
							+ fontsize
							+ "><center><p><b>Previsioni per " + escapeHtml(validita.get(position))
							+ ".</b><br/><p><b>Stato del tempo: </b>" + escapeHtml(meteotextemilia.get(position).getString("cielo"))
							+ "<br/><p><b>Temperature: </b>" + escapeHtml(meteotextemilia.get(position).getString("temperatura"))
							+ "<br/><p><b>Venti: </b>" + escapeHtml(meteotextemilia.get(position).getString("vento"))
							+ "<br/><p><b>Mare: </b>" + escapeHtml(meteotextemilia.get(position).getString("mare"))
							+ "<br/><p>Bollettino emesso dal Servizio Idro-Meteo-Clima (Arpae Emilia-Romagna) <br/> "
							+ escapeHtml(dataEmissioneStr)
							+ ".";
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A JSON error while drawing leaves the page with its text but no map.
				try {
					bm = getBitmapEmiliaRomagnaForDay(position);
				} catch (JSONException e) {
					e.printStackTrace();
					bm = null;
				}
		} else {
				strText0 = "<font color='white' "
						+ fontsize
						+ "><center><p><b>Errore.<br>Connessione ad internet assente.</b></p>";
				bm = null;
		}

		// Spacer of 8% of the screen height minus 30 dp; a 1920-pixel screen at density 3 gives
		// (int)(153.6 − 90) = 63 pixels.
		ImageView imgView0 = new ImageView(ctx);
		imgView0.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (height * 0.08 - thirtyDpInPixels)));

		// The map area is three quarters of the screen width tall.
		ImageView imageView = new ImageView(ctx);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (width * 0.75)));
		if (bm != null) {
			imageView.setImageBitmap(bm);
		}

		// Text WebView over a background drawable, with 5% side margins; a transparent background
		// colour is set after loading.
		WebView webView = new WebView(ctx);
		webView.setBackgroundResource(R.drawable.textlines2);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, // width
        											  LinearLayout.LayoutParams.MATCH_PARENT
        );  
        layoutParams2.setMargins((int) (width*0.05), 0, (int) (width*0.05), 0);
        webView.setLayoutParams(layoutParams2);
		// The HTML is percent-encoded for loadData, then the plus signs that URLEncoder makes from
		// spaces are turned back into spaces. Literal plus signs in the text were encoded as %2B
		// and survive.
		webView.loadData(URLEncoder.encode(strText0).replaceAll("\\+", " "), "text/html", null);
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		// The RelativeLayout lets the sun box overlap the map.
		RelativeLayout relativeLayout = new RelativeLayout(ctx);
    
		relativeLayout.addView(imageView);
		// Sunrise/sunset box, shown only when a position is known
		if(latitude>1 && longitude>1) {
			// Sun times use today's date and the current default-zone offset, with the day of the
			// year moved forward by the page position.
			Date day = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(day);
			// The day of the year, advanced by the page index so each
			// page gets its own times. On day 100, page 2 uses 102.
			int dayofyear = cal.get(Calendar.DAY_OF_YEAR)+position;

			TimeZone ita = TimeZone.getDefault();
			// getOffset returns milliseconds including daylight saving, and the integer division
			// drops any fraction of an hour: 7,200,000 gives 2.
			double oraPaeseIta = ita.getOffset(day.getTime())/3600000;    

			double decl = sonnendeklination(dayofyear);
			// Sunrise in local hours is midday minus the half-day length from zeitdifferenz, minus
			// zeitgleichung, minus one hour per 15 degrees of longitude, plus the zone offset. At
			// latitude 45 and longitude 12, with declination near 0, zeitgleichung about −0.12 and
			// offset 1, this is 12 − 6.08 + 0.12 − 0.8 + 1 ≈ 6.24.
			double alba = 12 - zeitdifferenz(decl) - zeitgleichung(dayofyear) - longitude/15;
			alba += oraPaeseIta;
			// Sunset adds the same half-day length; with the values above it is about 18.40.
			double tramonto = 12 + zeitdifferenz(decl) - zeitgleichung(dayofyear) - longitude/15;
			tramonto+=oraPaeseIta;

			// Hours and minutes are truncated, not rounded, so 6.24 prints as 06.14 and 18.40 as
			// 18.24; a NaN time casts to 0.
			int hours = (int) alba;
			int minute = (int) ((alba-hours)*60);
			int hourst = (int) tramonto;
			int minutet = (int) ((tramonto-hourst)*60);
	
		 // Sun box: a 60 dp square WebView with its own background, aligned left with pixel
		 // margins of 40 left and 500 top.
		 WebView sunWebView = new WebView(ctx);
		 sunWebView.setBackgroundResource(R.drawable.textlines4);
		 String strInfo = "<font color='white' size='-2'><center><p>"
		     + "Alba:<br>h."+String.format("%02d.%02d",hours,minute)+"<br>Tramonto:<br>h." + String.format("%02d.%02d",hourst,minutet);
		 sunWebView.loadData(strInfo, "text/html", null);
		 sunWebView.setBackgroundColor(Color.TRANSPARENT);
		
		 DisplayMetrics screenMetrics = new DisplayMetrics();
		 wm.getDefaultDisplay().getMetrics(screenMetrics);
		 int widthX = (int) (60 * screenMetrics.density);
		 int heightY = (int) (60 * screenMetrics.density);
		 ViewGroup.LayoutParams params2= new ViewGroup.LayoutParams(widthX, heightY);
		 RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
		     params2);  
		 viewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		 viewParams.setMargins(40, 500, 20, 20);  
		 
		 relativeLayout.addView(sunWebView,viewParams);
		}
        
        // Horizontal row that centres the text WebView.
        LinearLayout linearLayout3 = new LinearLayout(ctx);
        linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout3.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout3.setLayoutParams(layoutParams);
		
		linearLayout3.addView(webView);
		// Top to bottom the page holds the spacer, the map with its sun box, and the text.
		linearLayout.addView(imgView0);
		linearLayout.addView(relativeLayout);
        linearLayout.addView(linearLayout3);
		
        
		// The page is added to the pager container before it is returned, as PagerAdapter requires
		// of instantiateItem.
		collection.addView(linearLayout);

		return linearLayout;
	}

	/**
	 * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so data
	 * loaded by a new Setup replaces all pages.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}


}
