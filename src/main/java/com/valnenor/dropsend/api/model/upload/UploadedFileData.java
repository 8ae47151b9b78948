/*
 * Pairs a local File with the string id of its target upload directory; both are set in the
 * constructor and only read afterwards.
 */
package com.valnenor.dropsend.api.model.upload;

import java.io.File;

public class UploadedFileData {
    public static final String TAG = "{UploadedFileData}";
    File file;
    String uploadDirId;

    public UploadedFileData(File file, String uploadDirId) {
        this.file = file;
        this.uploadDirId = uploadDirId;
    }

    public File getFile() {
        return file;
    }

    public String getUploadDirId() {
        return uploadDirId;
    }
}
