/*
 * Gson model of one file the user sent. Every value but expired stays in its JSON string form, and
 * the class has no setters or constructor, so Gson fills the fields and callers only read them.
 * FolderItem(SentFile) copies these getters field by field into a storage item.
 */
package com.valnenor.dropsend.api.model.sent;

import com.google.gson.annotations.Expose;
import com.valnenor.dropsend.api.model.ListItemType;

import java.io.Serializable;

public class SentFile implements SentListItem, Serializable {

    @Expose
    private String sent_file_id;
    @Expose
    private String name;
    @Expose
    private String extension;
    @Expose
    private String size;
    @Expose
    private String description;
    @Expose
    private String thumb_2;
    @Expose
    private String date_created;
    @Expose
    private String date_modified;
    @Expose
    private String date_deleted;
    @Expose
    private String duration;
    /**
     * The recipient.
     */
    @Expose
    private String email;
    /**
     * Null when the key is absent.
     */
    @Expose
    private Boolean expired;
    @Expose
    private String date;

    /**
     * The sent_file_id, a decimal number.
     */
    public String getFileId() {
        // FolderItem passes this to Integer.valueOf, so a null id or one outside int range throws
        // NumberFormatException there.
        return sent_file_id;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }

    public String getSize() {
        return size;
    }

    public String getDescription() {
        return description;
    }

    public String getThumb_2() {
        return thumb_2;
    }

    public String getDate_created() {
        return date_created;
    }

    public String getDate_modified() {
        return date_modified;
    }

    public String getDate_deleted() {
        return date_deleted;
    }

    public String getDuration() {
        return duration;
    }

    public String getEmail() {
        return email;
    }

    public Boolean getExpired() {
        return expired;
    }

    public String getDate() {
        return date;
    }

    @Override
    public ListItemType getType() {
        // A sent file is never a header row.
        return ListItemType.ITEM;
    }
}
