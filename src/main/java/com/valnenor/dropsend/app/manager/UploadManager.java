/*
 * Uploads queued files to a server in chunks of at most 65536 bytes on one background thread,
 * reporting to remote listeners and to a notification. getInstance fills a shared queue on a
 * single static instance, startUpload runs doInBackground then onPostExecute on a single-thread
 * executor, and cancelUpload shuts that executor down, which the worker notices between steps. For
 * each file, the queue head is re-encoded by the stored quality setting, registered with
 * initUpload, sent chunk by chunk through a cache file with a per-chunk MD5 and one retry, checked
 * with getUploadState and moved into its target folder. The static totals byteSizeAll and
 * uploadedBytesAll are shared by getInstance, the worker and the notification code; onPostExecute
 * resets them and starts a new executor when files remain queued.
 */
package com.valnenor.dropsend.app.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.valnenor.dropsend.DropsendApplication;
import com.valnenor.dropsend.IUploadListener;
import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.terms.media.PhotoQuality;
import com.valnenor.dropsend.api.model.terms.media.VideoQuality;
import com.valnenor.dropsend.api.model.upload.UploadErrorCodes;
import com.valnenor.dropsend.api.model.upload.UploadMessage;
import com.valnenor.dropsend.api.model.upload.UploadedFileData;
import com.valnenor.dropsend.app.activities.NavigationActivity;
import com.valnenor.dropsend.app.log.AppLog;
import com.valnenor.dropsend.app.net.network.datamodels.GetUploadStateResponse;
import com.valnenor.dropsend.app.net.network.datamodels.PostResponse;
import com.valnenor.dropsend.app.net.network.retrofit.DataUploadService;
import com.valnenor.dropsend.app.net.tasks.API.ApiHelper;
import com.valnenor.dropsend.app.services.UploadNotificationService;
import com.valnenor.dropsend.app.services.media.ImageConverter;
import com.valnenor.dropsend.app.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.android.AndroidLog;
import retrofit.mime.TypedFile;

public class UploadManager implements UploadErrorCodes {
    private static final String TAG = "{UploadManager}";
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Upper bound in bytes of each chunk; doInBackground splits a file into pieces of this size,
     * and only the last one is shorter.
     */
    private static final int MAX_CHUNK_SIZE = 65536;

    /**
     * Local codes that chunkToFile passes through notifyUploadError; the other codes used here
     * come from UploadErrorCodes.
     */
    private static final int ERROR_CODE_CHUNK_DIRECTORY_NOT_CREATED = 1;
    private static final int ERROR_CODE_CHUNK_FILE_DELETE_FAILED = 2;
    private static final int ERROR_CODE_EXTERNAL_STORAGE_NOT_AVAILABLE = 3;


    /**
     * Instances come only from getInstance, which keeps one in the static uploadManager field.
     */
    private UploadManager() {
    }

    /**
     * Set by initNotificationManager and notifyCanceled; notifyProgress and
     * notificationAboutUploadFinished post through it, so one of those two must have run first.
     */
    private NotificationManager mNotifyManager;

    // Builder for the upload progress notification
    private NotificationCompat.Builder mBuilder;
    /**
     * Progress and cancelled notices use this id; the completion notice uses this id plus one, so
     * a later progress notification does not replace it.
     */
    public static final int uploadNotificationsId = 1518841881;
    /**
     * Action of the intent that the notification's Cancel button sends to
     * UploadNotificationService.
     */
    public static final String ACTION_UPLOAD_CANCEL = "upload.cancel";
    /**
     * Sum in bytes of the lengths of the files queued in the current batch; getInstance adds to
     * it, doInBackground corrects it when applyQuality changes a file's size, and cancelUpload and
     * onPostExecute reset it.
     */
    public static long byteSizeAll;
    /**
     * Bytes of accepted chunks across the batch; with byteSizeAll it gives the notification
     * percentage and the batch totals sent to listeners.
     */
    public static long uploadedBytesAll;

    /**
     * Posts under the progress id, replacing the progress notification, and replaces the shared
     * builder; the next batch's getInstance sets up a progress builder again.
     */
    public void notifyCanceled() {
        AppLog.d(TAG, "notifyCanceled");

        // Uses the stored context, so this works only after getInstance has set it.
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context, DropsendApplication.CHANNEL_ID);
        mBuilder.setContentTitle(context.getString(R.string.upload_canceled)).setSmallIcon(R.drawable.ic_launcher);

        Intent intentReceive = getContentIntent(context);
        if (intentReceive != null) {
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intentReceive, PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(contentIntent);
        }

        mNotifyManager.notify(uploadNotificationsId, mBuilder.build());
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * True from startUpload until cancelUpload or the end of onPostExecute; startUpload sets it
     * even when it finds a run already going.
     */
    private boolean started = false;

    /**
     * A call that starts a new batch (the queue is empty) sets context, session key and base domain
     * from the current login, and a progress notification with its Cancel action; a call during a
     * batch just appends files and adds their sizes to byteSizeAll. A RemoteException from a
     * listener escapes to the caller.
     */
    public static synchronized UploadManager getInstance(String downFileName, String sessionKey, Context context,
            String uploadDirId, File[] list) throws RemoteException {
        // Lazy creation runs under the class lock of this static synchronized method, so only one
        // instance is ever made.
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }
        // An absent or empty queue means no batch is running, so the notification builder and
        // login values are refreshed; during a batch they are left unchanged.
        if (uploadManager.fileStack == null || uploadManager.fileStack.isEmpty()) {
            uploadManager.initNotificationManager(context);
            uploadManager.context = context;
            uploadManager.sessionKey = sessionKey;
            uploadManager.baseDomain = ApiHelper.getBaseUri();
        }

        if (uploadManager.fileStack == null)
            uploadManager.fileStack = new LinkedList<>();

        uploadManager.files = list;

        // The instance lock keeps startUpload, which is synchronized on it, from starting while
        // files are appended; the class lock is taken first, the same order onPostExecute uses.
        synchronized (uploadManager) {
            for (File aList : list) {
                uploadManager.fileStack.addLast(new UploadedFileData(aList, uploadDirId));
                // Original sizes are counted here; once applyQuality re-encodes a file,
                // doInBackground adds the difference.
                UploadManager.byteSizeAll += aList.length();
            }

            if (uploadManager.onUploadListeners != null)
                for (int i = 0; i < uploadManager.onUploadListeners.size(); i++) {
                    IUploadListener listener = uploadManager.onUploadListeners.get(i);
                    if (listener != null)
                        listener.onFileCountChanged(uploadManager.fileStack.size());
                }
        }

        return uploadManager;
    }

    /**
     * The one shared instance; most listener loops read the list through this field.
     */
    static UploadManager uploadManager;
    private Context context;
    /**
     * Upload queue whose head is the file in progress until it is moved to storage. It is null
     * before the first getInstance and after a run that leaves nothing queued; cancelUpload swaps
     * in an empty list, which ends the worker's loop.
     */
    private LinkedList<UploadedFileData> fileStack;
    /**
     * Created lazily by setOnUploadListeners.
     */
    private List<IUploadListener> onUploadListeners;
    /**
     * Endpoint for the upload service; when null, getDataUploadService falls back to
     * ApiHelper.getApiUrl().
     */
    private String baseDomain;
    private File[] files;
    /**
     * Sent as the Cookie header value on every upload request.
     */
    private String sessionKey;

    /**
     * Returns true only when a new executor is created. If one exists and has not terminated, an
     * upload is already running, or a cancelled one is still ending its chunk, and false is
     * returned; onPostExecute then clears the executor and starts what is queued.
     */
    public synchronized boolean startUpload() {
        started = true;
        // No executor yet: either the first run or one that onPostExecute has already cleared.
        if (execute == null) {
            execute = Executors.newSingleThreadExecutor();
            execute.execute(uploadData);
            return true;
        } else if (execute.isTerminated()) {
            execute = null;
            execute = Executors.newSingleThreadExecutor();
            execute.execute(uploadData);
            return true;
        }
        return false;
    }

    /**
     * Besides running the worker, its shutdown state is the cancel flag that doInBackground and
     * onPostExecute read.
     */
    private ExecutorService execute;

    public void cancelUpload() {
        started = false;
        // Listeners hear the cancel first, under the head file's name, while the queue still holds
        // it.
        notifyUploadListenerError(ERROR_CODE_UPLOAD_CANCELED);
        // With no executor only the listeners are told; queue, totals and notification stay as
        // they are.
        if (execute != null) {
            // shutdown does not interrupt the running task; the worker sees isShutdown at its next
            // check, after applyQuality or before a chunk.
            execute.shutdown();
            byteSizeAll = 0;
            uploadedBytesAll = 0;
            if (showNotification) {
                notifyCanceled();
            }
            // An empty list rather than null keeps the worker's size checks and later getInstance
            // calls working; files added after this start a run of their own from onPostExecute.
            fileStack = null;
            fileStack = new LinkedList<>();
        }
    }

    /**
     * A listener already in the list (by equals) is not added twice; null removes them all.
     */
    public void setOnUploadListeners(IUploadListener uploadListener) {
        AppLog.d(TAG, "setOnUploadListeners");
        if (onUploadListeners == null) {
            onUploadListeners = new ArrayList<>();
        }
        if (uploadListener == null) {
            onUploadListeners.clear();
            return;
        }

        if (onUploadListeners.contains(uploadListener)) {
            return;
        }
        this.onUploadListeners.add(uploadListener);
    }

    /**
     * With no list yet there is nothing to remove.
     */
    public void removeOnUploadListener(IUploadListener listener) {
        AppLog.d(TAG, "removeOnUploadListener");
        if (onUploadListeners == null)
            return;
        if (onUploadListeners.contains(listener))
            onUploadListeners.remove(listener);
    }

    /**
     * Writes one chunk into cache/chunk under the uploaded file's name, so each chunk of a file
     * replaces the previous one. Returns that file, or null after reporting a local code or
     * ERROR_CODE_CHUNK_NOT_WRITTEN to listeners.
     */
    private File chunkToFile(byte[] byteArray, String fileName) throws RemoteException {
        AppLog.d(TAG, "chunkToFile -> fileName = ", fileName);
        try {
            File cacheDirectory = context.getCacheDir();
            if (cacheDirectory != null) {
                File chunkDirectory = new File(cacheDirectory, "chunk");
                if (!chunkDirectory.exists()) {
                    // mkdirs is tried twice before giving up with code 1.
                    boolean isCreated = chunkDirectory.mkdirs();
                    if (!isCreated) {
                        AppLog.d(TAG, "Directory create failed");
                        isCreated = chunkDirectory.mkdirs();
                        if (!isCreated) {
                            AppLog.d(TAG, "Retry: Directory create failed");
                            notifyUploadError(fileName, ERROR_CODE_CHUNK_DIRECTORY_NOT_CREATED);
                            return null;
                        } else {
                            AppLog.d(TAG, "Retry: Directory created successfully");
                        }
                    } else {
                        AppLog.d(TAG, "Directory created successfully");
                    }
                }
                // Create the file
                File chunkFile = new File(chunkDirectory, fileName);

                // If the file already exists, delete it
                if (chunkFile.exists()) {
                    // A leftover file from the previous chunk or an earlier upload of the same
                    // name is removed first; if that fails, code 2 is reported.
                    boolean deleted = chunkFile.delete();
                    if (!deleted) {
                        AppLog.d(TAG, "Failed to delete existing file");
                        notifyUploadError(fileName, ERROR_CODE_CHUNK_FILE_DELETE_FAILED);
                        return null;
                    }
                }

                // Write data to the file
                FileOutputStream fos = new FileOutputStream(chunkFile);
                fos.write(byteArray);
                fos.close();
                return chunkFile;
            } else {
                // getCacheDir gave null, reported as code 3.
                AppLog.d(TAG, "Storage not available");
                notifyUploadError(fileName, ERROR_CODE_EXTERNAL_STORAGE_NOT_AVAILABLE);
            }
        } catch (IOException e) {
            AppLog.d(TAG, "IOException: " + e.getMessage());
            notifyUploadError(fileName, ERROR_CODE_CHUNK_NOT_WRITTEN);
        }
        return null;
    }

    /**
     * Goes through the static instance's listener list; a listener's RemoteException stops the
     * loop and propagates out of chunkToFile into doInBackground.
     */
    private void notifyUploadError(String fileName, int errorCode) throws RemoteException {
        for (IUploadListener listener : uploadManager.onUploadListeners) {
            if (listener != null) {
                listener.onUploadError(fileName, errorCode);
            }
        }
    }

    Runnable uploadData = new Runnable() {
        @Override
        public void run() {
            // Both halves run on the executor's single worker thread, so listeners and
            // notifications are called from there.
            onPostExecute(doInBackground());
        }

    };

    /**
     * False by default; governs the progress notification and the cancelled notice from
     * cancelUpload, not the notices onPostExecute posts at the end of a run.
     */
    boolean showNotification;

    public void hideNotification() {
        showNotification = false;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public void showNotification() {
        showNotification = true;
    }

    public void initNotificationManager(Context mContext) {
        // Called by getInstance at the start of a batch and by onPostExecute before a queued run,
        // so each run gets a fresh progress builder.
        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(mContext, DropsendApplication.CHANNEL_ID);
        mBuilder.setContentTitle("Uploading").setContentText("Uploading in progress").setSmallIcon(
                R.drawable.ic_launcher);
        Intent notificationIntent = getContentIntent(mContext);
        if (notificationIntent != null) {
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(contentIntent);
        }

        // FLAG_UPDATE_CURRENT reuses the single PendingIntent with request code 0 for every
        // batch's Cancel button.
        Intent intent = new Intent(mContext, UploadNotificationService.class);
        intent.setAction(ACTION_UPLOAD_CANCEL);
        PendingIntent cancelIntent = PendingIntent.getService(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Cancel", cancelIntent);
    }

    public Intent getContentIntent(Context context) {
        // Tapping a notification brings NavigationActivity forward and clears activities above it
        // in its task.
        Intent notificationIntent = new Intent(context, NavigationActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return notificationIntent;
    }

    /**
     * With a message, forwards per-file and batch byte counts to each listener; in either case it
     * then sends the queue length, so onProgressUpdate(null) after dequeuing reports only the new
     * count.
     */
    protected void onProgressUpdate(UploadMessage message) {
        if (message != null) {
            AppLog.d(TAG, "onProgressUpdate -> ", message.getFile().getName());
            int i;
            if (onUploadListeners != null) {
                try {
                    // A RemoteException from one listener skips the remaining listeners for this
                    // update only.
                    for (i = 0; i < uploadManager.onUploadListeners.size(); i++) {
                        IUploadListener listener = uploadManager.onUploadListeners.get(i);
                        if (listener != null)
                            listener.onUploadProgress(message.getFile().getName(), message.getFile().length(),
                                    message.getUploadChunk(), message.getChunkCount(), message.getUploadedBytes(),
                                    message.getByteSize(), message.getUploadedBytesAll(), message.getByteSizeAll());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    AppLog.d(TAG, "onProgressUpdate OK -> RemoteException", e);
                }
            }
        }

        if (uploadManager.onUploadListeners != null)
            try {
                for (int i = 0; i < uploadManager.onUploadListeners.size(); i++) {
                    IUploadListener listener = uploadManager.onUploadListeners.get(i);
                    if (listener != null)
                        listener.onFileCountChanged(uploadManager.fileStack.size());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                AppLog.d(TAG, "onProgressUpdate CANCEL -> RemoteException", e);
            }
    }

    /**
     * Runs on the worker thread after doInBackground. It sends file count, then onFinish, then the
     * final notification. After that it resets totals, queue and executor so startUpload can run
     * again; files that getInstance queued after the last one of a finished or cancelled run start
     * a run of their own.
     */
    protected void onPostExecute(Boolean result) {
        AppLog.d(TAG, "FILE UPLOADED " + result);
        try {
            if (onUploadListeners != null)
                for (int i = 0; i < uploadManager.onUploadListeners.size(); i++) {
                    IUploadListener listener = uploadManager.onUploadListeners.get(i);
                    if (listener != null)
                        listener.onFileCountChanged(fileStack.size());
                }

            // A cancelled run was already reported to the listeners (code 8) and ends there.
            if (onUploadListeners != null && !execute.isShutdown())
                for (int i = 0; i < uploadManager.onUploadListeners.size(); i++) {
                    IUploadListener listener = uploadManager.onUploadListeners.get(i);
                    if (listener != null)
                        listener.onFinish(fileStack.size(), result);
                }

            // The final notice is posted whether or not showNotification is set.
            notificationAboutUploadFinished(result);
        } catch (RemoteException e) {
            e.printStackTrace();
            AppLog.d(TAG, "FILE UPLOADED RemoteException", e);
        }

        // After a failed or cancelled run, notifyCanceled again posts the cancelled notice under
        // the progress id and replaces mBuilder.
        if (!result)
            notifyCanceled();
        // getInstance queues under this lock.
        synchronized (UploadManager.class) {
            // Only a successful or cancelled run keeps later files. If initUpload rejects file 2
            // of 3, result is false and the executor is not shut down, so queued is false and
            // files 2 and 3 are dropped by nulling the queue.
            boolean queued = (result || execute.isShutdown()) && fileStack.size() > 0;
            byteSizeAll = 0;
            uploadedBytesAll = 0;
            if (queued) {
                // byteSizeAll restarts from the queued files' current lengths, so the next run's
                // percentage covers only them.
                for (UploadedFileData data : fileStack)
                    byteSizeAll += data.getFile().length();
                initNotificationManager(context);
            } else {
                fileStack = null;
            }
            started = false;
            // execute is cleared first so startUpload creates a fresh executor; this task finishes
            // on the old one after startUpload returns.
            execute = null;
            if (queued)
                startUpload();
        }
    }

    private void notificationAboutUploadFinished(Boolean successfull) {
        AppLog.d(TAG, "notificationAboutUploadFinished successfull = ", successfull);
        NotificationCompat.Builder mBuilder;

        mBuilder = new NotificationCompat.Builder(context, DropsendApplication.CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentInfo("");
        // A zero maximum with indeterminate off removes the progress bar.
        mBuilder.setProgress(0, 0, false);

        Intent intentReceive = getContentIntent(context);
        if (intentReceive != null) {
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intentReceive,
                    PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(contentIntent);
        }

        mBuilder.setContentTitle(successfull ? context.getString(R.string.upload_notification_upload_complete)
                : context.getString(R.string.upload_canceled));

        // On success the progress notification is cancelled and the completion notice posted under
        // id plus one; on failure any earlier completion notice is cancelled and the cancelled
        // notice replaces the progress one.
        mNotifyManager.cancel(successfull ? uploadNotificationsId : uploadNotificationsId + 1);
        mNotifyManager.notify(successfull ? uploadNotificationsId + 1 : uploadNotificationsId, mBuilder.build());
    }

    /**
     * Per file, in order: MD5, initUpload (its data is the upload id), chunks, upload state, move
     * to storage, finish callback, then dequeue. The head stays queued until done, so getFileName
     * reports the file in progress. Returns false at the first failure and leaves the rest queued.
     * Returns true only once the queue is empty and no cancel came.
     */
    protected Boolean doInBackground() {
        AppLog.d("DoBack", "Success");
        // The endpoint is fixed for the whole run; the Cookie header is read from sessionKey on
        // each request.
        DataUploadService service = getDataUploadService();
        // Files that getInstance appends during the run are picked up by this loop; cancelUpload's
        // empty list ends it.
        while (fileStack.size() != 0) {
            try {
                // Listeners get the head's name before applyQuality, so it is the original file's
                // name.
                notifyUploadListenerStart();
                UploadedFileData queued = fileStack.getFirst();
                // Converting a video can take a while, which is why cancel is checked again right
                // after this.
                File sent = applyQuality(queued.getFile());
                if (execute.isShutdown()) {
                    notifyUploadListenerError(ERROR_CODE_UPLOAD_CANCELED);
                    return false;
                }
                // The head is replaced by the file actually sent, keeping its target folder, so
                // getFileName and every later step use the converted name and length.
                fileStack.set(0, new UploadedFileData(sent, queued.getUploadDirId()));
                // For example, a 5000000-byte photo re-encoded to 1200000 bytes lowers byteSizeAll
                // by 3800000.
                byteSizeAll += sent.length() - queued.getFile().length();
                long fileSize = fileStack.getFirst().getFile().length();
                long progress = 0;
                // Ceiling of size over chunk size: 131072 bytes gives 2 chunks, 150000 gives 2
                // plus 1 for the 18928-byte remainder, and an empty file gives 0, so no chunk is
                // sent.
                long CHUNK_COUNT = fileStack.getFirst().getFile().length() / MAX_CHUNK_SIZE;
                if (fileSize % MAX_CHUNK_SIZE != 0) {
                    CHUNK_COUNT++;
                }
                PostResponse response;
                String md5;
                try {
                    // The MD5 of the whole file goes to initUpload; each chunk gets its own MD5
                    // below.
                    md5 = FileUtil.getMd5(fileStack.getFirst().getFile());
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyUploadListenerError(ERROR_CODE_MD_5);
                    return false;
                } catch (NoSuchAlgorithmException e) {
                    throw new RuntimeException(e);
                }
                try {
                    response = service.initUpload(getFileName(), fileSize, md5);
                } catch (Exception e) {
                    notifyUploadListenerError(ERROR_CODE_FILE_INIT);
                    return false;
                }
                // The returned data is the upload id that every chunk, the state query and the
                // move refer to; a missing or empty one fails the file.
                if (response.getData() == null || response.getData().length() == 0) {
                    notifyUploadListenerError(ERROR_CODE_FILE_INIT);
                    return false;
                }
                FileInputStream is = null;
                try {
                    if (!sent.exists()) {
                        AppLog.d(TAG, "File not found: " + sent.getAbsolutePath());
                        return false;
                    }
                    is = new FileInputStream(sent);

                    int n;
                    for (int i = 0; i < CHUNK_COUNT; i++) {
                        // Cancellation is seen only here, once per chunk before reading. A chunk
                        // already being sent finishes first. Cancel empties the queue, so its head
                        // is read only after this check.
                        if (execute.isShutdown()) {
                            notifyUploadListenerError(ERROR_CODE_UPLOAD_CANCELED);
                            return false;
                        }
                        UploadedFileData uploadedFileData = fileStack.getFirst();
                        // The last buffer holds only the bytes left. For chunk 2 of a 150000-byte
                        // file that is 150000 - 131072 = 18928. Casting i to long keeps the offset
                        // multiplication, and casting only the minimum the bytes left, from
                        // wrapping past 2 GiB.
                        final byte[] byteChunk = new byte[(int) Math.min(MAX_CHUNK_SIZE,
                                fileSize - i * (long) MAX_CHUNK_SIZE)];
                        // End of stream ends the chunk loop early and leaves the state check to
                        // decide.
                        if ((n = is.read(byteChunk)) == -1) {
                            AppLog.d(TAG, "CHUNK UPLOADED break");
                            break;
                        }
                        File fileToSend = chunkToFile(byteChunk, uploadedFileData.getFile().getName());

                        PostResponse resultMd5 = null;
                        if (fileToSend != null) {
                            // The MD5 is taken from the written chunk file, that is, from the
                            // bytes actually sent.
                            String md5Chunk = FileUtil.getMd5(fileToSend);
                            resultMd5 = tryUploadFileChunk(service, response, i, fileToSend, md5Chunk);
                            // Retry once if the chunk was not accepted
                            if (resultMd5 == null || !"true".equals(resultMd5.getData())) {
                                resultMd5 = tryUploadFileChunk(service, response, i, fileToSend, md5Chunk);
                            }

                            // Only a response whose data is the string true counts as accepted.
                            if (resultMd5 != null && "true".equals(resultMd5.getData())) {
                                // n is the count returned by read, so progress and
                                // uploadedBytesAll grow by the bytes read.
                                progress = progress + n;
                                uploadedBytesAll = uploadedBytesAll + n;
                                if (execute != null && !execute.isShutdown() && fileStack != null
                                        && uploadedFileData != null) {
                                    onProgressUpdate(new UploadMessage(uploadedFileData.getFile(), i,
                                            (int) CHUNK_COUNT, progress, fileSize, uploadedBytesAll, byteSizeAll));
                                    // fileSize arrives as notifyProgress's progress argument; any
                                    // positive size turns on the percentage text.
                                    notifyProgress(fileSize, uploadedFileData);
                                } else {
                                    // A shutdown seen here posts the cancelled notice; the check
                                    // at the top of the next chunk then ends the run.
                                    notifyCanceled();
                                }
                            } else {
                                // After two failed or rejected attempts the file fails and its
                                // chunk file is removed.
                                notifyUploadListenerError(ERROR_CODE_CHUNK_NOT_UPLOADED);
                                deleteChunk(fileToSend);
                                return false;
                            }
                        }

                        AppLog.d(TAG, "CHUNK UPLOADED " + resultMd5);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    AppLog.d("IOError", e.getMessage());
                    notifyUploadListenerError(ERROR_CODE_CHUNK_NOT_COPY_TO_FILE);
                    return false;
                } catch (RemoteException e) {
                    e.printStackTrace();
                    AppLog.d("RemoteError", e.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    AppLog.d("runError", e.getMessage());
                    notifyUploadListenerError(ERROR_CODE_CONNECTION);
                    return false;
                } catch (NoSuchAlgorithmException e) {
                    throw new RuntimeException(e);
                } finally {
                    // The stream is closed on every exit from the chunk phase, including the early
                    // returns.
                    if (is != null)
                        try {
                            is.close();
                        } catch (final IOException e) {
                            e.printStackTrace();
                            notifyUploadListenerError(ERROR_CODE_FILE_NOT_READ);
                            return false;
                        }
                }

                GetUploadStateResponse uploadState;
                try {
                    // The server's state for this upload id must report finished before the file
                    // is moved.
                    uploadState = service.getUploadState(response.getData());
                } catch (Exception e) {
                    notifyUploadListenerError(ERROR_CODE_UPLOAD_STATE_NOT_FINISHED);
                    return false;
                }
                AppLog.d(TAG, "CHUNK UPLOADED STATE" + uploadState);

                // An isFinished of 0 means not finished; missing data is treated the same way.
                if (uploadState.getData() == null || uploadState.getData().isFinished() == 0) {
                    notifyUploadListenerError(ERROR_CODE_UPLOAD_STATE_ERROR);
                    return false;
                }

                // A cancel arriving after the last chunk has already emptied the queue, so the
                // move is skipped and the loop ends with the cancelled result.
                if (fileStack != null && fileStack.size() > 0) {
                    Void moved;
                    try {
                        moved = service.moveUploadedToStorage(fileStack.getFirst().getUploadDirId(), response.getData(),
                                "");
                    } catch (final Throwable e) {
                        e.printStackTrace();
                        notifyUploadListenerError(ERROR_CODE_FILE_CANT_MOVE_TO_FOLDER);
                        AppLog.d(TAG, new Object[]{"moveUploadedToStorage = error", e.getCause()});
                        return false;
                    }

                    AppLog.d(TAG, "moveUploadedToStorage = ", moved);
                    if (moved == null) {
                        notifyUploadListenerError(ERROR_CODE_FILE_CANT_MOVE_TO_FOLDER);
                        return false;
                    }

                    AppLog.d(TAG, "Moved file", getFileName(), " to folder - ",
                            fileStack.getFirst().getUploadDirId());
                }

                // Listeners hear the finished file's name before it leaves the queue.
                if (onUploadListeners != null)
                    notifyUploadListenerFinish();
                if (fileStack != null && fileStack.size() > 0) {
                    fileStack.removeFirst();
                }

                // The null message only sends the new queue length to listeners.
                onProgressUpdate(null);
            } catch (RetrofitError e) {
                e.printStackTrace();
                notifyUploadListenerError(ERROR_CODE_CONNECTION);
                return false;
            }
        }
        // A cancel during the last chunk empties the queue too; that run ends as cancelled.
        return !execute.isShutdown();
    }

    /**
     * Applies the upload quality that UploadQualityActivity stores (High when none is): an image is
     * scaled with ImageConverter, a video converted to mp4 with FFMPEGManager, both into the cache's
     * "quality" folder. Other files, and files that cannot be decoded or converted, go as they are.
     */
    private File applyQuality(File file) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String extension = FileUtil.GetPathExtension(file.getName());
        FormatsUtil.Format format = FormatsUtil.AnalizeFile(extension);
        File dir = new File(context.getCacheDir(), "quality");
        dir.mkdirs();
        try {
            if (format == FormatsUtil.Format.Image) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap == null) {
                    return file;
                }
                // A stored value that is not a PhotoQuality constant makes valueOf throw, and the
                // catch then sends the original file.
                PhotoQuality quality = PhotoQuality.valueOf(prefs.getString("photo_quality", PhotoQuality.High.toString()));
                // The copy keeps the source's name, so a later file with the same name replaces
                // the earlier copy in this folder.
                File out = new File(dir, file.getName());
                FileOutputStream os = new FileOutputStream(out);
                // PNG sources stay PNG; every other image is written as JPEG at quality 90 under
                // the unchanged name.
                ImageConverter.cutImage(bitmap, quality).compress("png".equalsIgnoreCase(extension)
                        ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
                os.close();
                return out;
            } else if (format == FormatsUtil.Format.Video) {
                VideoQuality quality = VideoQuality.valueOf(prefs.getString("video_quality", VideoQuality.High.toString()));
                // Only the extension changes, for example clip.mov becomes clip.mp4 in the quality
                // folder.
                File out = new File(dir, FileUtil.GetPathFileNameWithoutExtension(file.getName()) + ".mp4");
                ((DropsendApplication) context.getApplicationContext()).getFFMPEGManager()
                        .convertVideoIntoMP4(file, out, quality);
                return out;
            }
        } catch (Exception e) {
            // Any failure here, including a bad stored quality value, falls back to the untouched
            // file.
            AppLog.e(TAG, "Upload quality not applied: " + file, e);
        }
        return file;
    }

    private void deleteChunk(File fileToSend) {
        try {
            fileToSend.delete();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * One upload attempt for chunk i, sending the upload id, the chunk index and length as
     * strings, the chunk file and its MD5; any exception is logged and becomes null, which the
     * caller treats like a rejection.
     */
    private PostResponse tryUploadFileChunk(DataUploadService service, PostResponse response, int i, File fileToSend,
            String md5Chunk) {
        PostResponse result = null;
        try {
            AppLog.d(TAG, "Chunk -> 1upload ", i, "chunkMd5", md5Chunk);
            result = service
                    .upload(response.getData(), 0, String.valueOf(i), new TypedFile("*/*", fileToSend),
                            String.valueOf(fileToSend.length()), md5Chunk);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.d(TAG, "Chunk -> 1upload fail");
        }
        return result;
    }

    private void notifyUploadListenerFinish() {
        try {
            // The head's name, or an empty string when the queue is empty, as it is after a
            // cancel.
            String name = fileStack != null && fileStack.size() > 0 ? fileStack.getFirst().getFile().getName() : "";


            for (int i = 0; i < uploadManager.onUploadListeners.size(); i++) {
                IUploadListener listener = uploadManager.onUploadListeners.get(i);
                if (listener != null)
                    listener.onFinishUpload(name);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        AppLog.d(TAG, "Notify Upload Listener Finish");
    }

    /**
     * The name reported is whatever heads the queue at the time, or empty after a cancel has
     * cleared it.
     */
    private void notifyUploadListenerError(int errorId) {
        try {
            if (onUploadListeners != null) {
                for (int i = 0; i < onUploadListeners.size(); i++) {
                    IUploadListener listener = onUploadListeners.get(i);
                    if (listener != null) {
                        listener.onUploadError(getFileName(), errorId);
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        AppLog.d(TAG, "Notify Upload Listener Error = ", errorId);
    }

    private void notifyUploadListenerStart() {
        try {
            if (onUploadListeners != null) {
                for (int i = 0; i < uploadManager.onUploadListeners.size(); i++) {
                    IUploadListener listener = uploadManager.onUploadListeners.get(i);
                    if (listener != null) {
                        // The name is the queue head's at this moment, before applyQuality
                        // replaces it.
                        listener.onStartUpload(getFileName());
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        AppLog.d(TAG, "Notify Upload Listener Start");
    }

    private DataUploadService getDataUploadService() {
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(
                        baseDomain == null ? ApiHelper.getApiUrl() : baseDomain)
                .setLog(new AndroidLog("DSALOG"))
                .setLogLevel(RestAdapter.LogLevel.BASIC).setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(final RequestFacade request) {
                        // Read from the field at each request, not captured when the adapter is
                        // built.
                        request.addHeader("Cookie", sessionKey);
                    }
                })
                .build();
        return restAdapter.create(DataUploadService.class);
    }

    /**
     * Empty string when the queue is null or empty; otherwise the head's name, which after
     * applyQuality is the converted file's name.
     */
    private String getFileName() {
        if (fileStack == null) {
            return "";
        }
        return fileStack.size() > 0 ? fileStack.getFirst().getFile().getName() : "";
    }

    private void notifyProgress(final long progress, UploadedFileData data) {
        // While the upload screen shows its own progress, no notification is posted.
        if (!showNotification) {
            return;
        }
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        // The count includes the file being sent.
        if (fileStack.size() > 1) {
            mBuilder.setContentText(String.format("Uploading %d files in progress", fileStack.size()));
        } else {
            mBuilder.setContentText("Uploading in progress");
        }
        mBuilder.setContentTitle(data.getFile().getName());
        if (progress > 0) {
            // For example, 196608 of 786432 bytes gives 25; multiplying before dividing keeps
            // whole percents without floating point.
            int currentProgress = (int) ((100 * uploadedBytesAll) / byteSizeAll);
            String percent = currentProgress + "%";
            mBuilder.setContentInfo(percent);
        }
        // Byte counts serve directly as the bar's maximum and position.
        mBuilder.setProgress((int) byteSizeAll, (int) uploadedBytesAll, false);
        // The notification stays until it is replaced or cancelled by a later post.
        mBuilder.setAutoCancel(false);
        mNotifyManager.notify(uploadNotificationsId, mBuilder.build());
    }
}
