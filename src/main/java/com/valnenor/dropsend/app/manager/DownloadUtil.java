/*
 * Enqueues file downloads with the Android DownloadManager for two server endpoints, a storage
 * download and a received-files inbox download, and saves each file under the public Downloads
 * folder. Each enqueued request gets its own thread that polls the manager by id and reports
 * start, progress and the end to a DownloadListener. A static DownloadManager and a static pending
 * counter are shared by both paths: the start methods add the number of files and each ended
 * download subtracts one. Only storage downloads are tracked in downloadIds, which cancel() uses
 * to remove downloads from the manager.
 */
package com.valnenor.dropsend.app.manager;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.valnenor.dropsend.api.model.storage.FolderItem;
import com.valnenor.dropsend.app.log.AppLog;
import com.valnenor.dropsend.app.net.network.retrofit.MyCookieManager;
import com.valnenor.dropsend.app.net.tasks.API.ApiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class DownloadUtil {
    private static final String TAG = "DownloadUtil";
    private static final String downloadMethod = "/storage/download";
    private static final String downloadInboxMethod = "/client/call_api/exchange/download_received_files";
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static DownloadUtil mDownloadUtil = null;
    /**
     * Ids of storage downloads that have been enqueued and have not yet reported success or
     * failure; polling threads remove their id when they end.
     */
    List<Long> downloadIds = new ArrayList<>();
    /**
     * Obtained from the first Context passed to a start method and reused afterwards, so it stays
     * null until a download has been started.
     */
    private static DownloadManager manager;
    /**
     * Pending download count shared by both start paths. Example: starting three files makes it 3,
     * and after one succeeds the listener gets loadFinish(STATUS_SUCCESSFUL, 2).
     */
    private static int downloadedCount = 0;

    private DownloadUtil() {
    }

    /**
     * Keeps only the text after the last '/': "docs/a.pdf" gives "a.pdf", and a name with no slash
     * is returned whole, because lastIndexOf returns -1 and the substring starts at 0.
     */
    private static String destinationFileName(String name) {
        if (name == null) {
            return null;
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * Turns the cursor's COLUMN_STATUS value into a readable message for logging; a status outside
     * the five known constants gives the default text.
     */
    private static String statusMessage(Cursor c) {
        String msg;
        switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            case DownloadManager.STATUS_FAILED:
                msg = "Download failed!";
                break;

            case DownloadManager.STATUS_PAUSED:
                msg = "Download paused!";
                break;

            case DownloadManager.STATUS_PENDING:
                msg = "Download pending!";
                break;

            case DownloadManager.STATUS_RUNNING:
                msg = "Download in progress!";
                break;

            case DownloadManager.STATUS_SUCCESSFUL:
                msg = "Download complete!";
                break;

            default:
                msg = "Download is nowhere in sight";
                break;
        }
        return (msg);
    }

    /**
     * Lazily creates the single instance on first call.
     */
    public static DownloadUtil getInstance() {
        if (mDownloadUtil == null) {
            mDownloadUtil = new DownloadUtil();
        }

        return mDownloadUtil;
    }

    /**
     * Returns null until a start method has fetched the system DownloadManager.
     */
    public DownloadManager getManager() {

        return manager;


    }
    /**
     * Listener shared by every polling thread that reads the field rather than a captured
     * parameter; each start call and both setters overwrite it.
     */
    private DownloadListener mDownloadListener = null;

    /**
     * Callbacks run on the polling threads, not on the main thread. loadProgress gets bytes so far
     * and total bytes, and loadFinish gets a status or error code plus the pending count left.
     */
    public interface DownloadListener {

        void loadProgress(long bytesSoFar, long l);

        void startDownload();

        void loadException(int exepction, String localizedMessage);

        void loadFinish(int size, int sizeDownloads);
    }

    public int getCount() {
        return downloadedCount;
    }

    /**
     * Removes every tracked storage download from the DownloadManager, then clears the list and
     * resets the pending count to zero. Inbox downloads are not in downloadIds, so they are not
     * removed.
     */
    public synchronized void cancel() {

        if (downloadIds != null) {
            for (int j = 0; j < downloadIds.size(); j++) {
                if (manager != null) {
                    manager.remove(downloadIds.get(j));
                }
            }
        }
        // A fresh list replaces the old one, so polling threads that end later remove their ids
        // from a list that no longer holds them.
        downloadIds = new ArrayList<>();
        downloadedCount = 0;
    }

    /** A download that has ended leaves the ids that cancel() removes, so its file stays. */
    private synchronized void ended(long downloadId) {
        downloadIds.remove(downloadId);
    }

    /**
     * Wraps a single item in a list and starts it through the multi-item storage path, returning
     * the new download id, or -1 when the returned list is empty.
     */
    public long starSingleStorageDownload(Context mContext, final FolderItem mItem, DownloadListener listener) {
        List<FolderItem> items = new ArrayList<>();
        items.add(mItem);
        List<Long> aux = starMultiStorageDownload(mContext, items, listener);

        // aux holds the ids of every download not yet ended: this one is the last.
        if (aux != null && aux.size() > 0) {
            return aux.get(aux.size() - 1);
        }
        return -1;
    }

    public void setDownloadListener(DownloadListener listener) {

        this.mDownloadListener = listener;


    }

    /**
     * Same effect as setDownloadListener: the single listener field is replaced, not added to.
     */
    public void addDownloadListener(DownloadListener listener) {

        this.mDownloadListener = listener;


    }

    /**
     * Synchronized, so concurrent start calls and cancel() do not interleave their changes to
     * downloadIds. The returned list is downloadIds itself, not a copy, and polling threads keep
     * removing ended ids from it.
     */
    public synchronized List<Long> starMultiStorageDownload(Context context, final List<FolderItem> mAttachFiles, final DownloadListener listener) {
        mDownloadListener = listener;
        // The pending count grows by the number of files before anything is enqueued; each polling
        // thread later subtracts one when its download ends.
        downloadedCount += mAttachFiles.size();

        if (manager == null) {
            manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        // Calls with a third argument resolve to the empty varargs overload of AppLog.d and
        // produce no output.
        AppLog.d(TAG, "Star Multi Storage Download -> ", downloadIds);
        for (FolderItem item : mAttachFiles) {
            // Example: file id 42 gives the images base uri followed by
            // "/storage/download?file_ids[]=42".
            String urlDownload = ApiHelper.getBaseUriForImages() + downloadMethod + "?file_ids[]=" + item.getFileId();
            // On API level 13 and below, every "https" in the url is replaced with "http" before
            // the request is built.
            if (Build.VERSION.SDK_INT <= 13) {
                urlDownload = urlDownload.replace("https", "http");

            }
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(urlDownload));
            AppLog.d(TAG, "urlDownload - ", urlDownload);
            String Cookie = MyCookieManager.sessionCookies;
            AppLog.d(TAG, "Coocies - ", Cookie);
            // The session cookie goes over https only, not with a url made plain http above.
            if (!TextUtils.isEmpty(Cookie) && urlDownload.startsWith("https")) {
                request.addRequestHeader("Cookie", Cookie);
            }
            request.setDescription(item.getDescription());
            request.setTitle(item.getName());
            // Media scanning and the completed-download notification use the newer Request API
            // above level 13; older levels fall back to the running-notification setter.
            if (Build.VERSION.SDK_INT > 13) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            } else {
                request.setShowRunningNotification(true);
            }
            request.setVisibleInDownloadsUi(true);
            // The file is saved in the public Downloads directory under the last path segment of
            // the item's name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    destinationFileName(item.getName()));

            // Enqueue returns the id that the polling thread uses to query this download's row.
            final long downloadId = manager.enqueue(request);

            downloadIds.add(downloadId);

            // One thread per file queries the manager for this id in a loop until the download
            // succeeds, fails or throws.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    if (listener != null) {
                        listener.startDownload();
                    }
                    int exepction = 0;
                    boolean loading = true;
                    while (loading) {
                        try {
                            DownloadManager.Query q = new DownloadManager.Query();
                            q.setFilterById(downloadId);
                            Cursor cursor = manager.query(q);
                            // Progress is reported on every pass for as long as the status is
                            // neither successful nor failed, for example while pending, paused or
                            // running.
                            cursor.moveToFirst();

                            int bytes_downloaded = cursor.getInt(cursor
                                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                            // On success the id leaves downloadIds, the count drops by one and the
                            // listener captured for this call is told.
                            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                                loading = false;
                                ended(downloadId);
                                downloadedCount--;
                                int state = DownloadManager.STATUS_SUCCESSFUL;
                                if (listener != null) {
                                    listener.loadFinish(state, downloadedCount);
                                }
                                break;
                            }

                            final int dl_progress = bytes_total > 0 ? (bytes_downloaded * 100 / bytes_total) : 0;


                            if (listener != null) {
                                listener.loadProgress(bytes_downloaded, bytes_total);
                            }

                            AppLog.d("*Download -->", statusMessage(cursor));
                            // The failure path reports to the shared field mDownloadListener,
                            // which the most recent start call or setter chose, instead of the
                            // listener captured for this call.
                            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                                loading = false;
                                ended(downloadId);
                                downloadedCount--;

                                int state = DownloadManager.STATUS_FAILED;
                                if (mDownloadListener != null) {
                                    mDownloadListener.loadFinish(state, downloadedCount);
                                }
                                break;
                            }
                            cursor.close();
                        } catch (Exception e) {
                            downloadedCount = 0;
                            exepction = 666;
                            loading = false;
                        }
                    }

                    // Only the exception path reaches this point with a nonzero code, so the
                    // listener gets loadFinish(666, 0) once.
                    if (mDownloadListener != null && exepction != 0) {
                        mDownloadListener.loadFinish(exepction, downloadedCount);
                    }
                }
            });


            thread.start();
        }
        return downloadIds;
    }

    /**
     * Stores the exchange token under the item's hashCode, the same key starMultiInboxDownload
     * uses for its lookup, and returns the first id from the fresh result list or -1.
     */
    public long starSingleInboxDownload(Context mContext,
                                        final FolderItem mItem, final String exchangeToken, DownloadListener listener) {
        List<FolderItem> items = new ArrayList<>();
        items.add(mItem);
        Map<Integer, String> aux = new HashMap<>();
        aux.put(mItem.hashCode(), exchangeToken);
        List<Long> retorno = starMultiInboxDownload(mContext, items, aux, listener);
        if (retorno != null && retorno.size() > 0) {
            return retorno.get(0);
        }
        return -1;
    }

    /**
     * Unlike the storage path, this method is not synchronized, and the ids go only into a new
     * local list, so cancel() does not remove inbox downloads.
     */
    public List<Long> starMultiInboxDownload(Context context, final List<FolderItem> mAttachFiles, final Map<Integer, String> exchangeToken, DownloadListener listener) {
        mDownloadListener = listener;
        downloadedCount += mAttachFiles.size();
        if (manager == null) {
            manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        List<Long> downloadIdsAux = new ArrayList<Long>();

        for (FolderItem item : mAttachFiles) {

            // The file id and its token form a one-entry JSON object. Example: id 42 with token
            // "abc" gives ?file_ids={"42":"abc"} after the received-files endpoint.
            String urlDownload = ApiHelper.getBaseUri() + downloadInboxMethod + "?file_ids=" + String.format("{\"%d\":\"" + exchangeToken.get(item.hashCode()) + "\"}", item.getFileId());

            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(urlDownload));
            AppLog.d(TAG, "urlDownload - ", urlDownload);
            String Cookie = MyCookieManager.sessionCookies;
            AppLog.d(TAG, "Cookie - ", Cookie);
            // The cookie header is added whenever a session cookie exists, without the https check
            // of the storage path.
            if (!TextUtils.isEmpty(Cookie)) {
                request.addRequestHeader("Cookie", Cookie);
            }
            request.setDescription(item.getDescription());
            request.setTitle(item.getName());
            // At API level 11 and above the request also gets media scanning, the completion
            // notification and visibility in the Downloads UI.
            if (Build.VERSION.SDK_INT >= 11) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setVisibleInDownloadsUi(true);
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    destinationFileName(item.getName()));

            final long downloadId = manager.enqueue(request);

            downloadIdsAux.add(downloadId);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    if (mDownloadListener != null) {
                        mDownloadListener.startDownload();
                    }
                    boolean loading = true;
                    while (loading) {
                        try {
                            DownloadManager.Query q = new DownloadManager.Query();
                            q.setFilterById(downloadId);
                            Cursor cursor = manager.query(q);
                            // This thread reports start, progress and the end only through the
                            // shared mDownloadListener field.
                            cursor.moveToFirst();

                            int bytes_downloaded = cursor.getInt(cursor
                                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                            // Success does not break out of the loop: the same pass still reports
                            // progress and closes the cursor, then the loop stops because loading
                            // is false.
                            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                                loading = false;
                                downloadedCount--;
                                int state = DownloadManager.STATUS_SUCCESSFUL;
                                if (mDownloadListener != null) {
                                    mDownloadListener.loadFinish(state, downloadedCount);
                                }

                            }

                            final int dl_progress = bytes_total > 0 ? (bytes_downloaded * 100 / bytes_total) : 0;

                            if (mDownloadListener != null) {
                                mDownloadListener.loadProgress(bytes_downloaded, bytes_total);
                            }

                            AppLog.d("*Download*", statusMessage(cursor));
                            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                                loading = false;
                                downloadedCount--;

                                int state = DownloadManager.STATUS_FAILED;
                                if (mDownloadListener != null) {
                                    mDownloadListener.loadFinish(state, downloadedCount);
                                }
                            }
                            cursor.close();
                        } catch (Exception e) {
                            if (mDownloadListener != null) {
                                mDownloadListener.loadFinish(666, 0);
                            }
                            loading = false;
                        }
                    }
                }
            });
            thread.start();
        }
        // Ids of the downloads enqueued by this call only, in the order of mAttachFiles.
        return downloadIdsAux;
    }
}
