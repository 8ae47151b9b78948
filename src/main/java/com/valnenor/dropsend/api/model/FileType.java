/*
 * Lists three file kinds, SENT, INBOX and STORAGE, with no data attached to them.
 */
package com.valnenor.dropsend.api.model;

public enum FileType {
    SENT,
    INBOX,
    STORAGE
}
