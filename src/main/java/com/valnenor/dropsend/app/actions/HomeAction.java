package com.valnenor.dropsend.app.actions;

public enum HomeAction {
    SEND_FILE,
    INIT_HOME,
    UPLOAD_FILE,
    UPLOAD_FILE_STARTED,
    UPLOAD_FILE_COMPLETE;

    /**
     * Shared per constant: a set value stays until the next set.
     */
    private String[] files;
    private String uploadDir;

    public String[] getFiles() {
        return files;
    }

    public void setFiles(String[] files) {
        this.files = files;
    }

    public String getUploadDir() {
        return uploadDir;
    }

    public void setUploadDir(String uploadDir) {
        this.uploadDir = uploadDir;
    }
}
