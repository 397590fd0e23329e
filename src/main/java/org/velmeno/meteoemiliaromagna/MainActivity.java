/*
 * Builds the main screen from a TabHost whose tabs hold empty views and a ViewPager fed by
 * MyPagerAdapter, and each one's listener moves the other to the same index so tab i always shows
 * page i. The adapter must have its TabHost, and a last network position when the coarse-location
 * permission is already held, before Setup runs. Without the permission it asks for it and leaves
 * the position unset for this start. onResume calls Setup again when the adapter's parsingDate
 * falls on an earlier calendar day.
 */
package org.velmeno.meteoemiliaromagna;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.TabHost;

import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.velmeno.meteocommon.MyPagerAdapter;

/**
 * Hosts MyPagerAdapter: one tab per page, kept in step with the pager both ways.
 */
public class MainActivity extends Activity {
	/**
	 * Created in onCreate and read again by onResume, which checks its parsingDate.
	 */
	private MyPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		final TabHost tabHost = findViewById(android.R.id.tabhost);
		final ViewPager pager = findViewById(R.id.pager);
		tabHost.setup();
		adapter = new MyPagerAdapter(this);
		// Every tab gets an empty view: the pages live in the pager, and the tabs only select
		// them.
		TabHost.TabContentFactory vuoto = new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return new View(MainActivity.this);
			}
		};
		// Setup writes the real titles.
		for (int i = 0; i < adapter.getCount(); i++) {
			// The tabs must exist before Setup, since it writes the titles into them.
			tabHost.addTab(tabHost.newTabSpec("tab" + i).setIndicator("-").setContent(vuoto));
		}
		adapter.mTabHost = tabHost;
		if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Null when the provider has no last fix; the adapter's position then stays as it was.
			Location posizione = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (posizione != null) {
				adapter.latitude = posizione.getLatitude();
				adapter.longitude = posizione.getLongitude();
			}
		} else {
			// The position is read only on a start that finds the permission already held.
			requestPermissions(new String[] { android.Manifest.permission.ACCESS_COARSE_LOCATION }, 0);
		}
		// Setup downloads the bulletin and writes the tab titles, so it runs on this thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		adapter.Setup();
		// Attached only once Setup has filled the adapter.
		pager.setAdapter(adapter);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				pager.setCurrentItem(tabHost.getCurrentTab());
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tabHost.setCurrentTab(position);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A bulletin parsed on an earlier day is replaced by the new one.
		SimpleDateFormat giorno = new SimpleDateFormat("yyyyMMdd");
		// Both dates are fixed-width digit strings, so string order is date order; a resume later
		// on the same day compares equal and skips the reload.
		if (giorno.format(adapter.parsingDate).compareTo(giorno.format(new Date())) < 0) {
			adapter.Setup();
			// Makes the pager rebuild its pages from the bulletin Setup just read.
			adapter.notifyDataSetChanged();
		}
	}
}
