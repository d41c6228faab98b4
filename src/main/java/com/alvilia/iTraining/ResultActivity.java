/*
 * Shows today's training totals (push-ups, sit-ups, squats, kcal) as counters that count up one
 * after another. onResume reads today's record from the database and starts a 50 ms Timer; on each
 * tick the timer thread advances the first unfinished counter and posts the new text to the UI
 * thread through the Handler. A touch makes every counter jump to its final value. One button
 * opens ReviseActivity, and the other shares a text summary through a chooser. The first window
 * focus rescales every view from a 480x270 layout into a centered 16:9 area.
 */
package com.alvilia.iTraining;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ResultActivity extends Activity implements ViewSwitcher.ViewFactory {
	
	
	/**
	 * Target values from today's record, which the animation counts toward; onResume resets them
	 * to zero when no record exists.
	 */
	private  int pushup = 0;
	private  int situp = 0;
	private  int squat = 0;
	private  float kcal = 0;

	/**
	 * Values currently on screen; the timer thread advances them, and onTouchEvent sets them
	 * straight to the targets.
	 */
	private  int pushup_count = 0;
	private  int situp_count = 0;
	private  int squat_count = 0;
	private  float kcal_count = 0;

	/**
	 * Copies used only for the share text; onResume does not reset them, so they keep the last
	 * loaded record when today's lookup finds none.
	 */
	private  int t_pushup = 0;
	private  int t_situp = 0;
	private  int t_squat = 0;
	private  float t_kcal = 0;

	/**
	 * Per-tick step, set in onResume to value / 30 + 1 so each counter finishes in about 30 ticks;
	 * 95 push-ups give a step of 4.
	 */
	private  int pushup_up;
	private  int situp_up;
	private  int squat_up;
	/**
	 * Each flag becomes true when its counter reaches its target, and the timer moves on to the
	 * next counter only after that.
	 */
	private  boolean pushup_flag = false;
	private  boolean situp_flag = false;
	private  boolean squat_flag = false;
	private  boolean kcal_flag = false;
	
    private TextSwitcher mSwitcherPushUp;
    private TextSwitcher mSwitcherSitUp;
    private TextSwitcher mSwitcherSquat;
    private TextSwitcher mSwitcherKCal;
    private TextView     mComment;
    
    /**
     * Created in onResume and cancelled and nulled in onPause, so a new timer runs each time the
     * screen is shown.
     */
    Timer timer;
    
    /**
     * Created with the activity on the main thread; the timer thread posts every view change
     * through it.
     */
    Handler handler = new Handler();
    
    /**
     * Written on the timer thread and read later inside the posted Runnable.
     */
    String text = new String();
    String comment = new String();
    
    /**
     * onsei_player1 plays a random voice clip when kcal finishes, onsei_player2 plays a tick on
     * each counter step, and se_player plays on button presses.
     */
    private MediaPlayer onsei_player1 = null;
    private MediaPlayer onsei_player2 = null;
    private MediaPlayer se_player = null;
    
    private int[] voice = {R.raw.voice1, R.raw.voice2, R.raw.voice3, R.raw.voice4, R.raw.voice5, R.raw.voice6, R.raw.voice7};
    private int[] back = {R.drawable.result1, R.drawable.result2, R.drawable.result3, R.drawable.result4};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.result);
        
        Random rnd = new Random();        
        // The bounds passed to nextInt (7 and 4) must match the lengths of voice and back.
        onsei_player1 = MediaPlayer.create(this, voice[rnd.nextInt(7)]);
        onsei_player2 = MediaPlayer.create(this, R.raw.se3);
        se_player = MediaPlayer.create(this, R.raw.se5);
        
        ImageView iv = (ImageView)findViewById(R.id.record_bak);
        iv.setImageResource(back[rnd.nextInt(4)]);
        
        pushup  = 0;
        situp   = 0;
        squat   = 0;
        kcal    = 0;
    	pushup_count = 0;
    	situp_count = 0;
    	squat_count = 0;
    	kcal_count = 0;
        
        // for result animation
        // Set up the TextSwitcher's inAnimation and outAnimation
        mSwitcherPushUp = (TextSwitcher) findViewById(R.id.PushupCount);
        // The factory has to be set before any setText call, because the switcher builds its
        // TextViews from it.
        setTextSwitcher(mSwitcherPushUp);
        mSwitcherSitUp = (TextSwitcher) findViewById(R.id.SitupCount);
        setTextSwitcher(mSwitcherSitUp);
        mSwitcherSquat = (TextSwitcher) findViewById(R.id.SquatCount);
        setTextSwitcher(mSwitcherSquat);
        mSwitcherKCal = (TextSwitcher) findViewById(R.id.kcal);
        setTextSwitcher(mSwitcherKCal);
        
        mComment = (TextView) findViewById(R.id.comment);
        
        Button button1 = (Button) findViewById(R.id.button1);
        button1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	se_player.start();            
                Intent i = new Intent(getApplication(),ReviseActivity.class);
                startActivity(i);
            }
        });
        
        Button button2 = (Button) findViewById(R.id.button2);
        button2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	se_player.start();            
        	    // Builds the share text from the t_ copies, with counts formatted as integers and
        	    // kcal to two decimals.
        	    String data = getString(R.string.IntentTitle) + ":" + 
        	    	getString(R.string.IntentTitle1) + " " + String.format("%d", t_pushup) + 
        	    		getString(R.string.IntentCount) + "/ " + 
        	    	getString(R.string.IntentTitle2) + " " + String.format("%d", t_situp) + 
    		    		getString(R.string.IntentCount) + "/ " + 
        	    	getString(R.string.IntentTitle3) + " " + String.format("%d", t_squat) + 
        	    		getString(R.string.IntentCount) + "/ " + 
        	    	String.format("%3.2f", t_kcal) + getString(R.string.ResulkCAL);
        	    // The kcal comment is appended only when getKCALText returns a non-empty string.
        	    String comment = KCALlText.getKCALText(t_kcal, mSwitcherKCal.getContext());
        	    if (comment.length() > 0) {
        	    	data += "/ " + comment;
        	    }
        	    
        	    if (data.length() > 0) {
        	    	try {
        	    		Intent intent = new Intent();
        	    		intent.setAction(Intent.ACTION_SEND);
        	    		intent.setType("text/plain");
        	    		intent.putExtra(Intent.EXTRA_TEXT, data);

        	    		// Uses a chooser with an empty title; if no app can receive the text, the
        	    		// exception is only logged.
        	    		startActivity(Intent.createChooser(intent, ""));
        	    	} catch (ActivityNotFoundException e) {
        	    		e.printStackTrace();
        	    	}
        	    }            
            }
        });
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
        // The lookup key is the date as yyyy/MM/dd; Calendar.MONTH is zero-based, so 1 is added
        // (index 0 becomes "01").
        DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TrainingDAO dao = new TrainingDAO(db);
        TrainingData tdata = null;
        Calendar calendar = Calendar.getInstance();
        String date =  String.format ("%04d/%02d/%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        tdata = dao.findByDate(date);
        // The database is closed right after the lookup, because tdata already holds the values.
        db.close();
        
        // Counters and flags are reset so the animation replays from zero on every resume.
        pushup  = 0;
        situp   = 0;
        squat   = 0;
        kcal    = 0;
    	pushup_count = 0;
    	situp_count = 0;
    	squat_count = 0;
    	kcal_count = 0;
        
        if (tdata != null) {
        	pushup  = tdata.PushUp;
        	situp   = tdata.SitUp;
        	squat   = tdata.Squat;
        	kcal    = tdata.KCal;
        	
        	t_pushup  = tdata.PushUp;
        	t_situp   = tdata.SitUp;
        	t_squat   = tdata.Squat;
        	t_kcal    = tdata.KCal;
        }
        
    	// The + 1 keeps the step at least 1, so a target of 0 or under 30 still finishes.
    	pushup_up = pushup / 30 + 1;
    	situp_up  = situp / 30 + 1;
    	squat_up  = squat / 30 + 1;
    	pushup_flag = false;
    	situp_flag = false;
    	squat_flag = false;
    	kcal_flag = false;
        
        // The timer thread is not a daemon; it starts at once and ticks every 50 ms until onPause
        // cancels it.
        timer = new Timer(false);
        timer.schedule(new TimerTask() {
            public void run() {

            	// Only one counter moves per tick, chained by the flags: push-ups, then sit-ups,
            	// then squats, then kcal.
            	if (pushup_flag == false) {
            		// The strict > lets the last step snap to the exact target. With a target of
            		// 95 and step 4, the count goes 4, 8, … 92, and then 95 > 96 fails, so it sets
            		// 95 and the flag. A target of 0 finishes on its first tick.
            		if (pushup > (pushup_count + pushup_up)) {
            			pushup_count += pushup_up;
            		} else {
            			pushup_flag = true;
            			pushup_count = pushup;
            		}
            		// The tick sound also plays on the final step.
            		onsei_player2.start();
            		// The Runnable reads pushup_count when it runs, not when it is posted, so it
            		// can show a later value.
            		handler.post( 
            			new Runnable() {
            				public void run() {
            					mSwitcherPushUp.setText(String.valueOf(pushup_count));
            				}
            			}
            		);

            	} else if (situp_flag == false) {
            		if (situp > (situp_count + situp_up)) {
            			situp_count += situp_up;
            		} else {
            			situp_flag = true;
            			situp_count = situp;
            		}
            		onsei_player2.start();
            		handler.post( 
            			new Runnable() {
            				public void run() {
            					mSwitcherSitUp.setText(String.valueOf(situp_count));
            				}
            			}
            		);

            	} else if (squat_flag == false) {
            		if (squat > (squat_count + squat_up)) {
            			squat_count += squat_up;
            		} else {
            			squat_count = squat;
            			squat_flag = true;
            		}
            		onsei_player2.start();
            		handler.post( 
            			new Runnable() {
            				public void run() {
            					mSwitcherSquat.setText(String.valueOf(squat_count));
            				}
            			}
            		);
            		
            	} else if (kcal_flag == false) {
            		// kcal is a float, so the step is kcal / 30 and the loop stops once the gap is
            		// 0.51 or less. With 15 kcal the step is 0.5; at 14.5, 15 > 15.01 fails, so it
            		// snaps to 15. Any kcal of 0.51 or less finishes on the first tick.
            		if (kcal > (kcal_count + 0.51)) {
            			kcal_count += kcal / 30;
            			onsei_player2.start();
            		} else {
            			kcal_count = kcal;
            			kcal_flag = true;
            			// The voice clip plays once, on the tick that finishes kcal; after that,
            			// ticks change nothing until the timer is cancelled.
            			onsei_player1.start();
            		}
            		// Formatted on the timer thread and stored in fields, so the posted Runnable
            		// shows the value from this tick.
            		text = String.format("%3.2f", kcal_count);
            		comment = KCALlText.getKCALText(kcal_count, mSwitcherKCal.getContext());
            		handler.post( new Runnable() {
            				public void run() {
            					mSwitcherKCal.setText(text);
            					// An empty comment clears the label; otherwise the text is
            					// computed again from kcal_count when the Runnable runs and shown
            					// in parentheses.
            					if (comment.equals("")) {
               						mComment.setText("");
               					}
               					else {
               						mComment.setText("(" + KCALlText.getKCALText(kcal_count, mSwitcherKCal.getContext()) + ")" );
               					}
            				}
            			}
            		);
            	}
            }
         }, 0, 50);
    }
    
    /**
     * Setting each counter to its target leaves its flag unset, so on later ticks each counter
     * fails its > test and sets its flag. The remaining counters then finish one per tick, and the
     * voice clip still plays.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean rc = super.onTouchEvent(event);
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pushup_count = pushup;
			situp_count = situp;
			squat_count = squat;
			kcal_count = kcal;
    	}
    	return rc;
    }
    
    /**
     * The in and out animations are both shown when the text changes: the new number slides in
     * from the left while the old one fades out.
     */
    private void setTextSwitcher(TextSwitcher ts) {
        ts.setFactory(this);
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        ts.setInAnimation(in);
        ts.setOutAnimation(out);
    }
    
    /**
     * Factory method to create a new TextView to be used with a {@link TextSwitcher}. 
     * 
     * @see android.widget.ViewSwitcher.ViewFactory#makeView()
     */
    @Override
    public View makeView() {

        // Create a new TextView
        TextView t = new TextView(this);
        // The TextSwitcher calls this for each of the TextViews it swaps between.
        t.setGravity(Gravity.RIGHT);
        t.setTextSize(24);
        t.setTextColor(Color.YELLOW);
        // Shadow with radius 2, offset 3 right and 5 down, in half-transparent black.
        t.setShadowLayer(2, 3, 5, 0x80000000);
        return t;
    }
    
    @Override
	protected void onPause() {
    	// Stops the ticks while the screen is hidden; onResume starts a fresh timer.
    	timer.cancel();
        timer = null;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops and releases all three players made in onCreate.
		onsei_player1.stop();
		onsei_player1.release();
		onsei_player1 = null;
		onsei_player2.stop();
		onsei_player2.release();
		onsei_player2 = null;
		se_player.stop();
		se_player.release();
		se_player = null;
		super.onDestroy();
        finish();
	}

	/**
	 * Maps a position from the 480x270 design layout into a w x h area offset by l,t. For example,
	 * x 240 with w 960 and l 0 becomes 480. Width and height are rescaled from the view's current
	 * measured size, and only when the layout value is positive, so negative size constants stay
	 * as they are.
	 */
	private void setNewPos(View view, int w, int h, int l, int t) {
    	AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams)view.getLayoutParams();
    	// The layout parameters are changed in place; the new values take effect the next time the
    	// view is laid out.
    	layout.x = (layout.x * w) / 480 + l;
    	layout.y = (layout.y * h) / 270 + t;
    	if (layout.width > 0) {
    		layout.width = (view.getWidth() * w) / 480;
    	}
    	if (layout.height > 0) {
    		layout.height = (view.getHeight() * h) / 270;
    	}
    }
    
    /**
     * Keeps the rescaling to one run, on the first focus change after the views have been
     * measured; a second run would scale the sizes again.
     */
    private boolean display_change_flag = true;
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	
    	if (display_change_flag) {
    		View view = findViewById(R.id.record_bak);
    		int w = view.getWidth();
    		int h = view.getHeight();
    		int l = 0;
    		int t = 0;
    		// fit a 16:9 area inside the background view, centered
    		if (w > (h * 1.7777777)) {
    			w = (int) (h * 1.7777777);
    			l = (view.getWidth() - w) / 2;
    		} else {
    			h = (int) (w / 1.7777777);
    			t = (view.getHeight() - h) / 2;
    		}
    		WindowManager windowmanager = (WindowManager)getSystemService(WINDOW_SERVICE);
    		Display disp = windowmanager.getDefaultDisplay();
    		DisplayMetrics outMetrics = new DisplayMetrics();
    		disp.getMetrics(outMetrics);
    		// w and h are divided by scaledDensity before they are passed to setNewPos and used in
    		// the text size formula.
    		w = (int)(w / outMetrics.scaledDensity);
    		h = (int)(h / outMetrics.scaledDensity);
    		
    		// getTextSize returns pixels and setTextSize(float) takes scaled units, so size * w /
    		// (480 * scaledDensity) scales the font by w / 480. With density 2 and w 533, a 40 px
    		// font becomes about 22.2.
    		float font_dev = 480 * outMetrics.scaledDensity;
    		
			Button button1 = (Button) findViewById(R.id.button1);
			Button button2 = (Button) findViewById(R.id.button2);
			TextView TextView01 = (TextView) findViewById(R.id.TextView01);
			TextView TextView02 = (TextView) findViewById(R.id.TextView02);
			TextView TextView03 = (TextView) findViewById(R.id.TextView03);
			TextView TextView04 = (TextView) findViewById(R.id.TextView04);
			TextView TextView05 = (TextView) findViewById(R.id.TextView05);
			TextView TextView06 = (TextView) findViewById(R.id.TextView06);
			TextView TextView07 = (TextView) findViewById(R.id.TextView07);
			TextView TextView08 = (TextView) findViewById(R.id.TextView08);
			TextView TextView09 = (TextView) findViewById(R.id.TextView09);
			TextView TextView10 = (TextView) findViewById(R.id.TextView10);
			TextView TextView11 = (TextView) findViewById(R.id.TextView11);
			TextView TextView12 = (TextView) findViewById(R.id.TextView12);
			TextView TextView13 = (TextView) findViewById(R.id.TextView13);
			TextView TextView14 = (TextView) findViewById(R.id.TextView14);
			TextSwitcher PushupCount = (TextSwitcher) findViewById(R.id.PushupCount);
			TextSwitcher SitupCount = (TextSwitcher) findViewById(R.id.SitupCount);
			TextSwitcher SquatCount = (TextSwitcher) findViewById(R.id.SquatCount);
			TextSwitcher kcal = (TextSwitcher) findViewById(R.id.kcal);
			TextView comment = (TextView) findViewById(R.id.comment);
			
		    setNewPos(button1, w, h, l, t);
		    button1.setTextSize((button1.getTextSize() * w) / font_dev);
		    setNewPos(button2, w, h, l, t);
		    button2.setTextSize((button2.getTextSize() * w) / font_dev);
			setNewPos(TextView01, w, h, l, t);
		    TextView01.setTextSize((TextView01.getTextSize() * w) / font_dev);
		    setNewPos(TextView02, w, h, l, t);
		    TextView02.setTextSize((TextView02.getTextSize() * w) / font_dev);
			setNewPos(TextView03, w, h, l, t);
		    TextView03.setTextSize((TextView03.getTextSize() * w) / font_dev);
		    setNewPos(TextView04, w, h, l, t);
		    TextView04.setTextSize((TextView04.getTextSize() * w) / font_dev);
			setNewPos(TextView05, w, h, l, t);
		    TextView05.setTextSize((TextView05.getTextSize() * w) / font_dev);
		    setNewPos(TextView06, w, h, l, t);
		    TextView06.setTextSize((TextView06.getTextSize() * w) / font_dev);
			setNewPos(TextView07, w, h, l, t);
		    TextView07.setTextSize((TextView07.getTextSize() * w) / font_dev);
		    setNewPos(TextView08, w, h, l, t);
		    TextView08.setTextSize((TextView08.getTextSize() * w) / font_dev);
			setNewPos(TextView09, w, h, l, t);
		    TextView09.setTextSize((TextView09.getTextSize() * w) / font_dev);
		    setNewPos(TextView10, w, h, l, t);
		    TextView10.setTextSize((TextView10.getTextSize() * w) / font_dev);
			setNewPos(TextView11, w, h, l, t);
		    TextView11.setTextSize((TextView11.getTextSize() * w) / font_dev);
			setNewPos(TextView12, w, h, l, t);
		    TextView12.setTextSize((TextView12.getTextSize() * w) / font_dev);
			setNewPos(TextView13, w, h, l, t);
		    TextView13.setTextSize((TextView13.getTextSize() * w) / font_dev);
			setNewPos(TextView14, w, h, l, t);
		    TextView14.setTextSize((TextView14.getTextSize() * w) / font_dev);
		    setNewPos(comment, w, h, l, t);
		    comment.setTextSize((comment.getTextSize() * w) / font_dev);
	    	setNewPos(PushupCount, w, h, l, t);
	    	// The children are the two TextViews built by makeView, and both are resized so the
	    	// text stays the same size when the switcher swaps them.
	    	for (int i = 0; i < PushupCount.getChildCount(); i++) {
	    		TextView text = (TextView) PushupCount.getChildAt(i);
	    		text.setTextSize((text.getTextSize() * w) / font_dev);
	    	}
	    	setNewPos(SitupCount, w, h, l, t);
	    	for (int i = 0; i < SitupCount.getChildCount(); i++) {
	    		TextView text = (TextView) SitupCount.getChildAt(i);
	    		text.setTextSize((text.getTextSize() * w) / font_dev);
	    	}
	    	setNewPos(SquatCount, w, h, l, t);
	    	for (int i = 0; i < SquatCount.getChildCount(); i++) {
	    		TextView text = (TextView) SquatCount.getChildAt(i);
	    		text.setTextSize((text.getTextSize() * w) / font_dev);
	    	}
	    	setNewPos(kcal, w, h, l, t);
	    	for (int i = 0; i < kcal.getChildCount(); i++) {
	    		TextView text = (TextView) kcal.getChildAt(i);
	    		text.setTextSize((text.getTextSize() * w) / font_dev);
	    	}
    		display_change_flag  = false;
    	}
    }
}
