/*
 * Drives the word-list activity against a seeded top_english_word table. It checks wrap-around
 * paging, the favourite toggle and its picture, the favourites-only mode, the go-to grid, the
 * saved reading position, marking a word read by double tap, and the rate prompt. Each test
 * inserts rows through TestData.main_db() before launching, because the activity reads the table
 * during setup. The helpers start the screen with the boolean extra that picks the favourites
 * list, read back what is displayed, and read single columns by word.
 */
package com.dravaza.aptitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DisplayTopWordTest {

	private static ActivityController<DisplayTopWord> start(boolean favourites) {
		// setup() runs create, start and resume, so the list is loaded and the first word is on
		// screen before the controller is returned; the extra key is the same one MainActivity's
		// entries are checked to send in NewScreensTest.
		return Robolectric.buildActivity(DisplayTopWord.class, new Intent().putExtra("display_fevourite", favourites)).setup();
	}

	private static DisplayTopWord open(boolean favourites) {
		return start(favourites).get();
	}

	/** The word and the "n / total" label. */
	private static String shown(DisplayTopWord activity) {
		// Joining both views lets one assertion cover the word and its position, e.g. the third of
		// three words reads "cherry 3 / 3".
		return ((TextView) activity.findViewById(R.id.question)).getText() + " " + ((TextView) activity.findViewById(R.id.current_total)).getText();
	}

	/** Clicks a button and lets its 300 ms slide-in end. */
	private static void press(DisplayTopWord activity, int button) {
		activity.findViewById(button).performClick();
		// Idling 400 ms of main-looper time runs 100 ms past the animation, so anything posted at
		// its end has run before the next assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private static long column(String name, String word) {
		// The word is bound as a ? argument rather than pasted into the SQL; longForQuery returns
		// the first column of the first row, which suits single integer flags such as is_favourite
		// or is_read.
		return DatabaseUtils.longForQuery(TestData.main_db(), "SELECT " + name + " FROM top_english_word WHERE word = ?", new String[] { word });
	}

	private static int favourite_picture(DisplayTopWord activity) {
		// Reads back which drawable resource the button's image was created from, so the normal
		// and active favourite pictures can be told apart without comparing bitmaps.
		return shadowOf(((ImageButton) activity.findViewById(R.id.mark_favourite)).getDrawable()).getCreatedFromResId();
	}

	private static void touch(DisplayTopWord activity, long down_time, long event_time, int action) {
		// Every event is at x 200, y 300 with no meta state; two DOWN/UP pairs close together make
		// up a double tap.
		activity.dispatchTouchEvent(MotionEvent.obtain(down_time, event_time, action, 200, 300, 0));
	}

	@Test
	public void previousFromFirstWrapsToLastAndNextFromLastToFirst() {
		// Rows go in as cherry, apple, banana, yet the screen opens on apple and ends on cherry,
		// so the list is not in insertion order but alphabetical.
		TestData.main_db().execSQL("INSERT INTO top_english_word (word) VALUES ('cherry'), ('apple'), ('banana')");
		DisplayTopWord activity = open(false);
		assertEquals("apple 1 / 3", shown(activity));
		// Back from position 1 of 3 wraps to the last word, and Next from there wraps to the
		// first.
		press(activity, R.id.b_back_button);
		assertEquals("cherry 3 / 3", shown(activity));
		press(activity, R.id.b_next_button);
		assertEquals("apple 1 / 3", shown(activity));
	}

	@Test
	public void favouriteButtonTogglesTheFlagAndItsPicture() {
		TestData.main_db().execSQL("INSERT INTO top_english_word (word) VALUES ('apple')");
		DisplayTopWord activity = open(false);
		assertEquals(R.drawable.qp_fav_btn_normal, favourite_picture(activity));
		// Each click writes the flag straight to the table, so the column query sees it with no
		// pause or reload.
		activity.findViewById(R.id.mark_favourite).performClick();
		assertEquals(1, column("is_favourite", "apple"));
		assertEquals(R.drawable.qp_fav_btn_active, favourite_picture(activity));
		activity.findViewById(R.id.mark_favourite).performClick();
		assertEquals(0, column("is_favourite", "apple"));
		assertEquals(R.drawable.qp_fav_btn_normal, favourite_picture(activity));
	}

	@Test
	public void favouritesModeShowsOnlyFavourites() {
		// banana has is_favourite 0, so the favourites list holds two words and the total reads 2.
		TestData.main_db().execSQL("INSERT INTO top_english_word (word, is_favourite) VALUES ('apple', 1), ('banana', 0), ('cherry', 1)");
		DisplayTopWord activity = open(true);
		assertEquals("apple 1 / 2", shown(activity));
		press(activity, R.id.b_next_button);
		assertEquals("cherry 2 / 2", shown(activity));
	}

	@Test
	public void goToGridCountsReadAndNewWordsAndJumpsToTheTappedOne() {
		// One read row and two unread rows should make the dialog's counts 1 and 2.
		TestData.main_db().execSQL("INSERT INTO top_english_word (word, is_read) VALUES ('apple', 1), ('banana', 0), ('cherry', 0)");
		DisplayTopWord activity = open(false);
		activity.findViewById(R.id.current_total).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("1", ((TextView) dialog.findViewById(R.id.tv_attamp_text_value)).getText().toString());
		assertEquals("2", ((TextView) dialog.findViewById(R.id.tv_new_text_value)).getText().toString());
		((GridView) dialog.findViewById(R.id.grid_view)).performItemClick(null, 2, 0);
		// Grid position 2 is zero-based, so the tap closes the dialog and shows the third word.
		assertFalse(dialog.isShowing());
		assertEquals("cherry 3 / 3", shown(activity));
	}

	@Test
	public void positionIsSavedOnPauseAndOnlyTheAllWordsListResumesThere() {
		// All three rows are favourites, so both lists hold the same words and only the stored
		// offset shows which list wrote it.
		TestData.main_db().execSQL("INSERT INTO top_english_word (word, is_favourite) VALUES ('apple', 1), ('banana', 1), ('cherry', 1)");
		ActivityController<DisplayTopWord> controller = start(false);
		press(controller.get(), R.id.b_next_button);
		// Pausing stores the position: after one Next the zero-based offset is 1.
		controller.pause();
		assertEquals(1, DatabaseUtils.longForQuery(TestData.main_db(), "SELECT offset FROM current_word", null));
		controller.stop().destroy();
		// A fresh all-words screen resumes at offset 1, the second word.
		assertEquals("banana 2 / 3", shown(open(false)));
		// The favourites list starts at its first word, steps from there, and leaves the stored offset alone.
		controller = start(true);
		assertEquals("apple 1 / 3", shown(controller.get()));
		press(controller.get(), R.id.b_next_button);
		assertEquals("banana 2 / 3", shown(controller.get()));
		press(controller.get(), R.id.b_next_button);
		controller.pause();
		// The favourites screen stood on its third word when paused, yet the stored offset is
		// still the 1 left by the all-words list.
		assertEquals(1, DatabaseUtils.longForQuery(TestData.main_db(), "SELECT offset FROM current_word", null));
	}

	@Test
	public void doubleTapMarksTheWordRead() {
		TestData.main_db().execSQL("INSERT INTO top_english_word (word) VALUES ('apple')");
		DisplayTopWord activity = open(false);
		// Times come from uptimeMillis, the clock MotionEvent times use; the second press starts
		// 100 ms after the first release.
		long t = SystemClock.uptimeMillis();
		touch(activity, t, t, MotionEvent.ACTION_DOWN);
		touch(activity, t, t + 50, MotionEvent.ACTION_UP);
		touch(activity, t + 150, t + 150, MotionEvent.ACTION_DOWN);
		touch(activity, t + 150, t + 200, MotionEvent.ACTION_UP);
		assertEquals(1, column("is_read", "apple"));
	}

	/** Launches the screen after the given earlier launches, the first that many days ago; returns the dialog it shows. */
	private static Dialog launch_after(long launches, long days) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Presetting launch_count and date_firstlaunch in the default preferences gives the
		// activity that launch history; days become milliseconds, e.g. 4 days is 345,600,000 ms
		// before now.
		prefs.edit().putLong("launch_count", launches).putLong("date_firstlaunch", System.currentTimeMillis() - days * 24 * 60 * 60 * 1000L).commit();
		// Clearing the recorded dialogs makes getLatestDialog return null unless this launch shows
		// one.
		ShadowDialog.reset();
		open(false);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void appRaterAsksOnSeventhLaunchAfterThreeDaysAndNeverAfterRating() {
		TestData.main_db().execSQL("INSERT INTO top_english_word (word) VALUES ('apple')");
		// Five earlier launches are too few even after four days, and six launches within only two
		// days are too recent; six launches spread over four days make this the seventh launch
		// past three days, and the prompt appears.
		assertNull(launch_after(5, 4));
		assertNull(launch_after(6, 2));
		Dialog ask = launch_after(6, 4);
		// The go-to button opens the app's store listing, seen as the data of the next started
		// activity.
		ask.findViewById(R.id.b_go_to_button).performClick();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.dravaza.aptitude", store.getDataString());
		// After the user has gone to rate, the same history shows no prompt, so that choice is
		// kept across launches.
		assertNull(launch_after(6, 4));
	}
}
