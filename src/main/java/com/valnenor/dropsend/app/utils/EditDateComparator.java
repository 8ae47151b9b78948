package com.valnenor.dropsend.app.utils;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by last modification time, oldest first.
 */
public class EditDateComparator implements Comparator<File> {

    @Override
    public int compare(File lhs, File rhs) {
        return Long.compare(lhs.lastModified(), rhs.lastModified());
    }
}
