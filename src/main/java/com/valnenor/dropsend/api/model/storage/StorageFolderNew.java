package com.valnenor.dropsend.api.model.storage;

import com.google.gson.annotations.Expose;

/**
 * One folder of the whole storage tree; parent_id is "0" for a top-level folder.
 */
public class StorageFolderNew {

    @Expose
    private String folder_id;
    @Expose
    private String parent_id;
    @Expose
    private String name;

    public String getFolder_id() {
        return folder_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getName() {
        return name;
    }
}
