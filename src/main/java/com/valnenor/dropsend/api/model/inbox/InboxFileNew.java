/*
 * Models one received inbox file as Gson-exposed fields whose names are the snake_case keys Gson
 * matches by default, so no @SerializedName is needed. Most values, including sizes, dates and
 * counts, stay as strings; a few flags are Boolean and request_id is Object. As an InboxItem it
 * reports ITEM, exposes its date for sorting and returns its name from toString, which header rows
 * compare against. compareTo orders files by date parsed as a long, larger first, and defers to
 * the header's ordering when compared with a category row.
 */
package com.valnenor.dropsend.api.model.inbox;

import com.google.gson.annotations.Expose;
import com.valnenor.dropsend.api.model.ListItemType;

import java.io.Serializable;

public class InboxFileNew implements InboxItem, Serializable {

    @Expose
    private String received_file_id;
    @Expose
    private String download_key;
    @Expose
    private String common_download_key;
    @Expose
    private String downloads_today;
    @Expose
    private String deleted;
    @Expose
    private String date_modified;
    @Expose
    private String date_created;
    @Expose
    private String date_deleted;
    @Expose
    private Object request_id;
    @Expose
    private String thumb_1;
    @Expose
    private String thumb_2;
    @Expose
    private String description;
    @Expose
    private String expires;
    @Expose
    private String downloads_limit;
    @Expose
    private String sender_email;
    /**
     * compareTo reads this as a decimal number, so it must hold digits that fit a long; any other
     * text makes sorting throw.
     */
    @Expose
    private String date;
    @Expose
    private Boolean expired;
    @Expose
    private Boolean downloaded;
    @Expose
    private Boolean downloadable;
    @Expose
    private Boolean downloadable_today;
    @Expose
    private String extension;
    @Expose
    private String duration;
    @Expose
    private String expires_date;
    @Expose
    private String name;
    /**
     * Kept as text, like the counts here; setSize stores whatever string it is given without
     * checking that it is numeric.
     */
    @Expose
    private String size;
    @Expose
    private String type;
    @Expose
    private String type_info;
    @Expose
    private Boolean can_preview;
    @Expose
    private String video_mime;
    @Expose
    private String sender_firstname;
    @Expose
    private String sender_lastname;
    @Expose
    private String sender_company;
    @Expose
    private Boolean has_password;

    /**
     * Exposes received_file_id under a shorter getter name.
     */
    public String getFileId() {
        return received_file_id;
    }

    public String getDownload_key() {
        return download_key;
    }

    public String getCommon_download_key() {
        return common_download_key;
    }

    public String getDownloads_today() {
        return downloads_today;
    }

    public String getDeleted() {
        return deleted;
    }

    public String getDate_modified() {
        return date_modified;
    }

    public String getDate_created() {
        return date_created;
    }

    public String getDate_deleted() {
        return date_deleted;
    }

    public Object getRequest_id() {
        return request_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getThumb_1() {
        return thumb_1;
    }

    public String getThumb_2() {
        return thumb_2;
    }

    public String getDescription() {
        return description;
    }

    public String getExpires() {
        return expires;
    }

    public String getDownloads_limit() {
        return downloads_limit;
    }

    public String getSender_email() {
        return sender_email;
    }

    /**
     * Implements InboxItem.getDate; this is the value that compareTo parses.
     */
    @Override
    public String getDate() {
        return date;
    }

    public Boolean getExpired() {
        return expired;
    }

    public Boolean getDownloaded() {
        return downloaded;
    }

    public Boolean getDownloadable() {
        return downloadable;
    }

    public Boolean getDownloadable_today() {
        return downloadable_today;
    }

    public String getExtension() {
        return extension;
    }

    public String getDuration() {
        return duration;
    }

    public String getExpires_date() {
        return expires_date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_info() {
        return type_info;
    }

    public Boolean getCan_preview() {
        return can_preview;
    }

    public String getVideo_mime() {
        return video_mime;
    }

    public String getSender_firstname() {
        return sender_firstname;
    }

    public String getSender_lastname() {
        return sender_lastname;
    }

    public String getSender_company() {
        return sender_company;
    }

    public Boolean getHas_password() {
        return has_password;
    }

    @Override
    public int compareTo(InboxItem another) {
        // An InboxCategory has no date, so against one this takes the category's own order,
        // reversed. Otherwise both dates must be decimal strings that fit a long.
        if (another.getItemType() == ListItemType.HEADER) {
            return -another.compareTo(this);
        }
        // Long.parseLong throws NumberFormatException for null, empty or non-digit dates, which
        // aborts any sort that compares this pair.
        long thisDate = Long.parseLong(this.getDate());
        long anotherDate = Long.parseLong(another.getDate());
        if (thisDate == anotherDate) {
            return 0;
        }
        // Larger dates come first: with this file at 200 and the other at 100 the result is -1, so
        // this file sorts ahead of the other.
        return thisDate > anotherDate ? -1 : 1;
    }

    @Override
    public ListItemType getItemType() {
        return ListItemType.ITEM;
    }
    
    /**
     * Returns the name, which InboxCategory.compareTo reads when placing a header against this
     * file; a null name makes that comparison throw.
     */
    @Override
    public String toString() {
        return name;
    }
}
