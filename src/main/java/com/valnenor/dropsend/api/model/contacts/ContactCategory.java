/*
 * Provides a contact-list header row: it holds a title, reports HEADER, and writes the title into
 * a reused or newly inflated header view.
 */
package com.valnenor.dropsend.api.model.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.ListItemType;

public class ContactCategory implements ContactListItem {
    private final String title;

    public ContactCategory(String title) {
        this.title = title;
    }

    public String getCategoryName() {
        return title;
    }

    @Override
    public ListItemType getViewType() {
        return ListItemType.HEADER;
    }

    @Override
    public View getView(LayoutInflater inflater, View inView) {
        View contactCategoryView;
        // A non-null inView is reused and only its title text is replaced; on null a new header
        // view is inflated with no parent.
        if (inView == null) {
            contactCategoryView = inflater.inflate(R.layout.list_header_inbox, null);
        } else {
            contactCategoryView = inView;
        }
        TextView title = (TextView) contactCategoryView.findViewById(R.id.title);
        title.setText(this.title);
        return contactCategoryView;
    }
    
    @Override
    public String toString() {
        return this.title;
    }

    @Override
    public int compareTo(ContactListItem another) {
        // Only the title's first character is compared, ignoring case, with the other row's full
        // text: title M against Mary compares M with Mary, a negative result, so the header sorts
        // ahead of names starting with M. An empty title makes substring throw.
        return this.toString().substring(0, 1).compareToIgnoreCase(another.toString());
    }
}
