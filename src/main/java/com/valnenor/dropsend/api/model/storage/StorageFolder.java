/*
 * Mutable bean for one folder of the local storage cache. parentId links it to another folder's
 * id, and nothing is checked or derived.
 */
package com.valnenor.dropsend.api.model.storage;

/**
 * A folder of the local storage cache (Db).
 */
public class StorageFolder {

    private long id;
    /**
     * Defaults to 0 until setParentId runs.
     */
    private long parentId;
    private String name;
    private String description;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
