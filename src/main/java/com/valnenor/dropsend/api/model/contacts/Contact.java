/*
 * Gson model of an address-book entry (its fields carry @Expose) that also draws its own list row.
 * Its email drives display, ordering, equality and hashing alike, so uid and the name fields take
 * part in none of them.
 */
package com.valnenor.dropsend.api.model.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.valnenor.dropsend.api.model.ListItemType;

/**
 * An address-book entry. Two contacts are equal when their emails are, and the email is also the
 * text shown and sorted on.
 */
public class Contact implements ContactListItem {

    @Expose
    private String uid;
    @Expose
    private String email;
    @Expose
    private String firstname;
    @Expose
    private String lastname;
    @Expose
    private String company;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public ListItemType getViewType() {
        return ListItemType.ITEM;
    }

    @Override
    public View getView(LayoutInflater inflater, View inView) {
        // The recycled row is reused when given. The built-in simple_list_item_1 layout supplies
        // the text1 view set below, and inflating with a null parent drops any layout params from
        // its XML.
        View contactView;
        if (inView == null) {
            contactView = inflater.inflate(android.R.layout.simple_list_item_1, null);
        } else {
            contactView = inView;
        }
        TextView title = (TextView) contactView.findViewById(android.R.id.text1);
        title.setText(this.email);
        return contactView;
    }

    @Override
    public String toString() {
        return this.email;
    }

    @Override
    public int compareTo(ContactListItem another) {
        // Ignores case, unlike equals: "Ann@x" and "ann@x" compare as 0 yet are not equal. A null
        // email on either side throws NullPointerException.
        return this.toString().compareToIgnoreCase(another.toString());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Contact)) {
            return false;
        }
        Contact other = (Contact) o;
        // Null-safe: two contacts that both lack an email are equal.
        return email == null ? other.email == null : email.equals(other.email);
    }

    @Override
    public int hashCode() {
        // Follows equals: a null email hashes to 0, and equal emails give equal hashes.
        return email == null ? 0 : email.hashCode();
    }
}
