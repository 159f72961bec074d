/*
 * Loads every question of one category into memory once. It then pages through them with a single
 * offset that the next, back and show buttons share. Each question and its four options are joined
 * into one plain string for the TextView, while the answer and description stay as HTML for the
 * WebView. display_question redraws the card and hides the answer, so the answer appears only
 * after show is pressed for that card. For comprehension sets, the passage read once in onCreate
 * is put in front of every question.
 */
package com.dravaza.aptitude;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravaza.aptitude.helper.ExternalDbOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the questions of one category one at a time on the word card layout, with the answer and
 * its description on the show button. The intent carries "topic", "type" and the int extra
 * "server_cat_id": type "Comprehension" reads the questions of that comprehension tag and shows
 * its passage above each question, any other type reads the questions table.
 */
public class DisplayQuestion extends ActionBarActivity {
	TextView question;
	WebView wb_desciption;
	ImageButton back, next, show_ans;
	Button current_total;
	/**
	 * This is the index into topic_data of the card on screen. The listeners keep it within 0 to
	 * size - 1 through modulo arithmetic.
	 */
	int offset = 0;
	/**
	 * This stays empty unless type is "Comprehension" and a tag row is found, so other types show
	 * only the question text.
	 */
	String passage = "";
	HashMap<String, String> map = null;
	ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();
	private SQLiteDatabase database;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_top_word);
		findViewById(R.id.mark_favourite).setVisibility(View.GONE);
		findViewById(R.id.ll).setVisibility(View.GONE);
		question = (TextView) findViewById(R.id.question);
		wb_desciption = (WebView) findViewById(R.id.description);
		current_total = (Button) findViewById(R.id.current_total);
		back = (ImageButton) findViewById(R.id.b_back_button);
		next = (ImageButton) findViewById(R.id.b_next_button);
		show_ans = (ImageButton) findViewById(R.id.b_show_ans_button);
		ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.database_name));
		database = dbOpenHelper.openDataBase();
		String topic = getIntent().getExtras().getString("topic");
		String type = getIntent().getExtras().getString("type");
		// Bundle.getInt returns 0 when the extra is absent. The value is turned into a string
		// because rawQuery binds string arguments.
		String server_cat_id = String.valueOf(getIntent().getExtras().getInt("server_cat_id"));
		getSupportActionBar().setTitle(topic);

		String query;
		if (type.equals("Comprehension")) {
			// The same server_cat_id value selects the passage here and selects the questions by
			// tag_id in the query below.
			Cursor tagCursor = database.rawQuery("SELECT comprehension FROM comprehension_tag where server_cat_id = ?", new String[] { server_cat_id });
			if (tagCursor.moveToFirst()) {
				// Two line breaks separate the passage from the question text that follows it on
				// the card.
				passage = tagCursor.getString(0) + "\n\n";
			}
			tagCursor.close();
			query = "SELECT question,option_a,option_b,option_c,option_d,ans,description FROM comprehension_questions where tag_id = ? ORDER BY server_id ASC";
		} else {
			query = "SELECT question,option_a,option_b,option_c,option_d,ans,description FROM questions where server_cat_id = ? ORDER BY id ASC";
		}
		Cursor friendCursor = database.rawQuery(query, new String[] { server_cat_id });
		friendCursor.moveToFirst();
		if (!friendCursor.isAfterLast()) {
			do {
				map = new HashMap<String, String>();
				// For example, a question "2+2?" with options 3, 4, 5 and 6 becomes "2+2?\n\n(A)
				// 3\n(B) 4\n(C) 5\n(D) 6".
				map.put("question", friendCursor.getString(0) + "\n\n(A) " + friendCursor.getString(1) + "\n(B) " + friendCursor.getString(2)
						+ "\n(C) " + friendCursor.getString(3) + "\n(D) " + friendCursor.getString(4));
				// HTML line breaks are used here because this string is loaded into the WebView as
				// text/html, not into a TextView.
				map.put("answer", "Answer: " + friendCursor.getString(5) + "<br><br>" + friendCursor.getString(6));
				topic_data.add(map);
			} while (friendCursor.moveToNext());
		}
		friendCursor.close();

		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(getResources().getString(R.string.app_name) + " " + topic + " Questions");
		t.send(new HitBuilders.AppViewBuilder().build());

		// The return keeps display_question and the listeners from running on an empty list, where
		// topic_data.get(offset) would throw.
		if (topic_data.isEmpty()) {
			finish();
			Toast.makeText(this, "No Question Available", Toast.LENGTH_SHORT).show();
			return;
		}
		display_question();

		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Wraps past the last question back to the first.
				offset = (offset + 1) % topic_data.size();
				display_question();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Adding the size before subtracting keeps the value from going negative. With 5
				// questions, offset 0 becomes (0 + 5 - 1) % 5 = 4, the last one.
				offset = (offset + topic_data.size() - 1) % topic_data.size();
				display_question();
			}
		});
		show_ans.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wb_desciption.setVisibility(View.VISIBLE);
				// Setting the encoding to utf-8 makes non-ASCII text in answers and descriptions
				// render correctly.
				wb_desciption.getSettings().setDefaultTextEncodingName("utf-8");
				wb_desciption.loadDataWithBaseURL(null, topic_data.get(offset).get("answer"), "text/html", "utf-8", null);
			}
		});
	}

	private void display_question() {
		// Hiding the WebView means an answer shown for the previous card does not carry over to
		// the new one.
		wb_desciption.setVisibility(View.GONE);
		question.setText(passage + topic_data.get(offset).get("question"));
		// The counter is 1-based: offset 0 of 12 questions shows "1 / 12".
		current_total.setText((offset + 1) + " / " + topic_data.size());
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
