/*
 * Robolectric tests that give each list adapter two hand-built rows, usually in two different
 * states, and check the texts, colours, visibility and drawables of the rendered row views. Most
 * rows are plain string maps made by map; the RSS adapter takes JSON objects instead. Every row is
 * rendered through row with no recycled view, so each assertion sees a freshly bound view. The
 * background and image helpers compare the resource id a drawable was loaded from, read through
 * Robolectric's shadow, not pixels.
 */
package com.dravaza.aptitude.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravaza.aptitude.R;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each helper adapter renders two rows of its own data. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own bare Activity. It
	 * serves as the adapters' context and as the context of the parent ListView.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static HashMap<String, String> map(String... pairs) {
		HashMap<String, String> map = new HashMap<>();
		// Arguments are read as key, value pairs: map("a", "1", "b", "2") gives {a=1, b=2}. An odd
		// count throws ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
		return map;
	}

	private View row(Adapter adapter, int position) {
		// A null convertView forces the adapter to inflate. The ListView parent lets the row be
		// built as it would be inside a list.
		return adapter.getView(position, null, new ListView(activity));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int color(View row, int id) {
		return ((TextView) row.findViewById(id)).getCurrentTextColor();
	}

	private static int background(View row, int id) {
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static int image(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void currentAffairsQuizRows() {
		// The first row is a completed quiz with download_status "1". The second is a new quiz
		// with "0" and no last_score or accuracy keys, so both states are covered.
		Adapter adapter = new CustomCurrentAffairsListViewAdapter(activity, Arrays.asList(
				map("name", "Week 1", "total_questions", "10", "quiz_status", "completed", "last_score", "8", "accuracy", "80", "download_status", "1"),
				map("name", "Week 2", "total_questions", "15", "quiz_status", "new_list", "download_status", "0")));
		View done = row(adapter, 0), fresh = row(adapter, 1);
		assertEquals("Week 1", text(done, R.id.tv_topic));
		assertEquals("Ques. 10", text(done, R.id.tv_total_questions));
		assertEquals("Completed", text(done, R.id.tv_attampted_status));
		// The expected colour is an opaque ARGB literal. The completed row of the word list
		// expects the same value.
		assertEquals(0xFF05700A, color(done, R.id.tv_attampted_status));
		assertEquals("Score 8", text(done, R.id.tv_last_score));
		assertEquals(View.VISIBLE, done.findViewById(R.id.tv_accuracy).getVisibility());
		assertEquals("Accuracy 80%", text(done, R.id.tv_accuracy));
		// download_status "1" gives "Take Quiz" with the quiz icon; "0" gives "Download" with the
		// download icon, as the fresh row checks below.
		assertEquals("Take Quiz", text(done, R.id.tv_download_status));
		assertEquals(R.drawable.ca_uiz_icon, background(done, R.id.iv_left_icon));
		assertEquals("Ques. 15", text(fresh, R.id.tv_total_questions));
		assertEquals("New Quiz", text(fresh, R.id.tv_attampted_status));
		assertEquals(Color.BLUE, color(fresh, R.id.tv_attampted_status));
		// The fresh row has no score or accuracy, so it shows placeholder text. Accuracy is
		// INVISIBLE, which keeps its space in the layout, not GONE.
		assertEquals("Quiz not taken yet", text(fresh, R.id.tv_last_score));
		assertEquals(View.INVISIBLE, fresh.findViewById(R.id.tv_accuracy).getVisibility());
		assertEquals("Download", text(fresh, R.id.tv_download_status));
		assertEquals(R.drawable.ca_quiz_download_icon, background(fresh, R.id.iv_left_icon));
	}

	@Test
	public void dailyWordListRows() {
		// The word list reuses the quiz row layout ids, but its texts differ: "Words:" in place of
		// "Ques.", and "Read" in place of "Take Quiz".
		Adapter adapter = new CustomDailyWordListAdapter(activity, Arrays.asList(
				map("name", "List 1", "total_questions", "20", "quiz_status", "incomplete", "download_status", "1"),
				map("name", "List 2", "total_questions", "25", "quiz_status", "completed", "download_status", "0")));
		View partial = row(adapter, 0), done = row(adapter, 1);
		assertEquals("List 1", text(partial, R.id.tv_topic));
		assertEquals("Words: 20", text(partial, R.id.tv_total_questions));
		assertEquals("Incomplete", text(partial, R.id.tv_attampted_status));
		assertEquals(Color.RED, color(partial, R.id.tv_attampted_status));
		// An incomplete list shows a red status and this note. Accuracy stays hidden in both
		// word-list states, unlike a completed quiz.
		assertEquals("Few unread words", text(partial, R.id.tv_last_score));
		assertEquals(View.INVISIBLE, partial.findViewById(R.id.tv_accuracy).getVisibility());
		assertEquals("Read", text(partial, R.id.tv_download_status));
		assertEquals(R.drawable.ca_uiz_icon, background(partial, R.id.iv_left_icon));
		assertEquals("Completed", text(done, R.id.tv_attampted_status));
		assertEquals(0xFF05700A, color(done, R.id.tv_attampted_status));
		// In a completed word list, the score field repeats "Completed" in place of a score.
		assertEquals("Completed", text(done, R.id.tv_last_score));
		assertEquals(View.INVISIBLE, done.findViewById(R.id.tv_accuracy).getVisibility());
		assertEquals("Download", text(done, R.id.tv_download_status));
		assertEquals(R.drawable.ca_quiz_download_icon, background(done, R.id.iv_left_icon));
	}

	@Test
	public void detailedTopicRows() {
		// The image each row shows is expected to follow its topic and context pair: the first row
		// expects the national drawable and the second expects flash_card. The count reads "N
		// Article" whatever N is.
		Adapter adapter = new DetailedCurrentAffairsTopicListAdapter(activity, Arrays.asList(
				map("topic", "National", "total_articles", "12", "context", "detailed_ca", "id", "3"),
				map("topic", "Flash Cards", "total_articles", "4", "context", "my_favourite", "id", "2")));
		View news = row(adapter, 0), favourite = row(adapter, 1);
		assertEquals("National", text(news, R.id.tv_topic));
		assertEquals("12 Article", text(news, R.id.tv_total_questions));
		assertEquals(R.drawable.national, image(news, R.id.list_image));
		assertEquals("4 Article", text(favourite, R.id.tv_total_questions));
		assertEquals(R.drawable.flash_card, image(favourite, R.id.list_image));
	}

	@Test
	public void articleRows() {
		// The article field holds HTML. The row must show the rendered text, with tags dropped and
		// &amp; turned into &.
		Adapter adapter = new DetailedCurrentAffairsArtilceListAdapter(activity, Arrays.asList(
				map("heading", "Budget", "date", "01 Feb", "article", "<b>Tax</b> &amp; spending"),
				map("heading", "Summit", "date", "02 Feb", "article", "<p>Leaders meet</p>")));
		View first = row(adapter, 0), second = row(adapter, 1);
		assertEquals("Budget", text(first, R.id.tv_topic));
		assertEquals("01 Feb", text(first, R.id.tv_date));
		assertEquals("Tax & spending", text(first, R.id.tv_article));
		// trim() is needed because Html.fromHtml adds line breaks after a paragraph block.
		assertEquals("Leaders meet", text(second, R.id.tv_article).trim());
	}

	@Test
	public void notificationRows() {
		// is_visible "1" selects the visible drawable and "0" selects the hidden one.
		Adapter adapter = new NotificationSettingAdapter(activity, Arrays.asList(
				map("category", "Maths", "is_visible", "1"),
				map("category", "Reasoning", "is_visible", "0")));
		View on = row(adapter, 0), off = row(adapter, 1);
		assertEquals("Maths", text(on, R.id.tv_topic));
		assertEquals(R.drawable.visible, image(on, R.id.visibility_image));
		assertEquals("Reasoning", text(off, R.id.tv_topic));
		assertEquals(R.drawable.hidden, image(off, R.id.visibility_image));
	}

	@Test
	public void rssRows() throws Exception {
		// The RSS rows carry texts already turned into Spanned by Html.fromHtml, while owner is a
		// plain string. The expected texts are the spans' plain text.
		Adapter adapter = new RssListAdapter(activity, Arrays.asList(
				new JSONObject().put("title", Html.fromHtml("<b>Rates</b> cut")).put("description", Html.fromHtml("By 25 points"))
						.put("date", Html.fromHtml("03 Mar")).put("owner", "Desk"),
				new JSONObject().put("title", Html.fromHtml("Rain &amp; floods")).put("description", Html.fromHtml("<i>North</i> hit"))
						.put("date", Html.fromHtml("04 Mar")).put("owner", "Wire")));
		View first = row(adapter, 0), second = row(adapter, 1);
		assertEquals("Rates cut", text(first, R.id.cf_heading));
		assertEquals("By 25 points", text(first, R.id.cf_description));
		assertEquals("03 Mar", text(first, R.id.cf_date));
		assertEquals("Desk", text(first, R.id.cf_owner));
		assertEquals("Rain & floods", text(second, R.id.cf_heading));
		assertEquals("North hit", text(second, R.id.cf_description));
		assertEquals("Wire", text(second, R.id.cf_owner));
	}
}
