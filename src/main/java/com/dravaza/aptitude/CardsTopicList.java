/*
 * Builds the flash card category list for the subject passed in the intent. It opens the shared
 * database and reads every category of that subject from cards_category in name order. Each
 * category with at least one card becomes a map of display strings, and the list of maps goes to
 * CustomTopicListViewAdapter. Progress is worked out here as a whole percentage, so the adapter
 * only receives text. The screen is reported to analytics once per creation, and onStart and
 * onStop report the activity's start and stop.
 */
package com.dravaza.aptitude;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravaza.aptitude.helper.CustomTopicListViewAdapter;
import com.dravaza.aptitude.helper.ExternalDbOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the flash card categories of one subject with their progress, in the rows of
 * DisplayTopicList. The intent carries the extra "subject".
 */
public class CardsTopicList extends ActionBarActivity {
	private ListView listView;
	CustomTopicListViewAdapter list_adapter;
	HashMap<String, String> map = null;
	ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();
	private SQLiteDatabase database;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_topic_list);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		// The ll row of the shared display_topic_list layout has no use on this screen, so it is
		// hidden.
		ll.setVisibility(View.GONE);
		ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.database_name));
		database = dbOpenHelper.openDataBase();
		// The intent must carry extras holding "subject". The value serves as both the action bar
		// title and the only query argument.
		String subject = getIntent().getExtras().getString("subject");
		getSupportActionBar().setTitle(subject);

		String query1 = "SELECT category_name, total_questions, solved_questions, last_attampt, server_cat_id FROM cards_category where subject = ? ORDER BY category_name ASC";
		Cursor friendCursor1 = database.rawQuery(query1, new String[] { subject });
		// On an empty result moveToFirst leaves the cursor after the last row, so the isAfterLast
		// test sends control to the toast branch.
		friendCursor1.moveToFirst();
		if (!friendCursor1.isAfterLast()) {
			do {
				// As in DisplayTopicList, empty categories are skipped.
				if (friendCursor1.getInt(1) > 0) {
					int total_cards = friendCursor1.getInt(1);
					int read_cards = friendCursor1.getInt(2);
					map = new HashMap<String, String>();
					map.put("category", friendCursor1.getString(0));
					map.put("total_question", String.valueOf(total_cards));
					map.put("complete_question", String.valueOf(read_cards));
					// Integer division truncates. For example, 7 cards read out of 9 gives 700 / 9
					// = 77. The total > 0 check above keeps the divisor from being zero.
					map.put("complete", String.valueOf((read_cards * 100) / total_cards));
					map.put("last_attampt", friendCursor1.getString(3));
					map.put("server_cat_id", String.valueOf(friendCursor1.getInt(4)));
					topic_data.add(map);
				}
			} while (friendCursor1.moveToNext());
		} else {
			// The toast appears only when the subject has no rows at all. If rows exist but every
			// one has zero cards, the list is empty and no message is shown.
			Toast.makeText(this, "No Question Available. Please select another category", Toast.LENGTH_SHORT).show();
		}
		// The cursor can be closed here because every value has already been copied into the maps.
		friendCursor1.close();
		listView = (ListView) findViewById(R.id.list);
		list_adapter = new CustomTopicListViewAdapter(this, topic_data);
		listView.setAdapter(list_adapter);

		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(getResources().getString(R.string.app_name) + " " + subject + " Cards Page");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
