package com.galvevan.ics.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galvevan.ics.R;
import com.galvevan.ics.dataStructures.StaticData;

// The board and medium are kept in the default SharedPreferences under Constants.boardId and "PREF_MEDIUM".
public class PrefSettingAcitivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref_setting);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.prefContainer, new SettingsFragment()).commit();
        }
        findViewById(R.id.prefDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened from the main page's drawer: go back to it; else go on to the main page.
                if (StaticData.comeFromSetting) {
                    StaticData.comeFromSetting = false;
                } else {
                    startActivity(new Intent(PrefSettingAcitivity.this, MainPage_Activity.class));
                }
                finish();
            }
        });
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
        }
    }
}
