/*
 * Helpers the tests share: open the app's database through the app's own helper, by
 * string-resource name, and read the text a list row shows.
 */
package com.dravaza.aptitude;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.dravaza.aptitude.helper.ExternalDbOpenHelper;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the tests: the app's own database copy, and what a list row shows. */
public class TestData {

	public static SQLiteDatabase db(int name) {
		// Every call builds a new helper and opens the database again, so two calls give two
		// separate handles to the same file.
		return new ExternalDbOpenHelper(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getString(name)).openDataBase();
	}

	public static SQLiteDatabase main_db() {
		return db(R.string.database_name);
	}

	public static String row_text(ListView list, int position, int view_id) {
		// Asks the adapter for a row with no recycled view, so each call inflates and binds the
		// row anew.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(view_id)).getText().toString();
	}
}
