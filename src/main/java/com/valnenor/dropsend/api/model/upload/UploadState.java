/*
 * Holds a reported upload status: a list of per-file entries and a finished flag kept as an
 * Integer rather than a boolean.
 */
package com.valnenor.dropsend.api.model.upload;

import java.util.List;

public class UploadState {
    public static final String TAG = "{UploadState}";
    List<UploadedFile> files;
    Integer is_finished;

    @Override
    public String toString() {
        return "UploadState{" +
                "is_finished=" + is_finished +
                ", files=" + files +
                '}';
    }

    public List<UploadedFile> getFiles() {
        return files;
    }

    /**
     * Returns the raw Integer, which is null when never set, so unboxing it directly can throw.
     */
    public Integer isFinished() {
        return is_finished;
    }
}
