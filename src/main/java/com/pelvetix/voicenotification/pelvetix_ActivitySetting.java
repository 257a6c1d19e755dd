/*
 * Settings screen for spoken notifications: it edits the text spoken before and after, the speech
 * rate and the pitch, plays samples, and opens the app and language screens. onCreate styles the
 * window, inflates the layout and calls initViews, which loads saved values into the views before
 * attaching listeners that write each change back through PrefsHelper. After that, onCreate adds a
 * banner ad. The static speak reads the language, rate and pitch from preferences on each call.
 * The TextToSpeech instance is created in initViews and shut down in onDestroy.
 */
package com.pelvetix.voicenotification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.Locale;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import unnamed.PrefsHelper;

/**
 * Registers itself as the TextToSpeech init listener, but its onInit does nothing with the status.
 */
public class pelvetix_ActivitySetting extends android.support.v7.app.AppCompatActivity implements TextToSpeech.OnInitListener {
    AudioManager audioManager;
    TextToSpeech tts;
    /**
     * Hold the saved rate and pitch in tenths, used only to position the bars.
     */
    private int speed, pitch;
    private DiscreteSeekBar speedBar, pitchBar;
    private EditText beforeText, afterText;
    private ImageView speakBeforeButton, speakAfterButton;
    private RelativeLayout appLayout, languageLayout;
    AdView adView;

    /**
     * Does nothing below Lollipop. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the bar colours
     * to apply, and the gradient window background then shows through the transparent status and
     * navigation bars.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.gradient_bar);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Reads preferences through the application context, not the activity.
     */
    private void speak(String text) {
        speak(getApplicationContext(), tts, text);
    }

    /**
     * Language, rate and pitch are read again on every call, so a sample always uses the latest
     * saved values. A language name not listed here falls back to US English. The notification
     * service speaks through this too.
     */
    public static void speak(Context context, TextToSpeech tts, String text) {
        // Names must match exactly, including case and parentheses. For example, "english(US)"
        // falls through to the US default.
        String lang = PrefsHelper.getString("LANGUAGE", context);
        if (lang.equals("English(US)")) {
            tts.setLanguage(Locale.US);
        } else if (lang.equals("English(UK)")) {
            tts.setLanguage(Locale.UK);
        } else if (lang.equals("French")) {
            tts.setLanguage(Locale.FRANCE);
        } else if (lang.equals("German")) {
            tts.setLanguage(Locale.GERMANY);
        } else if (lang.equals("Japanese")) {
            tts.setLanguage(Locale.JAPAN);
        } else if (lang.equals("Chinese")) {
            tts.setLanguage(Locale.CHINA);
        } else {
            tts.setLanguage(Locale.US);
        }

        // The stored integer is cast before dividing, so 15 gives 1.5f rather than 1. A stored 10
        // gives 1.0, the normal rate or pitch.
        float pitch = ((float) PrefsHelper.getInt("SPEACH_PITCH", context)) / 10;
        tts.setSpeechRate(((float) PrefsHelper.getInt("SPEACH_SPEED", context)) / 10);
        tts.setPitch(pitch);
        // A second tap cuts off the sample still playing.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    public void onInit(int status) {
    }

    private void initViews() {
        // Both are in tenths, the same unit speak() divides by 10.
        speed = PrefsHelper.getInt("SPEACH_SPEED", this);
        pitch = PrefsHelper.getInt("SPEACH_PITCH", this);
        appLayout =  findViewById(R.id.app_layout);
        languageLayout =  findViewById(R.id.language_layout);
        speedBar =  findViewById(R.id.sb_speed);
        pitchBar =  findViewById(R.id.sb_pitch);
        beforeText = findViewById(R.id.txt_before_min);
        afterText =  findViewById(R.id.txt_after_min);
        speakBeforeButton =  findViewById(R.id.speak_before);
        speakAfterButton = findViewById(R.id.speak_after);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Sets the ring stream to absolute index 10, not a percentage. Flag 0 shows no volume UI.
        // A silenced phone is left alone: raising its ring volume would leave silent or
        // do-not-disturb mode, which Android refuses without policy access.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            audioManager.setStreamVolume(AudioManager.STREAM_RING, 10, 0);
        }
        // The engine starts up asynchronously and reports back to onInit on this activity.
        tts = new TextToSpeech(this, this);
        // The bars are filled before their listeners are added below, so these calls cannot
        // write back to prefs.
        speedBar.setProgress(speed);
        pitchBar.setProgress(pitch);

        speakBeforeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                speak(beforeText.getText().toString());

            }
        });
        speakAfterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speak(afterText.getText().toString());
            }
        });

        // These locals shadow the EditText fields of the same names, which is why the fields below
        // are reached through this.
        String afterText = PrefsHelper.getString("AFTER_TEXT", getApplicationContext());
        String beforeText = PrefsHelper.getString("BEFORE_TEXT", getApplicationContext());

        // An empty saved string shows a default text instead. The default is not written to prefs,
        // because the watcher is attached only after this setText.
        if (beforeText.length() > 0) {
            this.beforeText.setText(beforeText);
        } else {
            this.beforeText.setText("Notification.");
        }
        if (afterText.length() > 0) {
            this.afterText.setText(afterText);
        } else {
            this.afterText.setText("Thank you.");
        }
        // Puts the cursor after the existing text.
        this.beforeText.setSelection(this.beforeText.length());
        this.afterText.setSelection(this.afterText.length());

        // Each edit saves the full field. Clearing the field stores an empty string, which brings
        // back the default on the next visit.
        this.beforeText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                PrefsHelper.putString("BEFORE_TEXT", editable.toString(), getApplicationContext());
            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }
        });
        this.afterText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                PrefsHelper.putString("AFTER_TEXT", editable.toString(), getApplicationContext());
            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }
        });
        this.speedBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // The value received is stored as SPEACH_SPEED in the tenths unit that speak()
                // divides by 10.
                PrefsHelper.putInt("SPEACH_SPEED", value, pelvetix_ActivitySetting.this);

            }

            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });
        // Stores pitch in the same tenths unit that speak() converts back.
        this.pitchBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                PrefsHelper.putInt("SPEACH_PITCH", value, pelvetix_ActivitySetting.this);

            }

            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });
        // Opens the app selection screen.
        appLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(pelvetix_ActivitySetting.this, pelvetix_ActivityApp.class));

            }
        });
        // Opens the language screen, whose choice speak() reads from LANGUAGE.
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(pelvetix_ActivitySetting.this, pelvetix_ActivityLanguage.class));

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the engine created in initViews before the activity is destroyed.
        tts.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the window styling before the content view is set.
        setTransparentStatusBar(this);
        setContentView(R.layout.pelvetix_activity_setting);
        // Must follow setContentView, because initViews looks up views in that layout.
        initViews();
        // Builds a 50dp banner whose placement id comes from a string resource.
        adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer =  findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(adView);
        // Loading starts only after the view is attached to its container.
        adView.loadAd();
    }
}
