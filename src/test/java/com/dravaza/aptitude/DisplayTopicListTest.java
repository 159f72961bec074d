/*
 * Checks the topic list screen in its two modes. Question Bank lists a subject's Category rows
 * with a solved percentage, and Comprehension lists an exam's comprehension_tag rows. The helpers
 * build the Intent each mode expects, read row texts through TestData.row_text, and tap the first
 * row to capture the DisplayQuestion Intent the screen starts.
 */
package com.dravaza.aptitude;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DisplayTopicListTest {

	private static DisplayTopicList open(String subject, String type) {
		Intent intent = new Intent().putExtra("subject", subject).putExtra("type", type);
		// Only the Comprehension mode gets a server_cat_id extra, as the String "0", the same way
		// DisplayTopicMode is checked to send it.
		if (type.equals("Comprehension"))
			intent.putExtra("server_cat_id", "0");
		return Robolectric.buildActivity(DisplayTopicList.class, intent).setup().get();
	}

	private static ListView list(DisplayTopicList activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	@Test
	public void questionBankShowsTruncatedPercentAndSkipsEmptyCategories() {
		// Empty has 0 total questions and is left out; Series belongs to another subject, so Maths
		// shows two rows.
		TestData.main_db().execSQL("INSERT INTO Category (subject, category_name, total_questions, solved_questions, server_cat_id) VALUES ('Maths', 'Ages', 20, 7, 1), ('Maths', 'Empty', 0, 0, 2), ('Maths', 'Ratio', 3, 2, 3), ('Reasoning', 'Series', 4, 1, 4)");
		ListView list = list(open("Maths", "Question Bank"));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Ages", TestData.row_text(list, 0, R.id.tv_topic));
		// 7 solved of 20 gives exactly 35%.
		assertEquals("35%", TestData.row_text(list, 0, R.id.tv_proressbar_text));
		assertEquals("Ratio", TestData.row_text(list, 1, R.id.tv_topic));
		// 2 of 3 is 66.67 and shows as 66%, so the percent is truncated, not rounded.
		assertEquals("66%", TestData.row_text(list, 1, R.id.tv_proressbar_text));
	}

	@Test
	public void comprehensionListsTheExamsTags() {
		// The rows are inserted out of order and mixed with another exam's row, so the two SSC
		// tags must come back filtered and sorted with Passage A first.
		TestData.main_db().execSQL("INSERT INTO comprehension_tag (server_cat_id, name, exam_name) VALUES (12, 'Passage B', 'SSC'), (13, 'Other', 'Bank'), (11, 'Passage A', 'SSC')");
		ListView list = list(open("SSC", "Comprehension"));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Passage A", TestData.row_text(list, 0, R.id.tv_topic));
		assertEquals("Passage B", TestData.row_text(list, 1, R.id.tv_topic));
		// Comprehension rows carry no progress here and read 0%.
		assertEquals("0%", TestData.row_text(list, 1, R.id.tv_proressbar_text));
	}

	private static Intent tap_first(String subject, String type) {
		DisplayTopicList activity = open(subject, type);
		list(activity).performItemClick(null, 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		// A tap in either mode must start DisplayQuestion.
		assertEquals(DisplayQuestion.class.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void tapOpensDisplayQuestionWithTopicTypeAndCategoryId() {
		TestData.main_db().execSQL("INSERT INTO Category (subject, category_name, total_questions, server_cat_id) VALUES ('Maths', 'Ages', 5, 31)");
		TestData.main_db().execSQL("INSERT INTO comprehension_tag (server_cat_id, name, exam_name) VALUES (42, 'Passage A', 'SSC')");
		Intent questions = tap_first("Maths", "Question Bank");
		assertEquals("Ages", questions.getStringExtra("topic"));
		// Question Bank passes type "questions" rather than its own mode name, while Comprehension
		// passes its name through; in both modes server_cat_id goes out as an int, though the
		// Comprehension list received it as a String.
		assertEquals("questions", questions.getStringExtra("type"));
		assertEquals(31, questions.getIntExtra("server_cat_id", -1));
		Intent passage = tap_first("SSC", "Comprehension");
		assertEquals("Passage A", passage.getStringExtra("topic"));
		assertEquals("Comprehension", passage.getStringExtra("type"));
		assertEquals(42, passage.getIntExtra("server_cat_id", -1));
	}

	@Test
	public void noRowsShowsNoQuestionToast() {
		for (String type : new String[] { "Question Bank", "Comprehension" }) {
			// The toast record is cleared each round, so the second mode cannot pass on the first
			// mode's toast.
			ShadowToast.reset();
			assertEquals(0, list(open("Nothing", type)).getAdapter().getCount());
			assertEquals(type, "No Question Available. Please select another category", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void failedNativeAdLeavesTheListAsItWas() {
		// The ad would take the fourth row; the stand-in reports onAdLoadFailed.
		TestData.main_db().execSQL("INSERT INTO Category (subject, category_name, total_questions, server_cat_id) VALUES ('Maths', 'A', 1, 1), ('Maths', 'B', 1, 2), ('Maths', 'C', 1, 3), ('Maths', 'D', 1, 4)");
		ListView list = list(open("Maths", "Question Bank"));
		// All four rows remain, with D still fourth, so the failed load neither inserts nor drops
		// a row.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("D", TestData.row_text(list, 3, R.id.tv_topic));
	}
}
