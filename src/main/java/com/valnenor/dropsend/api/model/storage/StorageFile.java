/*
 * Mutable bean that holds the IDSFile contract for a file of the local storage cache. Each getter
 * and setter of that interface maps straight to one field, with nothing derived or checked.
 */
package com.valnenor.dropsend.api.model.storage;

import com.valnenor.dropsend.api.model.IDSFile;

/**
 * A file of the local storage cache (Db, StorageArrayAdapter); CacheUtil files it under Storage.
 */
public class StorageFile implements IDSFile {

    /**
     * Public as well as set by setName, so it can change without the setter.
     */
    public String name;
    /**
     * This class has no setter for these two, so an instance built only through its methods
     * reports 0 for both.
     */
    private long id;
    private long parentId;
    private String description;
    /**
     * The sizes, flags and lifetimes are boxed, so each is null until set, and a caller that
     * unboxes one must check first.
     */
    private Integer size;
    private Integer type;
    private Integer daysToLive;
    private Integer hoursToLive;
    private Boolean hasPassword;
    /**
     * Stored as given. hasPassword is a separate flag and is not derived from whether this is
     * null.
     */
    private String password;
    private Boolean isDownloadable;
    private Boolean isExpired;
    private String uid;

    public long getId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Integer getSize() {
        return size;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Integer getType() {
        return type;
    }

    @Override
    public Integer getDaysToLive() {
        return daysToLive;
    }

    @Override
    public Integer getHoursToLive() {
        return hoursToLive;
    }

    @Override
    public Boolean getHasPassword() {
        return hasPassword;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public Boolean getIsDownloadable() {
        return isDownloadable;
    }

    @Override
    public Boolean getIsExpired() {
        return isExpired;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setIsExpired(Boolean isExpired) {
        this.isExpired = isExpired;
    }

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void setHoursToLive(Integer hoursToLive) {
        this.hoursToLive = hoursToLive;
    }

    @Override
    public void setDaysToLive(Integer daysToLive) {
        this.daysToLive = daysToLive;
    }

    @Override
    public void setSize(Integer size) {
        this.size = size;
    }

    @Override
    public void setIsDownloadable(Boolean isDownloadable) {
        this.isDownloadable = isDownloadable;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void setHasPassword(Boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    @Override
    public void setType(Integer type) {
        this.type = type;
    }
}
