package com.pelvetix.voicenotification;

import android.os.Bundle;
import android.widget.ListView;

import unnamed.LanguageAdapter;

/**
 * Language screen. It lists the language names that pelvetix_ActivitySetting.speak knows, and
 * LanguageAdapter saves a tapped one under LANGUAGE.
 */
public class pelvetix_ActivityLanguage extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelvetix_activity_language);
        ListView languageList = findViewById(R.id.language_list);
        languageList.setAdapter(new LanguageAdapter(this, getResources().getStringArray(R.array.languages)));
    }
}
