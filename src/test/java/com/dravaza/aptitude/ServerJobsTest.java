/*
 * Runs the download, sync and posting jobs against a local server that answers from files in a
 * temporary folder and records each POST body beside the requested file. Each test writes the
 * replies with serve, starts a job, and idles the main looper so the job's result step runs. It
 * then checks the database rows, the toast or sync dialog text, notifications, or the recorded
 * posts. The server is started before each test and stopped after it.
 */
package com.dravaza.aptitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dravaza.aptitude.helper.JSONParser;
import com.dravaza.content.DownloadCard;
import com.dravaza.content.DownloadComprehension;
import com.dravaza.server.ServerStandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The jobs that talk to the content and quiz servers, against the stand-in on a data folder this test writes. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	/**
	 * Folder prefixes under the data root; a request's host and path map to the file with the same
	 * relative name.
	 */
	private static final String BUCKET = "content-bucket.example/";
	private static final String QUIZ = "quizserver.example/android_apps/daily_current_affairs/";

	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	private ServerStandIn server;
	/**
	 * A bare Activity, built once per test instance, gives the download jobs a context and an
	 * owner for their dialogs and toasts.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Before
	public void startServer() throws Exception {
		server = ServerStandIn.start(data.getRoot());
		// Background work runs at once, and its result when the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void serve(String path, String body) throws Exception {
		File file = new File(data.getRoot(), path);
		// Parent folders are created first, so nested paths made of a host and path segments can
		// be written.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), body);
	}

	private List<String> posts(String path) throws Exception {
		File file = new File(data.getRoot(), path + ".posts");
		// Posts land in a sibling file with a .posts suffix, one line per request; a path that was
		// never posted to gives an empty list.
		return file.exists() ? Files.readAllLines(file.toPath()) : List.of();
	}

	private static String query(String sql) {
		Cursor cursor = TestData.main_db().rawQuery(sql, null);
		StringBuilder rows = new StringBuilder();
		while (cursor.moveToNext()) {
			// Only the first column is read; rows are joined by semicolons, and no rows give an
			// empty string.
			rows.append(rows.length() > 0 ? ";" : "").append(cursor.getString(0));
		}
		cursor.close();
		return rows.toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void readJsonFromUrlThrowsOnABodyThatIsNotJson() throws Exception {
		serve("content.example/plain.txt", "no json here");
		// A body that is not JSON ends in JSONException rather than in an empty result.
		assertThrows(JSONException.class, () -> new JSONParser().readJsonFromUrl("http://content.example/plain.txt"));
	}

	@Test
	public void downloadCardStoresEachWordOnceThenOnlyTheNewOne() throws Exception {
		String words = "content.example/apps/android_apps/apti_and_lr/get_top_words.php";
		String abate = "{\"id\":\"1\",\"word_id\":\"11\",\"word\":\"abate\",\"detail\":\"lessen\"}";
		serve(words, "{\"details\":[" + abate + "]}");
		// Constructing the job starts it; idle then lets its result reach the database and the
		// screen.
		new DownloadCard(activity);
		idle();
		// The second reply repeats abate with the same ids and adds brevity; the table still holds
		// abate only once, so a word already stored is not inserted again.
		serve(words, "{\"details\":[" + abate + ",{\"id\":\"2\",\"word_id\":\"12\",\"word\":\"brevity\",\"detail\":\"shortness\"}]}");
		new DownloadCard(activity);
		idle();
		assertEquals("abate;brevity", query("Select word FROM top_english_word ORDER BY id"));
	}

	@Test
	public void downloadCardStoresNoWordOfABrokenReplyAndSaysSo() throws Exception {
		serve("content.example/apps/android_apps/apti_and_lr/get_top_words.php",
				"{\"details\":[{\"id\":\"1\",\"word_id\":\"11\",\"word\":\"abate\",\"detail\":\"lessen\"},{\"id\":\"2\"}]}");
		new DownloadCard(activity);
		idle();
		// The second entry lacks word and detail, and the whole reply is dropped, valid abate
		// included, instead of storing part of it.
		assertEquals("", query("Select word FROM top_english_word"));
		assertEquals("Downloading Failed !! Please try again", ShadowToast.getTextOfLatestToast());
	}

	private void serve_comprehensions(String topics, String questions) throws Exception {
		// Each index lists files by end number and url; the url is served from the same folder
		// tree, so the job follows it to topics_1 and questions_1.
		serve(BUCKET + "comprehenson_topic_list.json", "{\"details\":[{\"end\":\"9\",\"url\":\"https://content-bucket.example/topics_1.json\"}]}");
		serve(BUCKET + "topics_1.json", "{\"details\":[" + topics + "]}");
		// The deleted list names topic 2 and the wrong list names question 3, so every sync drops
		// both.
		serve(BUCKET + "comprehension_deleted_topics.json", "{\"details\":[{\"id\":\"2\"}]}");
		serve(BUCKET + "comprehension_question_list.json", "{\"details\":[{\"end\":\"9\",\"url\":\"https://content-bucket.example/questions_1.json\"}]}");
		serve(BUCKET + "questions_1.json", "{\"details\":[" + questions + "]}");
		serve(BUCKET + "comprehension_wrong_questions.json", "{\"details\":[{\"id\":\"3\"}]}");
	}

	private static String topic(int id) {
		return "{\"id\":\"" + id + "\",\"name\":\"Topic " + id + "\",\"exam_name\":\"SSC\",\"comprehension\":\"Text\",\"add_date\":\"2015\",\"written_by\":\"A\"}";
	}

	private static String question(int id, int tag) {
		return "{\"id\":\"" + id + "\",\"tag_id\":\"" + tag + "\",\"question\":\"Q" + id
				+ "\",\"option_a\":\"a\",\"option_b\":\"b\",\"option_c\":\"c\",\"option_d\":\"d\",\"ans\":\"(A)\",\"description\":\"\"}";
	}

	private static String sync_message() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_sync_message)).getText().toString();
	}

	@Test
	public void downloadComprehensionSyncsOnceInTwelveHours() throws Exception {
		// Topics 1 and 2, with three questions that all belong to topic 1.
		serve_comprehensions(topic(1) + "," + topic(2), question(1, 1) + "," + question(2, 1) + "," + question(3, 1));
		new DownloadComprehension(activity);
		idle();
		// Topic 2 is on the deleted list, question 3 on the wrong list; the count was taken before it went.
		assertEquals("1", query("Select server_cat_id FROM comprehension_tag"));
		assertEquals("3", query("Select total_questions FROM comprehension_tag"));
		assertEquals("1;2", query("Select server_id FROM comprehension_questions ORDER BY server_id"));
		assertEquals("comprehension", query("Select type FROM last_sync"));
		assertEquals("Downloading Complete !! \n\n Dowloaded 2 New Comprehensions !!", sync_message());

		// The new reply adds topic 5, but it never arrives: within twelve hours of the recorded
		// sync the job does not fetch and only reports the time of the last sync.
		serve_comprehensions(topic(1) + "," + topic(5), question(1, 1));
		new DownloadComprehension(activity);
		idle();
		assertEquals("1", query("Select server_cat_id FROM comprehension_tag"));
		assertEquals("Comprehensions are up to date !! \n\n Last Sync 0 Minutes Ago", sync_message());
	}

	@Test
	public void failedComprehensionSyncSaysSoAndCanBeRetriedAtOnce() throws Exception {
		serve_comprehensions(topic(1), question(1, 1));
		// Deleting the question index makes the sync fail partway through.
		new File(data.getRoot(), BUCKET + "comprehension_question_list.json").delete();
		new DownloadComprehension(activity);
		idle();
		assertEquals("Downloading Failed !! \n\n Please try again", sync_message());
		// No last_sync row is written on failure, which is why the retry below runs at once
		// instead of waiting.
		assertEquals("", query("Select type FROM last_sync"));

		serve_comprehensions(topic(1), question(1, 1));
		new DownloadComprehension(activity);
		idle();
		assertEquals("1", query("Select server_id FROM comprehension_questions"));
	}

	@Test
	public void downloadComprehensionNotifiesOnlyWhenTheSettingIsOn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		serve_comprehensions(topic(1), question(1, 1));
		// With the new_comprehension setting at 0, the sync stores topic 1 without posting a
		// notification.
		TestData.main_db().execSQL("UPDATE notification SET value = 0 WHERE type = 'new_comprehension'");
		// Built from the application context and an empty Bundle, with no activity involved.
		new DownloadComprehension(new Bundle(), app);
		idle();
		assertEquals(0, shadowOf(notifications).size());

		serve_comprehensions(topic(1) + "," + topic(4), question(1, 1));
		// Removing the last_sync row lifts the twelve-hour wait, so the second sync runs.
		TestData.main_db().execSQL("DELETE FROM last_sync");
		TestData.main_db().execSQL("UPDATE notification SET value = 1 WHERE type = 'new_comprehension'");
		new DownloadComprehension(new Bundle(), app);
		idle();
		assertEquals(1, shadowOf(notifications).size());
		// Topic 4 is the only new topic, so the count is 1; the notification is looked up by id 2
		// and its text read from the android.text extra.
		assertEquals("1 New  Detailed Articles Added", shadowOf(notifications).getNotification(2).extras.getString("android.text"));
	}

	@Test
	public void updateMenuDownloadsTheNewTheoryArticles() throws Exception {
		// A theory row with id 1 is already stored, so the reply's id 1 entry is skipped, "Kept"
		// stays unchanged, and only id 2 is added.
		TestData.main_db().execSQL("INSERT INTO theory (id, server_id, subject, topic, heading, detail) VALUES (1, 3, 'History', 'Empires', 'Kept', '')");
		serve("content.example/apps/android_apps/apti_and_lr/get_theory.php", "{\"details\":["
				+ "{\"id\":1,\"server_id\":3,\"subject\":\"History\",\"topic\":\"Empires\",\"heading\":\"Old\",\"detail\":\"\",\"add_date\":\"\",\"exam_pri\":1,\"priority\":1},"
				+ "{\"id\":2,\"server_id\":3,\"subject\":\"History\",\"topic\":\"Empires\",\"heading\":\"Gupta\",\"detail\":\"Golden age\",\"add_date\":\"2015\",\"exam_pri\":1,\"priority\":2}]}");
		// Robolectric's default networks (mobile connected), named as a device names them.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
			// Each network's type name is set to WIFI or MOBILE, so code that reads the name sees
			// a named connection.
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		DisplayTopicMode screen = Robolectric.buildActivity(DisplayTopicMode.class, new Intent().putExtra("type", "General Awareness")).setup().get();
		// clickMenuItem returns true only if the item is present and its click is handled.
		assertTrue(shadowOf(screen).clickMenuItem(R.id.update_data));
		idle();
		assertEquals("Kept;Gupta", query("Select heading FROM theory ORDER BY id"));

		// The second reply holds a complete entry with id 3 and an entry with only an id; nothing
		// from it is stored, and a failure toast is shown.
		serve("content.example/apps/android_apps/apti_and_lr/get_theory.php", "{\"details\":[{\"id\":3,\"server_id\":3,\"subject\":\"History\",\"topic\":\"Empires\",\"heading\":\"Maurya\","
				+ "\"detail\":\"\",\"add_date\":\"\",\"exam_pri\":1,\"priority\":3},{\"id\":4}]}");
		assertTrue(shadowOf(screen).clickMenuItem(R.id.update_data));
		idle();
		assertEquals("Kept;Gupta", query("Select heading FROM theory ORDER BY id"));
		assertEquals("Downloading Failed !! Please try again", ShadowToast.getTextOfLatestToast());
	}

	private DailyCurrentAffairsResultAnswersList open_quiz_answers() {
		TestData.db(R.string.ca_quiz_db_name).execSQL("INSERT INTO current_affairs_question (question, option_a, option_b, option_c, option_d, ans, description, server_id, local_id, list_server_id, list_type) "
				+ "VALUES ('Capital?', 'Delhi', 'Agra', 'Pune', 'Goa', '(A)', 'Delhi', 40, 1, 6, 'weekly')");
		// The type, list_type and list_server_id extras match the seeded row, so the list shows
		// that one question.
		return Robolectric.buildActivity(DailyCurrentAffairsResultAnswersList.class,
				new Intent().putExtra("type", "daily_quiz").putExtra("list_type", "weekly").putExtra("list_server_id", 6)).setup().get();
	}

	private static Dialog open_menu(DailyCurrentAffairsResultAnswersList screen) {
		((ListView) screen.findViewById(R.id.list)).performItemClick(null, 0, 0);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void ratingPostsOnceAndKeepsTheServersId() throws Exception {
		String rating = QUIZ + "post_question_rating.php";
		// A line already in the posts file shows the job appends rather than overwrites: one new
		// post makes two lines.
		serve(rating + ".posts", "earlier=1\n");
		DailyCurrentAffairsResultAnswersList screen = open_quiz_answers();
		((RatingBar) open_menu(screen).findViewById(R.id.rb_question_rating)).setRating(4);
		idle();
		assertEquals(2, posts(rating).size());
		// The post carries the question's server_id 40, user_id 0, the rating, and the list's type
		// values.
		assertTrue(posts(rating).get(1).contains("que_id=40&user_id=0&rating=4&list_type=weekly&type=daily_quiz"));
		Cursor row = TestData.db(R.string.ca_quiz_db_name).rawQuery("Select my_rating, server_rating_id FROM current_affairs_question", null);
		row.moveToFirst();
		assertEquals(4, row.getInt(0));
		// Both the user's rating and the id returned by the server are kept on the row.
		assertEquals(2, row.getInt(1));
		row.close();

		((RatingBar) open_menu(screen).findViewById(R.id.rb_question_rating)).setRating(2);
		idle();
		// A second rating of the same question adds no post.
		assertEquals(2, posts(rating).size());
	}

	@Test
	public void reportNeedsThreeCharactersThenReachesTheServer() throws Exception {
		DailyCurrentAffairsResultAnswersList screen = open_quiz_answers();
		open_menu(screen).findViewById(R.id.tr_report_error).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		EditText input = (EditText) report.findViewById(R.id.dialod_input_error_detail);
		// Spaces and a newline around one letter leave a single character, below the
		// three-character minimum, so the dialog stays open with a hint.
		input.setText("  a\n ");
		report.findViewById(R.id.b_go_to_button).performClick();
		assertTrue(report.isShowing());
		assertEquals("Please explain issue...", ShadowToast.getTextOfLatestToast());

		// Only https is open: the report, with the user's email and device id, goes encrypted.
		((HttpServer) ReflectionHelpers.getField(server, "http")).stop(0);
		// CRLF endings, a blank line and a trailing space go in; the recorded post shows one
		// newline, percent-encoded as %0A, with the ends trimmed.
		input.setText("Wrong\r\n\r\nkey ");
		report.findViewById(R.id.b_go_to_button).performClick();
		idle();
		// The dialog closes only once the post has succeeded.
		assertFalse(report.isShowing());
		// Email, device id and app package are sent empty in this environment.
		assertEquals(List.of("id=40&error_detail=Wrong%0Akey&user_id=0&email=&device_id=&app_package="), posts(QUIZ + "post_wrong_questions.php"));
		assertEquals("Thanks for reporting error...", ShadowToast.getTextOfLatestToast());
	}
}
