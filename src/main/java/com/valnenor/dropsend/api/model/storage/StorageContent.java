/*
 * Plain mutable bean for one folder or file row, filled through its setters. The folder and
 * category flags tell how a row is treated.
 */
package com.valnenor.dropsend.api.model.storage;

/**
 * A folder or file row of the local storage cache (Db) and the older StorageAdapter.
 */
public class StorageContent {

    private long id;
    private long parentId;
    private String name;
    private int size;
    private boolean folder;
    /**
     * This class has no setter for it, so a row built through these methods always reports false.
     */
    private boolean category;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public boolean isCategory() {
        return category;
    }
}
