/*
 * Snapshot of upload progress at two levels. The per-file figures are the current chunk index, the
 * chunk count, the bytes sent and the file size; the totals cover the whole batch. Every value is
 * set once in the constructor, and with no setters it is afterwards only read through getters.
 */
package com.valnenor.dropsend.api.model.upload;

import java.io.File;

public class UploadMessage {
    public static final String TAG = "{UploadMessage}";
    private File file;
    /**
     * Chunk index within the current file; the constructor does not check it against chunkCount or
     * for negatives.
     */
    private int uploadChunk;
    private int chunkCount;
    private long uploadedBytes;
    private long byteSize;
    /**
     * Batch-wide counterparts of uploadedBytes and byteSize, summed across all files rather than
     * just the current one.
     */
    private long uploadedBytesAll;
    private long byteSizeAll;


    public UploadMessage(File file, int uploadChunk, int chunkCount, long uploadedBytes, long byteSize, long uploadedBytesAll, long byteSizeAll) {
        this.file = file;
        this.uploadChunk = uploadChunk;
        this.chunkCount = chunkCount;
        this.uploadedBytes = uploadedBytes;
        this.byteSize = byteSize;
        this.uploadedBytesAll = uploadedBytesAll;
        this.byteSizeAll = byteSizeAll;
    }

    public long getUploadedBytesAll() {
        return uploadedBytesAll;
    }

    public long getByteSizeAll() {
        return byteSizeAll;
    }

    public File getFile() {
        return file;
    }

    public int getUploadChunk() {
        return uploadChunk;
    }

    public int getChunkCount() {
        return chunkCount;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    public long getByteSize() {
        return byteSize;
    }

}
