package com.valnenor.dropsend.api.model.storage;

/**
 * Letter header of the storage list.
 */
public class StorageCategoryNew implements StorageContentNew {

    private final String name;

    public StorageCategoryNew(String name) {
        this.name = name;
    }

    @Override
    public Type getType() {
        return Type.CATEGORY;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Always negative, so it never equals a file or folder id.
     */
    @Override
    public long getId() {
        return -1L - name.charAt(0);
    }
}
