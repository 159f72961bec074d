/*
 * Reads all theory rows whose server_id equals the given topic id, in priority order, and shows
 * them through DetailedCurrentAffairsArtilceListAdapter. Each article becomes one map with the
 * keys heading, date and article. The title comes from the topic column of the first row, so all
 * rows of one topic are taken to share it. When nothing matches, the title stays unchanged and the
 * list is empty, with no message.
 */
package com.dravaza.aptitude;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravaza.aptitude.helper.DetailedCurrentAffairsArtilceListAdapter;
import com.dravaza.aptitude.helper.ExternalDbOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists every article of one General Awareness topic: heading, date and text. The intent carries
 * the topic id as the int extra "cat_id".
 */
public class GeneralAwarenessArticleList extends ActionBarActivity {
	private ListView listView;
	HashMap<String, String> map = null;
	ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();
	private SQLiteDatabase database;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_topic_list);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		ll.setVisibility(View.GONE);
		ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.database_name));
		database = dbOpenHelper.openDataBase();
		// Bundle.getInt gives 0 when "cat_id" is absent, and the query then runs with that value.
		int cat_id = getIntent().getExtras().getInt("cat_id");

		String query1 = "SELECT topic, heading, add_date, detail FROM theory where server_id = ? ORDER BY priority ASC";
		Cursor friendCursor1 = database.rawQuery(query1, new String[] { String.valueOf(cat_id) });
		friendCursor1.moveToFirst();
		if (!friendCursor1.isAfterLast()) {
			// The title is set once from the first row, before the loop moves the cursor on.
			getSupportActionBar().setTitle(friendCursor1.getString(0));
			do {
				map = new HashMap<String, String>();
				map.put("heading", friendCursor1.getString(1));
				map.put("date", friendCursor1.getString(2));
				map.put("article", friendCursor1.getString(3));
				topic_data.add(map);
			} while (friendCursor1.moveToNext());
		}
		// The cursor can be closed here because every value has already been copied into
		// topic_data.
		friendCursor1.close();
		listView = (ListView) findViewById(R.id.list);
		// No reference to the adapter is kept because topic_data does not change after this point.
		listView.setAdapter(new DetailedCurrentAffairsArtilceListAdapter(this, topic_data));

		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(getResources().getString(R.string.app_name) + " General Awareness Articles");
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
