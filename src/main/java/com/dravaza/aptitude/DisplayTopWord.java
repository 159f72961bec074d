/*
 * Shows one word at a time from the top_english_word table of a bundled SQLite database, either
 * all words or only favourites depending on the "display_fevourite" intent extra, sorted by word
 * and addressed by a zero-based offset. onCreate opens the database, restores the saved offset for
 * the all-words list, counts rows with CountTotal and then calls display_word. The next and back
 * buttons slide the content panel and move the offset with wrap-around once the animation ends.
 * display_word fills the shared fields id, is_favourite and description, which mark_as_favourite,
 * save_question_ans and display_answer then act on for the word on screen. The offset is written
 * to the single-row current_word table on pause, back and destroy, while a banner ad and an
 * interstitial request every 25th word run alongside.
 */
package com.dravaza.aptitude;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravaza.aptitude.helper.AppRater;
import com.dravaza.aptitude.helper.CustomAdapterNumbers;
import com.dravaza.aptitude.helper.ExternalDbOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DisplayTopWord extends ActionBarActivity implements SimpleGestureFilter.SimpleGestureListener
{
    Context  context;
    TextView question ;
    WebView wb_desciption;
    ImageButton back,next,show_ans,mark_favourite;
    LinearLayout layout;
    Button current_total;
    /**
     * Zero-based row index into the ordered list that display_word queries; the counter button
     * shows it plus one.
     */
    int offset=0;
    /**
     * total comes from CountTotal and bounds the wrap-around; the attempted and unattempted counts
     * are refilled by display_numbers each time the go-to dialog opens.
     */
    int total = 0,total_attampt=0,total_unattampt=0;
    SharedPreferences sharepreference;
    /**
     * Favourite flag of the word on screen as read by display_word; mark_as_favourite flips it
     * after each update so repeated taps alternate.
     */
    int is_favourite = 0;
    /**
     * Counts display_word calls, including the first one in onCreate; each multiple of 25 asks for
     * the interstitial.
     */
    int total_question_display = 0;
    /**
     * Chooses whether every query adds the is_favourite = 1 filter, and whether the offset is
     * saved and restored.
     */
    Boolean display_fevourite=false;
    Boolean admob_bannerloded = false;

    HashMap<String, String> map = null;
    /**
     * One map per row with keys Number (1-based), que_id and is_attamp, all stored as strings for
     * CustomAdapterNumbers.
     */
    ArrayList<HashMap<String, String>> topic_data= new ArrayList<HashMap<String, String>>();

    /**
     * Opened once in onCreate; every read and UPDATE in this class runs through it.
     */
    private SQLiteDatabase database;
    private AdView adView;
    private InterstitialAd interstitial;

    /**
     * Fed every touch by dispatchTouchEvent and calls back onSwipe and onDoubleTap on this
     * activity.
     */
    private SimpleGestureFilter detector;
    /**
     * Row id of the word on screen, used by the favourite and read-mark UPDATE statements.
     */
    private int id=0;

    /**
     * HTML from the detail column of the word on screen, rendered only when display_answer runs.
     */
    private String description;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these two calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.display_top_word);
        Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName(getResources().getString(R.string.app_name)+" Display Top words");
        t.send(new HitBuilders.AppViewBuilder().build());

        context = this ;
        AppRater.app_launched(this);
        sharepreference = PreferenceManager.getDefaultSharedPreferences(this);
        // getBoolean returns false when the key is absent, which selects the all-words list.
        display_fevourite = getIntent().getExtras().getBoolean("display_fevourite");
        question = (TextView)findViewById(R.id.question);
        wb_desciption = (WebView)findViewById(R.id.description);
        current_total = (Button)findViewById(R.id.current_total);
        back = (ImageButton)findViewById(R.id.b_back_button);
        next = (ImageButton)findViewById(R.id.b_next_button);
        show_ans = (ImageButton)findViewById(R.id.b_show_ans_button);
        mark_favourite = (ImageButton)findViewById(R.id.mark_favourite);
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getResources().getString(R.string.AD_UNIT_ID));

        // Add the AdView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        layout = (LinearLayout) findViewById(R.id.ll);
        // The banner container starts hidden and the listener below shows it only once an ad
        // arrives.
        layout.addView(adView);
        layout.setVisibility(View.GONE);

        // Create an ad.
        interstitial = new InterstitialAd(DisplayTopWord.this);
        interstitial.setAdUnitId(getResources().getString(R.string.Interstitial_AD_UNIT_ID));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                layout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
               layout.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }
        });
        // The database has to be open before get_current_offset, CountTotal and display_word query
        // it.
        ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.database_name));
        database = dbOpenHelper.openDataBase();

        detector = new SimpleGestureFilter(this, this);

        // Only the all-words list resumes from the stored position; the favourites list always
        // starts at offset 0.
        if (!display_fevourite)
        {
            offset = get_current_offset();
        }

        // CountTotal must run before display_word, because the counter text and the wrap-around in
        // next_question and previous_question both use total.
        CountTotal();
        display_word(offset);

        next.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                next_question();
            }
        });

        back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                previous_question();
            }
        });

        current_total.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                final Dialog dialog = new Dialog(DisplayTopWord.this);
                dialog.setContentView(R.layout.dialog_go_to_numbers);
                dialog.setTitle("Go to question");
                GridView grid_view = (GridView)dialog.findViewById(R.id.grid_view);

                // display_numbers rebuilds topic_data and the two counts, so it has to run before
                // the adapter is made and the counts are shown.
                display_numbers();
                CustomAdapterNumbers adapter = new CustomAdapterNumbers(DisplayTopWord.this, topic_data);
                grid_view.setAdapter(adapter);
                dialog.show();

                TextView tv_attamp_text_value = (TextView)dialog.findViewById(R.id.tv_attamp_text_value);
                tv_attamp_text_value.setText(String.valueOf(total_attampt));

                TextView tv_new_text_value=(TextView)dialog.findViewById(R.id.tv_new_text_value);
                tv_new_text_value.setText(String.valueOf(total_unattampt));

                grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                    {
                        // The grid is built with the same filter and ORDER BY as display_word, so
                        // grid position i is offset i.
                        offset = position;
                        dialog.cancel();
                        display_word(offset);
                    }
                });

                TextView tv_cancel_button = (TextView)dialog.findViewById(R.id.tv_cancel_button);
                tv_cancel_button.setOnClickListener(new Button.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.cancel();
                    }
                });
                TextView tv_finish_button = (TextView)dialog.findViewById(R.id.tv_finish_button);
                // The finish action is hidden because this screen only browses words.
                tv_finish_button.setVisibility(View.GONE);
            }
        });

        mark_favourite.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mark_as_favourite();
            }
        });

        show_ans.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Marking the word as read first makes it count as attempted the next time the
                // go-to dialog is built.
                save_question_ans();
                display_answer();
            }
        });

    }

    /**
     * Shows the current description in the WebView with JavaScript and DOM storage enabled,
     * loading it as inline HTML with no base URL. The second WebViewClient replaces the first one,
     * so only it handles callbacks, and on a load error it hides the view again. display_word
     * hides the view for each new word, so the answer must be asked for again.
     */
    private void display_answer()
    {
        wb_desciption.setVisibility(View.VISIBLE);
        wb_desciption.getSettings().setJavaScriptEnabled(true);
        wb_desciption.getSettings().setPluginState(WebSettings.PluginState.ON);
        wb_desciption.setWebViewClient(new WebViewClient());
        WebSettings webSettings = wb_desciption.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        wb_desciption.getSettings().setJavaScriptEnabled(true);
        wb_desciption.getSettings().setDomStorageEnabled(true); // enable html5 storage
        wb_desciption.getSettings().setDefaultTextEncodingName("utf-8");
        wb_desciption.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);
        wb_desciption.reload();
        wb_desciption.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, final String url)
            {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                Log.i("WEB_VIEW_TEST", "error code:" + errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
                wb_desciption.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uses the same filter and ORDER BY as display_word so that grid positions line up with
     * offsets. Only is_read equal to 1 counts as attempted; for rows with is_read 1, 0, 1 the
     * result is total_attampt 2, total_unattampt 1 and Numbers "1", "2", "3". An empty result
     * leaves topic_data empty and both counts at zero.
     */
    private void display_numbers()
    {
        total_attampt=0;total_unattampt=0;
        String query;
        int is_attamp;
        int questions = 0;
        topic_data.clear();
        if (!display_fevourite)
        {
            query = "Select is_read,server_id FROM top_english_word  ORDER BY word ASC";
        }else
        {
            query = "Select is_read,server_id FROM top_english_word where is_favourite = 1 ORDER BY word ASC";
        }

        Cursor friendCursor = database.rawQuery(query, null);
        friendCursor.moveToFirst();

        if (!friendCursor.isAfterLast()) {
            do {
                questions =questions+1;

                if (friendCursor.getInt(0) == 1)
                {
                    is_attamp = 1;
                    total_attampt=total_attampt+1;
                }
                else
                {
                    is_attamp = 0;
                    total_unattampt=total_unattampt+1;
                }

                map = new HashMap<String, String>();
                map.put("Number", String.valueOf(questions));
                map.put("que_id", String.valueOf(friendCursor.getInt(1)));
                map.put("is_attamp", String.valueOf(is_attamp));
                topic_data.add(map);
            } while (friendCursor.moveToNext());
        }
        friendCursor.close();
    }

    private void previous_question()
    {
        final RelativeLayout rl_question_content = (RelativeLayout)findViewById(R.id.rl_question_content);
        // The panel starts one of its own widths to the left and slides to its normal place over
        // 300 ms.
        TranslateAnimation moveLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE,
                0.0f, Animation.ABSOLUTE, 0.0f);

        moveLeft.setDuration(300);
        moveLeft.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
                // The offset changes only when the slide ends, so the new word appears after the
                // animation. It wraps from the first word to the last; with total 10, offset 0
                // becomes -1 and then 9.
                offset=offset-1;
                if (offset<0){
                    offset = total-1;
                }
                display_word(offset);
                rl_question_content.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation animation)
            {
                rl_question_content.setVisibility(View.VISIBLE);
            }
        });
        rl_question_content.startAnimation(moveLeft);
    }

    private void next_question()
    {
        final RelativeLayout rl_question_content = (RelativeLayout)findViewById(R.id.rl_question_content);
        // Mirror of previous_question: the panel starts one width to the right and slides into
        // place.
        TranslateAnimation moveRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF,0,Animation.ABSOLUTE,0.0f, Animation.ABSOLUTE, 0.0f);

        moveRight.setDuration(300);
        moveRight.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {
                // Wraps from the last word to the first; with total 10, offset 9 becomes 10, which
                // is above 9, so it resets to 0.
                offset=offset+1;
                if (offset>total-1){
                    offset = 0;
                }
                display_word(offset);
                rl_question_content.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation animation) {
                rl_question_content.setVisibility(View.VISIBLE);
            }
        });
        rl_question_content.startAnimation(moveRight);
    }
    /**
     * Toggles is_favourite for the word on screen, using the flag read by the last display_word.
     * total is not recounted here, so in favourites mode a removed word still counts until
     * CountTotal runs again.
     */
    private void mark_as_favourite()
    {
        String query2;
        if(is_favourite == 0)
        {
            query2 = "UPDATE top_english_word set is_favourite = 1 where id = " + id;
            database.execSQL(query2);
            mark_favourite.setImageResource(R.drawable.qp_fav_btn_active);
            Toast.makeText(this, "This card is marked as favourite", Toast.LENGTH_SHORT).show();
            is_favourite = 1;
        }
        else
        {
            query2 = "UPDATE top_english_word set is_favourite = 0 where id = " + id;
            database.execSQL(query2);
            mark_favourite.setImageResource(R.drawable.qp_fav_btn_normal);
            Toast.makeText(this, "This card is removed from favourite", Toast.LENGTH_SHORT).show();
            is_favourite = 0;
        }

    }

    /**
     * Returns the stored offset, or 0 when current_word has no rows; if there were several rows,
     * the last one read would win.
     */
    private int get_current_offset()
    {
        String query;
        int my_offset = 0;
        query = "Select offset as num FROM current_word";
        Cursor friendCursor = database.rawQuery(query, null);
        friendCursor.moveToFirst();
        if (!friendCursor.isAfterLast())
        {
            do
            {
                my_offset = friendCursor.getInt(0);
            }
            while (friendCursor.moveToNext());
        }
        friendCursor.close();
        return  my_offset;
    }

    /**
     * Delete-then-insert keeps current_word at a single row. Only the all-words list stores its
     * offset, since only it resumes from there.
     */
    private void save_current_offset(int offset)
    {
        // The parameter shadows the field; the callers pass the field itself from onPause,
        // onBackPressed and onDestroy.
        if (display_fevourite)
            return;
        String query2;
        query2 = "DELETE FROM  current_word ";
        database.execSQL(query2);

        query2 = "INSERT INTO current_word ( offset) VALUES ( " + offset + ")";
        database.execSQL(query2);
    }

    private void CountTotal()
    {
        String query;
        if (!display_fevourite)
        {
            // COUNT(*) always yields exactly one row, so the loop below assigns total once, and an
            // empty table gives 0.
            query = "Select COUNT(*) as num FROM top_english_word ";
        }else
        {
            query = "Select COUNT(*) as num FROM top_english_word where is_favourite = 1";
        }

        Cursor friendCursor = database.rawQuery(query, null);
        friendCursor.moveToFirst();
        if (!friendCursor.isAfterLast())
        {do
        {
          total=friendCursor.getInt(0);
        }while (friendCursor.moveToNext());
        }
        friendCursor.close();

        // finish() does not stop onCreate. display_word still runs once and shows its own "no
        // words" toast.
        if (total == 0)
        {
            finish();
            Toast.makeText(DisplayTopWord.this, "No Question Available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parameter shadows the offset field, so the increment below changes only the local copy
     * and the field stays zero-based. For example, offset 4 with total 20 shows "5 / 20". LIMIT 1
     * means the loop body runs at most once. When no row matches, question, id, is_favourite and
     * description keep the previous word's values and only a toast is shown.
     */
    private void display_word(int offset)
    {
        // Hides the previous answer so each new word starts with its description closed.
        wb_desciption.setVisibility(View.GONE);
        String query;

        total_question_display = total_question_display + 1;
        // With 25 as the divisor the 25th, 50th, 75th and later calls reach displayInterstitial,
        // which shows nothing unless an ad has loaded.
        if ((total_question_display)%25 == 0)
            displayInterstitial();
        if (!display_fevourite)
        {
            query = "Select word,id,is_favourite,detail FROM top_english_word  " +
                    "ORDER BY word ASC LIMIT 1 OFFSET " + offset;
        }else
        {
            query = "Select word,id,is_favourite,detail FROM top_english_word where is_favourite = 1" +
                    " ORDER BY word ASC LIMIT 1 OFFSET " + offset;
        }

        Cursor friendCursor = database.rawQuery(query, null);
        friendCursor.moveToFirst();

        if (!friendCursor.isAfterLast())
        {
            do
            {
                question.setText(friendCursor.getString(0));
                description = friendCursor.getString(3);
                id = friendCursor.getInt(1);
                is_favourite = friendCursor.getInt(2);
            }
            while (friendCursor.moveToNext());

        }else
        {
            Toast.makeText(DisplayTopWord.this, "No Words is available to display", Toast.LENGTH_SHORT).show();
        }

        friendCursor.close();
        offset = offset+1;
        current_total.setText(offset +" / "+ total);
        // The star icon follows the flag just read, so a favourite shows as active as soon as it
        // appears.
        if(is_favourite==0)
        {
            mark_favourite.setImageResource(R.drawable.qp_fav_btn_normal);
        }
        else
        {
            mark_favourite.setImageResource(R.drawable.qp_fav_btn_active);
        }
    }

    @Override

    public boolean dispatchTouchEvent(MotionEvent me)
    {
        // Call onTouchEvent of SimpleGestureFilter class
        this.detector.onTouchEvent(me);
        // The gesture filter sees each touch before normal dispatch, and the result of the super
        // call is still returned, so buttons and the WebView keep receiving their events.
        return super.dispatchTouchEvent(me);
    }

    @Override
    public void onSwipe(int direction)
    {
        // No direction is handled, so a swipe leaves the word unchanged and navigation goes
        // through the buttons.
        switch (direction)
        {
        }
    }


    @Override
    public void onDoubleTap()
    {
        // A double tap does the same as the show-answer button: mark as read, then reveal.
        save_question_ans();
        display_answer();
    }

    private void save_question_ans()
    {
        // Sets is_read to 1, which display_numbers counts as attempted; a word that is already
        // read stays at 1.
        String query = "UPDATE top_english_word set is_read = 1  where id = " + id;
        database.execSQL(query);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Also runs right after onCreate. The word on screen is not refilled here, so only the
        // all-words list, which showed the stored offset, takes it back.
        if (!display_fevourite)
            offset = get_current_offset();
        // The banner is paused in onPause and resumed here.
        if (adView != null)
        {
            adView.resume();
        }
    }

    @Override
    public void onBackPressed()
    {
        // The offset is saved before the default back handling closes the screen.
        save_current_offset(offset);
        super.onBackPressed();
        finish();
    }

    public void displayInterstitial()
    {
        // If the interstitial is successfully loaded then display it.
        if (interstitial.isLoaded())
        {
            interstitial.show();
        }
    }
    @Override
    public void onPause()
    {
        // Saving here keeps the position even if the process is later killed without onDestroy; in
        // favourites mode save_current_offset returns without writing.
        save_current_offset(offset);
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // The offset is saved again on destroy, and the banner is destroyed before
        // super.onDestroy.
        save_current_offset(offset);
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        // Analytics gets activity start and stop reports paired with onStart and onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
