package com.valnenor.dropsend.api.model.storage;

import java.io.Serializable;

/**
 * One row of the storage list: a folder, a file or a letter header.
 */
public interface StorageContentNew extends Comparable<StorageContentNew>, Serializable {

    enum Type {
        FILE,
        FOLDER,
        CATEGORY
    }

    Type getType();

    String getName();

    long getId();

    /**
     * Folders come first, then the rest by name ignoring case. A header "A" ties only with an item
     * named "a" or "A", and then goes first, so it sits right before the items starting with a/A.
     */
    @Override
    default int compareTo(StorageContentNew another) {
        boolean folder = getType() == Type.FOLDER;
        if (folder != (another.getType() == Type.FOLDER)) {
            return folder ? -1 : 1;
        }
        int byName = getName().compareToIgnoreCase(another.getName());
        if (byName != 0) {
            return byName;
        }
        boolean category = getType() == Type.CATEGORY;
        if (category != (another.getType() == Type.CATEGORY)) {
            return category ? -1 : 1;
        }
        return 0;
    }
}
