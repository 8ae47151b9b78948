/*
 * Two file-selection actions, each carrying a mutable directory id, 0 until set, and a data
 * payload. As enum singletons, their values persist between uses until reset.
 */
package com.valnenor.dropsend.app.actions;

public enum UploadAction {
    FILE_SELECTED,
    FILES_SELECTED;

    private long dirId;
    private Object data;

    public long getDirId() {
        return dirId;
    }

    public void setDirId(long dirId) {
        this.dirId = dirId;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
