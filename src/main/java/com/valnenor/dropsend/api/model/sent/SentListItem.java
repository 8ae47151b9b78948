package com.valnenor.dropsend.api.model.sent;

import com.valnenor.dropsend.api.model.ListItemType;

/**
 * A row of the sent list: a file (ITEM) or a header (HEADER).
 */
public interface SentListItem {
    ListItemType getType();
}
