/*
 * Presents the top-level picker for one content type, Question Bank, Flash Cards, General
 * Awareness or Comprehension, by grouping rows from the bundled database into a list. onCreate
 * opens the database, reads the type extra and calls populate_list, which fills topic_data for the
 * matching type and binds it to the adapter. A tap passes the row's subject, type and position to
 * open_topic, which chooses the next activity. For General Awareness, the options menu also offers
 * an update action that runs DownloadTheory when a Wi-Fi or mobile connection is up. The database
 * stays open until onDestroy.
 */
package com.dravaza.aptitude;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravaza.aptitude.helper.CustomAdapterTopicMode;
import com.dravaza.aptitude.helper.ExternalDbOpenHelper;
import com.dravaza.content.DownloadTheory;

import java.util.ArrayList;
import java.util.HashMap;

public class DisplayTopicMode extends ActionBarActivity {
	private ListView listView;
	CustomAdapterTopicMode list_adapter;
	HashMap<String, String> map = null;
	/**
	 * Every row holds category, type, subject, langauge and row_id; General Awareness and
	 * Comprehension rows add row_type, and General Awareness topic rows also add subtopics and
	 * server_id.
	 */
	ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();
	private SQLiteDatabase database;
	Context c;
	RelativeLayout rl_display_topic_list;
	/**
	 * Set from the launching intent and compared as an exact string in populate_list, open_topic
	 * and the options menu.
	 */
	String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_topic_list);
		// Cursor to database
		ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.database_name));
		database = dbOpenHelper.openDataBase();
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		// This screen reuses the topic-list layout but loads no banner, so the ad container is
		// hidden.
		ll.setVisibility(View.GONE);
		rl_display_topic_list = (RelativeLayout) findViewById(R.id.rl_display_topic_list);
		c = this;
		getSupportActionBar().setTitle("Select a Topic");
		// Must be read before populate_list, which picks its queries by this value.
		type = getIntent().getExtras().getString("type");
		populate_list();
		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		String screenName = getResources().getString(R.string.app_name) + " " + type + " Topic Mode";
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	private void populate_list() {
		// Each type is tested with its own if, so an unmatched type leaves the list empty but
		// still binds the adapter.
		if (type.equals("Question Bank")) {
			rl_display_topic_list.setBackgroundColor(0xffffbe1c);
			// One row per subject, ordered by how many categories it has, largest first; row_id
			// starts at 4 and rises by one per row, so the third subject gets 6.
			String query1 = "select count (*) as num, subject from Category group by subject order by num desc";
			Cursor friendCursor1 = database.rawQuery(query1, null);
			friendCursor1.moveToFirst();
			int row_id_temp = 4;
			if (!friendCursor1.isAfterLast()) {
				do {
					String category = friendCursor1.getString(1);
					map = new HashMap<String, String>();
					map.put("category", category);
					map.put("type", type);
					map.put("subject", category);
					map.put("langauge", "hin");
					map.put("row_id", String.valueOf(row_id_temp));
					topic_data.add(map);
					row_id_temp = row_id_temp + 1;
				} while (friendCursor1.moveToNext());

			}
			friendCursor1.close();
		}
		if (type.equals("Flash Cards")) {
			rl_display_topic_list.setBackgroundColor(0xffffbe1c);
			// Same shape as the Question Bank list, but counting subjects in cards_category.
			String query1 = "select count (*) as num, subject from cards_category group by subject order by num desc";
			Cursor friendCursor1 = database.rawQuery(query1, null);
			friendCursor1.moveToFirst();
			int row_id_temp = 4;
			if (!friendCursor1.isAfterLast()) {
				do {
					String category = friendCursor1.getString(1);
					map = new HashMap<String, String>();
					map.put("category", category);
					map.put("type", type);
					map.put("subject", category);
					map.put("langauge", "hin");
					map.put("row_id", String.valueOf(row_id_temp));
					topic_data.add(map);
					row_id_temp = row_id_temp + 1;
				} while (friendCursor1.moveToNext());

			}
			friendCursor1.close();
		}
		if (type.equals("General Awareness")) {
			rl_display_topic_list.setBackgroundColor(0xff2968c9);
			int row_id_temp = 1;
			// Subjects are listed in exam_pri order, and each subject row is followed by its own
			// topic rows, so headers and topics alternate in one list.
			String query2 = "SELECT  subject,count(*) as num from theory group by subject order by exam_pri asc";
			Cursor subjectCuresor = database.rawQuery(query2, null);
			subjectCuresor.moveToFirst();
			if (!subjectCuresor.isAfterLast()) {
				do {
					map = new HashMap<String, String>();
					map.put("category", subjectCuresor.getString(0));
					map.put("type", type);
					map.put("subject", subjectCuresor.getString(0));
					map.put("langauge", "hin");
					map.put("row_type", "subject");
					map.put("row_id", String.valueOf(row_id_temp));
					topic_data.add(map);
					// A nested query per subject lists its topics; num counts theory rows for the
					// topic and later decides how open_topic opens it.
					String query1 = "SELECT count(*) as num,topic,server_id FROM theory where subject = ? group by topic order by priority asc ";
					Cursor friendCursor1 = database.rawQuery(query1, new String[] { String.valueOf(subjectCuresor.getString(0)) });
					friendCursor1.moveToFirst();
					if (!friendCursor1.isAfterLast()) {
						do {
							String topic = friendCursor1.getString(1);
							int total_subtopics = friendCursor1.getInt(0);
							int server_id = friendCursor1.getInt(2);
							map = new HashMap<String, String>();
							map.put("category", topic);
							map.put("type", type);
							map.put("subject", topic);
							map.put("langauge", "hin");
							map.put("row_type", "topic");
							map.put("subtopics", String.valueOf(total_subtopics));
							// Topic rows share their subject's row_id, which advances only after
							// all its topics are added: subject one and its topics get 1, subject
							// two and its topics get 2.
							map.put("row_id", String.valueOf(row_id_temp));
							map.put("server_id", String.valueOf(server_id));
							topic_data.add(map);
						} while (friendCursor1.moveToNext());

					}
					friendCursor1.close();

					row_id_temp = row_id_temp + 1;
				} while (subjectCuresor.moveToNext());

			}
			subjectCuresor.close();
		}
		if (type.equals("Comprehension")) {
			rl_display_topic_list.setBackgroundColor(0xff2968c9);
			int row_id_temp = 1;
			// One row per exam name in alphabetical order, each marked as a topic row.
			String query2 = "SELECT  exam_name,count(*) as num from comprehension_tag group by exam_name order by exam_name asc";
			Cursor subjectCuresor = database.rawQuery(query2, null);
			subjectCuresor.moveToFirst();
			if (!subjectCuresor.isAfterLast()) {
				do {
					map = new HashMap<String, String>();
					map.put("category", subjectCuresor.getString(0));
					map.put("type", type);
					map.put("subject", subjectCuresor.getString(0));
					map.put("langauge", "hin");
					map.put("row_type", "topic");
					map.put("row_id", String.valueOf(row_id_temp));
					topic_data.add(map);

					row_id_temp = row_id_temp + 1;
				} while (subjectCuresor.moveToNext());

			}
			subjectCuresor.close();
		}
		listView = (ListView) findViewById(R.id.list);
		list_adapter = new CustomAdapterTopicMode(this, topic_data);
		listView.setAdapter(list_adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				String subject = topic_data.get(position).get("subject");
				// The type comes from the tapped row rather than the field, though populate_list
				// stores the same value in every row.
				String type = topic_data.get(position).get("type");
				int row_id = Integer.parseInt(topic_data.get(position).get("row_id"));
				open_topic(subject, type, row_id, position);
			}

		});
	}

	private void open_topic(String subject, String type, int row_id, int position) {
		// The type test runs first, so rows of other types, which lack row_type, never reach that
		// lookup; a tap on a General Awareness subject header matches no branch and does nothing.
		if (type.equals("General Awareness") && topic_data.get(position).get("row_type").equals("topic")) {
			
			int server_id = Integer.parseInt(topic_data.get(position).get("server_id"));
			// A topic with exactly one theory row opens that article directly; a topic with more
			// opens the article list for its server id.
			if (Integer.parseInt(topic_data.get(position).get("subtopics")) == 1) {

				Intent intent = new Intent(getApplicationContext(), ReadGeneralAwareness.class);
				intent.putExtra("subject", subject);
				intent.putExtra("source", type);
				intent.putExtra("server_id", server_id);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getApplicationContext(), GeneralAwarenessArticleList.class);
				intent.putExtra("cat_id", server_id);
				startActivity(intent);

			}
		}
		if (type.equals("Comprehension")) {
			String category = topic_data.get(position).get("category");
			Intent intent = new Intent(getApplicationContext(), DisplayTopicList.class);
			intent.putExtra("subject", category);
			intent.putExtra("type", type);
			// server_cat_id is sent as the string "0"; DisplayTopicList reads only subject and
			// type from its extras.
			intent.putExtra("server_cat_id", "0");
			startActivity(intent);
		}
		if (type.equals("Question Bank")) {
			// With type "Question Bank", DisplayTopicList takes its Category-table branch for this
			// subject.
			Intent i = new Intent(getApplicationContext(), DisplayTopicList.class);
			i.putExtra("subject", subject);
			i.putExtra("type", type);
			startActivity(i);
		}
		if (type.equals("Flash Cards")) {
			// Flash card subjects go to CardsTopicList with only the subject.
			Intent i = new Intent(getApplicationContext(), CardsTopicList.class);
			i.putExtra("subject", subject);
			startActivity(i);
		}

	}

	/**
	 * Returns true when any network reported as WIFI or MOBILE is connected; networks of other
	 * types are ignored.
	 */
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.online_resiurces_actions, menu);
		MenuItem favourite = menu.findItem(R.id.add_website);
		// The website action is always hidden, and the update action is shown only for General
		// Awareness.
		favourite.setVisible(false);
		if (!type.equals("General Awareness")) {
			MenuItem update_date = menu.findItem(R.id.update_data);
			update_date.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {

		case R.id.update_data:
			// The update needs a connection; otherwise only a toast is shown, and the item counts
			// as handled either way.
			if (haveNetworkConnection()) {
				new DownloadTheory(this);
			} else {
				Toast.makeText(this, "You need to have a working internet !!", Toast.LENGTH_LONG).show();
			}

			return true;
		default:
			return super.onOptionsItemSelected(menuItem);

		}

	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate.
		database.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports this activity's start to Google Analytics; onStop reports the matching stop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
