/*
 * Shows today's push-up, sit-up and squat counts, lets the user raise or lower each with paired
 * buttons, and saves them to the database. onCreate reads today's row through
 * TrainingDAO.findByDate and fills the three counters. The click handlers change only those fields
 * and their TextViews, so nothing is stored until onPause writes all three with TrainingDataSet.
 * onWindowFocusChanged rescales the layout, which is laid out on a 480x270 grid, to the screen
 * once, guarded by display_change_flag. The sound player is created in onCreate, played by every
 * button and released in onDestroy.
 */
package com.alvilia.iTraining;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

public class ReviseActivity extends Activity {
    private MediaPlayer se_player = null;

    private TextView pushup_view;
    private TextView situp_view;
    private TextView squat_view;
    /**
     * In-memory counts for today; the minus handlers keep them at zero or above, and onPause is
     * the only place they are saved.
     */
    private int pushup;
    private int situp;
    private int squat;
    /**
     * Day key in yyyy/MM/dd form, fixed in onCreate; onPause saves under this key, not under the
     * day current at pause time.
     */
    private String date;
    private TrainingData tdata;

    /**
     * Stays true until the first rescale; the rescale multiplies the current positions and sizes,
     * so a second pass would scale them again.
     */
    private boolean display_change_flag = true;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.revise);
        pushup_view = (TextView) findViewById(R.id.PushUpCount);
        situp_view = (TextView) findViewById(R.id.SitUpCount);
        squat_view = (TextView) findViewById(R.id.SquatCount);

        this.se_player = MediaPlayer.create(this, R.raw.se3);

        // The database is opened here only for the one lookup and closed right after it; onPause
        // opens its own.
        DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TrainingDAO dao = new TrainingDAO(db);

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1; zero-padding gives the same yyyy/MM/dd
        // text that TrainingDAO.GetImpression builds with SimpleDateFormat, so both match the same
        // rows.
        date = String.format("%04d/%02d/%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE));

        TrainingData tdata = dao.findByDate(date);
        db.close();
        if(tdata != null)
        {
            // データがあれば取得
            pushup = tdata.PushUp;
            situp = tdata.SitUp;
            squat = tdata.Squat;
        }
        else
        {
            // データがなければ0から始める
            // No row exists for today yet, so counting starts at zero. The first row is written in
            // onPause.
            pushup = 0;
            situp = 0;
            squat = 0;
        }

        // 表示
        pushup_view.setText(String.valueOf(pushup));
        situp_view.setText(String.valueOf(situp));
        squat_view.setText(String.valueOf(squat));

        Button pushup_up = (Button) findViewById(R.id.pushup_plus_button);
        Button pushup_down = (Button) findViewById(R.id.pushup_mainasu_button);
        Button situp_up = (Button) findViewById(R.id.situp_plus_button);
        Button situp_down = (Button) findViewById(R.id.situp_mainasu_button);
        Button squat_up = (Button) findViewById(R.id.squat_plus_button);
        Button squat_down = (Button) findViewById(R.id.squat_mainasu_button);

        pushup_up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                se_player.start();

                // Plus has no upper bound; the new value is shown at once but only stored in
                // onPause.
                pushup++;

                pushup_view.setText(String.valueOf(pushup));
            }
        });
        pushup_down.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                se_player.start();

                // Minus stops at zero, so a press at 0 still plays the sound and leaves 0 shown.
                if(pushup > 0)
                    pushup--;

                pushup_view.setText(String.valueOf(pushup));
            }
        });
        situp_up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                se_player.start();

                situp++;

                situp_view.setText(String.valueOf(situp));
            }
        });
        situp_down.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                se_player.start();

                if(situp > 0)
                    situp--;
                situp_view.setText(String.valueOf(situp));
            }
        });
        squat_up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                se_player.start();

                squat++;

                squat_view.setText(String.valueOf(squat));
            }
        });
        squat_down.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                se_player.start();

                if(squat > 0)
                    squat--;

                squat_view.setText(String.valueOf(squat));
            }
        });
	}
    /**
     * Maps a view placed on a 480x270 grid into the w x h box that starts at l,t, changing its
     * AbsoluteLayout params in place; the cast throws if the view sits in another layout. x and y
     * scale in integer math before the offset is added: x=240, w=533, l=107 gives 240*533/480=266,
     * plus 107 is 373. Width and height are replaced only when positive, so MATCH_PARENT and
     * WRAP_CONTENT, which are negative constants, stay as they are; the new size comes from the
     * view's measured size, not from the param.
     */
    private void setNewPos(View view, int w, int h, int l, int t)
    {
        AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        layout.x = layout.x * w / 480 + l;
        layout.y = layout.y * h / 270 + t;
        if(layout.width > 0)
            layout.width = view.getWidth() * w / 480;
        if(layout.height > 0)
            layout.height = view.getHeight() * h / 270;
    }

    /**
     * By the first focus gain the views have been laid out, so record_bak reports its real size
     * here rather than zero.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(display_change_flag)
        {
            View view = findViewById(R.id.record_bak);
            int w = view.getWidth();
            int h = view.getHeight();
            int l = 0;
            int t = 0;


            // Fits a 16:9 box inside record_bak: a wider area keeps the height and is centered
            // horizontally with l, e.g. 1280x600 gives w=1066 and l=107; a taller one keeps the
            // width and is centered vertically with t, e.g. 800x600 gives h=450 and t=75.
            if(w > h * 1.7777777)
            {
                w = (int) (h * 1.7777777);
                l = (view.getWidth() - w) / 2;
            }
            else
            {
                h = (int) (w / 1.7777777);
                t = (view.getHeight() - h) / 2;
            }

            WindowManager windowmanager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display disp = windowmanager.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            disp.getMetrics(outMetrics);

            // The size is divided by scaledDensity before scaling; the offsets stay in pixels, as
            // they are added to pixel positions. At 2.0, w=1066 becomes 533 and l stays 107.
            w = (int) (w / outMetrics.scaledDensity);
            h = (int) (h / outMetrics.scaledDensity);

            // getTextSize returns pixels while setTextSize(float) takes sp, so dividing by
            // 480*scaledDensity turns pixels into sp and scales by w/480 in one step: 40px at
            // density 2.0 with w=533 becomes 40*533/960, about 22.2sp.
            float font_dev = 480 * outMetrics.scaledDensity;

            TextView TextView01 = (TextView) findViewById(R.id.TextView01);
            TextView TextView02 = (TextView) findViewById(R.id.TextView02);
            TextView TextView03 = (TextView) findViewById(R.id.TextView03);
            TextView TextView04 = (TextView) findViewById(R.id.TextView04);
            TextView TextView05 = (TextView) findViewById(R.id.TextView05);
            TextView TextView06 = (TextView) findViewById(R.id.TextView06);
            TextView TextView07 = (TextView) findViewById(R.id.TextView07);
            TextView PushupCount = (TextView) findViewById(R.id.PushUpCount);
            TextView SitupCount = (TextView) findViewById(R.id.SitUpCount);
            TextView SquatCount = (TextView) findViewById(R.id.SquatCount);
            Button pushup_plus_button = (Button) findViewById(R.id.pushup_plus_button);
            Button pushup_mainasu_button = (Button) findViewById(R.id.pushup_mainasu_button);
            Button situp_plus_button = (Button) findViewById(R.id.situp_plus_button);
            Button situp_mainasu_button = (Button) findViewById(R.id.situp_mainasu_button);
            Button squat_plus_button = (Button) findViewById(R.id.squat_plus_button);
            Button squat_mainasu_button = (Button) findViewById(R.id.squat_mainasu_button);

            // Every view on the grid gets the same pair of calls; a view added to the layout needs
            // both lines here or it keeps its unscaled place and text size.
            setNewPos(TextView01, w, h, l, t);
            TextView01.setTextSize(TextView01.getTextSize() * w / font_dev);
            setNewPos(TextView02, w, h, l, t);
            TextView02.setTextSize(TextView02.getTextSize() * w / font_dev);
            setNewPos(TextView03, w, h, l, t);
            TextView03.setTextSize(TextView03.getTextSize() * w / font_dev);
            setNewPos(TextView04, w, h, l, t);
            TextView04.setTextSize(TextView04.getTextSize() * w / font_dev);
            setNewPos(TextView05, w, h, l, t);
            TextView05.setTextSize(TextView05.getTextSize() * w / font_dev);
            setNewPos(TextView06, w, h, l, t);
            TextView06.setTextSize(TextView06.getTextSize() * w / font_dev);
            setNewPos(TextView07, w, h, l, t);
            TextView07.setTextSize(TextView07.getTextSize() * w / font_dev);
            setNewPos(PushupCount, w, h, l, t);
            PushupCount.setTextSize(PushupCount.getTextSize() * w / font_dev);
            setNewPos(SitupCount, w, h, l, t);
            SitupCount.setTextSize(SitupCount.getTextSize() * w / font_dev);
            setNewPos(SquatCount, w, h, l, t);
            SquatCount.setTextSize(SquatCount.getTextSize() * w / font_dev);
            setNewPos(pushup_plus_button, w, h, l, t);
            pushup_plus_button.setTextSize(pushup_plus_button.getTextSize() * w / font_dev);
            setNewPos(pushup_mainasu_button, w, h, l, t);
            pushup_mainasu_button.setTextSize(pushup_mainasu_button.getTextSize() * w / font_dev);
            setNewPos(situp_plus_button, w, h, l, t);
            situp_plus_button.setTextSize(situp_plus_button.getTextSize() * w / font_dev);
            setNewPos(situp_mainasu_button, w, h, l, t);
            situp_mainasu_button.setTextSize(situp_mainasu_button.getTextSize() * w / font_dev);
            setNewPos(squat_plus_button, w, h, l, t);
            squat_plus_button.setTextSize(squat_plus_button.getTextSize() * w / font_dev);
            setNewPos(squat_mainasu_button, w, h, l, t);
            squat_mainasu_button.setTextSize(squat_mainasu_button.getTextSize() * w / font_dev);
            // Cleared only after all views are rescaled, so later focus changes skip the block.
            display_change_flag = false;
        }
    }

    /**
     * Saves on every pause. TrainingDataSet overwrites today's row instead of adding to it, so
     * repeated pauses store the current totals without counting them twice.
     */
    protected void onPause(){
        DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TrainingDAO dao = new TrainingDAO(db);

        tdata = new TrainingData();

        tdata.date = date;
        tdata.PushUp = pushup;
        tdata.SitUp = situp;
        tdata.Squat = squat;
        // Calories are 0.54 per repetition of any kind: 10 push-ups, 10 sit-ups and 10 squats give
        // 30*0.54=16.2.
        tdata.KCal = (float) ((pushup + situp + squat)*0.54);
        
        dao.TrainingDataSet(tdata);
        db.close();

        super.onPause();
    }

    @Override
	protected void onDestroy() {
        se_player.stop();
        se_player.release();
        se_player = null;

        super.onDestroy();
        finish();
	}
}
