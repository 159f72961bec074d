/*
 * openDataBase checks for the copy on every call and copies only when the file is missing. It then
 * opens the file read-write and returns a new connection to the caller.
 */
package com.dravaza.aptitude.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens one of the prebuilt databases shipped in assets. The first open copies assets/dbName to
 * the app's database folder; later opens use that copy, so what was written into it stays.
 */
public class ExternalDbOpenHelper {
	private Context context;
	private String db_name;

	public ExternalDbOpenHelper(Context context, String dbName) {
		this.context = context;
		db_name = dbName;
	}

	public SQLiteDatabase openDataBase() {
		File db_file = context.getDatabasePath(db_name);
		if (!db_file.exists()) {
			copy_database(db_file);
		}
		return SQLiteDatabase.openDatabase(db_file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	private void copy_database(File db_file) {
		try {
			// The database folder may not exist yet on a fresh install, so it is created before
			// the file is written.
			db_file.getParentFile().mkdirs();
			InputStream input = context.getAssets().open(db_name);
			OutputStream output = new FileOutputStream(db_file);
			byte[] buffer = new byte[8192];
			int length;
			// read returns -1 at the end of the stream, which ends the loop. Each pass writes
			// exactly the number of bytes read.
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.close();
			input.close();
		} catch (IOException e) {
			// The IOException is rethrown unchecked, so callers of openDataBase need not declare
			// it.
			throw new RuntimeException("Error copying database " + db_name, e);
		}
	}
}
