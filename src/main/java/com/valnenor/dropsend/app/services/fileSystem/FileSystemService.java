/*
 * Static helpers over java.io.File and commons-io for creating, listing, moving and deleting
 * paths, and for resolving folders under the application's data directory. The results of mkdir
 * and renameTo are discarded, and deletion is quiet.
 */
package com.valnenor.dropsend.app.services.fileSystem;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valnenor.dropsend.app.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class FileSystemService {

    public static void createDir(String path) {
        if (!new File(path).exists()) {
            // Creates only the last segment; a missing parent makes mkdir fail without notice.
            new File(path).mkdir();
        }
    }

    public static List<File> GetContentOfFolder(String name) {
        List<File> result = new ArrayList<>();
        String[] listOfContent = new File(name).list();
        // File.list returns null when the path is not a readable directory, which yields an empty
        // list here.
        if(listOfContent != null) {
            for (String fileName : listOfContent) {
                result.add(new File(name, fileName));
            }
        }
        return result;
    }

    public static List<File> GetContentOfFolderOrderedByEditDate(String name) {
        List<File> files = GetContentOfFolder(name);
        // Oldest modification time first.
        Collections.sort(files, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
        return files;
    }

    public static Boolean DoesFileExist(String name) {
        return new File(name).exists();
    }

    public static void Move(String pathFrom, String pathTo) {
        File fileFrom = new File(pathFrom);
        File fileTo = new File(pathTo);
        fileFrom.renameTo(fileTo);
    }

    /**
     * A directory is deleted with its contents.
     */
    public static void Delete(String name) {
        FileUtils.deleteQuietly(new File(name));
    }

    public static Boolean IsFileAnArchive(String path) {
        // Lowercased so ZIP and Zip also count.
        String pathExtension = FileUtil.GetPathExtension(path).toLowerCase();
        return pathExtension.equals("zip");
    }

    public static String GetPathToFolder(Context context, String pathRelativeToCache) {
        // If getAppDirPath returns null, File treats the relative name as a path on its own.
        File file = new File(getAppDirPath(context), pathRelativeToCache);
        return file.getPath();
    }

    private static String getAppDirPath(Context context) {
        PackageManager m = context.getPackageManager();
        String s = context.getPackageName();
        try {
            PackageInfo p = m.getPackageInfo(s, 0);
            return p.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Callers receive null here, not an exception.
            return null;
        }
    }
}
