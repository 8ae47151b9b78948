/*
 * Extends the stock one-line text row: super.getView inflates or reuses the TextView and sets the
 * address, then the typeface and background are set afresh on each call. Selection is kept by
 * position in a SparseBooleanArray that the caller reads back through getSelectedItems.
 */
package com.valnenor.dropsend.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valnenor.dropsend.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's e-mail addresses, one a row. Addresses already saved as dropsend contacts are shown
 * in bold, and selected rows get the selection background.
 */
public class ContactAdapter extends ArrayAdapter<String> {

    private List<String> dropsendEmails;
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    public ContactAdapter(Context context, ArrayList<String> phoneEmails, List<String> dropsendEmails) {
        super(context, android.R.layout.simple_list_item_1, phoneEmails);
        this.dropsendEmails = dropsendEmails;
    }

    public void setDropsendContacts(List<String> dropsendEmails) {
        // Does not notify the adapter, so the list has to be redrawn before the bold rows change.
        this.dropsendEmails = dropsendEmails;
    }

    public void toggleItemSelected(int position) {
        // Unselecting deletes the key instead of storing false, so the array's size equals the
        // number of selected rows.
        if (selectedItems.get(position)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(dropsendEmails.contains(getItem(position)) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        view.setBackgroundColor(getContext().getResources().getColor(
                selectedItems.get(position) ? R.color.list_item_selected_bg : R.color.transparent));
        return view;
    }
}
