/*
 * Lays out the app's on-disk cache as four folders under the application data directory: Sent,
 * Recieved, Storage and Temp. Construction creates any missing folders and empties Temp. A cached
 * path is built from an IDSFile's runtime class, which picks the folder, plus its name and uid.
 * Temp paths are random UUIDs, and the top-level entries of the other three folders are listed
 * together, sorted by edit date, for eviction by the caller.
 */
package com.valnenor.dropsend.app.services.cache;

import android.content.Context;

import com.valnenor.dropsend.api.model.DSRecievedFile;
import com.valnenor.dropsend.api.model.DSSentFile;
import com.valnenor.dropsend.api.model.IDSFile;
import com.valnenor.dropsend.api.model.storage.StorageFile;
import com.valnenor.dropsend.app.services.fileSystem.FileSystemService;
import com.valnenor.dropsend.app.utils.EditDateComparator;
import com.valnenor.dropsend.app.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class CacheUtil {
    final private static String relativePathToStorageFolder = "Storage";
    final private static String relativePathToTempFolder = "Temp";
    final private static String relativePathToSentFolder = "Sent";
    final private static String relativePathToRecievedFolder = "Recieved";

    private Context context;

    public CacheUtil(Context c) {
        context = c;
        // Runs on every construction, so each new CacheUtil discards whatever Temp currently
        // holds.
        initCache();
    }

    private void createFolderIfDoesntExist() {
        String pathToSentFolder = FileSystemService.GetPathToFolder(context, relativePathToSentFolder);
        String pathToRecievedFolder = FileSystemService.GetPathToFolder(context, relativePathToRecievedFolder);
        String pathToCompressedFiles = FileSystemService.GetPathToFolder(context, relativePathToStorageFolder);
        String pathToTempFolder = FileSystemService.GetPathToFolder(context, relativePathToTempFolder);

        // createDir makes only the last path segment, so these rely on the data directory already
        // existing.
        FileSystemService.createDir(pathToSentFolder);
        FileSystemService.createDir(pathToRecievedFolder);
        FileSystemService.createDir(pathToCompressedFiles);
        FileSystemService.createDir(pathToTempFolder);
    }

    private void initCache() {
        // Folders are created before clearing so Temp exists when it is listed; listing a missing
        // folder would simply yield nothing.
        createFolderIfDoesntExist();
        clearTempFolder();
    }

    /**
     * Deletes the children of Temp; a subdirectory goes with its contents.
     */
    private void clearTempFolder() {
        List<File> listToDelete = new ArrayList<>();
        listToDelete.addAll(FileSystemService.GetContentOfFolder(FileSystemService.GetPathToFolder(context, relativePathToTempFolder)));

        for (File fileToDelete : listToDelete) {
            FileSystemService.Delete(fileToDelete.getPath());
        }
    }

    /**
     * Empties Temp, Recieved and Storage, subdirectories included; Sent is left as is.
     */
    public void clearAllStorage() {
        for (File fileToDelete : FileSystemService.GetContentOfFolder(FileSystemService.GetPathToFolder(context, relativePathToTempFolder))) {
            FileSystemService.Delete(fileToDelete.getPath());
        }
        for (File fileToDelete : FileSystemService.GetContentOfFolder(FileSystemService.GetPathToFolder(context, relativePathToRecievedFolder))) {
            FileSystemService.Delete(fileToDelete.getPath());
        }
        for (File fileToDelete : FileSystemService.GetContentOfFolder(FileSystemService.GetPathToFolder(context, relativePathToStorageFolder))) {
            FileSystemService.Delete(fileToDelete.getPath());
        }
    }

    /**
     * Sums byte lengths recursively: a file contributes its length, a directory the total of its
     * entries, an empty directory 0. A folder with files of 100 and 250 bytes plus a subfolder
     * holding one 50-byte file gives 400.
     */
    public long getSizeOfFileOrDirReq(File fileOrDir) {
        long result = 0;
        if (fileOrDir.isDirectory()) {
            String[] listOfContent = fileOrDir.list();
            for (String fileName : listOfContent) {
                result += getSizeOfFileOrDirReq(new File(fileOrDir, fileName));
            }
            return result;
        }
        return fileOrDir.length();
    }

    /**
     * isAssignableFrom is true when the file's runtime class equals the named class or is one of
     * its supertypes; branches are tried in the order Recieved, Storage, Sent, and any other class
     * throws TypeNotPresentException.
     */
    private String getLocalStorageFolderNameForFile(IDSFile file) {
        if (file.getClass().isAssignableFrom(DSRecievedFile.class)) {
            return relativePathToRecievedFolder;
        }
        else if (file.getClass().isAssignableFrom(StorageFile.class)) {
            return relativePathToStorageFolder;
        }
        else if (file.getClass().isAssignableFrom(DSSentFile.class)) {
            return relativePathToSentFolder;
        }
        else {
            throw new TypeNotPresentException(file.getClass().getCanonicalName(), new Throwable("wrong instance"));
        }
    }

    public String getPathToFile(IDSFile file) {
        String pathToFile = file.getName();
        // The uid goes before the extension, so a name that has an extension keeps it at the end
        // of the path.
        return getPathToFileInFolder(getLocalStorageFolderNameForFile(file), pathToFile, file.getUid());
    }

    public String getPathToFolder(IDSFile file) {
        // Appends a fixed suffix to the name, then builds the path exactly as getPathToFile does.
        String pathToFile = file.getName() + "f_f_";
        return getPathToFileInFolder(getLocalStorageFolderNameForFile(file), pathToFile, file.getUid());
    }

    public String generatePathToTempFolder() {
        // Only builds a fresh UUID-named path inside Temp; nothing is created on disk, unlike
        // generatePathToTempFolderForSubDirectory.
        File tempFile = new File(FileSystemService.GetPathToFolder(context, relativePathToTempFolder), UUID.randomUUID().toString());
        return tempFile.getPath();
    }

    private String getPathToFolderInFolder(String folder, String name, String id) {
        String path = FileSystemService.GetPathToFolder(context, folder);
        File file = new File(path, name);
        String finalPath = file.getPath();
        return injectIDInsteadExtension(finalPath, id);
    }

    private String getPathToFileInFolder(String folder, String name, String id) {
        String path = FileSystemService.GetPathToFolder(context, folder);
        File file = new File(path, name);
        String tempFile = file.getPath();
        return injectIDBeforeExtension(tempFile, id);
    }

    /**
     * Parent, separator, base name, "-", id and the extension with its dot.
     */
    private String injectIDBeforeExtension(String path, String id) {
        File file = new File(path);
        String extension = FileUtil.GetPathExtension(path);
        // If FileUtil reports base clip and extension mp4 for Storage/clip.mp4 with id 7, the
        // result is Storage/clip-7.mp4; with no extension it is Storage/clip-7.
        String result = file.getParent() + File.separator + FileUtil.GetPathFileNameWithoutExtension(path) + "-" + id + (extension.isEmpty() ? "" : "." + extension);
        return result;
    }

    private String injectIDInsteadExtension(String path, String id) {
        File file = new File(path);
        // With base clip and id 7, Storage/clip.mp4 becomes Storage/clip-7.
        String result = file.getParent() + File.separator + FileUtil.GetPathFileNameWithoutExtension(path) + "-" + id;
        return result;
    }

    /**
     * Temp is not listed, so its contents are never offered for eviction; a subdirectory appears
     * as one entry. The order is whatever EditDateComparator defines.
     */
    public List<File> getAllCachedFilesOrderedDyDate() {
        List<File> result = new ArrayList<>();
        result.addAll(FileSystemService.GetContentOfFolder(FileSystemService.GetPathToFolder(context, relativePathToSentFolder)));
        result.addAll(FileSystemService.GetContentOfFolder(FileSystemService.GetPathToFolder(context, relativePathToRecievedFolder)));
        result.addAll(FileSystemService.GetContentOfFolder(FileSystemService.GetPathToFolder(context, relativePathToStorageFolder)));
        Collections.sort(result, new EditDateComparator());
        return result;
    }

    public String generatePathToTempFolderForSubDirectory() {
        File tempFile = new File(FileSystemService.GetPathToFolder(context, relativePathToTempFolder), UUID.randomUUID().toString());
        // Here the directory is created, with mkdir's result unchecked.
        tempFile.mkdir();
        return tempFile.getPath();
    }
}
