package com.valnenor.dropsend.api.model.storage;

/**
 * Element type of GetFilesResponse, whose request nothing makes; no field is read.
 */
public class StorageFileNew {
}
