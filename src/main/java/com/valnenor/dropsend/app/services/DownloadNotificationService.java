/*
 * Downloads files received in the inbox with AsyncTask workers and mirrors their progress in a
 * system notification, while storage downloads are handed to DownloadUtil. Start intents carry a
 * folder item and a type extra; onStartCommand routes TYPE_INBOX to startInboxLoad, which queues
 * and runs a DSInboxDownloadTask, and TYPE_STORAGE to startStorageLoad. A static deque holds tasks
 * waiting to run, currentDownloadTask is the one in progress, and mDownloadListener, set through
 * FileDownloadBinder, receives start, progress and finish calls from whichever task runs. The
 * notification's cancel action sends STOP_INBOX back to this service to cancel the running task.
 */
package com.valnenor.dropsend.app.services;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.valnenor.dropsend.DropsendApplication;
import com.valnenor.dropsend.R;
import com.valnenor.dropsend.api.model.storage.FolderItem;
import com.valnenor.dropsend.app.activities.NavigationActivity;
import com.valnenor.dropsend.app.log.AppLog;
import com.valnenor.dropsend.app.manager.DownloadUtil;
import com.valnenor.dropsend.app.net.network.datamodels.GetReceivedErrorResponse;
import com.valnenor.dropsend.app.net.tasks.API.ApiHelper;
import com.valnenor.dropsend.app.utils.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.NoSuchElementException;

/**
 * @task - Service describe download manager and progress of downloading receiving file
 */
public class DownloadNotificationService extends Service {

    private static final String TAG = "{DownloadNotificationService}";
    /**
     * Extra name describing downloading item
     */
    public static final String EXTRA_FOLDER_ITEM = "e.f.i";
    /**
     * Extra name describing downloading password
     */
    public static final String EXTRA_PASSWORD = "passw";
    /**
     * Extra name describing downloading item type
     */
    public static final String EXTRA_FOLDER_ITEM_TYPE = "e.f.i.t";

    /**
     * One listener shared by all inbox tasks and, through the binder, by DownloadUtil; it stays
     * null until a client sets it, so every callback checks it first.
     */
    private DownloadUtil.DownloadListener mDownloadListener;
    /**
     * Describe a folder that will use in downloading process
     */
    public static final int TYPE_INBOX = 0;
    /**
     * Describe a folder that will use in downloading process
     */
    public static final int TYPE_STORAGE = 1;

    /**
     * Created by the first storage load; the binder returns it too, so clients see null until
     * then.
     */
    private DownloadUtil downloadUtil;

    /**
     * Last id from a start intent: always 0 for inbox loads, the DownloadUtil id or -1 for storage
     * loads.
     */
    private long load;
    /**
     * Static, so queued tasks outlive a single service instance; created on the first inbox load.
     * Tasks are pushed and popped at the head, so the most recently queued one runs first.
     */
    private static Deque<DSInboxDownloadTask> downloadStack;
    //-------- Download in inbox stack ----------------
    private static final String STOP_INBOX = "stop.inbox";
    /**
     * Task now running or last started; the STOP_INBOX action and the binder's cancelDownload both
     * cancel this one.
     */
    public DSInboxDownloadTask currentDownloadTask;

    FileDownloadBinder fileDownloadBinder = new FileDownloadBinder();

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.d(TAG, "DownloadNotificationService onBind");
        return fileDownloadBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.d(TAG, "DownloadNotificationService onStart");
        // A null intent, as on a sticky restart, starts nothing.
        if (intent != null) {
            //        @servicecancel - if this service was called with stop action need to cancel downloading task
            if (STOP_INBOX.equals(intent.getAction())) {
                // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, which
                // deletes the partial file and posts the cancelled notification.
                if (currentDownloadTask != null)
                    currentDownloadTask.cancel(true);
                // The listener hears of the cancel here as loadException(-1) and, if the task had
                // not finished yet, again via loadFinish(-1, 0) in onCancelled.
                if (mDownloadListener != null)
                    mDownloadListener.loadException(-1, "Load canceled");
                return START_NOT_STICKY;
            } else if (intent.hasExtra(EXTRA_FOLDER_ITEM_TYPE)) {
                // getIntExtra yields -1 when the extra isn't an int, which ends in the
                // IllegalStateException below.
                int folderType = intent.getIntExtra(EXTRA_FOLDER_ITEM_TYPE, -1);
                FolderItem folderItem = (FolderItem) intent.getSerializableExtra(EXTRA_FOLDER_ITEM);
                switch (folderType) {
                    case TYPE_INBOX:
                        load = startInboxLoad(folderItem, intent.getStringExtra(EXTRA_PASSWORD), null);
                        break;
                    case TYPE_STORAGE:
                        load = startStorageLoad(folderItem, null);
                        break;
                    default:
                        throw new IllegalStateException("You didn't set type of folder, please use TYPE_INBOX or TYPE_STORAGE");
                }
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Start a download task from storage list
     *
     * @param folderItem item from view list (image or folder, or follow)
     * @return downloading id
     */
    private long startStorageLoad(FolderItem folderItem, DownloadUtil.DownloadListener downloadListener) {
        // Only the first storage load on a service instance reaches DownloadUtil; once
        // downloadUtil is set, later calls return -1 without downloading. onStartCommand passes a
        // null listener.
        if (downloadUtil == null) {
            downloadUtil = DownloadUtil.getInstance();
            return downloadUtil.starSingleStorageDownload(getBaseContext(), folderItem, downloadListener);
        } else {
            return -1;
        }
    }

    /**
     * Start a download task from inbox list
     *
     * @param folderItem item from view list (image or folder, or follow)
     * @return downloading id
     */
    private long startInboxLoad(FolderItem folderItem, String password, DownloadUtil.DownloadListener listener) {
        // The deque is created on first use and then reused by onPostExecute to pick the next
        // task.
        if (downloadStack == null) {
            downloadStack = new ArrayDeque<>();
        }
        // push puts the new task at the head, so getFirst returns it and its id matches; the task
        // is removed from the deque and started at once.
        downloadStack.push(new DSInboxDownloadTask(folderItem.getFileId(), folderItem.getName(), password, listener));
        if (downloadStack.getFirst().getId() == folderItem.getFileId())
            currentDownloadTask = downloadStack.pop();
        else
            return 0;
        // execute runs on AsyncTask's serial executor, so a task started while another is still
        // running waits for that one to finish.
        currentDownloadTask.execute();
        return 0;
    }

    /**
     * One inbox file download: onPreExecute posts an indeterminate notification with a cancel
     * action, doInBackground streams the file to the public Downloads folder, onProgressUpdate
     * updates the bar or shows an error, and onPostExecute or onCancelled post the final
     * notification. Notification ids are mFileId % 65535 so a file's updates replace each other;
     * e.g. file id 70000 gives 4465.
     */
    class DSInboxDownloadTask extends AsyncTask<Void, SimpleMessage, Boolean> {

        /**
         * Read size per loop pass: 1 MiB, 1,048,576 bytes.
         */
        public static final int BUFFER_SIZE = 1024 * 1024;

        File outFile;
        private int mFileId;
        private String mFileName;
        private String mPassword;
        private GetReceivedErrorResponse errorResponse;

        private NotificationManager mNotifyManager;
        private NotificationCompat.Builder mBuilder;

        public DSInboxDownloadTask(int fileId, String fileName, String password, DownloadUtil.DownloadListener listener) {
            this.mFileId = fileId;
            this.mFileName = fileName;
            this.mPassword = password;
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!downloadDir.exists()) downloadDir.mkdirs();

            // getName drops any directory part, so a name of a/b/report.pdf is written as
            // Downloads/report.pdf, and FileOutputStream truncates an existing file of that name.
            outFile = new File(downloadDir, new File(mFileName).getName());
        }

        /**
         * Sets the service-wide listener, not a per-task one, so it affects whichever task runs.
         */
        public void setDownloadListener(DownloadUtil.DownloadListener mDownloadListener) {
            DownloadNotificationService.this.mDownloadListener = mDownloadListener;
        }

        public void removeDownloadListener(){
            DownloadNotificationService.this.mDownloadListener = null;
        }

        public int getId() {
            return mFileId;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Success reports DownloadManager.STATUS_SUCCESSFUL, failure STATUS_FAILED; the second
            // argument is always 0.
            if (mDownloadListener != null)
                mDownloadListener.loadFinish(aBoolean ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED, 0);
            if (aBoolean) {
                mBuilder = new NotificationCompat.Builder(getBaseContext(), DropsendApplication.CHANNEL_ID);
                mBuilder.setSmallIcon(R.drawable.ic_launcher);
                mBuilder.setContentText(getString(R.string.download_notification_msg_complete)).setContentTitle("" + mFileName);
                Intent intent = null;
                // If no open-file intent can be made, the completed notification has no tap
                // action.
                try {
                    intent = FileUtil.openFileIntent(outFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    mBuilder.setContentIntent(resultPendingIntent);
                }
                // Starts the next queued task: an empty deque clears currentDownloadTask, and a
                // task that has already run makes execute throw IllegalStateException, so it is
                // pushed back.
                try {
                    currentDownloadTask = downloadStack.pop();
                    currentDownloadTask.execute();
                } catch (NoSuchElementException nsee) {
                    currentDownloadTask = null;
                } catch (IllegalStateException ise) {
                    downloadStack.push(currentDownloadTask);
                }
                // mNotifyManager was set in onPreExecute, which runs before this; newer versions
                // use build(), older ones getNotification.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    mNotifyManager.notify(mFileId % 65535, mBuilder.build());
                } else {
                    mNotifyManager.notify(mFileId % 65535, mBuilder.getNotification());
                }
            } else {
                // A failed download that wasn't cancelled goes back to the head of the deque;
                // onPostExecute starts the next task only on success.
                if (!isCancelled())
                    downloadStack.push(this);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The notification manager fetched here is reused by onProgressUpdate, onPostExecute
            // and onCancelled.
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(getBaseContext(), DropsendApplication.CHANNEL_ID);
            mBuilder.setContentTitle("" + mFileName).setContentText("Starting downloading").setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setContentInfo("0%");
            // Cancel action: a service intent with STOP_INBOX, which onStartCommand turns into
            // cancel(true) on currentDownloadTask.
            Intent stopIntentIntent = new Intent(getApplicationContext(), DownloadNotificationService.class);
            stopIntentIntent.setAction(STOP_INBOX);
            PendingIntent resultPendingIntent = PendingIntent.getService(getApplicationContext(), 0, stopIntentIntent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_cancel, getString(android.R.string.cancel), resultPendingIntent);
            mBuilder.addAction(action);
            // The bar stays indeterminate until the first progress message supplies sizes.
            mBuilder.setProgress(0, 0, true);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                mNotifyManager.notify(mFileId % 65535, mBuilder.build());
            } else {
                mBuilder.setTicker("");
                mBuilder.setWhen(System.currentTimeMillis());
                // On the older-version branch, tapping the notification itself also sends the
                // cancel.
                mBuilder.setContentIntent(resultPendingIntent);
                mNotifyManager.notify(mFileId % 65535, mBuilder.getNotification());
            }

            if (mDownloadListener != null)
                mDownloadListener.startDownload();
        }

        @Override
        protected void onProgressUpdate(SimpleMessage... progress) {
            super.onProgressUpdate(progress);
            AppLog.d(TAG, "Downloaded - " + progress + " manager - " + mDownloadListener);
            if (mDownloadListener != null)
                mDownloadListener.loadProgress(progress[0].downloadedSizeByte, progress[0].fileSizeByte);
            // An error replaces the bar with the failure text and the message as subtext, and
            // skips the percentage update.
            if (progress[0] != null && progress[0].errorMessage != null) {
                mBuilder.setContentText(getString(R.string.download_notification_msg_failed)).setSubText(progress[0].errorMessage).setProgress(0, 0, false);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    mNotifyManager.notify(mFileId % 65535, mBuilder.build());
                } else {
                    mNotifyManager.notify(mFileId % 65535, mBuilder.getNotification());
                }
                return;
            }
            int fileSize = (int) progress[0].fileSizeByte;
            int downloadedSize = (int) progress[0].downloadedSizeByte;
            // The long multiply keeps downloadedSize * 100 from overflowing int: 512000 of 2048000
            // bytes gives "25 %".
            String format = String.format("%d", downloadedSize * 100L / fileSize) + " %";
            mBuilder.setContentInfo(format).setContentText("Download in progress");
            // The bar's maximum and position are byte counts.
            mBuilder.setProgress(fileSize, downloadedSize, false);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                mNotifyManager.notify(mFileId % 65535, mBuilder.build());
            } else {
                mNotifyManager.notify(mFileId % 65535, mBuilder.getNotification());
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Removes the partly written file; the listener then gets loadFinish(-1, 0).
            outFile.delete();
            if (mDownloadListener != null)
                mDownloadListener.loadFinish(-1, 0);
            mBuilder = new NotificationCompat.Builder(getBaseContext(), DropsendApplication.CHANNEL_ID);
            mBuilder.setContentTitle("" + mFileName).setContentText("Cancel downloading").setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setContentText(getString(R.string.download_notification_msg_canceled));


            Intent contentIntent = new Intent(getApplicationContext(), NavigationActivity.class);
            // This intent opens NavigationActivity and is attached to the notification only on the
            // older-version branch below.
            contentIntent = getContentIntent(getApplicationContext());
            PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, contentIntent, PendingIntent.FLAG_IMMUTABLE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                mNotifyManager.notify(mFileId % 65535, mBuilder.build());
            } else {
                mBuilder.setTicker("");
                mBuilder.setWhen(System.currentTimeMillis());
                mBuilder.setContentIntent(resultPendingIntent);
                mNotifyManager.notify(mFileId % 65535, mBuilder.getNotification());
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Builds the file_ids JSON: file id 42 with no password gives {"42":null}, while Gson
            // quotes and escapes a password, e.g. {"42":"pw"}. URLEncoder then encodes it as
            // UTF-8, so {"42":null} becomes %7B%2242%22%3Anull%7D.
            String key = String.format("{\"%d\":%s}", mFileId, mPassword == null ? "null" : new Gson().toJson(mPassword));
            String route = "/call_api/exchange/download_received_files.json?file_ids=";
            HttpURLConnection con = null;
            long startTime = System.currentTimeMillis();
            AppLog.d(TAG, "startTime " + startTime);
            final String apiBaseUri = ApiHelper.getBaseUri();
            try {
                URL uri = new URL(apiBaseUri + route + URLEncoder.encode(key, "UTF-8"));
                // the query carries the file password, so it is kept out of the log
                AppLog.d(TAG, "---> HTTP GET " + apiBaseUri + route);
                con = (HttpURLConnection) uri.openConnection();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                AppLog.d(TAG, "<--- HTTP ERROR " + e.getMessage());

                publishProgress(new SimpleMessage(-1, -1, e.getMessage()));
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.d(TAG, "<--- HTTP ERROR " + e.getMessage());
                publishProgress(new SimpleMessage(-1, -1, e.getMessage()));
            }
            AppLog.d(TAG, "finishTime " + System.currentTimeMillis() + " DELTA " + (startTime - System.currentTimeMillis()));
            InputStream bus = null;
            BufferedOutputStream buff = null;
            // If opening the connection failed above, con is still null here, so getInputStream
            // throws and the last catch publishes a second error and returns false.
            try {
                bus = new BufferedInputStream(con.getInputStream());
                buff = new BufferedOutputStream(new FileOutputStream(outFile));
                try {
                    byte data[] = new byte[BUFFER_SIZE];
                    // getContentLength gives -1 when the server sends no length; that value is
                    // passed on in each progress message.
                    long fileSize = con.getContentLength();
                    long total = 0;
                    long current = 0;
                    int count;
                    // Progress is published once at least 25 KiB, 25,600 bytes, arrived since the
                    // last update; with 8,192-byte reads that is every fourth read, 32,768 bytes.
                    final int PUBLISH_SIZE = 1024 * 25;
                    while ((count = bus.read(data)) != -1) {
                        // Checked once per read; returning false after cancel(true) leads to
                        // onCancelled, which deletes the file.
                        if (isCancelled()) {
                            return false;
                        }
                        buff.write(data, 0, count);
                        total += count;
                        current += count;
                        if (current >= PUBLISH_SIZE) {
                            publishProgress(new SimpleMessage(fileSize, total, null));
                            current = 0;
                        }
                    }
                } finally {
                    // Closing flushes the buffered output, so the length checked below is the full
                    // written size.
                    buff.close();
                }
                // a small file may be an error response from the server instead of the content;
                // only a body that parses as that reply with status 0 counts as an error
                if (outFile.isFile() && outFile.length() < 1024) {
                    String fileContent = FileUtil.readFile(outFile);
                    AppLog.d(TAG, "File content - " + fileContent);
                    try {
                        errorResponse = new Gson().fromJson(fileContent, GetReceivedErrorResponse.class);
                        if (errorResponse != null && errorResponse.getStatus() == 0) {
                            if (errorResponse.getErrors().size() > 0) {
                                // Only the first server message is shown; with no messages nothing
                                // is published, but the file is still deleted and the download
                                // fails.
                                publishProgress(new SimpleMessage(-1, -1, errorResponse.getErrors().get(0).getMessage()));
                            }
                            outFile.delete();
                            return false;
                        }
                    } catch (Exception e) {
                        // not the server's error reply: the file's own content
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                AppLog.d(TAG, "<--- HTTP ERROR " + e.getMessage());
                publishProgress(new SimpleMessage(-1, -1, e.getMessage()));
                return false;
            } catch (Exception e) {
                publishProgress(new SimpleMessage(-1, -1, e.getMessage()));
                return false;
            }
            return true;
        }
    }

    /**
     * Return intent content
     *
     * @param applicationContext to action
     * @return intent for opening a main application
     */
    public Intent getContentIntent(Context applicationContext) {
        // CLEAR_TOP brings an existing NavigationActivity to the front and closes activities above
        // it.
        Intent intent = new Intent(applicationContext, NavigationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Handed to bound clients to read the storage DownloadUtil and the last load id, set the
     * listener, or cancel the running inbox task.
     */
    public class FileDownloadBinder extends Binder {
        public DownloadUtil getCurrentUtils() {
            return downloadUtil;
        }

        public long getLastLoadId() {
            return load;
        }

        /**
         * Sets the listener on DownloadUtil, if a storage load created it, and on this service for
         * inbox tasks.
         */
        public void setDownloadListener(DownloadUtil.DownloadListener listener) {
            if (downloadUtil != null) {
                downloadUtil.setDownloadListener(listener);
            }
            mDownloadListener = listener;
        }

        /**
         * Call this method, if you want interrupt current downloading task
         */
        public void cancelDownload() {
            // The catch also absorbs the NullPointerException thrown when no inbox task has
            // started.
            try {
                currentDownloadTask.cancel(true);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Progress message from doInBackground to onProgressUpdate; a non-null errorMessage marks a
     * failure, and then both sizes are -1.
     */
    public class SimpleMessage {
        long fileSizeByte;
        long downloadedSizeByte;
        String errorMessage;

        public SimpleMessage(long fileSize, long downloadedSize, String errorMessage) {
            fileSizeByte = fileSize;
            downloadedSizeByte = downloadedSize;
            this.errorMessage = errorMessage;
        }
    }
}
