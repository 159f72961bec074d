/*
 * Fetches new top English words from a server and appends them to the local top_english_word
 * table. Constructing the object opens the database and starts a background task at once. The task
 * shows a progress dialog, downloads a JSON details array, and inserts in one transaction only the
 * entries whose id exceeds the largest stored server_id. Back on the UI thread it shows a toast on
 * failure and closes the database. The shared is_everything_ok flag is set only after the commit,
 * and it tells onPostExecute whether to show the failure toast.
 */
package com.dravaza.content;

import android.annotation.SuppressLint;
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

public class DownloadCard {

	private SQLiteDatabase database;
	Context context;
	Boolean is_everything_ok = false;

	public DownloadCard(Context _context) {
		context = _context;
		try {

			ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(context,
					context.getResources().getString(R.string.database_name));
			database = dbOpenHelper.openDataBase();
			// The task starts only after the database has opened; if opening throws, the task is
			// never started.
			new GetDataFromServer().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	class GetDataFromServer extends AsyncTask<Void, Void, Void> {

		ProgressDialog Asycdialog = new ProgressDialog(context);

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			Asycdialog
					.setMessage("Checking server for Top Words...\n\n Estimated Time : \n For 2G: 180 Seconds \n For 3G: 30 Seconds");
			Asycdialog.setCancelable(true);
			Asycdialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {


						// Only words above the highest server_id already stored are new.
						Cursor cursor = database.rawQuery("Select max(server_id) FROM top_english_word", null);
						cursor.moveToFirst();
						// On an empty table max yields NULL, which SQLite reads as 0 here, so
						// every entry with a positive id counts as new.
						int word_server_id = cursor.getInt(0);
						cursor.close();
						
						String url = "http://content.example/apps/android_apps/apti_and_lr/get_top_words.php";
						JSONParser jParser = new JSONParser();

						JSONObject json = jParser.readJsonFromUrl(url);

						JSONArray details = json
								.getJSONArray("details");

						String query = "INSERT INTO  top_english_word ( server_id,word_id,word,detail  ) VALUES (?, ?, ?, ?)";
						SQLiteStatement stmt =database.compileStatement(query);
						// The new words are stored together, or none of them if the reply breaks off.
						database.beginTransaction();

						for (int i = 0; i < details.length(); i++) {

							JSONObject c = details.getJSONObject(i);
							// For example, if the highest stored server_id is 40, entries with id
							// 41 and up are inserted and ids up to 40 are skipped, so rerunning
							// the download does not store an id twice.
							if (word_server_id < Integer.parseInt(c.getString("id"))) {

								String word = c.getString("word");
								String detail = c.getString("detail");
								int server_id = Integer.parseInt(c
										.getString("id"));
								int word_id = Integer.parseInt(c
										.getString("word_id"));
								stmt.bindDouble(1, server_id);
								stmt.bindDouble(2, word_id);
								stmt.bindString(3, word);
								stmt.bindString(4, detail);
								stmt.execute();
								// Clearing the bindings lets each new row be bound fresh before
								// the compiled statement runs again.
								stmt.clearBindings();

							}
						}
						database.setTransactionSuccessful();
						database.endTransaction();
						stmt.close();
						is_everything_ok = true;

			} catch (Exception e) {
				e.printStackTrace();
				// On any failure the open transaction ends without being marked successful, which
				// rolls back every insert made in this run.
				if (database.inTransaction())
					database.endTransaction();
			}
			return null;

		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Asycdialog.dismiss();
			// The flag stays false unless the commit was reached, so a network failure and a parse
			// error show the same toast.
			if (!is_everything_ok)
				Toast.makeText(context, "Downloading Failed !! Please try again", Toast.LENGTH_SHORT).show();
			// The database is closed once the task ends, so each DownloadCard object runs its
			// download only once.
			database.close();

		}

	}
}
