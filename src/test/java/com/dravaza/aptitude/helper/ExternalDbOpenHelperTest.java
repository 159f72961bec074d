/*
 * Checks that opening the database again through ExternalDbOpenHelper keeps the copy made on first
 * open, so writes made through one handle are seen through later ones.
 */
package com.dravaza.aptitude.helper;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;

import com.dravaza.aptitude.R;
import com.dravaza.aptitude.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExternalDbOpenHelperTest {

	@Test
	public void secondOpenKeepsTheCopyAndWhatTheFirstWrote() {
		// The first open copies the shipped database, with its one settings row.
		assertEquals(1, DatabaseUtils.longForQuery(TestData.main_db(), "SELECT value FROM notification WHERE type = 'new_comprehension'", null));
		// Each main_db() call opens a new handle, so these writes and the reads below go through
		// different handles. That proves the changes are on the shared file, not held in one
		// connection.
		TestData.main_db().execSQL("UPDATE notification SET value = 0");
		TestData.main_db().execSQL("INSERT INTO top_english_word (word) VALUES ('abate')");
		// longForQuery reads the first row only; after the update, every row holds 0.
		assertEquals(0, DatabaseUtils.longForQuery(TestData.main_db(), "SELECT value FROM notification", null));
		// db() with the same resource name reaches the same copy by the other entry point.
		assertEquals("abate", DatabaseUtils.stringForQuery(TestData.db(R.string.database_name), "SELECT word FROM top_english_word", null));
	}
}
