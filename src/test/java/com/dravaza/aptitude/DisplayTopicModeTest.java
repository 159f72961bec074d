/*
 * Checks the screen that lists the groups within one content type: subjects for Question Bank and
 * Flash Cards, subjects with their topics for General Awareness, and exams for Comprehension. Each
 * test seeds the tables that type reads and opens the screen with the type extra. It then reads
 * all rows, or taps one row and inspects the Intent it starts.
 */
package com.dravaza.aptitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayTopicModeTest {

	private static DisplayTopicMode open(String type) {
		return Robolectric.buildActivity(DisplayTopicMode.class, new Intent().putExtra("type", type)).setup().get();
	}

	private static ListView list(DisplayTopicMode activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	/** Texts of all rows, joined by commas. */
	private static String rows(DisplayTopicMode activity) {
		ListView list = list(activity);
		StringBuilder text = new StringBuilder();
		// Commas go only between rows, so an empty list gives an empty string.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			text.append(i == 0 ? "" : ",").append(TestData.row_text(list, i, R.id.tv_topic));
		return text.toString();
	}

	/** Taps a row and returns the screen it started, or null. */
	private static Intent tap(DisplayTopicMode activity, int position) {
		list(activity).performItemClick(null, position, 0);
		// getNextStartedActivity removes the Intent it returns, so each tap yields only what that
		// tap started, or null if it started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void questionBankAndFlashCardsListSubjectsWithMostRowsFirst() {
		// Reasoning has two categories to Maths's one, so it comes first; Verbs has three card
		// categories to Idioms's one.
		TestData.main_db().execSQL("INSERT INTO Category (subject, category_name, total_questions, server_cat_id) VALUES ('Maths', 'Ages', 5, 1), ('Reasoning', 'Series', 4, 2), ('Reasoning', 'Coding', 3, 3)");
		TestData.main_db().execSQL("INSERT INTO cards_category (subject, category_name) VALUES ('Idioms', 'A'), ('Verbs', 'B'), ('Verbs', 'C'), ('Verbs', 'D')");
		assertEquals("Reasoning,Maths", rows(open("Question Bank")));
		assertEquals("Verbs,Idioms", rows(open("Flash Cards")));
	}

	@Test
	public void generalAwarenessListsEachSubjectHeaderFollowedByItsTopics() {
		// Each subject header is followed by its topics in priority order, Ancient (1) before
		// Modern (2); History precedes Geography, matching its lower exam_pri of 1 against 2.
		TestData.main_db().execSQL("INSERT INTO theory (server_id, subject, topic, exam_pri, priority) VALUES (1, 'History', 'Modern', 1, 2), (2, 'Geography', 'Rivers', 2, 1), (3, 'History', 'Ancient', 1, 1)");
		assertEquals("History,Ancient,Modern,Geography,Rivers", rows(open("General Awareness")));
	}

	@Test
	public void comprehensionListsEachExam() {
		TestData.main_db().execSQL("INSERT INTO comprehension_tag (server_cat_id, name, exam_name) VALUES (1, 'P1', 'SSC'), (2, 'P2', 'Bank'), (3, 'P3', 'SSC')");
		// Each exam appears once even though SSC has two tags, and Bank is listed first.
		assertEquals("Bank,SSC", rows(open("Comprehension")));
	}

	@Test
	public void generalAwarenessTopicOpensItsArticleOrArticleListAndHeaderNothing() {
		// Modern is inserted twice with server_id 9, so that topic has more than one article and
		// opens the article list; Ancient has a single row and opens its article directly.
		TestData.main_db().execSQL("INSERT INTO theory (server_id, subject, topic, priority) VALUES (7, 'History', 'Ancient', 1), (9, 'History', 'Modern', 2), (9, 'History', 'Modern', 2)");
		DisplayTopicMode activity = open("General Awareness");
		// Row 0 is the History header, which starts nothing.
		assertNull(tap(activity, 0));
		Intent article = tap(activity, 1);
		assertEquals(ReadGeneralAwareness.class.getName(), article.getComponent().getClassName());
		assertEquals("Ancient", article.getStringExtra("subject"));
		assertEquals("General Awareness", article.getStringExtra("source"));
		// The article screen receives the topic name under the subject key, along with the row's
		// server_id.
		assertEquals(7, article.getIntExtra("server_id", -1));
		Intent articles = tap(activity, 2);
		assertEquals(GeneralAwarenessArticleList.class.getName(), articles.getComponent().getClassName());
		// The article list receives the server_id under cat_id.
		assertEquals(9, articles.getIntExtra("cat_id", -1));
	}

	@Test
	public void otherTypesOpenTheirTopicLists() {
		TestData.main_db().execSQL("INSERT INTO Category (subject, category_name, total_questions, server_cat_id) VALUES ('Maths', 'Ages', 5, 1)");
		TestData.main_db().execSQL("INSERT INTO cards_category (subject, category_name) VALUES ('Verbs', 'B')");
		TestData.main_db().execSQL("INSERT INTO comprehension_tag (server_cat_id, name, exam_name) VALUES (1, 'P1', 'SSC')");
		Intent questions = tap(open("Question Bank"), 0);
		assertEquals(DisplayTopicList.class.getName(), questions.getComponent().getClassName());
		assertEquals("Maths", questions.getStringExtra("subject"));
		assertEquals("Question Bank", questions.getStringExtra("type"));
		Intent cards = tap(open("Flash Cards"), 0);
		assertEquals(CardsTopicList.class.getName(), cards.getComponent().getClassName());
		assertEquals("Verbs", cards.getStringExtra("subject"));
		Intent passages = tap(open("Comprehension"), 0);
		assertEquals(DisplayTopicList.class.getName(), passages.getComponent().getClassName());
		assertEquals("SSC", passages.getStringExtra("subject"));
		assertEquals("Comprehension", passages.getStringExtra("type"));
		// The Comprehension Intent carries server_cat_id as the String "0", as
		// DisplayTopicListTest passes it.
		assertEquals("0", passages.getStringExtra("server_cat_id"));
	}

	@Test
	public void updateMenuItemShowsOnlyForGeneralAwareness() {
		// Only the General Awareness screen shows the update action, which ServerJobsTest clicks
		// to fetch theory articles.
		assertTrue(shadowOf(open("General Awareness")).getOptionsMenu().findItem(R.id.update_data).isVisible());
		assertFalse(shadowOf(open("Question Bank")).getOptionsMenu().findItem(R.id.update_data).isVisible());
	}
}
