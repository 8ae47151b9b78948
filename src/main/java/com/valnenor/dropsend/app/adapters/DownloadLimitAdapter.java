package com.valnenor.dropsend.app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.valnenor.dropsend.R;

/**
 * Spinner entries for the download limit: position 0 is unlimited, and position n allows n
 * downloads, up to max.
 */
public class DownloadLimitAdapter extends ArrayAdapter<String> {

    public DownloadLimitAdapter(Context context, int max) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        add(context.getString(R.string.prompt_unlimited));
        for (int i = 1; i <= max; i++) {
            add(String.valueOf(i));
        }
    }
}
