/*
 * Shows a single article for the topic id in the intent by reusing the word card layout. The
 * heading goes into the question TextView and the article HTML into the description WebView. Only
 * the first theory row by priority is read. "source" is used only in the analytics screen name. If
 * no row matches, the card keeps whatever the layout defines.
 */
package com.dravaza.aptitude;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravaza.aptitude.helper.ExternalDbOpenHelper;

/**
 * Shows the one article of a General Awareness topic: the subject as the title, the heading, and
 * the article's HTML. The intent carries "subject", "source" and the topic id "server_id".
 */
public class ReadGeneralAwareness extends ActionBarActivity {
	private SQLiteDatabase database;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_top_word);
		// The word card layout without its buttons and ad row.
		findViewById(R.id.current_total).setVisibility(View.GONE);
		findViewById(R.id.mark_favourite).setVisibility(View.GONE);
		findViewById(R.id.b_back_button).setVisibility(View.GONE);
		findViewById(R.id.b_next_button).setVisibility(View.GONE);
		findViewById(R.id.b_show_ans_button).setVisibility(View.GONE);
		findViewById(R.id.ll).setVisibility(View.GONE);
		ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.database_name));
		database = dbOpenHelper.openDataBase();
		String subject = getIntent().getExtras().getString("subject");
		String source = getIntent().getExtras().getString("source");
		// Bundle.getInt gives 0 when "server_id" is absent.
		int server_id = getIntent().getExtras().getInt("server_id");
		getSupportActionBar().setTitle(subject);

		TextView heading = (TextView) findViewById(R.id.question);
		WebView article = (WebView) findViewById(R.id.description);
		// Sorting by priority with LIMIT 1 picks the same row that GeneralAwarenessArticleList
		// lists first for this id.
		String query = "SELECT heading, detail FROM theory where server_id = ? ORDER BY priority ASC LIMIT 1";
		Cursor friendCursor = database.rawQuery(query, new String[] { String.valueOf(server_id) });
		// moveToFirst returns false on an empty result, so neither the heading nor the article is
		// filled.
		if (friendCursor.moveToFirst()) {
			heading.setText(friendCursor.getString(0));
			article.getSettings().setDefaultTextEncodingName("utf-8");
			// With a null base URL the HTML loads as-is and any relative links in it do not
			// resolve.
			article.loadDataWithBaseURL(null, friendCursor.getString(1), "text/html", "utf-8", null);
		}
		friendCursor.close();

		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(getResources().getString(R.string.app_name) + " " + source + " " + subject);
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
