package com.calvalio.themonsteronefree;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/*
 * Edits the preferences file that DungeonActivity.updatePreferences reads when the game resumes
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("the_monster");
        addPreferencesFromResource(R.xml.settings);
    }
}
