package com.valnenor.dropsend.app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner entries for the expiry: position p means p + 1 days, up to days.
 */
public class ExpirationDaysAdapter extends ArrayAdapter<String> {

    public ExpirationDaysAdapter(Context context, int days) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (int i = 1; i <= days; i++) {
            add(String.valueOf(i));
        }
    }
}
