/*
 * Event enum whose constants also carry payload. A sender sets files, ids or names on a constant
 * before passing it on, and the receiver reads them back from that same constant.
 */
package com.valnenor.dropsend.app.actions;

import com.valnenor.dropsend.api.model.sent.SentFile;

import java.util.List;

public enum SentAction {
    DELETE_FILES,
    SEND_FILES,
    ADD_CONTACTS,
    DELETE_COMPLETE,
    SHOW_DETAILS;

    /**
     * Shared per constant: a set value stays until the next set.
     */
    private List<SentFile> files;
    /**
     * ids and names are separate arrays, and nothing here keeps their lengths or order in step.
     */
    private long[] ids;
    private String[] names;

    public List<SentFile> getFiles() {
        return files;
    }

    public void setFiles(List<SentFile> files) {
        this.files = files;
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
}
