/*
 * Gson-mapped record of one file's upload state as it appears in JSON. SerializedName binds the
 * snake_case keys to camelCase fields. Every field carries Expose, so each is included when a Gson
 * instance filters on that annotation. Byte counts and the finished flag are boxed Longs, so a
 * missing key leaves them null rather than zero. Setters and toString let code adjust and log an
 * entry.
 */
package com.valnenor.dropsend.api.model.upload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UploadedFile {
    public static final String TAG = "{UploadedFile}";
    @Expose
    @SerializedName("file_id")
    private Long fileId;
    @Expose
    private String name;
    @Expose
    @SerializedName("uploaded_bytes")
    private Long uploadedBytes;
    @Expose
    @SerializedName("total_bytes")
    private Long totalBytes;
    /**
     * Plain key md5, kept separate from calculated_md5 so the two values can be compared.
     */
    @Expose
    private String md5;
    @Expose
    @SerializedName("calculated_md5")
    private String calculatedMd5;
    /**
     * A Long rather than a boolean, so a finished check must compare the number, and null means
     * the key was absent.
     */
    @Expose
    @SerializedName("is_finished")
    private Long isFinished;
    /**
     * Typed as Object, so Gson fills it with whatever JSON shape arrives, such as a Double for a
     * number, a String, a Boolean or a map for an object.
     */
    @Expose
    @SerializedName("now_storing")
    private Object nowStoring;
    /**
     * Bound as a String, so any numeric use must parse it first.
     */
    @Expose
    @SerializedName("last_stored_chunk")
    private String lastStoredChunk;

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getUploadedBytes() {
        return uploadedBytes;
    }

    public void setUploadedBytes(Long uploadedBytes) {
        this.uploadedBytes = uploadedBytes;
    }

    public Long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(Long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getCalculatedMd5() {
        return calculatedMd5;
    }

    public void setCalculatedMd5(String calculatedMd5) {
        this.calculatedMd5 = calculatedMd5;
    }

    public Long getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(Long isFinished) {
        this.isFinished = isFinished;
    }

    public Object getNowStoring() {
        return nowStoring;
    }

    public void setNowStoring(Object nowStoring) {
        this.nowStoring = nowStoring;
    }

    public String getLastStoredChunk() {
        return lastStoredChunk;
    }

    public void setLastStoredChunk(String lastStoredChunk) {
        this.lastStoredChunk = lastStoredChunk;
    }

    @Override
    public String toString() {
        return "UploadedFile{" +
                "fileId=" + fileId +
                ", name='" + name + '\'' +
                ", uploadedBytes=" + uploadedBytes +
                ", totalBytes=" + totalBytes +
                ", md5='" + md5 + '\'' +
                ", calculatedMd5='" + calculatedMd5 + '\'' +
                ", isFinished=" + isFinished +
                ", nowStoring=" + nowStoring +
                ", lastStoredChunk='" + lastStoredChunk + '\'' +
                '}';
    }
}
