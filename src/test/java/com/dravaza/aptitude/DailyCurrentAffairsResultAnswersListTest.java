/*
 * Robolectric tests for DailyCurrentAffairsResultAnswersList. Each test inserts rows into
 * current_affairs_question of the database named by a string resource through TestData.db. It then
 * starts the activity for list_type "weekly" and list_server_id 5 and checks the rows, the tap
 * menu, the share intent or teardown. The expectations pin the screen's rules: only rows of the
 * requested list appear, ordered by local_id and numbered from 1. Status comes from comparing
 * user_ans with ans, and answer letters are shown as the matching option text.
 */
package com.dravaza.aptitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DailyCurrentAffairsResultAnswersListTest {

	/**
	 * The value tuples below follow this column order. local_id is the tenth value, my_rating the
	 * eleventh and list_server_id the twelfth.
	 */
	private static final String COLUMNS = "INSERT INTO current_affairs_question (question, option_a, option_b, option_c, option_d, ans, user_ans, description, server_id, local_id, my_rating, list_server_id, list_type) VALUES ";

	/**
	 * setup() drives the activity through its start-up lifecycle, so the list is filled before the
	 * test reads it.
	 */
	private static ActivityController<DailyCurrentAffairsResultAnswersList> start(String type) {
		Intent intent = new Intent().putExtra("type", type).putExtra("list_type", "weekly").putExtra("list_server_id", 5);
		return Robolectric.buildActivity(DailyCurrentAffairsResultAnswersList.class, intent).setup();
	}

	private static ListView list(DailyCurrentAffairsResultAnswersList activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	/** Taps a row and returns the question menu it opens. */
	private static Dialog menu(DailyCurrentAffairsResultAnswersList activity, int position) {
		// Only the position matters to the click, so no row view is passed.
		list(activity).performItemClick(null, position, 0);
		// The menu is taken as the most recent dialog Robolectric saw shown.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void rowsShowNumberedQuestionStatusAndAnswers() {
		// The rows are inserted out of local_id order. The expected numbering 1, 2, 3 follows
		// local_id 1, 2, 3, which shows the screen sorts by it.
		TestData.db(R.string.ca_quiz_db_name).execSQL(COLUMNS
				+ "('Wrong one', 'a', 'b', 'c', 'd', '(C)', '(B)', 'x', 13, 3, 0, 5, 'weekly'),"
				+ "('Right one', 'a', 'b', 'c', 'd', '(A)', '(A)', 'x', 11, 1, 0, 5, 'weekly'),"
				+ "('Skipped one', 'a', 'b', 'c', 'd', '(D)', '', 'x', 12, 2, 0, 5, 'weekly'),"
				+ "('Other list', 'a', 'b', 'c', 'd', '(A)', '', 'x', 14, 4, 0, 6, 'weekly')");
		ListView list = list(start("daily_quiz").get());
		// The count is 3 rather than 4 because the "Other list" row has list_server_id 6 and is
		// left out.
		assertEquals(3, list.getAdapter().getCount());
		// Rows are numbered as the number, a period and two spaces before the question.
		assertEquals("1.  Right one", TestData.row_text(list, 0, R.id.tv_question));
		assertEquals("Status: Correct Answer", TestData.row_text(list, 0, R.id.tv_status));
		// The stored answer "(A)" is shown as the text of option a.
		assertEquals("Correct Answer : a", TestData.row_text(list, 0, R.id.tv_correct_answer));
		assertEquals("2.  Skipped one", TestData.row_text(list, 1, R.id.tv_question));
		// An empty user_ans counts as a skipped answer.
		assertEquals("Status: Skipped Answer", TestData.row_text(list, 1, R.id.tv_status));
		assertEquals("Correct Answer : d", TestData.row_text(list, 1, R.id.tv_correct_answer));
		assertEquals("3.  Wrong one", TestData.row_text(list, 2, R.id.tv_question));
		assertEquals("Status: Wrong Answer", TestData.row_text(list, 2, R.id.tv_status));
		// The user's choice "(B)" is shown as option text "b". Only the wrong row is checked for
		// it.
		assertEquals("Your Answer : b", TestData.row_text(list, 2, R.id.tv_your_answer));
		assertEquals("Correct Answer : c", TestData.row_text(list, 2, R.id.tv_correct_answer));
	}

	@Test
	public void onlineQuizReadsItsOwnDatabase() {
		// The row exists only in the online quiz database, so seeing it shows that type
		// "online_quiz" chooses which database is read.
		TestData.db(R.string.online_quiz_db_name).execSQL(COLUMNS + "('Online one', 'a', 'b', 'c', 'd', '(A)', '(A)', 'x', 11, 1, 0, 5, 'weekly')");
		ListView list = list(start("online_quiz").get());
		assertEquals("1.  Online one", TestData.row_text(list, 0, R.id.tv_question));
	}

	@Test
	public void tapOpensTheQuestionMenuWithItsStoredRating() {
		TestData.db(R.string.ca_quiz_db_name).execSQL(COLUMNS
				+ "('Rated', 'a', 'b', 'c', 'd', '(A)', '(A)', 'x', 11, 1, 4, 5, 'weekly'),"
				+ "('Unrated', 'a', 'b', 'c', 'd', '(A)', '(A)', 'x', 12, 2, 0, 5, 'weekly')");
		DailyCurrentAffairsResultAnswersList activity = start("daily_quiz").get();
		Dialog rated = menu(activity, 0);
		assertTrue(rated.isShowing());
		// A stored my_rating of 4 sets the rating bar and the label "Important".
		assertEquals(4f, ((RatingBar) rated.findViewById(R.id.rb_question_rating)).getRating(), 0f);
		assertEquals("Important", ((TextView) rated.findViewById(R.id.tv_rating_value)).getText().toString());
		Dialog unrated = menu(activity, 1);
		assertEquals(0f, ((RatingBar) unrated.findViewById(R.id.rb_question_rating)).getRating(), 0f);
		// A rating of 0 shows the scale hint instead of a label.
		assertEquals("1.Not Important  5.Very Important", ((TextView) unrated.findViewById(R.id.tv_rating_value)).getText().toString());
	}

	@Test
	public void shareSendsThePlainQuestionText() {
		TestData.db(R.string.ca_quiz_db_name).execSQL(COLUMNS + "('Capital of X?', 'Alpha', 'Beta', 'Gamma', 'Delta', '(B)', '(B)', 'Because <b>Beta</b>', 11, 1, 0, 5, 'weekly')");
		DailyCurrentAffairsResultAnswersList activity = start("daily_quiz").get();
		Dialog dialog = menu(activity, 0);
		dialog.findViewById(R.id.tr_share_question).performClick();
		// Tapping share closes the menu before the chooser starts.
		assertFalse(dialog.isShowing());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text starts with "Q). " and the question, then options lettered a) to d),
		// then "Answer) Description:" and the description with its HTML tags removed. startsWith
		// is used, so more text may follow.
		assertTrue(text, text.startsWith("Q). Capital of X?\n\na) Alpha\nb) Beta\nc) Gamma\nd) Delta\nAnswer) Description:\nBecause Beta\n"));
		// No '<' may remain, so every tag must be stripped and not just the b tag.
		assertFalse(text, text.contains("<"));
	}

	@Test
	public void screenClosesWithoutError() {
		TestData.db(R.string.ca_quiz_db_name).execSQL(COLUMNS + "('Q', 'a', 'b', 'c', 'd', '(A)', '(A)', 'x', 11, 1, 0, 5, 'weekly')");
		ActivityController<DailyCurrentAffairsResultAnswersList> controller = start("daily_quiz");
		// Pausing, stopping and destroying runs the screen's teardown code. The test passes only
		// if none of it throws and the activity reports itself destroyed.
		controller.pause().stop().destroy();
		assertTrue(controller.get().isDestroyed());
	}
}
