/*
 * Defines five settings entries, each holding a title string resource, an icon drawable resource
 * and flags that say whether to show an icon and an arrow.
 */
package com.valnenor.dropsend.app.activities.settings;

import com.valnenor.dropsend.R;

public enum SettingsItem {
    /**
     * This is the only entry without an icon: its icon is 0 and both flags are false, while the
     * other four set both to true.
     */
    APPLICATION_VERSION(R.string.settings_application_version, 0, false, false),
    MY_ACCOUNT(R.string.settings_my_account,R.drawable.ic_settings_my_account, true, true),
    INVOICES(R.string.settings_invoices, R.drawable.ic_settings_invoices, true, true),
    LOCAL_STORAGE(R.string.settings_local_storage, R.drawable.ic_settings_local_storage, true, true),
    UPLOAD_QUALITY(R.string.settings_upload_quality, R.drawable.ic_settings_upload_quality, true, true);

    private final int title;
    private final int icon;
    private final boolean hasIcon;
    private final boolean hasArrow;

    SettingsItem(int aTitle, int aIcon, boolean hasIcon, boolean hasArrow){
        this.title = aTitle;
        this.icon = aIcon;
        this.hasIcon = hasIcon;
        this.hasArrow = hasArrow;
    }

    public int getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isHasIcon() {
        return hasIcon;
    }

    public boolean isHasArrow() {
        return hasArrow;
    }
}
