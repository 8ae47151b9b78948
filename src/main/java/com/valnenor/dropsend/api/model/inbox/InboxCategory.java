/*
 * An inbox header row named by its category; it reports HEADER and orders itself by the first
 * letter of its name.
 */
package com.valnenor.dropsend.api.model.inbox;

import com.valnenor.dropsend.api.model.ListItemType;

public class InboxCategory implements InboxItem {
    private String date;
    private final String categoryName;

    public InboxCategory(String categoryName) {
        super();
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public ListItemType getItemType() {
        return ListItemType.HEADER;
    }
    
    public String getDate() {
        return date;
    }

    @Override
    public int compareTo(InboxItem another) {
        // Compares the name's first letter, ignoring case, with the other row's full text, so
        // header M against a file named Mail gives a negative result and sorts first; an empty
        // name makes substring throw.
        return this.toString().substring(0, 1).compareToIgnoreCase(another.toString());
    }

    @Override
    public String toString() {
        return categoryName;
    }
}
