/*
 * Inbox actions whose constants each carry mutable payload fields: a generic data object, a single
 * file and a file list. Enum constants are singletons, so a value set on one stays until
 * overwritten and is seen by every holder of that constant.
 */
package com.valnenor.dropsend.app.actions;

import com.valnenor.dropsend.api.model.inbox.InboxFileNew;

import java.util.List;

public enum InboxAction {
    DELETE_FILES,
    DELETE_COMPLETE,
    SHOW_DETAILS,
    SHOW_DETAILS_IMAGE;

    private Object data;
    InboxFileNew file;
    List<InboxFileNew> files;


    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public List<InboxFileNew> getFiles() {
        return files;
    }

    public void setFiles(List<InboxFileNew> files) {
        this.files = files;
    }

    public InboxFileNew getFile() {
        return file;
    }

    public void setFile(InboxFileNew file) {
        this.file = file;
    }
}
