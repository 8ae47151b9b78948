/*
 * Names the shared preferences file and its keys for the root folder id, media quality and local
 * storage size.
 */
package com.valnenor.dropsend.app.provider;

public interface Prefs {

	String NAME = "com.valnenor.dropsend.app.provider.Prefs";

	String ROOT_FOLDER_ID = "root_folder_id";
	String PHOTO_QUALITY = "photo_quality";
	String VIDEO_QUALITY = "video_quality";
	String LOCAL_STORAGE_SIZE = "local_storage_size";
	
}
