/*
 * The constructor opens the database and starts GetDataFromServer. onPreExecute shows a cancelable
 * progress dialog. doInBackground reads the highest stored id, fetches the details array and
 * inserts only entries with a higher id. onPostExecute dismisses the dialog, shows a toast on
 * failure and closes the database. is_everything_ok is written on the background thread and read
 * afterwards in onPostExecute.
 */
package com.dravaza.content;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dravaza.aptitude.R;
import com.dravaza.aptitude.helper.ExternalDbOpenHelper;
import com.dravaza.aptitude.helper.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the General Awareness articles that are newer than the highest article id stored in
 * theory. Work starts in the constructor, as in DownloadCard.
 */
public class DownloadTheory {

	private SQLiteDatabase database;
	Context context;
	/**
	 * This stays false unless the transaction was committed without an exception.
	 */
	Boolean is_everything_ok = false;

	public DownloadTheory(Context _context) {
		context = _context;
		try {
			ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(context,
					context.getResources().getString(R.string.database_name));
			database = dbOpenHelper.openDataBase();
			new GetDataFromServer().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class GetDataFromServer extends AsyncTask<Void, Void, Void> {

		/**
		 * The dialog is created when the task object is constructed, on the thread that called the
		 * DownloadTheory constructor.
		 */
		ProgressDialog Asycdialog = new ProgressDialog(context);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Asycdialog.setMessage("Checking server for new Articles...");
			Asycdialog.setCancelable(true);
			Asycdialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Cursor cursor = database.rawQuery("Select max(id) FROM theory", null);
				cursor.moveToFirst();
				// max(id) on an empty table is NULL, and getInt then yields 0, so every fetched
				// entry counts as new.
				int article_server_id = cursor.getInt(0);
				cursor.close();

				String url = "http://content.example/apps/android_apps/apti_and_lr/get_theory.php";
				JSONObject json = new JSONParser().readJsonFromUrl(url);
				JSONArray details = json.getJSONArray("details");

				String query = "INSERT INTO theory ( id,server_id,subject,topic,heading,detail,add_date,exam_pri,priority ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
				SQLiteStatement stmt = database.compileStatement(query);
				// As in DownloadCard, the new articles are stored together or not at all.
				database.beginTransaction();

				for (int i = 0; i < details.length(); i++) {
					JSONObject c = details.getJSONObject(i);
					// Every entry is compared against the same stored maximum, so the order of the
					// array does not matter. For example, with max 40 and entries 39, 41 and 42,
					// only 41 and 42 are inserted.
					if (article_server_id < c.getInt("id")) {
						stmt.bindLong(1, c.getInt("id"));
						stmt.bindLong(2, c.getInt("server_id"));
						stmt.bindString(3, c.getString("subject"));
						stmt.bindString(4, c.getString("topic"));
						stmt.bindString(5, c.getString("heading"));
						stmt.bindString(6, c.getString("detail"));
						stmt.bindString(7, c.getString("add_date"));
						stmt.bindLong(8, c.getInt("exam_pri"));
						stmt.bindLong(9, c.getInt("priority"));
						stmt.execute();
						// Clearing the bindings lets the one compiled statement be reused for the
						// next entry.
						stmt.clearBindings();
					}
				}
				database.setTransactionSuccessful();
				database.endTransaction();
				stmt.close();
				is_everything_ok = true;
			} catch (Exception e) {
				e.printStackTrace();
				// Ending the transaction without setTransactionSuccessful rolls back any rows
				// already inserted. The inTransaction check covers failures that happen before
				// beginTransaction.
				if (database.inTransaction())
					database.endTransaction();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Asycdialog.dismiss();
			if (!is_everything_ok)
				Toast.makeText(context, "Downloading Failed !! Please try again", Toast.LENGTH_SHORT).show();
			// The connection opened in the constructor is closed here whether the download
			// succeeded or failed.
			database.close();
		}
	}
}
