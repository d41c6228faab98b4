/*
 * Runs the app's title screen. Each resume starts looping music, a one-shot voice clip, a 4-second
 * timer that sometimes replays the title animation, and a 1-second timer that shows either a
 * message read from the database or a licence status text. Each button first stops all of this
 * through clearTitle and then opens another screen. While a touch that began in the lower-right
 * corner is held, accelerometer shakes are counted; enough of them bring extra animation runs,
 * then messages, then more timers. backEnable gates the buttons and the back key, and
 * onWindowFocusChanged rescales the layout once to a 16:9 frame.
 */
package com.alvilia.iTraining;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class iTrainingTitle extends Activity implements SensorEventListener{
	TrainingDAO dao;
	DatabaseOpenHelper dbHelper;
	SQLiteDatabase db;
	ImageView image;
	ImageView up_image;
	float kcal_count = 0;
	int sw_count = 0;
	AnimationDrawable main_animation = null;
	Handler handler = new Handler();
	/**
	 * Set to true when an exercise button is pressed, and passed to dao.GetMessage when the stored
	 * message is chosen.
	 */
	boolean sp_flag = false;
	Random rnd = new Random();
	private iTrainingApp app;
	private MediaPlayer bgm_player = null;
	private MediaPlayer call_player = null;
	private MediaPlayer se_player = null;
	private MediaPlayer se2_player = null;
	private MediaPlayer onsei_player = null;
	private Timer timer;
	/**
	 * Holds up to ten extra animation timers started by the shake feature; a null slot counts as
	 * free, and clearTitle cancels and empties every slot.
	 */
	private Timer[] timer2;
	private SensorManager MainSensor;
	/**
	 * Deadline in milliseconds: a negative x reading counts as a shake only if it arrives before
	 * this time, and it is reset to 0 once a shake is counted.
	 */
	private long tm;
	/**
	 * True only while a touch that went down in the lower-right corner is still held;
	 * onSensorChanged counts shakes only in this state.
	 */
	private boolean shake_mode = false;
	/**
	 * Set to true in onResume and to false once an exercise button is pressed; while false, button
	 * clicks are ignored and the back key is swallowed.
	 */
	private boolean backEnable;
	private int count = 0;
	private Timer licencetimer;
	/**
	 * 0 means nothing shown yet, 1 means the database message is shown, and 2 means the licence
	 * error is shown; both the 1-second timer and onSensorChanged read and set it.
	 */
	int CheckFlag = 0;
	/**
	 * Makes the layout rescaling in onWindowFocusChanged run only once, because setNewPos
	 * multiplies the current values and a second pass would scale them again.
	 */
	private boolean display_change_flag = true;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.title);

		app = (iTrainingApp) getApplication();

		// The click-sound players are created once per instance and kept across pause and resume;
		// only onDestroy releases them.
		if(se_player == null){
			se_player = MediaPlayer.create(this,R.raw.se8);
			se_player.setLooping(false);
		}
		if(se2_player == null){
			se2_player = MediaPlayer.create(this,R.raw.se5);
			se2_player.setLooping(false);
		}

		// Every slot starts null, so the shake feature can fill it later.
		timer2 = new Timer[10];
		for(int i = 0;i<10;i++){
			timer2[i] = null;
		}

		//ボタン設定
		Button title1 = (Button)findViewById(R.id.title1);
		Button title2 = (Button)findViewById(R.id.title2);
		Button title3 = (Button)findViewById(R.id.title3);
		Button title4 = (Button)findViewById(R.id.title4);
		Button title5 = (Button)findViewById(R.id.title5);
		Button title_help = (Button)findViewById(R.id.title_help);

		//センサ設定
		MainSensor = (SensorManager) getSystemService(SENSOR_SERVICE);


		// Exercise buttons stop the title first, then post startIntentHandler with no delay, so it
		// runs on the main looper after this click handler has returned.
		title1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(backEnable){
					app.LicenceCheck(0);
					se_player.start();	
					sp_flag = true;
					backEnable = false;
					up_image.setImageResource(R.drawable.push_up_title);

					//サウンドインテント設定
					clearTitle();
					Handler hdl = new Handler();
					hdl.postDelayed(new startIntentHandler(new Intent(getApplication(), iTrainingMain1.class)), 0);
				}
			}

		});

		title2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(backEnable){
					app.LicenceCheck(1);
					se_player.start();	
					sp_flag = true;
					backEnable = false;
					up_image.setImageResource(R.drawable.sit_up_title);

					//サウンドインテント設定
					clearTitle();
					Handler hdl = new Handler();
					hdl.postDelayed(new startIntentHandler(new Intent(getApplication(), iTrainingMain2.class)), 0);
				}
			}

		});

		title3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(backEnable){
					app.LicenceCheck(2);
					se_player.start();	
					sp_flag = true;
					backEnable = false;
					up_image.setImageResource(R.drawable.squat_title);

					//サウンドインテント設定
					clearTitle();
					Handler hdl = new Handler();
					hdl.postDelayed(new startIntentHandler(new Intent(getApplication(), iTrainingMain3.class)), 0);
				}
			}

		});

		// Unlike the exercise buttons, this one plays the other sound, opens its screen at once
		// without waiting for the sound, and leaves backEnable true.
		title4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(backEnable){
					app.LicenceCheck(3);
					se2_player.start();
					up_image.setBackgroundResource(R.drawable.bk);

					//サウンドインテント設定
					clearTitle();
					Intent i = new Intent(getApplication(), RecordActivity.class);
					startActivity(i);
				}

			}

		});

		title5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(backEnable){
					app.LicenceCheck(3);
					se2_player.start();
					up_image.setBackgroundResource(R.drawable.bk);

					//サウンドインテント設定
					clearTitle();
					Intent i = new Intent(getApplication(), DataBaseBackUpActivity.class);
					startActivity(i);
				}

			}

		});

		title_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(backEnable){
				se2_player.start();
				clearTitle();

				//バックグラウンド消去
				up_image.setBackgroundResource(R.drawable.bk);

				//サウンドインテント設定
				Intent i = new Intent(getApplication(), HelpActivity.class);
				startActivity(i);
				}
			}

		});

	}

	/**
	 * Maps a view designed for a 480x270 frame onto a w by h frame placed at offset (l, t); for
	 * example, x=240 with w=960 and l=107 becomes 240*960/480+107 = 587. The width and height come
	 * from the view's current measured size.
	 */
	private void setNewPos(View view, int w, int h, int l, int t)
	{
		AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams)view.getLayoutParams();
        layout.x = layout.x * w / 480 + l;
        layout.y = layout.y * h / 270 + t;
        layout.width = view.getWidth() * w / 480;
        layout.height = view.getHeight() * h / 270;
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

		if(display_change_flag == true){
            TelephonyManager telephony = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

            View view = findViewById(R.id.title_animeiton);
            int w = view.getWidth();
            int h = view.getHeight();

            int l = 0;
            int t = 0;

            // Fits the largest 16:9 frame inside the view and centres it. A 1280x600 view gives
            // w=1066 and l=(1280-1066)/2=107; a 720x1280 view gives h=405 and t=(1280-405)/2=437.
            if( w > h * 1.7777777 ){
                w = (int)(h * 1.7777777);
                l = (view.getWidth() - w) / 2;
            }else{
                h = (int)(w / 1.7777777);
                t = (view.getHeight() - h) / 2;
            }

            WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
            Display disp = windowManager.getDefaultDisplay();
            DisplayMetrics outMetrics  = new DisplayMetrics();
            disp.getMetrics(outMetrics);

            // The fitted size is divided by scaledDensity, as the positions it scales are already in
            // pixels. The offsets stay in pixels, since they are added to those positions.
            w = (int)(w / outMetrics.scaledDensity);
            h = (int)(h / outMetrics.scaledDensity);

            // getTextSize returns pixels, but the one-argument setTextSize takes scaled pixels, so
            // dividing by 480 times scaledDensity rescales the text and converts its unit in one
            // step.
            float font_dev = 480.0f * outMetrics.scaledDensity;

            // view size
            Log.v("view_size",String.valueOf(w) + "," + String.valueOf(h) + "," + String.valueOf(l) + "," + String.valueOf(t) );

            Button title1 = (Button)findViewById(R.id.title1);
            Button title2 = (Button)findViewById(R.id.title2);
            Button title3 = (Button)findViewById(R.id.title3);
            Button title4 = (Button)findViewById(R.id.title4);
            Button title5 = (Button)findViewById(R.id.title5);
            Button title_help = (Button)findViewById(R.id.title_help);
            
            ImageView fukidasi = (ImageView)findViewById(R.id.title_fukidasi);
            TextView fukidasi_text = (TextView)findViewById(R.id.title_message);

            // font size
            Log.v("font_size",String.valueOf(title1.getTextSize()) + "," + String.valueOf(title1.getTextSize() * w / 480.0f));

            setNewPos(title1, w, h, l, t);
            title1.setTextSize(title1.getTextSize()  * w / font_dev);
            setNewPos(title2, w, h, l, t);
            title2.setTextSize(title2.getTextSize()  * w / font_dev);
            setNewPos(title3, w, h, l, t);
            title3.setTextSize(title3.getTextSize()  * w / font_dev);
            setNewPos(title4, w, h, l, t);
            title4.setTextSize(title4.getTextSize()  * w / font_dev);
            setNewPos(title5, w, h, l, t);
            title5.setTextSize(title5.getTextSize()  * w / font_dev);
            setNewPos(title_help, w, h, l, t);
            title_help.setTextSize(title_help.getTextSize()  * w / font_dev);
            setNewPos(fukidasi, w, h, l, t);
            setNewPos(fukidasi_text, w, h, l, t);
            fukidasi_text.setTextSize(fukidasi_text.getTextSize()  * w / font_dev);

            display_change_flag = false;
        }
    }

	//画面遷移中は戻るキーを無効にする
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the press of the back key is checked; every other key and action goes to the normal
		// dispatch.
		if(event.getAction() == KeyEvent.ACTION_DOWN){

			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if(!backEnable){
					return true;
				}
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}


	public void onStart(){
		super.onStart();

		// Starts a new licence check unless the database message is already on screen.
		if(CheckFlag != 1){

			app.LicenceCheck(5);
			app.doLicenceCheck();
		}
	}

	public void onResume(){

		// Resetting the count means the shake feature starts over each time the screen comes back.
		count = 0;
		List<Sensor> sensors = MainSensor.getSensorList(
				Sensor.TYPE_ACCELEROMETER);

		// Registers for every accelerometer at game rate; clearTitle unregisters, so each onResume
		// and onPause pair adds and removes the listener once.
		for ( Sensor s : sensors ) {
			// リスナー登録
			MainSensor.registerListener( this, s,
					SensorManager.SENSOR_DELAY_GAME);
		}


		backEnable = true;

		//イメージオブジェクトを見つける
		image = (ImageView)findViewById(R.id.title_animeiton);
		up_image = (ImageView)findViewById(R.id.title_up);

		//アニメーション初期設定
		up_image.setBackgroundResource(0);
		up_image.setImageResource(0);
		image.setImageResource(R.anim.title_animation);
		main_animation = (AnimationDrawable) image.getDrawable();


		// Both players are created fresh on each resume, because clearTitle stops and releases
		// them.
		bgm_player = MediaPlayer.create(this, R.raw.music1);
		bgm_player.setLooping(true);
		bgm_player.start();

		call_player = MediaPlayer.create(this,R.raw.op);
		call_player.setLooping(false);
		call_player.start();

		//アニメーション呼出設定
		timer = new Timer(false);
		// TimerTask runs on the timer's own thread, so the work is posted to the main-thread
		// handler before it touches the animation drawable; every 4000 ms it has a one-in-two
		// chance to run.
		timer.schedule(new TimerTask() {
			public void run() {
				handler.post(new Runnable() {

					public void run() {

						if ((rnd.nextInt(2) == 0)&&main_animation != null){
							main_animation.run();
						}
					}
				});
			}
		},0,4000);

		//備考表示設定
		licencetimer = new Timer(false);
		// Every second until CheckFlag is 1, the licence state is read: 6 shows the database
		// message and sets CheckFlag to 1, 5 shows the checking text, and any other value shows
		// the error, restarts the check and sets CheckFlag to 2. The database is opened and closed
		// within each tick.
		licencetimer.schedule(new TimerTask() {
			public void run() {
				handler.post(new Runnable() {

					public void run() {

						//dbに保存されたメッセージを表示する
						if(CheckFlag != 1){

							//DB生成
							dbHelper = new DatabaseOpenHelper(getBaseContext());
							db = dbHelper.getWritableDatabase();
							dao = new TrainingDAO(db);
							
							//ライセンス認証メッセージ設定
							TextView tv = (TextView)findViewById(R.id.title_message);
							app.LicenceCheck(5);
							if(app.getLicenceCheck() == 6){
								tv.setText(dao.GetMessage(sp_flag,getBaseContext()));
								CheckFlag = 1;
							}else if(app.getLicenceCheck() == 5){

								tv.setText(R.string.LicenceCheck);
							}else{
								tv.setText(R.string.LicenceError);
								
								app.LicenceCheck(5);
								app.doLicenceCheck();
								CheckFlag = 2;
							}
							//DB解放
							db.close();
							dbHelper.close();
							db = null;
						}
					}
				});
			}
		},0,1000);


		super.onResume();
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = super.onTouchEvent(event);

		// The corner test uses raw pixel coordinates and is not scaled with the layout; lifting
		// the finger always turns shake mode off.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int)event.getX();
			int y = (int)event.getY();

			//タッチ判定
			if(x > 430 && y > 270){
				shake_mode = true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			shake_mode = false;

		}

		return ret;

	}
	

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Repeats the licence-message logic of the 1-second timer on every sensor event, but shows the
	 * error only if CheckFlag is still 0.
	 */
	public void onSensorChanged(SensorEvent event) {
		TextView tv = (TextView)findViewById(R.id.title_message);
		//認証メッセージ更新
		if(app.getLicenceCheck() == 6){
			
			if(CheckFlag == 0 || CheckFlag == 2){
				CheckFlag = 1;
				
				dbHelper = new DatabaseOpenHelper(this);

				//DB呼出
				db = dbHelper.getWritableDatabase();
				dao = new TrainingDAO(db);
				tv.setText(dao.GetMessage(sp_flag,this));

				db.close();
				dbHelper.close();
				db = null;
			}
			
		}else if(app.getLicenceCheck() != 5){
			if(CheckFlag == 0){
				CheckFlag = 2;
				

				tv.setText(R.string.LicenceError);
				
				}
		}

		if(shake_mode){

			// A reading above one g on the x axis opens a 500 ms window, and a negative reading
			// inside that window counts as one shake. While the count is from 51 to 99, each shake
			// also runs the animation. On the shake that raises count from 100 to 101, the extra
			// timers start in every empty slot, so there are at most ten of them; later shakes
			// only set the text again.
			if (event.values[0]  > SensorManager.GRAVITY_EARTH) {
				//「ふわっと」を除去
				tm = System.currentTimeMillis() + 500;
			} else if (event.values[0]  < 0.0) {
				if ( tm > System.currentTimeMillis() ) {
					//「ふわっと」がある場合のみ有効
					if (main_animation != null){

						if ( count > 50 && count < 100) {
							//アニメーション呼出
							main_animation.run();
						}

						count++;
					tm = 0;
					//隠し機能発動
					if ( count > 100 ) {
						for(int i=0;i<10;i++){
							if(timer2[i]!=null){
							}else{
								timer2[i] = new Timer(false);
								// Each extra timer fires every 2000 ms and posts an animation run
								// on half of its ticks.
								timer2[i].schedule(new TimerTask() {
									public void run() {
										if ((rnd.nextInt(2) == 0)){
											handler.post(new Runnable() {

												public void run() {
													if(main_animation != null){
														main_animation.run();
													}
												}
											});
										}
									}
								},0,2000);
							}
						}
						
						tv.setText("Congratulations(?)\nYou found the e-egg\n\n Taro Sample\n");
						
					}else if(count > 50){
						tv.setText("もー。\n揺らしすぎ。");
					}
					}
				}

			}

		}
	}
	//終了時タイマー終了
	private void clearTitle(){
		MainSensor.unregisterListener(this);
		image.setBackgroundResource(0);
		main_animation = null;
		timer.cancel();
		licencetimer.cancel();
		for(int i=0;i<10;i++){
			if(timer2[i] != null){
				timer2[i].cancel();
				timer2[i] = null;
			}
		}

		//サウンドの終了
		if (bgm_player != null) {
			bgm_player.stop();
			bgm_player.release();           
			bgm_player = null;
		}       
		if (call_player != null) {
			call_player.stop();
			call_player.release();           
			call_player = null;
		}

	}

	protected void onPause(){
		clearTitle();

		super.onPause();

	}

	//サウンドインテントの設定
	class startIntentHandler implements Runnable {
		Intent i;

		public startIntentHandler(Intent intent) {
			i = intent;
		}

		public void run() {
			// サウンド終了待ち
			while(se_player.isPlaying()){}

			Intent inet = new Intent(getApplication(), ResultActivity.class);
			startActivity(inet);

			startActivity(i);
		}
	}
	/**
	 * Releases the click-sound players, and onsei_player if it was ever set; the music and voice
	 * players were already released in onPause through clearTitle.
	 */
	protected void onDestroy(){

		//バックグラウンド消去
		up_image.setBackgroundResource(0);
		image.setBackgroundResource(0);
		main_animation = null;
		//サウンド終了
		if (se_player!=null) {
			se_player.stop();
			se_player.release();           
			se_player  = null;
		}
		if (se2_player!=null) {
			se2_player.stop();
			se2_player.release();           
			se2_player  = null;
		}
		if (onsei_player!=null) {
			onsei_player.stop();
			onsei_player.release();           
			onsei_player  = null;
		}
		super.onDestroy();

		finish();
	}
}
