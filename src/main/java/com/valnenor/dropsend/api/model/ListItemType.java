/*
 * Marks a list row as a plain ITEM or a HEADER; both category classes report HEADER.
 */
package com.valnenor.dropsend.api.model;

public enum ListItemType {
    ITEM,
    HEADER
}
