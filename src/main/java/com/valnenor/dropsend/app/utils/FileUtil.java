package com.valnenor.dropsend.app.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.valnenor.dropsend.DropsendApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {
    public static final String FILE_PROVIDER_AUTHORITY = "com.valnenor.dropsend.fileprovider";

    /**
     * MD5 of the whole file as lower-case hex.
     */
    public static String getMd5(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                digest.update(buffer, 0, length);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * VIEW intent for the file. From API 24 the file is shared through the FileProvider with a
     * read grant, since file:// URIs may not leave the app.
     */
    public static Intent openFileIntent(File file) throws IOException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(DropsendApplication.getInstance(), FILE_PROVIDER_AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(GetPathExtension(file.getName()).toLowerCase());
        intent.setDataAndType(uri, type != null ? type : "*/*");
        return intent;
    }

    public static String readFile(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
        return out.toString("UTF-8");
    }

    /**
     * Extension of the last path segment without the dot ("zip"), or "" when it has none.
     */
    public static String GetPathExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * Last path segment without its extension and dot.
     */
    public static String GetPathFileNameWithoutExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * The file in public Downloads where both downloaders write (DownloadUtil and
     * DownloadNotificationService keep only the last path segment of the name); null for no name.
     */
    public static File getFileDownloaded(String name) {
        if (name == null) {
            return null;
        }
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), new File(name).getName());
    }
}
