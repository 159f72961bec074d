/*
 * Opens each screen with the extras its caller puts in the Intent and checks what it shows: the
 * main menu's eight entries, questions with their answer, a comprehension passage, card
 * categories, an article list and one article. Rows are seeded in TestData.main_db() before each
 * screen is built, since the screens read them during setup. text reads a TextView, and web_data
 * reads the HTML last loaded into the description WebView.
 */
package com.dravaza.aptitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The screens that the given ones open, each from the Intent its caller builds. */
@RunWith(RobolectricTestRunner.class)
public class NewScreensTest {

	private static <T extends Activity> T open(Class<T> screen, Intent extras) {
		return Robolectric.buildActivity(screen, extras).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String web_data(Activity activity) {
		// Returns the data given to loadDataWithBaseURL, which is how these screens fill the
		// WebView.
		return shadowOf((WebView) activity.findViewById(R.id.description)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void mainActivityEntriesStartTheirSections() {
		// Running AsyncTask work inline lets the update entries start their download during the
		// click itself rather than on a background thread.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		MainActivity activity = open(MainActivity.class, new Intent());
		ListView list = (ListView) activity.findViewById(R.id.list);
		// The eight entries are four content types, the word list and its favourites view, and two
		// update entries.
		assertEquals(8, list.getAdapter().getCount());
		String[] types = { "Question Bank", "Flash Cards", "General Awareness", "Comprehension" };
		for (int i = 0; i < 8; i++) {
			list.performItemClick(null, i, 0);
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (i < 4) {
				assertEquals(DisplayTopicMode.class.getName(), started.getComponent().getClassName());
				assertEquals(types[i], started.getStringExtra("type"));
			} else if (i < 6) {
				assertEquals(DisplayTopWord.class.getName(), started.getComponent().getClassName());
				// The default is the opposite of the expected value, so a missing extra fails:
				// entry 4 must send false and entry 5 true.
				assertEquals(i == 5, started.getBooleanExtra("display_fevourite", i != 5));
			} else {
				// The update entries start a download, which shows its progress dialog.
				assertNull(started);
				assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
				// Closing the progress dialog clears the screen before the next entry is clicked.
				ShadowDialog.getLatestDialog().dismiss();
			}
		}
	}

	@Test
	public void displayQuestionStepsThroughTheCategoryAndShowsTheAnswer() {
		// Only the two rows with server_cat_id 4 belong to the category, so the third row is left
		// out and the total is 2.
		TestData.main_db().execSQL("INSERT INTO questions (server_cat_id, question, option_a, option_b, option_c, option_d, ans, description) VALUES "
				+ "(4, 'Two plus two?', '3', '4', '5', '6', '(B)', 'Add them.'), (4, 'Half of ten?', '5', '2', '4', '8', '(A)', 'Divide.'), (9, 'Other', 'a', 'b', 'c', 'd', '(C)', '')");
		DisplayQuestion activity = open(DisplayQuestion.class, new Intent().putExtra("topic", "Numbers").putExtra("type", "questions").putExtra("server_cat_id", 4));
		// The question is followed by a blank line, then one line per option, each prefixed with
		// its letter.
		assertEquals("Two plus two?\n\n(A) 3\n(B) 4\n(C) 5\n(D) 6", text(activity, R.id.question));
		assertEquals("1 / 2", text(activity, R.id.current_total));
		// Back from the first question wraps to the last, as in the word list.
		activity.findViewById(R.id.b_back_button).performClick();
		assertEquals("2 / 2", text(activity, R.id.current_total));
		assertTrue(text(activity, R.id.question).startsWith("Half of ten?"));
		activity.findViewById(R.id.b_next_button).performClick();
		assertEquals("1 / 2", text(activity, R.id.current_total));
		// The answer WebView stays hidden until Show Answer is pressed, and then holds the key,
		// two breaks and the description.
		assertEquals(View.GONE, activity.findViewById(R.id.description).getVisibility());
		activity.findViewById(R.id.b_show_ans_button).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.description).getVisibility());
		assertEquals("Answer: (B)<br><br>Add them.", web_data(activity));
	}

	@Test
	public void displayQuestionShowsTheComprehensionPassageAboveItsQuestions() {
		// The passage sits on the comprehension_tag row whose server_cat_id the question names as
		// tag_id, so 12 links them.
		TestData.main_db().execSQL("INSERT INTO comprehension_tag (server_cat_id, name, exam_name, comprehension) VALUES (12, 'Rivers', 'SSC', 'The river runs.')");
		TestData.main_db().execSQL("INSERT INTO comprehension_questions (question, option_a, option_b, option_c, option_d, ans, description, server_id, tag_id) VALUES "
				+ "('What runs?', 'river', 'road', 'time', 'dog', '(A)', 'Line one.', 30, 12)");
		DisplayQuestion activity = open(DisplayQuestion.class, new Intent().putExtra("topic", "Rivers").putExtra("type", "Comprehension").putExtra("server_cat_id", 12));
		// The passage comes first, then a blank line, then the question laid out as in the plain
		// case.
		assertEquals("The river runs.\n\nWhat runs?\n\n(A) river\n(B) road\n(C) time\n(D) dog", text(activity, R.id.question));
		assertEquals("1 / 1", text(activity, R.id.current_total));

		DisplayQuestion empty = open(DisplayQuestion.class, new Intent().putExtra("topic", "None").putExtra("type", "questions").putExtra("server_cat_id", 99));
		// With no questions in category 99, the screen finishes itself right after showing a
		// toast.
		assertTrue(empty.isFinishing());
		assertEquals("No Question Available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cardsTopicListShowsTheSubjectsCategoriesWithProgress() {
		// Empty has zero questions and is skipped, and Verbs is another subject, leaving one row.
		TestData.main_db().execSQL("INSERT INTO cards_category (subject, category_name, total_questions, solved_questions, server_cat_id) VALUES "
				+ "('Idioms', 'Animals', 20, 5, 1), ('Idioms', 'Empty', 0, 0, 2), ('Verbs', 'Past', 10, 1, 3)");
		CardsTopicList activity = open(CardsTopicList.class, new Intent().putExtra("subject", "Idioms"));
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Animals", TestData.row_text(list, 0, R.id.tv_topic));
		// 5 solved of 20 gives 25%.
		assertEquals("25%", TestData.row_text(list, 0, R.id.tv_proressbar_text));

		open(CardsTopicList.class, new Intent().putExtra("subject", "Nothing"));
		// A subject with no categories leaves the list empty and shows the same toast as the topic
		// list.
		assertEquals("No Question Available. Please select another category", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void generalAwarenessArticleListShowsEveryArticleOfTheTopic() {
		// Both Empires rows share server_id 5; Wars has 6 and is left out.
		TestData.main_db().execSQL("INSERT INTO theory (id, server_id, subject, topic, heading, detail, add_date, priority) VALUES "
				+ "(1, 5, 'History', 'Empires', 'Maurya', '<b>Founded</b> by Chandragupta', '2015-01-02', 2), (2, 5, 'History', 'Empires', 'Gupta', 'Golden age', '2015-01-03', 1), "
				+ "(3, 6, 'History', 'Wars', 'Panipat', 'Three battles', '2015-01-04', 1)");
		GeneralAwarenessArticleList activity = open(GeneralAwarenessArticleList.class, new Intent().putExtra("cat_id", 5));
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Gupta's priority 1 puts it before Maurya's 2.
		assertEquals("Gupta", TestData.row_text(list, 0, R.id.tv_topic));
		assertEquals("2015-01-02", TestData.row_text(list, 1, R.id.tv_date));
		// The preview shows the detail with its HTML tags stripped.
		assertEquals("Founded by Chandragupta", TestData.row_text(list, 1, R.id.tv_article));
	}

	@Test
	public void readGeneralAwarenessShowsTheTopicsArticle() {
		TestData.main_db().execSQL("INSERT INTO theory (id, server_id, subject, topic, heading, detail) VALUES (7, 8, 'Geography', 'Capitals', 'Capital cities', '<p>Delhi</p>')");
		ReadGeneralAwareness activity = open(ReadGeneralAwareness.class,
				new Intent().putExtra("subject", "Capitals").putExtra("source", "General Awareness").putExtra("server_id", 8));
		// The title comes from the subject extra, which the caller fills with the topic name.
		assertEquals("Capitals", activity.getSupportActionBar().getTitle());
		assertEquals("Capital cities", text(activity, R.id.question));
		// The detail reaches the WebView unchanged, markup included.
		assertEquals("<p>Delhi</p>", web_data(activity));
		// With a single article, the Next button is not shown.
		assertFalse(activity.findViewById(R.id.b_next_button).isShown());
	}
}
