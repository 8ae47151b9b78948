/*
 * Mixes one ContactCategory per distinct first letter with the contacts and sorts the lot by
 * ContactListItem.compareTo into one flat row list. It serves those rows to a list view, and each
 * row draws itself through getView. setItems is the only place the rows change. The SectionIndexer
 * methods map between rows and the 27 sections by each row's first character.
 */
package com.valnenor.dropsend.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import androidx.fragment.app.FragmentActivity;

import com.valnenor.dropsend.api.model.ListItemType;
import com.valnenor.dropsend.api.model.contacts.Contact;
import com.valnenor.dropsend.api.model.contacts.ContactCategory;
import com.valnenor.dropsend.api.model.contacts.ContactListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contacts in compareTo order, each first letter under a ContactCategory header. The sections of
 * the index are '#' (anything not A-Z) and the letters A-Z.
 */
public class ContactsAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Index 0 is '#', so a letter's section is its alphabet position plus one, for example 'C' is
     * 3.
     */
    private static final String SECTIONS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final LayoutInflater inflater;
    private final List<ContactListItem> items = new ArrayList<ContactListItem>();

    public ContactsAdapter(FragmentActivity activity, ArrayList<Contact> contacts) {
        inflater = activity.getLayoutInflater();
        setItems(contacts);
    }

    public void setItems(List<Contact> contacts) {
        items.clear();
        // One header per first letter; a header sorts before the contacts that start with it.
        Set<String> letters = new HashSet<String>();
        for (Contact contact : contacts) {
            // Upper-cased, so "anna" and "Alex" share the header "A". A contact with a null email
            // throws NullPointerException here.
            String letter = contact.toString().substring(0, 1).toUpperCase();
            if (letters.add(letter)) {
                items.add(new ContactCategory(letter));
            }
        }
        // The references are copied into items, so later changes to the caller's list do not show
        // until setItems runs again.
        items.addAll(contacts);
        Collections.sort(items);
        notifyDataSetChanged();
    }

    private int sectionOf(ContactListItem item) {
        // indexOf gives -1 for digits, symbols and accented letters, and Math.max folds that into
        // section 0 ('#'). For example "9lives" gives -1 and then 0, while "dan" gives "D" and
        // then 4.
        return Math.max(0, SECTIONS.indexOf(item.toString().substring(0, 1).toUpperCase()));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever setItems sorts again.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per ListItemType, so headers and contacts are recycled only into their own
        // kind.
        return ListItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(inflater, convertView);
    }

    @Override
    public Object[] getSections() {
        // A new array on each call, with one single-character string per SECTIONS character.
        String[] sections = new String[SECTIONS.length()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = String.valueOf(SECTIONS.charAt(i));
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // The first row of that section or, if it has none, of the next section that has rows.
        for (int i = 0; i < items.size(); i++) {
            // For example, section 2 ('B') with no B rows returns the first row whose section is 3
            // or more.
            if (sectionOf(items.get(i)) >= sectionIndex) {
                return i;
            }
        }
        // When no row reaches the section, for example 'Z' with no such rows, the last row is
        // used. With no rows at all, the result is 0.
        return Math.max(0, items.size() - 1);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionOf(items.get(position));
    }
}
