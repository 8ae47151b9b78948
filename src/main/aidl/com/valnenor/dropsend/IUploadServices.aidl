package com.valnenor.dropsend;

import com.valnenor.dropsend.IUploadListener;

// What UploadNotificationService offers to the screens bound to it.
interface IUploadServices {
    void startUpload(String loginToken, String secureToken, in List<String> paths, String dirId);
    void addUploadListener(IUploadListener listener);
    void removeUploadListener(IUploadListener listener);
    void cancelUpload();
    void showNotification();
    void hideNotification();
    boolean isNotificationShows();
    boolean isStarted();
}
