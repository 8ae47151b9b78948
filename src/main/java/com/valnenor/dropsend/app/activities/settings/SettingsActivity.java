package com.valnenor.dropsend.app.activities.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valnenor.dropsend.app.fragments.settings.SettingsFragment;

/**
 * Hosts SettingsFragment as the whole content of the screen.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore the fragment manager brings the fragment back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, SettingsFragment.newInstance())
                    .commit();
        }
    }
}
