/*
 * Runs the home screen, which switches the notification-listener service on and off and also opens
 * settings, rating, a banner ad and up to four content cards. onCreate calls initViews, which
 * stores default preferences, reads IS_SERVICE to start pelvetix_NewService and pick the bell
 * icon, wires the buttons, and sets up the image loader. onResume checks again whether this
 * package is an enabled notification listener, stores IS_SERVICE true when it is, and shows the
 * permission dialog while notificationDenied is false. The state shared between these steps is the
 * serviceRunning and notificationDenied fields and the IS_SERVICE preference. messageHandler
 * handles message 0 by filling the cards from a shuffled order of the cards list.
 */
package com.pelvetix.voicenotification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetix.voicenotification.service.pelvetix_NewService;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Random;
import java.util.Set;

import unnamed.AnnouncerPrefs;
import unnamed.NetworkUtils;
import unnamed.PrefsHelper;
import unnamed.TextBlock;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class pelvetix_ActivityHome extends android.support.v7.app.AppCompatActivity {

	Typeface typeface;
	private int speechSpeed, speechPitch;
	private String language;
	private ImageView startButton;
	private ImageView settingButton;
	private String beforeText, afterText;
	private InterstitialAd interstitialAd;
	ImageView rateButton;

	TextView titleView1, titleView2, titleView3, titleView4;
	String titleText1, titleText2, titleText3, titleText4;
	String detailText1, detailText2, detailText3, detailText4;
	String imageUrl1, imageUrl2, imageUrl3, imageUrl4;
	RelativeLayout cardContainer, cardLayout1, cardLayout2, cardLayout3;
	ImageView cardImage1, cardImage2, cardImage3, cardImage4;
	ArrayList<TextBlock> cards = new ArrayList<TextBlock>();
	ArrayList<Object> items = new ArrayList<Object>();

	ArrayList<Integer> randomIndices;
	DisplayImageOptions imageOptions;
	/**
	 * Copy of the IS_SERVICE preference, read again in initViews and onResume. The start button's
	 * click branches on this copy, not on the stored value.
	 */
	boolean serviceRunning;
	
	boolean adShown = false;

	/**
	 * Only message 0 is handled, and any other message is ignored. The handler is built with no
	 * looper argument, so it runs on the thread that creates the activity.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					if (cards.size() > 0) {
						cardContainer.setVisibility(View.VISIBLE);
						// Redraws until a value not yet taken appears, and steps i back on each
						// repeat. randomIndices therefore ends as a shuffled order of 0 to l-1.
						// Example with l=3: draws 2, 2, 0, 1 give [2, 0, 1].
						int l = cards.size();
						Random randGen = new Random();
						randomIndices = new ArrayList<Integer>();
						for (int i = 0; i < l; i++) {
							int rGen = randGen.nextInt(l);
							if (randomIndices.contains(rGen)) {
								i--;
								continue;
							} else {
								randomIndices.add(rGen);
							}
						}
						Log.e("Left Random No ::",
								String.valueOf(randomIndices.get(0)));
						// Each TextBlock is read as body for the title text, footer for the detail
						// text and title for the image address, each trimmed.
						titleText1 = cards.get(randomIndices.get(0)).body
								.trim();
						detailText1 = cards.get(randomIndices.get(0)).footer
								.trim();
						imageUrl1 = cards.get(randomIndices.get(0)).title
								.trim();
						titleView1.setText(titleText1);
						// An empty image address hides the whole card layout. A non-empty one
						// shows the layout and loads the image into it with imageOptions.
						if (imageUrl1.length() > 0) {
							cardLayout1.setVisibility(View.VISIBLE);
							imageLoader.displayImage(imageUrl1, cardImage1,
									imageOptions);
						} else {
							cardLayout1.setVisibility(View.GONE);
						}
					} else {
						cardLayout1.setVisibility(View.GONE);
					}
					// Uses the shuffle made in the first block. With only one card,
					// randomIndices.get(1) throws IndexOutOfBoundsException, and control jumps to
					// the catch below.
					if (cards.size() > 0) {
						cardContainer.setVisibility(View.VISIBLE);
						Log.e("Right Random No ::",
								String.valueOf(randomIndices.get(1)));
						titleText2 = cards.get(randomIndices.get(1)).body
								.trim();
						detailText2 = cards.get(randomIndices.get(1)).footer
								.trim();
						imageUrl2 = cards.get(randomIndices.get(1)).title
								.trim();
						titleView2.setText(titleText2);
						if (imageUrl2.length() > 0) {
							cardLayout2.setVisibility(View.VISIBLE);
							imageLoader.displayImage(imageUrl2, cardImage2,
									imageOptions);
						} else {
							cardLayout2.setVisibility(View.GONE);
						}
					} else {
						cardLayout2.setVisibility(View.GONE);
					}
					if (cards.size() > 0) {
						cardContainer.setVisibility(View.VISIBLE);
						Log.e("Right Random No ::",
								String.valueOf(randomIndices.get(2)));
						titleText3 = cards.get(randomIndices.get(2)).body
								.trim();
						detailText3 = cards.get(randomIndices.get(2)).footer
								.trim();
						imageUrl3 = cards.get(randomIndices.get(2)).title
								.trim();
						titleView3.setText(titleText3);
						if (imageUrl3.length() > 0) {
							cardLayout3.setVisibility(View.VISIBLE);
							imageLoader.displayImage(imageUrl3, cardImage3,
									imageOptions);
						} else {
							cardLayout3.setVisibility(View.GONE);
						}
					} else {
						cardLayout3.setVisibility(View.GONE);
					}
					if (cards.size() > 0) {
						cardContainer.setVisibility(View.VISIBLE);
						Log.e("Right Random No ::",
								String.valueOf(randomIndices.get(3)));
						titleText4 = cards.get(randomIndices.get(3)).body
								.trim();
						detailText4 = cards.get(randomIndices.get(3)).footer
								.trim();
						imageUrl4 = cards.get(randomIndices.get(3)).title
								.trim();
						titleView4.setText(titleText4);
						if (imageUrl4.length() > 0) {
							// The fourth card shows or hides cardImage4 itself, not a layout.
							cardImage4.setVisibility(View.VISIBLE);
							imageLoader.displayImage(imageUrl4, cardImage4,
									imageOptions);
						} else {
							cardImage4.setVisibility(View.GONE);
						}
					} else {
						cardImage4.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// Any exception while filling the cards makes the container INVISIBLE, which
					// keeps its space in the layout. Cards already filled stay as they are.
					cardContainer.setVisibility(View.INVISIBLE);
				}
				try {
					// If the connectivity check throws, the exception text is shown in a long
					// toast.
					NetworkUtils.isOnline(pelvetix_ActivityHome.this);
				} catch (Exception e) {
					Toast.makeText(pelvetix_ActivityHome.this,
							e.toString(), Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void setTransparentStatusBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			Drawable background = activity.getResources().getDrawable(
					R.drawable.gradient_bar);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(
					R.color.transparent));
			window.setNavigationBarColor(activity.getResources().getColor(
					R.color.transparent));
			window.setBackgroundDrawable(background);
		}
	}

	private void initViews() {
		// Both values are read before the defaults are stored. If a stored value is zero or
		// negative, 10 is written to preferences, but the field keeps the value that was read.
		speechSpeed = PrefsHelper.getInt("SPEACH_SPEED", pelvetix_ActivityHome.this);
		speechPitch = PrefsHelper.getInt("SPEACH_PITCH", pelvetix_ActivityHome.this);
		if (speechPitch <= 0) {
			PrefsHelper.putInt("SPEACH_PITCH", 10, pelvetix_ActivityHome.this);
		}
		if (speechSpeed <= 0) {
			PrefsHelper.putInt("SPEACH_SPEED", 10, pelvetix_ActivityHome.this);
		}
		startButton = (ImageView) findViewById(R.id.btn_start);
		settingButton = (ImageView) findViewById(R.id.btn_setting);
		
		rateButton = (ImageView) findViewById(R.id.btn_rate);
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rateApp();
			}
		});
		
		// When the saved state says the service is on, it is started again here and the bell shows
		// on.
		serviceRunning = PrefsHelper.getBoolean("IS_SERVICE",
				pelvetix_ActivityHome.this);
		if (serviceRunning) {
			startService(new Intent(pelvetix_ActivityHome.this, pelvetix_NewService.class));
			startButton.setImageResource(R.drawable.bell_on);
		} else {
			startButton.setImageResource(R.drawable.bell_off);
		}
		language = PrefsHelper.getString("LANGUAGE",
				pelvetix_ActivityHome.this.getApplicationContext());
		// An empty language becomes "English(US)" in preferences. The language field keeps the
		// empty string.
		if (language.equals("")) {
			PrefsHelper.putString("LANGUAGE", "English(US)",
					pelvetix_ActivityHome.this.getApplicationContext());
		}
		beforeText = PrefsHelper.getString("BEFORE_TEXT",
				pelvetix_ActivityHome.this.getApplicationContext());
		afterText = PrefsHelper.getString("AFTER_TEXT",
				pelvetix_ActivityHome.this.getApplicationContext());
		// Empty before and after texts get fixed defaults in preferences, while the fields keep
		// the empty values that were read.
		if (beforeText.equals("")) {
			PrefsHelper.putString("BEFORE_TEXT", "bestapps",
					pelvetix_ActivityHome.this.getApplicationContext());
		}
		if (afterText.equals("")) {
			PrefsHelper.putString("AFTER_TEXT", "Thank You.",
					pelvetix_ActivityHome.this.getApplicationContext());
		}
		settingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(pelvetix_ActivityHome.this,
						pelvetix_ActivitySetting.class));
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);

				// Runs after the settings screen is started and shows the interstitial only if one
				// is loaded.
				showInterstitialAd();
			}
		});
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning off writes IS_SERVICE false and opens the system notification-listener
				// settings. serviceRunning itself is updated only when onResume reads the
				// preference again.
				if (serviceRunning) {
					startButton.setImageResource(R.drawable.bell_off);
					startActivity(new Intent(
							"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
					PrefsHelper.putBoolean("IS_SERVICE", false,
							pelvetix_ActivityHome.this);
				} else {
					startButton.setImageResource(R.drawable.bell_on);
					// Turning on only switches the icon. The dialog appears only when
					// notificationDenied is already true.
					if (notificationDenied) {
						showPermissionDialog();
					}
				}
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
		typeface = Typeface.createFromAsset(getAssets(), VoiceApp.fontFileName);
		// Must run before messageHandler calls displayImage. Every image uses the loading drawable
		// while it loads, for an empty address and on failure, and is cached in memory and on disk
		// as RGB_565.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.exit_sample_loading)
				.showImageForEmptyUri(R.drawable.exit_sample_loading)
				.showImageOnFail(R.drawable.exit_sample_loading).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		NetworkUtils.isOnline(pelvetix_ActivityHome.this);

	}

	private void showPermissionDialog() {
		int deviceAPILevel = android.os.Build.VERSION.SDK_INT;
		AlertDialog.Builder builder;
		// Both branches build the same plain AlertDialog.Builder.
		if (deviceAPILevel >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(this);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		// The dialog cannot be cancelled, so the user must press yes or no. Yes opens the
		// notification-listener settings.
		builder.setTitle("Alert")
				.setMessage(
						"This App requires Notification Access permission.  \nEnable Notification Access to Start the service.")
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent(
										"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Setting this true keeps onResume from showing the dialog again
								// while this instance lives.
								notificationDenied = true;
							}
						}).setIcon(R.drawable.ic_launcher).show();
	}

	public void rateApp() {
		// Opens this package's page through the market scheme. If no app handles that, a toast is
		// shown and no other route is tried.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "You don't have Google Play installed",
					Toast.LENGTH_LONG).show();
		}
	}

	
	public void showInterstitialAd() {
		// Shows the interstitial only when the field is set and an ad is loaded; otherwise nothing
		// happens.
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}

	@Override
	public void onBackPressed() {
		// The superclass already finishes the activity, and finish() is then called once more.
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTransparentStatusBar(this);
		setContentView(R.layout.pelvetix_activity_home);

		initViews();
		// The banner is created after initViews and added to banner_container, and loadAd then
		// requests its content.
		bannerAd = new AdView(this,
				getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_90);

		// Find the Ad Container
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);

		// Add the ad view to your activity layout
		adContainer.addView(bannerAd);

		// Request an ad
		bannerAd.loadAd();
		
		
	}

	AdView bannerAd;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the first-time key is absent, whatsappKey is stored as "false". Nothing here writes
		// the first-time key.
		boolean isFirstTime = AnnouncerPrefs.contains(this,
				AnnouncerPrefs.firstTimeKey);
		// create a default entry if none exists yet
		if (!isFirstTime) {
			AnnouncerPrefs.putPreference(pelvetix_ActivityHome.this,
					AnnouncerPrefs.whatsappKey, "false");
		}

		// API 18 and up only. If this package is in the set returned by
		// NotificationManagerCompat.getEnabledListenerPackages(this), IS_SERVICE is stored true and the
		// bell shows on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Finding this package in the set sets notificationDenied true, stores IS_SERVICE true
			// and shows the bell on. If the package is not found, IS_SERVICE is left as it was.
			Set<String> listeningApps = NotificationManagerCompat.getEnabledListenerPackages(this);
			for (String listeningApp : listeningApps) {
				if (listeningApp.equals(getPackageName())) {
					notificationDenied = true;
					PrefsHelper.putBoolean("IS_SERVICE", true,
							pelvetix_ActivityHome.this);
					startButton.setImageResource(R.drawable.bell_on);
				}
			}
		}
		// Reads IS_SERVICE after the check above, so an enabled listener starts the service during
		// this same resume.
		serviceRunning = PrefsHelper.getBoolean("IS_SERVICE",
				pelvetix_ActivityHome.this);
		if (serviceRunning) {
			startService(new Intent(pelvetix_ActivityHome.this,
					pelvetix_NewService.class));
			startButton.setImageResource(R.drawable.bell_on);
		} else {
			startButton.setImageResource(R.drawable.bell_off);
		}
		
		// While notificationDenied is false, the dialog appears on every resume.
		if (!notificationDenied) {
			showPermissionDialog();
			return;
		}
	}

	/**
	 * Configured in initViews through imageLoader.init(ImageLoaderConfiguration.createDefault(this))
	 * before the image options are built.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Starts false and becomes true when the user presses no in the dialog or when this package is
	 * found as an enabled listener. While it is true, onResume shows no dialog and the start
	 * button does.
	 */
	boolean notificationDenied = false;

}
