/*
 * Caches the storage folder tree in SQLite as a root folder row plus folders and files, each keyed
 * by its parent id. open must run before any load or update, because all of them use the handle it
 * sets; close releases it afterwards. Updates replace every cached row of one parent with a fresh
 * list. Loads read those rows back as StorageContent items, with folders first.
 */
package com.valnenor.dropsend.app.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnenor.dropsend.api.model.storage.StorageContent;
import com.valnenor.dropsend.api.model.storage.StorageFile;
import com.valnenor.dropsend.api.model.storage.StorageFolder;
import com.valnenor.dropsend.app.log.AppLog;
import com.valnenor.dropsend.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Db {

	private static final String TAG = StringUtils.tag(Db.class);

	private MyDbHelper dbHelper;
	/**
	 * Set only by open; null until then.
	 */
	private SQLiteDatabase db;
	private Context context;

	public Db(Context context) {
		this.context = context;
	}

	public void open() {
		AppLog.d(TAG, "open");
		dbHelper = new MyDbHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		AppLog.d(TAG, "close");
		// The guard allows close to be called even if open never ran.
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * The root is the row with parent_id 0. The method updates first and inserts only when no row
	 * matched, so on first run update returns 0 and the root is inserted together with its id.
	 */
	public void updateRootFolder(StorageFolder rootFolder) {
		AppLog.d(TAG, "updateRootFolder");
		ContentValues folderValues = new ContentValues();
		folderValues.put(Database.StorageFolder.ID, rootFolder.getId());
		folderValues.put(Database.StorageFolder.PARENT_ID, rootFolder.getParentId());
		folderValues.put(Database.StorageFolder.NAME, rootFolder.getName());
		folderValues.put(Database.StorageFolder.DESCRIPTION, rootFolder.getDescription());

		// The values include the id column, so a root with a new id replaces the old row in place
		// rather than adding a second one.
		Long count = (long) db.update(Database.StorageFolder.TABLE_NAME, folderValues,
				Database.StorageFolder.PARENT_ID + "=?", new String[] { String.valueOf(0) });
		AppLog.d(TAG, count +" updated");
		if(count<1){
			db.insert(Database.StorageFolder.TABLE_NAME, null, folderValues);
			AppLog.d(TAG, "inserted");
		}
	}

	public StorageFolder loadRootFolder(){
		AppLog.d(TAG, "loadRootFolder");
		StorageFolder rootFolder = null;
		// Only the first row with parent_id 0 is read; when no such row exists, null is returned.
		Cursor dublicateCursor = db.query(Database.StorageFolder.TABLE_NAME,
				null,
				Database.StorageFolder.PARENT_ID + "=?",
				new String[] { String.valueOf(0) },
				null,
				null,
				null);
		if(dublicateCursor.moveToFirst()){
			int idColumnIndex = dublicateCursor.getColumnIndex(Database.StorageFolder.ID);
			int parentIdColumnIndex = dublicateCursor.getColumnIndex(Database.StorageFolder.PARENT_ID);
			int nameColumnIndex = dublicateCursor.getColumnIndex(Database.StorageFolder.NAME);
			int descriptionColumnIndex = dublicateCursor.getColumnIndex(Database.StorageFolder.DESCRIPTION);
			rootFolder = new StorageFolder();
			rootFolder.setId(dublicateCursor.getLong(idColumnIndex));
			rootFolder.setParentId(dublicateCursor.getLong(parentIdColumnIndex));
			rootFolder.setName(dublicateCursor.getString(nameColumnIndex));
			rootFolder.setDescription(dublicateCursor.getString(descriptionColumnIndex));
		}
		dublicateCursor.close();
		return rootFolder;
	}

	/**
	 * Folders come before files in the returned list, each group in the order its query returns
	 * rows.
	 */
	public List<StorageContent> loadFolderContent(long parentId) {
		AppLog.d(TAG, "loadFolderContent");
		List<StorageContent> content = new ArrayList<StorageContent>();
		List<StorageContent> folders = loadFolders(parentId);
		content.addAll(folders);
		List<StorageContent> files = loadFiles(parentId);
		content.addAll(files);
		return content;
	}

	private List<StorageContent> loadFiles(long parentId) {
		AppLog.d(TAG, "loadFiles");
		Cursor cursor = db.query(Database.StorageFile.TABLE_NAME,
				null,
				Database.StorageFile.PARENT_ID + "=?",
				new String[] { String.valueOf(parentId) },
				null,
				null,
				null);
		List<StorageContent> foldersList = new ArrayList<StorageContent>();
		if (cursor.moveToFirst()) {
			// Column indexes are looked up once, before the loop over rows.
			int idColumnIndex = cursor.getColumnIndex(Database.StorageFile.ID);
			int nameColumnIndex = cursor.getColumnIndex(Database.StorageFile.NAME);
			int sizeColumnIndex = cursor.getColumnIndex(Database.StorageFile.SIZE);
			do {
				StorageContent content = new StorageContent();
				content.setId(cursor.getLong(idColumnIndex));
				content.setParentId(parentId);
				content.setName(cursor.getString(nameColumnIndex));
				content.setSize(cursor.getInt(sizeColumnIndex));
				foldersList.add(content);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return foldersList;
	}

	public List<StorageContent> loadFolders(long parentId) {
		AppLog.d(TAG, "loadFolders");
		Cursor cursor = db.query(Database.StorageFolder.TABLE_NAME,
				null,
				Database.StorageFolder.PARENT_ID + "=?",
				new String[] { String.valueOf(parentId) },
				null,
				null,
				null);
		List<StorageContent> foldersList = new ArrayList<StorageContent>();
		if (cursor.moveToFirst()) {
			int idColumnIndex = cursor.getColumnIndex(Database.StorageFolder.ID);
			int nameColumnIndex = cursor.getColumnIndex(Database.StorageFolder.NAME);
			do {
				StorageContent content = new StorageContent();
				content.setFolder(true);
				content.setId(cursor.getLong(idColumnIndex));
				content.setParentId(parentId);
				content.setName(cursor.getString(nameColumnIndex));
				foldersList.add(content);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return foldersList;
	}

	/**
	 * Deletes every cached file of this parent first, so files absent from the new list disappear.
	 * Entries whose parent id differs from the argument are skipped rather than stored.
	 */
	public void updateStorageFiles(List<StorageFile> files, long parentId) {
		AppLog.d(TAG, "updateStorageFiles");
		db.delete(Database.StorageFile.TABLE_NAME, Database.StorageFile.PARENT_ID + "=?",
				new String[] { String.valueOf(parentId) });
		for (StorageFile file : files) {
			if (file.getParentId() == parentId) {
				updateStorageFile(file);
			}
		}
	}

	/**
	 * Updates by id, then inserts with the id added only if no row matched. A row with the same id
	 * under another parent is therefore moved here instead of being duplicated.
	 */
	private void updateStorageFile(StorageFile file) {
		ContentValues fileValues = new ContentValues();
		fileValues.put(Database.StorageFile.PARENT_ID, file.getParentId());
		fileValues.put(Database.StorageFile.NAME, file.getName());
		fileValues.put(Database.StorageFile.SIZE, file.getSize());
		Long count = (long) db.update(Database.StorageFile.TABLE_NAME, fileValues,
				Database.StorageFile.ID + "=?", new String[] { String.valueOf(file.getId()) });
		if (count < 1) {
			fileValues.put(Database.StorageFile.ID, file.getId());
			db.insert(Database.StorageFile.TABLE_NAME, null, fileValues);
		}
	}

	/**
	 * Uses the same replace-per-parent rule as files. Deleting a parent's folders leaves their own
	 * files and subfolders in the cache.
	 */
	public void updateStorageFolders(List<StorageFolder> folders, long parentId) {
		AppLog.d(TAG, "updateStorageFolders");
		db.delete(Database.StorageFolder.TABLE_NAME, Database.StorageFolder.PARENT_ID + "=?",
				new String[] { String.valueOf(parentId) });
		for (StorageFolder folder : folders) {
			if (folder.getParentId() == parentId) {
				updateStorageFolder(folder);
			}
		}
	}

	/**
	 * Updates by id first; the id is added to the values only for the insert fallback.
	 */
	private void updateStorageFolder(StorageFolder folder) {
		ContentValues folderValues = new ContentValues();
		folderValues.put(Database.StorageFolder.PARENT_ID, folder.getParentId());
		folderValues.put(Database.StorageFolder.NAME, folder.getName());
		folderValues.put(Database.StorageFolder.DESCRIPTION, folder.getDescription());
		Long count = (long) db.update(Database.StorageFolder.TABLE_NAME, folderValues,
				Database.StorageFolder.ID + "=?", new String[] { String.valueOf(folder.getId()) });
		if (count < 1) {
			folderValues.put(Database.StorageFolder.ID, folder.getId());
			db.insert(Database.StorageFolder.TABLE_NAME, null, folderValues);
		}
	}

	/**
	 * DbHelper
	 * 
	 */
	static class MyDbHelper extends SQLiteOpenHelper {

		private final String TAG = StringUtils.tag(MyDbHelper.class);

		public MyDbHelper(Context context) {
			// Passing Database.VERSION makes SQLiteOpenHelper call onCreate for a new file and
			// onUpgrade when the stored version is lower.
			super(context, Database.NAME, null, Database.VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			AppLog.d(TAG, "onCreate");
			// Creates all three tables in one file, including the contacts table that
			// ContactProvider reads through its own instance of this helper.
			database.execSQL(Database.StorageFolder.CREATE_QUERY);
			database.execSQL(Database.StorageFile.CREATE_QUERY);
			database.execSQL(Database.Contacts.CREATE_QUERY);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			AppLog.d(TAG, "onUpgrade");
			// Only a target of 7 acts. It drops and recreates every table, so cached folders,
			// files and contacts are all lost; any other target leaves the schema as it is.
			switch (newVersion) {
				case 7:
					db.execSQL("drop table if exists " + Database.StorageFolder.TABLE_NAME);
					db.execSQL("drop table if exists " + Database.StorageFile.TABLE_NAME);
					db.execSQL("drop table if exists " + Database.Contacts.TABLE_NAME);
					onCreate(db);
					break;
			}
		}
	}

}
