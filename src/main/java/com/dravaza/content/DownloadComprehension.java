/*
 * Pulls comprehension topics and their questions from remote JSON lists into the local SQLite
 * database, at most once per 720-minute window recorded in the last_sync table. Either constructor
 * opens the database and starts a GetCaFromServer task at once. The task's onPreExecute reads the
 * highest local topic id and the last sync time on the UI thread, doInBackground downloads and
 * writes rows, and onPostExecute reports the outcome and closes the database. The is_from_gcm flag
 * chooses between a silent run that may end in a notification and a visible run with progress and
 * result dialogs.
 */
package com.dravaza.content;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dravaza.aptitude.MainActivity;
import com.dravaza.aptitude.R;
import com.dravaza.aptitude.helper.ExternalDbOpenHelper;
import com.dravaza.aptitude.helper.JSONParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadComprehension {

	Context context;
	/**
	 * Opened by the constructor and closed at the end of onPostExecute, so each instance carries
	 * out a single sync.
	 */
	private SQLiteDatabase database;
	private NotificationManager mNotificationManager;

	/**
	 * Holds the highest local topic server_cat_id during the topic phase and the highest question
	 * server_id during the question phase; feed items whose id is not above it are skipped.
	 */
	private int current_local_question_id = 0;
	/**
	 * Incremented only for inserted topics, never for questions; it drives both the notification
	 * text and the completion dialog.
	 */
	private int total_article_download = 0;

	/**
	 * Key for the last_sync rows this class reads, inserts and deletes.
	 */
	String type = "comprehension";
	/**
	 * Overwritten with the current time in onPreExecute; the same string is inserted and later
	 * matched when the sync row is removed.
	 */
	String sync_start = "2014/08/11 20:59:34";
	String last_sync = "2014/08/11 20:59:34";
	/**
	 * Whole minutes between the stored sync time and now. It stays 0 if date parsing fails, which
	 * makes the run look up to date.
	 */
	int time_difference = 0;
	/**
	 * Set only after every download and delete step finishes without an exception.
	 */
	Boolean is_everything_ok = false;
	Boolean is_cancalled = false;
	/**
	 * Chosen by the constructor: true gives the silent notification path, false gives the dialog
	 * path.
	 */
	Boolean is_from_gcm = false;

	/**
	 * Used for an interactive check, which shows a progress dialog and a result dialog. If opening
	 * the database throws, the trace is printed and no task starts.
	 */
	public DownloadComprehension(Context localContext) {

		context = localContext;
		is_from_gcm = false;

		Log.d("Update Button Pressed", "Checking new Comprehension");

		try {

			// Locate the database
			ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(
					context, context.getResources().getString(
							R.string.database_name));
			database = dbOpenHelper.openDataBase();

			// Must come after database is assigned, because onPreExecute queries it straight away.
			new GetCaFromServer().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Background variant: extras is not read, and the run ends in an optional notification instead
	 * of dialogs.
	 */
	public DownloadComprehension(Bundle extras, Context localContext) {

		context = localContext;
		Log.d("New Questions", "Checking new Comprehension");

		is_from_gcm = true;

		try {

			// Locate the database
			ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(
					context, context.getResources().getString(
							R.string.database_name));
			database = dbOpenHelper.openDataBase();

			new GetCaFromServer().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows an untitled dialog with the given message, closed by its finish button.
	 */
	private void open_dialog(String message) {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_sync_complete);

		TextView cancel_button = (TextView) dialog
				.findViewById(R.id.tv_finish_button);
		TextView tv_sync_message = (TextView) dialog
				.findViewById(R.id.tv_sync_message);
		tv_sync_message.setText(message);

		dialog.show();

		cancel_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

	}

	/**
	 * Runs the sync in three phases; fields of the outer class carry state between them.
	 */
	class GetCaFromServer extends AsyncTask<Void, Void, Void> {
		/**
		 * Created with the task, but shown only for interactive runs; dismissed in onPostExecute
		 * on that path.
		 */
		ProgressDialog Asycdialog = new ProgressDialog(context);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (!is_from_gcm) {
				Asycdialog
						.setMessage("Checking server for new Comprehensions...\n\n Estimated Time : \n For 2G: 90 Seconds \n For 3G: 15 Seconds");

				Asycdialog.setCancelable(true);
				Asycdialog.show();

			}

			// Highest topic id stored locally. On an empty table the loop never runs and the value
			// stays 0, so every topic counts as new.
			String query = "Select server_cat_id" + " FROM comprehension_tag "
					+ " ORDER BY server_cat_id DESC LIMIT 1";
			Cursor friendCursor = database.rawQuery(query, null);
			friendCursor.moveToFirst();
			while (!friendCursor.isAfterLast()) {
				current_local_question_id = friendCursor.getInt(0);
				friendCursor.moveToNext();
			}
			friendCursor.close();

			// Latest sync row for this type. A null column value, or no row at all, falls back to
			// a fixed default time.
			String sync_query = "Select last_sync " + "  FROM last_sync"
					+ " where type='" + type + "'" + " ORDER BY id DESC LIMIT 1";
			Cursor sync_cursor = database.rawQuery(sync_query, null);
			sync_cursor.moveToFirst();
			while (!sync_cursor.isAfterLast()) {
				last_sync = sync_cursor.getString(0);

				if (last_sync == null) {
					last_sync = "2015/08/11 20:59:34";
				}

				sync_cursor.moveToNext();
			}

			// No sync recorded yet
			if (sync_cursor.getCount() == 0) {
				last_sync = "2015/08/11 20:59:34";
			}
			sync_cursor.close();

			try {

				// Create Time Difference here
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss");

				// Both strings go through the same pattern, so the difference compares like with
				// like. Example: last sync at 10:00 and now 22:30 on the same day gives 750
				// minutes, which is at least 720, so the download runs.
				Calendar cal = Calendar.getInstance();
				sync_start = dateFormat.format(cal.getTime());

				Log.d("current time", sync_start);

				Log.d("Last time", last_sync);

				Date d1 = dateFormat.parse(last_sync);
				Date d2 = dateFormat.parse(sync_start);

				// in milliseconds
				long diff = d2.getTime() - d1.getTime();
				// Integer division truncates, so 719.9 minutes becomes 719 and the sync is still
				// skipped.
				time_difference = (int) (diff / (60 * 1000));
				// A stored time later than the clock still counts as elapsed: 30 minutes ahead
				// gives -30, which becomes 30.
				time_difference = Math.abs(time_difference);
				
				Log.d("Time diffrence in last sync",
						time_difference + " Minutes");

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// 720 minutes is 12 hours. The sync row is written before any download, and taken out
			// again if the download fails, so a failed sync can be retried at once.
			if (time_difference >= 720) {

				String query_raw = "INSERT INTO last_sync (last_sync,type) values ('"
						+ sync_start + "','" + type + "')";

				database.execSQL(query_raw);
				System.out.println(query_raw);

				try {

					String topic_list_url = "https://content-bucket.example/comprehenson_topic_list.json";

					JSONParser topic_list_parser = new JSONParser();

					JSONObject topic_list_json = topic_list_parser.readJsonFromUrl(topic_list_url);
					
					
					JSONArray topic_list = topic_list_json.getJSONArray("details");

					// Each index entry names a chunk by its "end" id and its "url". Example: with
					// local id 150, a chunk ending at 100 is skipped, while a chunk ending at 200
					// is fetched and only ids from 151 upward are inserted.
					for (int i = 0; i < topic_list.length(); i++) {

						JSONObject c = topic_list.getJSONObject(i);
						int question_end = Integer.parseInt(c
								.getString("end"));

						if (current_local_question_id > question_end) {
							
							
						} else {

							String url = c.getString("url");
							
							JSONParser jParser = new JSONParser();

							JSONObject json = jParser.readJsonFromUrl(url);

							JSONArray details = json.getJSONArray("details");

							String query2 = "INSERT INTO  comprehension_tag "
									+ "( server_cat_id, name,exam_name,comprehension,add_date,written_by) VALUES "
									+ "(?, ?, ?, ?, ?, ?)";

							// Compiled once per chunk and reused; clearBindings after each execute
							// resets it for the next row.
							SQLiteStatement stmt = database
									.compileStatement(query2);

							// Loop through all posts according to the tags
							for (int j = 0; j < details.length(); j++) {

								JSONObject c1 = details.getJSONObject(j);

								if (current_local_question_id < Integer
										.parseInt(c1.getString("id"))) {

									// Counted before the insert runs, so a failing insert has
									// already been counted when the exception ends the phase.
									total_article_download++;

									int server_id = Integer.parseInt(c1
											.getString("id"));

									String name = c1.getString("name");

									String exam_name = c1
											.getString("exam_name");

									String comprehension = c1
											.getString("comprehension");

									String add_date = c1
											.getString("add_date");

									String written_by = c1
											.getString("written_by");

									stmt.bindDouble(1, server_id);
									stmt.bindString(2, name);
									stmt.bindString(3, exam_name);
									stmt.bindString(4, comprehension);
									stmt.bindString(5, add_date);
									stmt.bindString(6, written_by);

									stmt.execute();
									stmt.clearBindings();

								}

							} // End For j
							stmt.close();

						} // End IF

						// Fetched and applied on each pass of the topic loop, skipped chunks
						// included. Each listed id removes the topic and every question whose
						// tag_id equals it.
						String deleted_topics_url = "https://content-bucket.example/comprehension_deleted_topics.json";

						JSONParser deleted_topics_parser = new JSONParser();

						JSONObject deleted_topics_json = deleted_topics_parser.readJsonFromUrl(deleted_topics_url);
						
						
						JSONArray deleted_topics = deleted_topics_json.getJSONArray("details");

						for (int j = 0; j < deleted_topics.length(); j++) {

							JSONObject c1 = deleted_topics.getJSONObject(j);
							int server_id= Integer.parseInt(c1
									.getString("id"));
							
								String delete_topic_query = "DELETE FROM comprehension_tag "
										+ "where server_cat_id ="+server_id;

								database.execSQL(delete_topic_query);
							
								
								String delete_questions_query = "DELETE FROM comprehension_questions "
										+ "where tag_id ="+server_id;

								database.execSQL(delete_questions_query);

						} // End For j

					} // End For


					// Reuses the same field for the highest question server_id. It still held a
					// topic id, so it starts again from 0, as for an empty table, and is read again
					// before filtering questions.
					current_local_question_id = 0;
					String query = "Select server_id" + " FROM comprehension_questions "
							+ " ORDER BY server_id DESC LIMIT 1";
					Cursor friendCursor = database.rawQuery(query, null);
					friendCursor.moveToFirst();
					while (!friendCursor.isAfterLast()) {
						current_local_question_id = friendCursor.getInt(0);
						friendCursor.moveToNext();
					}
					friendCursor.close();


					Log.d("Yup !!", "Checking Questions");

					String question_list_url = "https://content-bucket.example/comprehension_question_list.json";

					JSONParser question_list_parser = new JSONParser();

					JSONObject question_list_json = question_list_parser.readJsonFromUrl(question_list_url);

					JSONArray question_list = question_list_json.getJSONArray("details");

					// Question chunks follow the same skip rule, now against the highest question
					// server_id.
					for (int i = 0; i < question_list.length(); i++) {

						JSONObject c = question_list.getJSONObject(i);
						int question_end = Integer.parseInt(c
								.getString("end"));

						if (current_local_question_id > question_end) {
							
							
						} else {

							String url = c.getString("url");

							JSONParser jParser = new JSONParser();
							JSONObject json = jParser.readJsonFromUrl(url);

							JSONArray details = json.getJSONArray("details");

							String query2 = "INSERT INTO  comprehension_questions " +
									"( question,option_a,option_b,option_c,option_d," +
									"ans,description,tag,is_read,exam_name,language,server_id,tag_id " +
									" ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

							SQLiteStatement stmt = database
									.compileStatement(query2);

							// Loop through all posts according to the tags
							for (int j = 0; j < details.length(); j++) {

								JSONObject c1 = details.getJSONObject(j);

								if (current_local_question_id < Integer
										.parseInt(c1.getString("id"))) {

									
									String question = c1.getString("question");
									String option_a = c1.getString("option_a");
									String option_b = c1.getString("option_b");
									String option_c = c1.getString("option_c");
									String option_d = c1.getString("option_d");
									String ans = c1.getString("ans");
									String description = c1
											.getString("description");
									// tag and exam_name are stored empty and is_read as 0;
									// language comes from the app resources, so every inserted
									// question carries the app's language code.
									String tag = "";
									int is_read = 0;
									String exam_name = "";
									String language = context.getResources().getString(R.string.language_code);

									
									int server_id = Integer.parseInt(c1
											.getString("id"));
									
									current_local_question_id = server_id;
									
									System.out.println(current_local_question_id);
									
									int tag_id = Integer.parseInt(c1
											.getString("tag_id"));

									
									

									stmt.bindString(1, question);
									stmt.bindString(2, option_a);
									stmt.bindString(3, option_b);
									stmt.bindString(4, option_c);
									stmt.bindString(5, option_d);
									stmt.bindString(6, ans);
									stmt.bindString(7, description);
									stmt.bindString(8, tag);
									stmt.bindDouble(9, is_read);
									stmt.bindString(10, exam_name);
									stmt.bindString(11, language);
									stmt.bindDouble(12, server_id);
									stmt.bindDouble(13, tag_id);

									stmt.execute();
									stmt.clearBindings();

								}

							} // End For j
							stmt.close();

						} // End IF

					} // End For
					
					// Recounts the questions per tag_id and writes each total to the topic whose
					// server_cat_id matches. Topics with no questions keep their old total.
					String count_query = "SELECT tag_id,count(*) as num FROM comprehension_questions  group by tag_id order by num desc";
					Cursor count_cursor = database.rawQuery(count_query, null);
					count_cursor.moveToFirst();
					while (!count_cursor.isAfterLast()) {
						
						int tag = count_cursor.getInt(0);
						int total = count_cursor.getInt(1);

						String update_query = "UPDATE  comprehension_tag " +
								"SET total_questions ="+total+" where server_cat_id = "+tag;
						database.execSQL(update_query);							
						
						count_cursor.moveToNext();

					}
					count_cursor.close();
					
					
					Log.d("Yup !!", "Checking Wrong Questions");

					// These deletions run after the recount, so the totals keep counting removed
					// questions until the next recount.
					String wrong_questions_url = "https://content-bucket.example/comprehension_wrong_questions.json";

					JSONParser wrong_questions_parser = new JSONParser();

					JSONObject wrong_questions_json = wrong_questions_parser.readJsonFromUrl(wrong_questions_url);
					
					
					JSONArray wrong_questions = wrong_questions_json.getJSONArray("details");

					for (int i = 0; i < wrong_questions.length(); i++) {

						JSONObject c = wrong_questions.getJSONObject(i);
						int server_id= Integer.parseInt(c
								.getString("id"));
						
							String delete_question_query = "DELETE FROM comprehension_questions "
									+ "where server_id ="+server_id;

							database.execSQL(delete_question_query);
						
							
					} // End For

					is_everything_ok = true;

				} catch (Exception e) {
					// Any failure stops the remaining steps. Rows already inserted or deleted stay in
					// place; the new sync row goes.
					e.printStackTrace();
					database.execSQL("DELETE FROM last_sync where last_sync = ? and type = ?", new Object[] { sync_start, type });
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Log.d("Total new Article", String.valueOf(total_article_download));

			try {

				// Silent path: reads the latest new_comprehension setting; with no row it stays 0
				// and no notification is sent.
				if (is_from_gcm) {
					int is_notification_enable = 0;
					String query1 = "Select value" + " FROM notification where "
							+ " type='new_comprehension'"
							+ " ORDER BY id DESC LIMIT 1";

					Cursor friendCursor1 = database.rawQuery(query1, null);
					friendCursor1.moveToFirst();

					while (!friendCursor1.isAfterLast()) {

						is_notification_enable = friendCursor1.getInt(0);
						friendCursor1.moveToNext();

					}
					friendCursor1.close();
					
					// Both a setting of 1 and at least one new topic are needed, since the counter
					// ignores questions.
					if (is_notification_enable == 1 && total_article_download > 0) {
						DisplayNewArticlesNotification();
					} else {
						System.out.println("Notification skipped");
					}

					
				} else if (is_cancalled) {
					// already cancelled
				} else {

					// Interactive path: one of four messages follows, chosen by whether the sync
					// ran, whether it succeeded and how many topics arrived.
					Asycdialog.dismiss();

					// Below 720 the background phase did nothing, so the message reports the
					// minutes since the last sync.
					if (time_difference < 720) {

						open_dialog("Comprehensions are up to date !! \n\n Last Sync "
								+ time_difference
										+ " Minutes Ago");
						
						
					} else {
						if (!is_everything_ok) {

							open_dialog("Downloading Failed !! \n\n Please try again");

						} else if (total_article_download>0) {

							open_dialog("Downloading Complete !! \n\n Dowloaded "
									+ total_article_download
									+ " New Comprehensions !!");
							
							
						} else {

							open_dialog("Downloading Complete !! \n\n No new Comprehensions Found");
							
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			is_cancalled = false;
			// Closed on every path, after which this instance cannot sync again.
			database.close();
		}
	}

	/**
	 * Builds a notification whose tap opens MainActivity with source set to notification.
	 * FLAG_UPDATE_CURRENT with request code 0 updates an existing matching PendingIntent instead
	 * of adding another.
	 */
	private void DisplayNewArticlesNotification() {

		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String local_title = total_article_download + " New  Detailed Articles Added";
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("source", "notification");
		PendingIntent p1 = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(
						context.getResources().getString(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(local_title)).setContentText(local_title);

		mBuilder.setContentIntent(p1);
		Notification n = mBuilder.build();
		// Auto-cancel removes the notification once it is tapped.
		n.flags |= Notification.FLAG_AUTO_CANCEL;

		// Issue the notification here.
		mNotificationManager.notify(2, n);
		// Using the fixed id 2 means a newer notification replaces one still on display instead of
		// stacking.
		Log.d("",
				"Notification sent successfully.");

	}

}
