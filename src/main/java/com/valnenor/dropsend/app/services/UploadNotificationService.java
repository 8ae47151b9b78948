/*
 * Bound upload service: clients get an IUploadServices stub whose startUpload turns path strings
 * into files and starts them through UploadManager, while the other calls forward to that manager
 * and do nothing, or return false, before any upload was started. The manager is held in one field
 * shared by the stub, onStartCommand and onDestroy. An upload.cancel start action cancels the
 * running upload without stopping the service, and destroying the service cancels the upload and
 * clears its listeners.
 */
package com.valnenor.dropsend.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.valnenor.dropsend.IUploadListener;
import com.valnenor.dropsend.IUploadServices;
import com.valnenor.dropsend.app.log.AppLog;
import com.valnenor.dropsend.app.manager.UploadManager;

import java.io.File;
import java.util.List;

public class UploadNotificationService extends Service {

    private static final String TAG = "{UploadNotificationService}";
    /**
     * Extra name of files
     */
    public static final String EXTRA_FILES_PATH = "e.f.p";

    /**
     * Extra name describing upload destination folder id
     */
    public static final String EXTRA_DIR_ID = "e.dir.id";

    private UploadManager uploadManager;

    IUploadServices.Stub stub = new IUploadServices.Stub() {
        @Override
        public void startUpload(String loginToken, String secureToken, List<String> paths, String dirId) throws RemoteException {
            // A null folder id becomes the empty string before it reaches UploadManager.
            if (dirId == null)
                dirId = "";

            // A null or empty path list is rejected before any manager is fetched.
            if (paths == null || paths.size() == 0)
                throw new NullPointerException("You can't start service without items");

            //retrieve all files
            File files[] = new File[paths.size()];
            int counter = 0;
            // Each path becomes a File in list order; existence is not checked here.
            for (String s : paths) {
                files[counter++] = new File(s);
            }
            AppLog.d("UploadNotif", loginToken + getBaseContext());
            // getInstance gets the tokens, context, folder id and files on every call, and its
            // result replaces the stored manager.
            uploadManager = UploadManager.getInstance(loginToken, secureToken, getBaseContext(), dirId, files);
            // The notification is hidden on each start; clients call showNotification to bring it
            // back.
            uploadManager.hideNotification();
            // Calling startUpload while an upload is running doesn't restart it.
            if (!uploadManager.isStarted()) {
                uploadManager.startUpload();
            }
        }

        @Override
        public void addUploadListener(IUploadListener listener) throws RemoteException {
            if (uploadManager != null) {
                uploadManager.setOnUploadListeners(listener);
            }
        }

        @Override
        public void removeUploadListener(IUploadListener listener) throws RemoteException {
            if (uploadManager != null) {
                uploadManager.removeOnUploadListener(listener);
            }
        }


        @Override
        public void cancelUpload() throws RemoteException {
            if (uploadManager != null)
                uploadManager.cancelUpload();

            // stopSelf ends the service only once no client is still bound; onDestroy then cancels
            // again and drops the manager.
            UploadNotificationService.this.stopSelf();
        }

        @Override
        public void showNotification() {
            if (uploadManager != null)
                uploadManager.showNotification();
        }

        @Override
        public void hideNotification() {
            if (uploadManager != null)
                uploadManager.hideNotification();
        }

        @Override
        public boolean isNotificationShows() {
            if (uploadManager != null) {
                return uploadManager.isShowNotification();
            }
            return false;
        }

        @Override
        public boolean isStarted() throws RemoteException {
            if (uploadManager != null)
                return uploadManager.isStarted();
            else
                return false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.d(TAG, "UploadNotificationService onBind");
        return stub;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.d(TAG, "UploadNotificationService onStartCommand " + intent);
        if (intent != null) {
            if ("upload.cancel".equals(intent.getAction())) {
                if (uploadManager != null)
                    uploadManager.cancelUpload();
                // Returns START_STICKY_COMPATIBILITY here, unlike the default path below.
                return START_STICKY_COMPATIBILITY;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uploadManager != null) {
            uploadManager.cancelUpload();
            uploadManager.setOnUploadListeners(null);
            uploadManager = null;
        }

    }
}
