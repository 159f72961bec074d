/*
 * Shows the answer review for one current-affairs quiz list, read from a local SQLite database,
 * and gives each question a menu for rating, sharing and reporting errors. onCreate reads the
 * intent extras, picks and opens the database, then calls fill_answer_list, which turns every
 * question row into a map for the list adapter. Tapping a row calls menu_action, which re-reads
 * that question by server_id and opens a dialog. A rating is written to the local row at once and
 * posted in the background by PostRatingToserver, whose reply id is stored back on the row. Error
 * reports go through report_a_bug, PostErorrToServer and postdevice_details.
 */
package com.dravaza.aptitude;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravaza.aptitude.helper.DailyCurrentAffairResultAnswerAdapter;
import com.dravaza.aptitude.helper.ExternalDbOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class DailyCurrentAffairsResultAnswersList extends ActionBarActivity {

	/**
	 * Banner built in code and added to the ll layout; it is destroyed in onDestroy and resumed in
	 * onResume.
	 */
	private AdView adView;
	HashMap<String, String> map = null;
	/**
	 * One map per question row, in local_id order; list positions match indexes here, so the click
	 * handler looks up server_id by position.
	 */
	ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();

	DailyCurrentAffairResultAnswerAdapter list_adapter;
	private ListView listView;
	private String list_type;
	private SQLiteDatabase database;
	/**
	 * Rating of the question whose menu was opened last; menu_action and the rating bar overwrite
	 * it, and PostRatingToserver reads it when it runs, not when it is created.
	 */
	private int my_local_rating = 0;
	/**
	 * 0 means this question's rating has not yet been stored on the server; menu_action loads it
	 * from the row, and PostRatingToserver replaces it with the server's reply.
	 */
	private int server_rating_id = 0;
	/**
	 * Chosen in onCreate from the "type" extra.
	 */
	private String DB_NAME;
	private String type;
	String topic;
	LinearLayout layout;
	Boolean admob_bannerloded = false;
	int server_cat_id;
	/**
	 * Default 18 until onCreate reads the saved size; it is passed to the adapter as a string
	 * inside every row map.
	 */
	private int current_font_size = 18;
	SharedPreferences sharepreference;
	Context context;
	private String share_question_text;
	private int is_favourite;

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_topic_list);
		context = this;

		// Get tracker.
		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName(getResources().getString(R.string.app_name) + " CA  Quiz Answer page");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		RelativeLayout rl_display_topic_list = (RelativeLayout) findViewById(R.id.rl_display_topic_list);
		rl_display_topic_list.setBackgroundColor(Color.parseColor("#CCCCCC"));

		sharepreference = PreferenceManager.getDefaultSharedPreferences(this);

		// Same preference key and default as the field's initial value, so a missing preference
		// keeps 18.
		current_font_size = sharepreference.getInt("detail_CA_font_size", 18);

		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getResources().getString(R.string.AD_UNIT_ID));

		layout = (LinearLayout) findViewById(R.id.ll);
		layout.addView(adView);
		// The ad container stays hidden until the listener below shows it on a loaded ad or hides
		// it again on a failed load.
		layout.setVisibility(View.GONE);

		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("AE757CC62D85F0227C81B69352CA6486")
		        .build();
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				layout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				layout.setVisibility(View.GONE);
				super.onAdFailedToLoad(errorCode);
			}
		});

		// The launching intent must carry extras: "type" equal to "online_quiz" selects the online
		// quiz database, and any other value selects the current-affairs quiz database.
		type = getIntent().getExtras().getString("type");

		if (type.equals("online_quiz")) {
			DB_NAME = getResources().getString(R.string.online_quiz_db_name);
		} else {
			DB_NAME = getResources().getString(R.string.ca_quiz_db_name);
		}
		list_type = getIntent().getExtras().getString("list_type");

		// Bundle.getInt gives 0 when the extra is absent, and this id filters every query and
		// update below.
		server_cat_id = getIntent().getExtras().getInt("list_server_id");
		ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
		// Opened once and kept for the life of the activity; every query, the rating update and
		// the background rating task use this handle.
		database = dbOpenHelper.openDataBase();
		fill_answer_list();
	}

	private void fill_answer_list() {
		String ans = null;
		String correct_answer = null;
		String your_answer = "";
		String user_ans = "";
		int status = 0;
		// Loads every question of the list: server_cat_id is written into the SQL, list_type is
		// bound as a parameter, and ordering by local_id keeps the numbering shown in each
		// question.
		String query1 = "Select question,option_a,option_b,option_c,option_d,ans,description,"
		        + "server_id,local_id,user_ans,my_rating,server_rating_id,is_favourite FROM "
		        + " current_affairs_question WHERE  ( list_server_id = " + server_cat_id + "  and list_type = ?)" + " ORDER BY local_id ASC ";
		Cursor friendCursor1 = database.rawQuery(query1, new String[] { String.valueOf(list_type) });

		friendCursor1.moveToFirst();
		// An empty result skips the loop, so the adapter below still gets built with an empty
		// list.
		if (!friendCursor1.isAfterLast()) {
			do {

				// Your Answer section
				ans = friendCursor1.getString(5);
				user_ans = friendCursor1.getString(9);

				// 1 = correct, 0 = not answered, 2 = wrong
				if (user_ans.equals(ans)) {
					status = 1;
				} else if (user_ans.equals("")) {
					status = 0;
				} else {
					status = 2;
				}

				// Reset for every row so a previous row's option text cannot carry over when a
				// code matches none of the letters.
				your_answer = "";
				correct_answer = "";
				// Maps the letter code to its option column (1 to 4); a code other than "(A)" to
				// "(D)" leaves the correct answer as an empty string.
				if (ans.equals("(A)")) {
					correct_answer = friendCursor1.getString(1);
				}
				if (ans.equals("(B)")) {
					correct_answer = friendCursor1.getString(2);
				}
				if (ans.equals("(C)")) {
					correct_answer = friendCursor1.getString(3);
				}
				if (ans.equals("(D)")) {
					correct_answer = friendCursor1.getString(4);
				}

				// The same mapping for the user's choice; an unanswered question ("") leaves
				// your_answer empty.
				if (user_ans.equals("(A)")) {
					your_answer = friendCursor1.getString(1);
				}
				if (user_ans.equals("(B)")) {
					your_answer = friendCursor1.getString(2);
				}
				if (user_ans.equals("(C)")) {
					your_answer = friendCursor1.getString(3);
				}
				if (user_ans.equals("(D)")) {
					your_answer = friendCursor1.getString(4);
				}

				map = new HashMap<String, String>();
				// Prefixes the question with its local_id, e.g. local_id 3 gives "3.  " followed
				// by the question text.
				map.put("question", friendCursor1.getInt(8) + ".  " + friendCursor1.getString(0));
				map.put("your_answer", your_answer);
				map.put("correct_answer", correct_answer);
				map.put("explanation", friendCursor1.getString(6));
				map.put("status", String.valueOf(status));
				map.put("server_cat_id", String.valueOf(server_cat_id));
				map.put("current_font_size", String.valueOf(current_font_size));
				// Stored as a string because the map holds only strings; the click handler parses
				// it back with Integer.valueOf.
				map.put("server_id", String.valueOf(friendCursor1.getInt(7)));
				topic_data.add(map);
			} while (friendCursor1.moveToNext());
		}
		friendCursor1.close();

		listView = (ListView) findViewById(R.id.list);

		list_adapter = new DailyCurrentAffairResultAnswerAdapter(this, topic_data);

		listView.setAdapter(list_adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter was built from topic_data itself, so the clicked position indexes it
				// directly.
				int server_id = Integer.valueOf(topic_data.get(position).get("server_id"));
				menu_action(server_id);
			}
		});
	}

	private void menu_action(final int server_id) {
		String question_string = "", answer_a = "", answer_b = "", answer_c = "", answer_d = "", description_string = "";
		// Same columns as the list query, narrowed to one question by server_id; if several rows
		// match, the loop leaves the last one's values.
		String query1 = "Select question,option_a,option_b,option_c,option_d,ans,description,"
		        + "server_id,local_id,user_ans,my_rating,server_rating_id,is_favourite FROM "
		        + " current_affairs_question WHERE  ( list_server_id = " + server_cat_id + "  and list_type = ? and server_id = " + server_id
		        + " )";
		Log.d("query", query1);
		Cursor friendCursor1 = database.rawQuery(query1, new String[] { String.valueOf(list_type) });

		friendCursor1.moveToFirst();
		// With no matching row the strings stay empty and the rating fields keep the values from
		// the previously opened question.
		if (!friendCursor1.isAfterLast()) {
			do {
				question_string = friendCursor1.getString(0);
				answer_a = friendCursor1.getString(1);
				answer_b = friendCursor1.getString(2);
				answer_c = friendCursor1.getString(3);
				answer_d = friendCursor1.getString(4);
				// The HTML break is turned into a real line break by Html.fromHtml below.
				description_string = "Description:<br>" + friendCursor1.getString(6);
				my_local_rating = friendCursor1.getInt(10);
				server_rating_id = friendCursor1.getInt(11);
				is_favourite = friendCursor1.getInt(12);
			} while (friendCursor1.moveToNext());
		}
		friendCursor1.close();

		sharepreference = PreferenceManager.getDefaultSharedPreferences(this);
		// User id defaults to 0 and is appended to the share link.
		int my_user_id = sharepreference.getInt("user_id", 0);

		share_question_text = "Q). " + question_string + "<br><br>a) " + answer_a + "<br>b) " + answer_b + "<br>c) " + answer_c + "<br>d) " + answer_d
		        + "<br> Answer) " + description_string + "<br> To Get more interesting Questions, download this app:<br> http://apps.example/app.php?u="
		        + my_user_id;

		// Html.fromHtml turns the <br> tags into line breaks and drops markup, giving plain text
		// for the text/plain share intent.
		share_question_text =  String.valueOf(Html.fromHtml(share_question_text));

		// this is going to call menu of each quewstion
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_questions_menu);
		TableRow tr_night_mode = (TableRow) dialog.findViewById(R.id.tr_night_mode);
		// The shared menu layout also has night-mode and text-size controls; they are hidden here,
		// leaving rating, report, share and finish.
		tr_night_mode.setVisibility(View.GONE);
		TableRow tr_report_error = (TableRow) dialog.findViewById(R.id.tr_report_error);
		TableRow tr_share_question = (TableRow) dialog.findViewById(R.id.tr_share_question);
		TextView tv_finish_button = (TextView) dialog.findViewById(R.id.tv_finish_button);

		SeekBar seekBar1 = (SeekBar) dialog.findViewById(R.id.seekBar1);
		TextView tv_text_size_text = (TextView) dialog.findViewById(R.id.tv_text_size_text);

		seekBar1.setVisibility(View.GONE);
		tv_text_size_text.setVisibility(View.GONE);

		final RatingBar rb_question_rating = (RatingBar) dialog.findViewById(R.id.rb_question_rating);
		// Set before the change listener is attached, so loading the saved rating does not fire an
		// update or a post.
		rb_question_rating.setRating(my_local_rating);

		final TextView tv_rating_value = (TextView) dialog.findViewById(R.id.tv_rating_value);

		dialog.show();

		tv_finish_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		tr_report_error.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				// The menu is closed before the report dialog opens, so the two dialogs are never
				// shown together.
				report_a_bug(server_id);
			}
		});

		tr_share_question.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

				Intent sharing_intent = new Intent(Intent.ACTION_SEND);
				sharing_intent.setType("text/plain");
				// share_question_text was built for this question when menu_action opened the
				// dialog.
				sharing_intent.putExtra(Intent.EXTRA_TEXT, share_question_text);

				startActivity(Intent.createChooser(sharing_intent, "How do you want to share?"));

			}
		});

		rb_question_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The float rating is truncated, e.g. 3.5 becomes 3.
				my_local_rating = (int) rating;

				// Updating rating in database
				String query = "UPDATE current_affairs_question set my_rating = " + my_local_rating + " where ( server_id = " + server_id + " AND list_type = ?)";
				database.execSQL(query, new Object[] { String.valueOf(list_type) });

				dialog.cancel();

				// Posts only a rating of at least 1 that has no server id yet; e.g. clearing to 0
				// saves locally but posts nothing.
				if (my_local_rating >= 1 && server_rating_id == 0) {
					try {
						new PostRatingToserver(server_id).execute();
					} catch (Exception e) {

					}
				}
			}
		});

		// The label reflects the rating at the moment the menu opens; any other value, including
		// 0, shows the scale hint.
		switch (my_local_rating) {
			case 1:
				tv_rating_value.setText("Not Important");
			break;
			case 2:
				tv_rating_value.setText("Below Average");
			break;
			case 3:
				tv_rating_value.setText("Average");
			break;
			case 4:
				tv_rating_value.setText("Important");
			break;
			case 5:
				tv_rating_value.setText("Very Important");
			break;
			default:
				tv_rating_value.setText("1.Not Important  5.Very Important");
			break;
		}
	}

	private void report_a_bug(final int server_id) {
		try {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialog_report_a_bug);
			dialog.setTitle("Report an error in question");
			final EditText input_button = (EditText) dialog.findViewById(R.id.dialod_input_error_detail);
			TextView go_to_button = (TextView) dialog.findViewById(R.id.b_go_to_button);
			TextView cancel_button = (TextView) dialog.findViewById(R.id.b_cancel_button);

			dialog.show();

			cancel_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});

			go_to_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String explaination = input_button.getText().toString();
					// Trims the text and collapses runs of line breaks, e.g. "bad\n\n\nanswer "
					// becomes "bad\nanswer".
					explaination = explaination.trim().replaceAll("[\r\n]+", "\n");

					// At least 3 characters are needed after trimming; shorter input shows a toast
					// and leaves the dialog open for editing.
					if (explaination.length() >= 3) {
						dialog.dismiss();
						new PostErorrToServer(explaination, server_id).execute();
					} else {
						Toast.makeText(DailyCurrentAffairsResultAnswersList.this, "Please explain issue...", Toast.LENGTH_SHORT).show();
					}

				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the current rating for one question and keeps the server's reply id so the same rating
	 * is not posted twice.
	 */
	class PostRatingToserver extends AsyncTask<Void, Void, Void> {
		int question_id = 0;

		public PostRatingToserver(int question_id) {
			this.question_id = question_id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("Posting rating", "Server_id = " + question_id + " / rating = " + my_local_rating);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Checked again on the background thread because the field may have changed since the
			// task was started.
			if (server_rating_id == 0) {
				try {
					String url = "http://quizserver.example/android_apps/daily_current_affairs/post_question_rating.php";
					// The endpoint follows the same "type" split as the database choice in
					// onCreate.
					if (type.equals("online_quiz")) {
						url = "http://quizserver.example/android_apps/apti_and_lr/post_question_rating.php";
					}

					HttpClient myClient = new DefaultHttpClient();
					HttpPost post = new HttpPost(url);

					List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
					int user_id = PreferenceManager.getDefaultSharedPreferences(DailyCurrentAffairsResultAnswersList.this).getInt("user_id", 0);
					parameters.add(new BasicNameValuePair("que_id", String.valueOf(question_id)));
					parameters.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
					parameters.add(new BasicNameValuePair("rating", String.valueOf(my_local_rating)));
					parameters.add(new BasicNameValuePair("list_type", list_type));
					parameters.add(new BasicNameValuePair("type", type));

					post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

					HttpResponse response = myClient.execute(post);

					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

					StringBuilder b = new StringBuilder();
					String bufferedStringChunk = null;

					// Lines are joined with no separator, so a reply split over lines becomes a
					// single token before parsing.
					while ((bufferedStringChunk = bufferedReader.readLine()) != null) {
						b.append(bufferedStringChunk);
					}
					bufferedReader.close();
					myClient.getConnectionManager().shutdown();

					// server answers with the id of the stored rating
					try {
						String output = b.toString().trim();
						// A non-numeric reply leaves server_rating_id unchanged, so while it stays
						// 0 a later rating change posts again.
						server_rating_id = Integer.parseInt(output);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
				}
			} else {
				Log.d("Return from server", "Rating Already send");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);

			// posted to server so update in database
			String query = "UPDATE current_affairs_question set server_rating_id = " + server_rating_id + " where ( server_id = " + question_id
			        + " AND list_type = ?)";
			database.execSQL(query, new Object[] { String.valueOf(list_type) });
		}
	}

	/**
	 * Sends one error report off the UI thread; exceptions from the network call are only printed.
	 */
	class PostErorrToServer extends AsyncTask<Void, Void, Void> {
		String error;
		int question_id;

		public PostErorrToServer(String error, int question_id) {
			this.error = error;
			this.question_id = question_id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				postdevice_details(error, question_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Shown once the background step ends, whether or not the post succeeded.
			Toast.makeText(DailyCurrentAffairsResultAnswersList.this, "Thanks for reporting error...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a form post with the question id, the report text and the user details saved in
	 * preferences; missing values go out as 0 or an empty string.
	 */
	private void postdevice_details(String error, int question_id) throws ClientProtocolException, IOException {
		String url = "https://quizserver.example/android_apps/daily_current_affairs/post_wrong_questions.php";
		// Picks the endpoint by "type", matching the rating task's split.
		if (type.equals("online_quiz")) {
			url = "https://quizserver.example/android_apps/apti_and_lr/post_wrong_questions_to_server.php";
		}
		HttpClient myClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);

		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair("id", String.valueOf(question_id)));
		parameters.add(new BasicNameValuePair("error_detail", error));
		parameters.add(new BasicNameValuePair("user_id", String.valueOf(sharepreference.getInt("user_id", 0))));
		parameters.add(new BasicNameValuePair("email", sharepreference.getString("useremail", "")));
		parameters.add(new BasicNameValuePair("device_id", sharepreference.getString("device_id", "")));
		parameters.add(new BasicNameValuePair("app_package", sharepreference.getString("app_package", "")));

		post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

		HttpResponse response = myClient.execute(post);

		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

		StringBuilder b = new StringBuilder();
		String bufferedStringChunk = null;

		while ((bufferedStringChunk = bufferedReader.readLine()) != null) {
			b.append(bufferedStringChunk);
		}
		bufferedReader.close();
		myClient.getConnectionManager().shutdown();

		// The server's reply is only printed and has no effect on the screen.
		System.out.println(b.toString().trim());

	}

	@Override
	protected void onDestroy() {
		// Frees the banner created in onCreate before the activity goes away.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the banner each time the screen comes back to the foreground.
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Ends the activity explicitly after the default back handling.
		this.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Get an Analytics tracker to report app starts & uncaught exceptions etc.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
