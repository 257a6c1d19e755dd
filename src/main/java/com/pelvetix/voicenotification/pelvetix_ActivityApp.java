/*
 * Shows two tabs, "Installed Apps" and "System Apps", over a ViewPager whose pages come from
 * MainPagerAdapter, and keeps the selected tab and page in step in both directions. onCreate
 * styles the window, starts loading an interstitial ad, builds the toolbar with an up arrow, and
 * then wires the tabs and the pager. The ad is shown from onAdLoaded as soon as it finishes
 * loading, so it can appear at any point after the screen opens. Both the up arrow and the back
 * key end the activity through goBack and finishActivity.
 */
package com.pelvetix.voicenotification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import unnamed.MainPagerAdapter;

public class pelvetix_ActivityApp extends android.support.v7.app.AppCompatActivity implements TabLayout.OnTabSelectedListener, InterstitialAdListener {
	android.support.v7.app.ActionBar actionBar;

	private InterstitialAd interstitialAd;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void setTransparentStatusBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			Drawable background = activity.getResources().getDrawable(
					R.drawable.gradient_bar);
			// The window must be set to draw the system bar backgrounds, or the two bar colours
			// set next have no effect.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(
					R.color.transparent));
			window.setNavigationBarColor(activity.getResources().getColor(
					R.color.transparent));
			window.setBackgroundDrawable(background);
		}
	}

	/**
	 * Must run after setContentView, because both views are looked up in that layout. The custom
	 * title TextView takes the place of the action bar title, which is switched off.
	 */
	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		titleView.setText("Select Application");
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * All exits go through here, so changing finishActivity changes how both the up arrow and the
	 * back key close the screen.
	 */
	private void goBack() {
		finishActivity();
	}

	/**
	 * The listener is this activity, so a finished load reaches onAdLoaded and shows the ad at
	 * once.
	 */
	private void loadInterstitialAd() {
		// Instantiate the interstitial ad
		interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitialAppact));
		// Set the Ad Callback to know when the Ad is loaded and to listen for
		// clicks on the add
		interstitialAd.setAdListener(this);
		// Load the ad the moment we enter the activity
		interstitialAd.loadAd();
	}

	protected void finishActivity() {
		finish();
	}

	TextView titleView;

	private TabLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * Set in onCreate to the newest instance and never cleared here, so it keeps pointing at the
	 * last created instance even after that instance finishes.
	 */
	public static Activity currentActivity;

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_search, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The up arrow finishes the activity, and the item is then still passed to the superclass.
		if (id == android.R.id.home) {
			goBack();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The superclass finishes the activity, and goBack then calls finish() again through
		// finishActivity.
		super.onBackPressed();
		goBack();
	}

	private MainPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTransparentStatusBar(this);
		setContentView(R.layout.pelvetix_activity_application);

		// Loading starts before the toolbar and tabs are built, and the ad may appear over them
		// once onAdLoaded fires.
		loadInterstitialAd();
		
		setupToolbar();
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		tabLayout.addTab(tabLayout.newTab().setText("Installed Apps"));
		tabLayout.addTab(tabLayout.newTab().setText("System Apps"));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		viewPager = (ViewPager) findViewById(R.id.poetrypager);
		// Tabs are added in the order installed then system. The adapter's page positions are
		// expected to match, since tab position and page position are used as the same number.
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		
		tabLayout.setOnTabSelectedListener(this);
		
		currentActivity = this;
		
		viewPager.setOnPageChangeListener(
		        new ViewPager.OnPageChangeListener() {

		            @Override
		            public void onPageScrollStateChanged(int state) {
		            }

		            @Override
		            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		            }

		            // Selecting a page selects the tab at the same position. Tab selection sets
		            // the page in onTabSelected(TabLayout.Tab), which keeps both in step.
		            @Override
		            public void onPageSelected(int position) {
		            	tabLayout.getTabAt(position).select();
		            }
		        });
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		viewPager.setCurrentItem(tab.getPosition());
	}
	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}
	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}
	
	@Override
	public void onInterstitialDisplayed(Ad ad) {
		
	}
	@Override
	public void onInterstitialDismissed(Ad ad) {
		
	}
	@Override
	public void onError(Ad ad, AdError adError) {
		
	}
	@Override
	public void onAdLoaded(Ad ad) {
		// The ad is shown only when the field is set and reports a loaded ad; otherwise nothing
		// happens.
		if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
		} else {
			// Ad was loaded, show it!
			interstitialAd.show();
		}
	}
	@Override
	public void onAdClicked(Ad ad) {
		
	}
	@Override
	public void onLoggingImpression(Ad ad) {
		
	}

}
