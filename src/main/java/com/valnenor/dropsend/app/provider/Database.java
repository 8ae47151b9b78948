/*
 * Holds the database file name, the schema version, and, for each table, the column names and the
 * create statement. The open helper and the content provider both rely on these names. Raising
 * VERSION is what sends an existing database through the helper's upgrade path.
 */
package com.valnenor.dropsend.app.provider;

import android.provider.BaseColumns;

public interface Database {

	String NAME = "com.valnenor.dropsend.db";
	int VERSION = 7;

	interface StorageFolder{

		String TABLE_NAME = "storage_folders";
		/**
		 * Reuses the platform's "_id" column name.
		 */
		String ID = BaseColumns._ID;
		String PARENT_ID = "parent_id";
		String NAME = "name";
		String DESCRIPTION = "description";

		String CREATE_QUERY = "create table " + TABLE_NAME + "(" +
				ID + " integer primary key, " +
				PARENT_ID + " integer, " +
				NAME + " text, " +
				DESCRIPTION + " text " +
				");";

	}

	interface StorageFile{

		String TABLE_NAME = "storage_files";
		String ID = BaseColumns._ID;
		String PARENT_ID = "parent_id";
		String NAME = "name";
		String SIZE = "size";

		String CREATE_QUERY = "create table " + TABLE_NAME + "(" +
				ID + " integer primary key, " +
				PARENT_ID + " integer, " +
				SIZE + " integer, " +
				NAME + " text " +
				");";
	}

	interface Contacts
	{
		String TABLE_NAME = "contacts";
		String ID         = BaseColumns._ID;
		String EMAIL      = "email";

		/**
		 * Only the contacts id autoincrements; folder and file ids come from the caller on insert.
		 */
		String CREATE_QUERY = "create table " + TABLE_NAME + "(" +
				ID + " integer primary key autoincrement, " +
				EMAIL + " text not null " +
				");";
	}
}
