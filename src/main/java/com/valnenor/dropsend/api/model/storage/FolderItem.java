/*
 * One Gson model serves both storage folders and files, told apart by whether file_id is set, and
 * it meets the StorageContentNew list contract through getType, getId and getName. Two copy
 * constructors map an inbox or a sent file onto the same shape. Each parses the source's string id
 * into file_id, so a copy always reads as a file. The nullable Boolean flags are folded to true or
 * false on the way out.
 */
package com.valnenor.dropsend.api.model.storage;

import com.google.gson.annotations.Expose;
import com.valnenor.dropsend.api.model.inbox.InboxFileNew;
import com.valnenor.dropsend.api.model.sent.SentFile;

import java.io.Serializable;

/**
 * A storage folder or file as the server lists it; an item with a file_id is a file. Inbox and
 * sent files are copied into one so the details screens can show them.
 */
public class FolderItem implements StorageContentNew, Serializable {

    @Expose
    private Integer file_id;
    @Expose
    private Integer folder_id;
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
     * The sender for an inbox file, the recipient for a sent file.
     */
    @Expose
    private String email;
    @Expose
    private String sender_email;
    @Expose
    private Boolean expired;
    @Expose
    private Boolean downloadable;
    @Expose
    private Boolean has_password;

    public FolderItem() {
    }

    public FolderItem(InboxFileNew file) {
        // Integer.valueOf throws NumberFormatException for a null or non-numeric id, so a
        // malformed inbox entry fails here rather than becoming a folder.
        file_id = Integer.valueOf(file.getFileId());
        name = file.getName();
        extension = file.getExtension();
        size = file.getSize();
        description = file.getDescription();
        thumb_2 = file.getThumb_2();
        date_created = file.getDate_created();
        date_modified = file.getDate_modified();
        date_deleted = file.getDate_deleted();
        duration = file.getDuration();
        // The sender is stored in both email and sender_email, so getEmail reads alike for inbox
        // and sent copies.
        email = file.getSender_email();
        sender_email = file.getSender_email();
        expired = file.getExpired();
        downloadable = file.getDownloadable();
        has_password = file.getHas_password();
    }

    /**
     * sender_email, downloadable, has_password and folder_id stay null here, so getSenderEmail
     * gives null, and getHasDownloadable and getHasPassword give false.
     */
    public FolderItem(SentFile file) {
        file_id = Integer.valueOf(file.getFileId());
        name = file.getName();
        extension = file.getExtension();
        size = file.getSize();
        description = file.getDescription();
        thumb_2 = file.getThumb_2();
        date_created = file.getDate_created();
        date_modified = file.getDate_modified();
        date_deleted = file.getDate_deleted();
        duration = file.getDuration();
        email = file.getEmail();
        expired = file.getExpired();
    }

    @Override
    public Type getType() {
        // file_id alone decides, so a server item with both ids set counts as a file.
        return file_id != null ? Type.FILE : Type.FOLDER;
    }

    /**
     * The file id for a file, the folder id for a folder.
     */
    @Override
    public long getId() {
        // Unboxing: an item with neither id set throws NullPointerException here.
        return file_id != null ? file_id : folder_id;
    }

    public Integer getFileId() {
        return file_id;
    }

    public Integer getFolderId() {
        return folder_id;
    }

    @Override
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

    public String getThumb2() {
        return thumb_2;
    }

    public String getDateCreated() {
        return date_created;
    }

    public String getDateModified() {
        return date_modified;
    }

    public String getDateDeleted() {
        return date_deleted;
    }

    public String getDuration() {
        return duration;
    }

    public String getEmail() {
        return email;
    }

    public String getSenderEmail() {
        return sender_email;
    }

    /**
     * The three flags read false when the source had no value, since callers unbox them.
     */
    public Boolean getExpired() {
        return Boolean.TRUE.equals(expired);
    }

    public Boolean getHasDownloadable() {
        return Boolean.TRUE.equals(downloadable);
    }

    public Boolean getHasPassword() {
        return Boolean.TRUE.equals(has_password);
    }
}
