/*
 * Shows the question categories for one subject, read from the bundled SQLite database, with a
 * banner ad above the list and one native ad row placed inside it. onCreate reads the subject and
 * type extras and builds one map per category into topic_data. It binds that list to the adapter
 * and starts both ad loads. The native ad callback later inserts its own row into the same list
 * and records the row's index in mNativeAdMap. A tap first checks that map, so an ad row opens the
 * ad and any other row starts DisplayQuestion with its category and server id.
 */
package com.dravaza.aptitude;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.dravaza.aptitude.helper.CustomTopicListViewAdapter;
import com.dravaza.aptitude.helper.ExternalDbOpenHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayTopicList extends ActionBarActivity {
	private ListView listView;
	CustomTopicListViewAdapter list_adapter;
	Context context;
	/**
	 * Scratch slot for the row being built; each row gets a fresh map, and the native ad callback
	 * reuses this same field.
	 */
	HashMap<String, String> map = null;
	/**
	 * Rows backing the adapter, keyed by category, total_question, complete_question, complete,
	 * last_attampt and server_cat_id, all held as strings; the click handler indexes it by list
	 * position, so its order must match what the adapter shows.
	 */
	ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();
	private SQLiteDatabase database;
	RelativeLayout rl_discussion, rl_questions;
	String topic;
	private String type;
	TableLayout tl_navigation;
	SharedPreferences sharepreference;
	private AdView adView;
	Boolean admob_bannerloded = false;
	/**
	 * Written only when a non-Comprehension row is tapped; the native ad row copies whatever value
	 * it holds when the ad loads.
	 */
	int server_cat_id;
	LinearLayout layout;

	/**
	 * Maps a list position to the native ad shown there; the click handler treats a missing or
	 * cleared reference as an ordinary category row.
	 */
	private Map<Integer, WeakReference<InMobiNative>> mNativeAdMap = new HashMap<Integer, WeakReference<InMobiNative>>();

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_topic_list);
		context = this;
		RelativeLayout rl_display_topic_list = (RelativeLayout) findViewById(R.id.rl_display_topic_list);
		rl_display_topic_list.setBackgroundColor(Color.parseColor("#1BA1E2"));
		sharepreference = PreferenceManager.getDefaultSharedPreferences(this);
		// Load Ads
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getResources().getString(R.string.AD_UNIT_ID));
		layout = (LinearLayout) findViewById(R.id.ll);
		layout.addView(adView);
		// The banner container stays hidden until onAdLoaded shows it, so a failed load leaves no
		// empty strip on screen.
		layout.setVisibility(View.GONE);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("AE757CC62D85F0227C81B69352CA6486").build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				layout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				layout.setVisibility(View.GONE);
				super.onAdFailedToLoad(errorCode);
			}
		});

		ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.database_name));
		database = dbOpenHelper.openDataBase();
		// Both subject and type come from the launching intent's extras; type decides which table
		// is queried below and which extras the click handler sends.
		String subject = getIntent().getExtras().getString("subject");
		type = getIntent().getExtras().getString("type");

		// Obtain the shared Tracker instance.
		Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		String screenName = getResources().getString(R.string.app_name) + " " + subject + " Page";
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
		// Comprehension categories come from comprehension_tag, one row per tag name with the
		// count of its matching rows and no stored progress; every other type reads stored counts
		// from Category.
		if (type.equals("Comprehension")) {
			String query1 = "SELECT count(*) as num,name,server_cat_id FROM comprehension_tag where exam_name = ? group by name order by name asc ";
			Cursor friendCursor1 = database.rawQuery(query1, new String[] { String.valueOf(subject) });
			System.out.println(query1);
			friendCursor1.moveToFirst();
			if (!friendCursor1.isAfterLast()) {
				do {
					// Rows with a zero count are skipped, which also keeps the percentage division
					// below from dividing by zero.
					if (friendCursor1.getInt(0) > 0) {
						String category = friendCursor1.getString(1);
						int total_qestion = friendCursor1.getInt(0);
						int solved = 0;
						String last_attampt = "";
						int server_cat_id = friendCursor1.getInt(2);
						// solved is fixed at 0 in this branch, so every Comprehension row shows
						// complete as "0".
						String percent = String.valueOf((solved * 100) / (total_qestion));
						map = new HashMap<String, String>();
						map.put("category", category);
						map.put("total_question", String.valueOf(total_qestion));
						map.put("complete_question", String.valueOf(solved));
						map.put("complete", percent);
						map.put("last_attampt", last_attampt);
						map.put("server_cat_id", String.valueOf(server_cat_id));
						topic_data.add(map);
					}
				} while (friendCursor1.moveToNext());

			} else {
				Toast.makeText(this, "No Question Available. Please select another category", Toast.LENGTH_SHORT).show();
			}
			friendCursor1.close();
		} else {
			String query1 = "SELECT category_name, total_questions, solved_questions , last_attampt,server_cat_id FROM Category where ( subject = ?"
					+ ") ORDER BY category_name ASC";
			Cursor friendCursor1 = database.rawQuery(query1, new String[] { String.valueOf(subject) });
			friendCursor1.moveToFirst();
			if (!friendCursor1.isAfterLast()) {
				do {
					// Categories with no questions are left out, and this guard also protects the
					// division that follows.
					if (friendCursor1.getInt(1) > 0) {
						String category = friendCursor1.getString(0);
						int total_qestion = friendCursor1.getInt(1);
						int solved = friendCursor1.getInt(2);
						String last_attampt = friendCursor1.getString(3);
						int server_cat_id = friendCursor1.getInt(4);
						// Integer percentage rounded down: 7 solved of 20 gives 700 / 20 = 35, and
						// 1 solved of 3 gives 100 / 3 = 33.
						String percent = String.valueOf((solved * 100) / (total_qestion));
						map = new HashMap<String, String>();
						map.put("category", category);
						map.put("total_question", String.valueOf(total_qestion));
						map.put("complete_question", String.valueOf(solved));
						map.put("complete", percent);
						map.put("last_attampt", last_attampt);
						map.put("server_cat_id", String.valueOf(server_cat_id));
						topic_data.add(map);
					}
				} while (friendCursor1.moveToNext());

			} else {
				Toast.makeText(this, "No Question Available. Please select another category", Toast.LENGTH_SHORT).show();
			}
			friendCursor1.close();
		}
		listView = (ListView) findViewById(R.id.list);
		// The adapter shares topic_data itself, so the later ad insertion shows up after
		// notifyDataSetChanged.
		list_adapter = new CustomTopicListViewAdapter(this, topic_data);
		listView.setAdapter(list_adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// check if ad available
				WeakReference<InMobiNative> nativeAdRef = mNativeAdMap.get(position);
				// A position mapped to a live native ad is reported as an ad click and opens the
				// ad's landing page instead of a question screen.
				if (nativeAdRef != null && nativeAdRef.get() != null) {
						nativeAdRef.get().reportAdClickAndOpenLandingPage(null);
					
				} else {
					// Comprehension rows pass their type through unchanged, while every other row
					// is sent with type "questions"; both send the category as topic and the
					// server id as an int.
					if (type.equals("Comprehension")) {
						int server_id = Integer.parseInt(topic_data.get(position).get("server_cat_id"));
						topic = topic_data.get(position).get("category");
						Intent intent = new Intent(getApplicationContext(), DisplayQuestion.class);
						intent.putExtra("topic", topic);
						intent.putExtra("type", type);
						intent.putExtra("server_cat_id", server_id);
						startActivity(intent);
					} else {
						topic = topic_data.get(position).get("category");
						// Unlike the Comprehension branch, this stores the id in the field, and
						// the native ad row reads that field if the ad loads later.
						server_cat_id = Integer.parseInt(topic_data.get(position).get("server_cat_id"));
						Intent i = new Intent(getApplicationContext(), DisplayQuestion.class);
						i.putExtra("topic", topic);
						i.putExtra("type", "questions");
						i.putExtra("server_cat_id", server_cat_id);
						startActivity(i);

					}
				}
			}
		});

		// The native ad loads asynchronously after the list is already bound, so it only appears
		// once onAdLoadSucceeded inserts a row.
		InMobiNative inMobiNativeAd = new InMobiNative(1448858514230L, new InMobiNative.NativeAdListener() {
			@Override
			public void onAdLoadSucceeded(final InMobiNative inMobiNative) {
				try {

					// The ad payload is parsed as JSON and its title becomes the row's category
					// text; a malformed payload is only logged, and no ad row is added.
					JSONObject content = new JSONObject((String) inMobiNative.getAdContent());
					map = new HashMap<String, String>();
					map.put("category", content.getString("title"));
					// Zero counts make the ad row render with empty progress like a category that
					// has no work done.
					map.put("total_question", String.valueOf(0));
					map.put("complete_question", String.valueOf(0));
					map.put("complete", "0");
					map.put("last_attampt", "");
					map.put("server_cat_id", String.valueOf(server_cat_id));
					// the ad goes in the fourth row, or at the end of shorter lists
					int adPosition = Math.min(3, topic_data.size());
					// Inserting shifts every later category down one place: with 10 categories the
					// ad takes index 3 and the category formerly at 3 moves to 4.
					topic_data.add(adPosition, map);
					// The same index is recorded, which is what lets the click handler tell the ad
					// row apart from categories.
					mNativeAdMap.put(adPosition, new WeakReference<InMobiNative>(inMobiNative));
					// The adapter receives the position map before it refreshes, so it can render
					// the ad row differently.
					list_adapter.updateNativeAdMap(mNativeAdMap);
					list_adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					Log.e("InMobi", e.toString());

				}
			}

			@Override
			public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
				// On failure only a log line is written; the category list stays as built.
				Log.e("InMobi", "Failed to load ad. " + inMobiAdRequestStatus.getMessage());
			}


            @Override
            public void onAdDisplayed(InMobiNative inMobiNative) {
            }

            @Override
            public void onAdDismissed(InMobiNative inMobiNative) {
            }

            @Override
            public void onUserLeftApplication(InMobiNative inMobiNative) {
            }
        });
        inMobiNativeAd.load();

    }
    /**
     * Shows a dialog with cancel and go-to buttons; cancel only dismisses it, while go-to records
     * the rating, opens the store listing and sends an analytics screen hit.
     */
    private void rate_app_dialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_rate_this_app);
        dialog.setTitle("This content is locked !");

// set the custom dialog components
        TextView go_to_button = (TextView) dialog.findViewById(R.id.b_go_to_button);
        TextView cancel_button = (TextView) dialog.findViewById(R.id.b_cancel_button);


        dialog.show();
// if decline button is clicked, close the custom dialog
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
// if go-to button is clicked, close the custom dialog and open the store page
        go_to_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // is_app_rated and dontshowagain are written together and committed synchronously
                // before the store opens.
                SharedPreferences.Editor edit = sharepreference.edit();
                edit.putInt("is_app_rated", 1);
                edit.putBoolean("dontshowagain", true);
                edit.commit();

                // The market: scheme needs an installed store app; when no activity handles it,
                // the same listing opens through the web URL.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dravaza.aptitude")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dravaza.aptitude")));
                }
                Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
                String screenName = getResources().getString(R.string.app_name) + " Unlock Rating Button";
                t.setScreenName(screenName);
                t.send(new HitBuilders.AppViewBuilder().build());


            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the banner, then closes the database opened in onCreate.
        if (adView != null) adView.destroy();
        database.close();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports this activity's start to Google Analytics; onStop reports the matching stop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
