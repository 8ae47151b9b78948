/*
 * Manages space in the cache laid out by CacheUtil, using the CacheUtil held by the application.
 * Content is first written to a temp path, then either committed by renaming it to its cache path
 * or rolled back by deleting it. Before a temp path is handed out, adjustToSize checks the
 * requested size against the "local_storage_size" preference and evicts cached entries to make
 * room.
 */
package com.valnenor.dropsend.app.services.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valnenor.dropsend.DropsendApplication;
import com.valnenor.dropsend.api.model.IDSFile;
import com.valnenor.dropsend.app.services.fileSystem.FileSystemService;

import java.io.File;
import java.util.List;

public class FileCacheService {
    private Context context;
    private CacheUtil cacheUtil;
    /**
     * Static, so one total is shared by every instance; in this code it changes only through
     * IncreaseReservedSpace.
     */
    private static Long _reservedSpace = 0L;//accumulates the space reserved in the cache

    public FileCacheService(Context c) {
        context  =c;
        DropsendApplication app = (DropsendApplication) context.getApplicationContext();
        this.cacheUtil = app.getCacheUtil();
    }

    public void IncreaseReservedSpace(Long spaceToAdd) {
        _reservedSpace += spaceToAdd;
    }

    public Long getAvailableSpace() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset preference means no limit, so with nothing reserved the result is
        // Long.MAX_VALUE; a limit of 1000 with 300 reserved gives 700.
        Long localStorageSize = sharedPref.getLong("local_storage_size", Long.MAX_VALUE);
        return localStorageSize - _reservedSpace;
    }

    public String getTempPathForDirectory() {
        return cacheUtil.generatePathToTempFolderForSubDirectory();
    }

    /**
     * Any existing entry at the target path is deleted first so the move can take its place.
     */
    public Boolean commitCreatedDirectory(IDSFile fileDescription, long fileSize, String tempDir) {
        String pathToSave = cacheUtil.getPathToFolder(fileDescription);
        FileSystemService.Delete(pathToSave);
        if (adjustToSize(fileSize)) {
            FileSystemService.Move(tempDir, pathToSave);
            commit(fileDescription, tempDir);
        }
        else {
            return false;
        }
        return true;
    }

    public void rollbackCreatedDirectory(IDSFile fileDescription, String path) {
        FileSystemService.Delete(path);
    }

    /**
     * Returns false when the request exceeds the limit. Example: limit 1000, reserved 800,
     * fileSize 500 gives spaceToClear 300, which freeSize clears.
     */
    public Boolean adjustToSize(long fileSize) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        long localStorageSize = sharedPref.getLong("local_storage_size", Long.MAX_VALUE);
        if (localStorageSize<fileSize) {
            return false;
        }
        // Zero or negative when the file fits in what is left, e.g. limit 1000, reserved 200,
        // fileSize 500 gives -300 and nothing is deleted. This check does not add fileSize to the
        // reserved total.
        long spaceToClear = fileSize - (localStorageSize - _reservedSpace);
        freeSize(spaceToClear);
        return true;
    }

    /**
     * Walks cached entries in EditDateComparator order, deleting each and subtracting its size
     * until spaceToClear is covered or the list ends.
     */
    private void freeSize(long spaceToClear){
        List<File> files_to_remove = cacheUtil.getAllCachedFilesOrderedDyDate();

        int currentIdx = 0;
        while (spaceToClear > 0 && currentIdx < files_to_remove.size()) {
            // Size is measured before deletion, since a deleted entry would report 0; a whole
            // entry is removed even when it frees more than needed.
            spaceToClear -= cacheUtil.getSizeOfFileOrDirReq(files_to_remove.get(currentIdx));
            FileSystemService.Delete(files_to_remove.get(currentIdx).getPath());
            currentIdx++;
        }
    }

    public boolean isCachePresents(IDSFile file) {
        // Looks only at the path getPathToFile builds.
        String fileName  = cacheUtil.getPathToFile(file);
        File fileObj = new File(fileName);
        return fileObj.exists();
    }

    public void freeCache() {
        cacheUtil.clearAllStorage();
    }

    public String prepareTempPathForSize(Long size) {
        if (!adjustToSize(size)) {
            return null;
        }
        // The returned path is not created on disk; null above means the size exceeds the
        // configured limit.
        return cacheUtil.generatePathToTempFolder();
    }

    public String getPathToFile(IDSFile file) {
        return cacheUtil.getPathToFile(file);
    }

    public String getPathToDirectory(IDSFile directoryFileDescription) {
        return cacheUtil.getPathToFolder(directoryFileDescription);
    }

    public void commit(IDSFile fileDescription, String uri) {
        String path = cacheUtil.getPathToFile(fileDescription);
        // The temp entry is renamed to its cache path; no size check happens here.
        FileSystemService.Move(uri, path);
    }

    public void rollback(IDSFile fileDescription, String uri) {
        // Only the temp path is removed; the description does not affect what is deleted.
        FileSystemService.Delete(uri);
    }
}
