/*
 * Draws settings rows from a layout given by the caller, reusing convertView when one is passed,
 * and fills the title, icon, arrow and, for APPLICATION_VERSION only, the app's version name as
 * info text. Every view property is set on each call, so a recycled row never shows another item's
 * state.
 */
package com.valnenor.dropsend.app.adapters;

import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.app.activities.settings.SettingsItem;
import com.valnenor.dropsend.app.log.AppLog;

/**
 * One row per SettingsItem. The row id is the item's ordinal, which SettingsFragment turns back
 * into the item.
 */
public class SettingsAdapter extends ArrayAdapter<SettingsItem> {

    private static final String TAG = "{SettingsAdapter}";

    private final int layoutRes;

    public SettingsAdapter(FragmentActivity activity, int layoutRes, SettingsItem[] items) {
        super(activity, layoutRes, items);
        this.layoutRes = layoutRes;
    }

    @Override
    public long getItemId(int position) {
        // The enum ordinal is used instead of the position, so an id stays tied to its item
        // whatever order the array gives; with items {APPLICATION_VERSION, X}, row 0's id is
        // APPLICATION_VERSION's ordinal, not 0.
        return getItem(position).ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list view attaches the returned row itself.
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        SettingsItem item = getItem(position);

        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        // The image is set only for items with an icon; otherwise the recycled image stays but the
        // view is GONE.
        if (item.isHasIcon()) {
            icon.setImageResource(item.getIcon());
        }
        icon.setVisibility(item.isHasIcon() ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.arrow).setVisibility(item.isHasArrow() ? View.VISIBLE : View.GONE);

        TextView info = (TextView) convertView.findViewById(R.id.info);
        // Cleared first because a recycled view may still hold the version text of another row.
        info.setText(null);
        if (item == SettingsItem.APPLICATION_VERSION) {
            try {
                info.setText(getContext().getPackageManager()
                        .getPackageInfo(getContext().getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                // When the package lookup fails, the info text stays empty and the error is only
                // logged.
                AppLog.e(TAG, "version name", e);
            }
        }
        return convertView;
    }
}
