package com.valnenor.dropsend.app.activities.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valnenor.dropsend.app.fragments.settings.SettingsFragment;

import de.greenrobot.event.EventBus;

/**
 * Hosts SettingsFragment as the whole content of the screen and opens the screen of the row that
 * the fragment posts.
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

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this, SettingsItem.class);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * APPLICATION_VERSION opens nothing: its row shows the version itself.
     */
    public void onEvent(SettingsItem item) {
        switch (item) {
            case MY_ACCOUNT:
                startActivity(new Intent(this, MyAccountActivity.class));
                break;
            case INVOICES:
                startActivity(new Intent(this, InvoicesActivity.class));
                break;
            case LOCAL_STORAGE:
                startActivity(new Intent(this, LocalStorageActivity.class));
                break;
            case UPLOAD_QUALITY:
                startActivity(new Intent(this, UploadQualityActivity.class));
                break;
            default:
        }
    }
}
