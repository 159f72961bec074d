/*
 * app_launched is meant to be called once per launch. It bumps the stored count, records the
 * first-launch time once, commits, and only then tests both thresholds. Cancel leaves every stored
 * value as it was, and the count only grows, so the dialog appears again on each later launch
 * until the user chooses to rate.
 */
package com.dravaza.aptitude.helper;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dravaza.aptitude.R;

/**
 * Counts launches in the default preferences and, once the app has been launched often enough over
 * enough days, asks the user to rate it. Rating sets "dontshowagain", after which it never asks.
 */
public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		// The count is incremented before the test, so the seventh launch is the first that can
		// qualify.
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		long date_firstlaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored value of 0 means the first-launch time has never been saved.
		if (date_firstlaunch == 0) {
			date_firstlaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstlaunch);
		}
		// The commit happens before the dialog can open, so the count is saved whatever the user
		// does next.
		editor.commit();
		if (launch_count >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= date_firstlaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L) {
			show_rate_dialog(context, prefs);
		}
	}

	private static void show_rate_dialog(final Context context, final SharedPreferences prefs) {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_rate_this_app);
		dialog.setTitle("Rate this app");
		TextView go_to_button = (TextView) dialog.findViewById(R.id.b_go_to_button);
		TextView cancel_button = (TextView) dialog.findViewById(R.id.b_cancel_button);
		dialog.show();
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		go_to_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The flag is saved before the store opens, so the prompt stays off even if the
				// user never returns to the app.
				prefs.edit().putBoolean("dontshowagain", true).commit();
				try {
					// The market scheme needs a store app to handle it. When no activity handles
					// it, the catch opens the web page for the same package instead.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
				} catch (ActivityNotFoundException anfe) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
				}
			}
		});
	}
}
