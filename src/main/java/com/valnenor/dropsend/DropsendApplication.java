package com.valnenor.dropsend;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.valnenor.dropsend.app.receiver.NetworkChangeReceiver;
import com.valnenor.dropsend.app.services.assets.AssetService;
import com.valnenor.dropsend.app.services.cache.CacheUtil;
import com.valnenor.dropsend.app.services.cache.FileCacheService;
import com.valnenor.dropsend.app.services.media.FFMPEGManager;

public class DropsendApplication extends Application {
    /**
     * The one notification channel, created in onCreate on API 26+, for the upload and download
     * notifications.
     */
    public static final String CHANNEL_ID = "transfers";

    private static DropsendApplication instance;

    private CacheUtil cacheUtil;
    private FileCacheService fileCacheService;
    private AssetService assetService;
    private FFMPEGManager ffmpegManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // FileCacheService asks this application for the CacheUtil, so that is made first.
        cacheUtil = new CacheUtil(this);
        fileCacheService = new FileCacheService(this);
        assetService = new AssetService(this);
        // FFMPEGManager copies its asset through the AssetService, so that is made first.
        ffmpegManager = new FFMPEGManager(this);
        // From target 24 a manifest receiver gets no connectivity broadcasts, so it is registered here.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Transfers", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /**
     * For code that has no Context of its own (FileUtil.openFileIntent).
     */
    public static DropsendApplication getInstance() {
        return instance;
    }

    public CacheUtil getCacheUtil() {
        return cacheUtil;
    }

    public FileCacheService getFileCacheService() {
        return fileCacheService;
    }

    public AssetService getAssetService() {
        return assetService;
    }

    public FFMPEGManager getFFMPEGManager() {
        return ffmpegManager;
    }
}
