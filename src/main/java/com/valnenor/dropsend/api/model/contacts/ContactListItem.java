/*
 * Contract for contact-list rows: each reports its row kind, builds its own view and can be sorted
 * against other rows.
 */
package com.valnenor.dropsend.api.model.contacts;

import android.view.LayoutInflater;
import android.view.View;

import com.valnenor.dropsend.api.model.ListItemType;

public interface ContactListItem extends Comparable<ContactListItem> {
    ListItemType getViewType();

    View getView(LayoutInflater inflater, View contentView);
}
