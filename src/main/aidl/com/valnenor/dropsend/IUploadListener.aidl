package com.valnenor.dropsend;

// Callbacks of UploadManager to the screens that follow an upload.
interface IUploadListener {
    void onStartUpload(String fileName);
    void onUploadProgress(String fileName, long fileLength, int chunkIndex, int chunkCount,
            long uploadedBytes, long byteSize, long uploadedBytesAll, long byteSizeAll);
    void onFinishUpload(String fileName);
    void onUploadError(String fileName, int errorCode);
    void onFinish(int filesInQueue, boolean success);
    void onFileCountChanged(int count);
}
