/*
 * Shows a fixed menu built from the sections array and routes each tap by the row's text. Each row
 * is a map with the section name under "category" and an empty "type". The word rows start
 * DisplayTopWord with a favourite flag, and the update rows create a download object. Every other
 * row starts DisplayTopicMode with its section name as "type". Start and stop are reported to
 * analytics in onStart and onStop.
 */
package com.dravaza.aptitude;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravaza.aptitude.helper.CustomAdapterTopicMode;
import com.dravaza.content.DownloadCard;
import com.dravaza.content.DownloadComprehension;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's start: one row per section. The first four open the topic picker of that type, the
 * word rows open the word cards, and the update rows download new content.
 */
public class MainActivity extends ActionBarActivity {
	/**
	 * This order is the order of the rows on screen. open_section compares against these exact
	 * strings, so renaming an entry needs the same change there.
	 */
	static final String[] sections = { "Question Bank", "Flash Cards", "General Awareness", "Comprehension", "Top Words",
			"Favourite Words", "Update Top Words", "Update Comprehensions" };
	private ListView listView;
	HashMap<String, String> map = null;
	ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_topic_list);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		ll.setVisibility(View.GONE);
		for (String section : sections) {
			map = new HashMap<String, String>();
			map.put("category", section);
			map.put("type", "");
			topic_data.add(map);
		}
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new CustomAdapterTopicMode(this, topic_data));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes topic_data directly, because topic_data was filled in the same
				// order as sections.
				open_section(topic_data.get(position).get("category"));
			}
		});
		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(getResources().getString(R.string.app_name) + " Main Page");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	private void open_section(String section) {
		if (section.equals("Top Words") || section.equals("Favourite Words")) {
			Intent intent = new Intent(getApplicationContext(), DisplayTopWord.class);
			// The flag is true only for "Favourite Words". The key is spelled "display_fevourite"
			// and must match what DisplayTopWord reads.
			intent.putExtra("display_fevourite", section.equals("Favourite Words"));
			startActivity(intent);
		} else if (section.equals("Update Top Words")) {
			// The download starts from the constructor, so the object does not need to be kept.
			new DownloadCard(this);
		} else if (section.equals("Update Comprehensions")) {
			new DownloadComprehension(this);
		} else {
			// The remaining sections are Question Bank, Flash Cards, General Awareness and
			// Comprehension. Each passes its own name as "type".
			Intent intent = new Intent(getApplicationContext(), DisplayTopicMode.class);
			intent.putExtra("type", section);
			startActivity(intent);
		}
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
