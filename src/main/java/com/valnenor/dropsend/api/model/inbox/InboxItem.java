/*
 * Contract for inbox rows: a row kind, a date and mutual ordering.
 */
package com.valnenor.dropsend.api.model.inbox;

import com.valnenor.dropsend.api.model.ListItemType;

public interface InboxItem extends Comparable<InboxItem> {
    ListItemType getItemType();
    
    String getDate();
}
