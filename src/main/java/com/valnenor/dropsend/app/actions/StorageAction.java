/*
 * Event enum for the storage screens whose constants also carry payload. Each constant is a
 * process-wide singleton, so two senders of the same constant share one set of fields, and the
 * later set wins.
 */
package com.valnenor.dropsend.app.actions;

public enum StorageAction {
    SHOW_LIST,
    LOAD_FOLDER,
    UPDATE_FOLDER_ID,
    SHOW_DETAILS,
    SHOW_DETAILS_IMAGE,
    SEND_FILES,
    FILES_SENT,
    ADD_CONTACTS,
    DOWNLOAD_FILES,
    SHARE_FILES,
    DELETE_FILES,
    DELETE_FOLDER,
    DELETE_COMPLETE,
    UPLOAD_MENU_SELECTED,
    UPLOAD_FILE,
    SET_SEND_SELECTION_MODE;

    /**
     * Shared per constant: a set value stays until the next set.
     */
    private Object data;
    private long[] ids;
    private String[] names;
    /**
     * A string, like the folder_id of StorageFolderNew.
     */
    private String folderId;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public long[] getIds() {
        return ids;
    }

    public void setIds(long[] ids) {
        this.ids = ids;
    }

    public String[] getNames() {
        return names;
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }
}
