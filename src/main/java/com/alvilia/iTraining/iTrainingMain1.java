/*
 * Runs a touch-driven push-up session. onCreate opens the training database through TrainingDAO,
 * picks one of several animation sets from the stored impression value and the licence check, and
 * prepares a TrainingData row. onResume starts a looping background track and shows an opening
 * animation, and onPause releases that track, so each resume pairs with one pause. Each accepted
 * tap plays the next voice clip, stores a dated row through the DAO and restarts the
 * AnimeSurfaceView with the current sequence. The players, database handles, counters and chosen
 * set are static, so every instance of the activity shares and overwrites them.
 */
package com.alvilia.iTraining;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class iTrainingMain1 extends Activity
{
	/**
	 * Holds the clip from the latest accepted tap; it is stopped and released before the next clip
	 * is created, and released again in onDestroy.
	 */
	private static MediaPlayer onsei_player = null;
	/**
	 * Created in onResume, then stopped, released and cleared in onPause.
	 */
	private static MediaPlayer bgm_player = null;
	
	private static DatabaseOpenHelper dbHelper;
	private static SQLiteDatabase db;
	private static TrainingDAO dao;

	private AnimeSurfaceView asv;
	
    /**
     * Frame list read in pairs: a drawable id followed by the int passed along with it to
     * AnimeSurfaceView.
     */
    private final int[] anime1 = 
    { R.drawable.c006_0003,124,R.drawable.c006_0005,83,R.drawable.c006_0007,83,R.drawable.c006_0009,83,R.drawable.c006_0011,83
    ,R.drawable.c006_0012,42,R.drawable.c006_0013,41,R.drawable.c006_0016,124,R.drawable.c006_0018,83,R.drawable.c006_0020,83
    ,R.drawable.c006_0022,83,R.drawable.c006_0024,83,R.drawable.c006_0026,83,R.drawable.c006_0027,41,R.drawable.c006_0028,42
    ,R.drawable.c006_0029,41,R.drawable.c006_0030,42,R.drawable.c006_0032,83,R.drawable.c006_0034,83,R.drawable.c006_0036,83
    ,R.drawable.c006_0038,83,R.drawable.c006_0039,41 };
    
    private final int[] anime2 = 
    { R.drawable.c10_0001,83,R.drawable.c10_0003,83,R.drawable.c10_0005,83,R.drawable.c10_0007,83,R.drawable.c10_0009,83
    ,R.drawable.c10_0010,42,R.drawable.c10_0011,41,R.drawable.c10_0014,124,R.drawable.c10_0016,83,R.drawable.c10_0020,166
    ,R.drawable.c10_0022,83,R.drawable.c10_0024,83,R.drawable.c10_0026,83,R.drawable.c10_0029,124,R.drawable.c10_0032,83
    ,R.drawable.c10_0034,83,R.drawable.c10_0036,83,R.drawable.c10_0037,42 };
    
    private final int[] anime3= {
    		R.drawable.c011_0001,83,R.drawable.c011_0003,83,R.drawable.c011_0005,83,R.drawable.c011_0007,83,R.drawable.c011_0009,83
    ,	R.drawable.c011_0010,42,R.drawable.c011_0011,41,R.drawable.c011_0014,124,R.drawable.c011_0016,83 ,R.drawable.c011_0018,83
    ,	R.drawable.c011_0020,83,R.drawable.c011_0022,83,R.drawable.c011_0024,83,R.drawable.c011_0026,83,R.drawable.c011_0028,83
    ,	R.drawable.c011_0030,83,R.drawable.c011_0032,83,R.drawable.c011_0034,83,R.drawable.c011_0036,83,R.drawable.c011_0037,42 };
    
    private final int[] anime4={
    		R.drawable.c012_0002,83,R.drawable.c012_0004,83,R.drawable.c012_0006,83,R.drawable.c012_0008,83,R.drawable.c012_0010,42
    ,	R.drawable.c012_0011,41,R.drawable.c012_0014,124,R.drawable.c012_0016,83,R.drawable.c012_0018,83,R.drawable.c012_0020,83
    ,	R.drawable.c012_0022,83,R.drawable.c012_0024,83,R.drawable.c012_0026,83,R.drawable.c012_0028,83,R.drawable.c012_0030,83
    ,	R.drawable.c012_0032,83,R.drawable.c012_0034,83,R.drawable.c012_0036,83,R.drawable.c012_0037,42 };
    		
    /**
     * Each set holds exactly four sequences because anime_pos is always drawn from rnd.nextInt(4),
     * which yields 0 to 3.
     */
    private final int[][] normal_anime={anime1,anime2,anime3,anime4};
    
    private final int[] bed_anime1={R.drawable.bed1,83,R.drawable.bed2,332,R.drawable.bed1,1,R.drawable.bed1,1};
    /**
     * The same sequence is repeated four times so that any anime_pos value indexes a valid entry.
     */
    private final int[][] bed_anime={bed_anime1,bed_anime1,bed_anime1,bed_anime1};
    
    private final int[] uw_anime1 = 
    { R.drawable.c080_0001,41,R.drawable.c080_0003,124,R.drawable.c080_0005,83,R.drawable.c080_0007,83,R.drawable.c080_0009,83
    ,R.drawable.c080_0010,42,R.drawable.c080_0011,41,R.drawable.c080_0014,124,R.drawable.c080_0016,83,R.drawable.c080_0018,83
    ,R.drawable.c080_0020,83,R.drawable.c080_0022,83,R.drawable.c080_0024,83,R.drawable.c080_0025,41,R.drawable.c080_0026,42
    ,R.drawable.c080_0027,41,R.drawable.c080_0028,42,R.drawable.c080_0030,83,R.drawable.c080_0032,83,R.drawable.c080_0034,83
    ,R.drawable.c080_0036,83,R.drawable.c080_0037,41 };
    
    private final int[][] uw_anime={uw_anime1,uw_anime1,uw_anime1,uw_anime1};

    private final int[] sw_anime1 = 
    { R.drawable.c081_0001,41,R.drawable.c081_0003,124,R.drawable.c081_0005,83,R.drawable.c081_0007,83,R.drawable.c081_0009,83
    ,R.drawable.c081_0010,42,R.drawable.c081_0011,41,R.drawable.c081_0014,124,R.drawable.c081_0016,83,R.drawable.c081_0018,83
    ,R.drawable.c081_0020,83,R.drawable.c081_0022,83,R.drawable.c081_0024,83,R.drawable.c081_0025,41,R.drawable.c081_0026,42
    ,R.drawable.c081_0027,41,R.drawable.c081_0028,42,R.drawable.c081_0030,83,R.drawable.c081_0032,83,R.drawable.c081_0034,83
    ,R.drawable.c081_0036,83,R.drawable.c081_0037,41 };
    
	private final int[][] sw_anime={sw_anime1,sw_anime1,sw_anime1,sw_anime1};

	/**
	 * Index into anime of the sequence the next tap will play; it is redrawn in onResume and after
	 * each accepted tap.
	 */
	private static int anime_pos=0;
	private static int[][] anime;
    
    /**
     * Number of accepted taps since onCreate; it selects the clip index and how likely the
     * koe_sound_aegi set is.
     */
    private static int koe_counter;
    
    private static final int[] koe_sound_bed={
    	R.raw.j01,R.raw.j02,R.raw.j03,R.raw.j04,R.raw.j05,R.raw.j06,
    	R.raw.j07,R.raw.j08,R.raw.j09,R.raw.j10,R.raw.j11,R.raw.j12
    };
    
    /**
     * Not final, so that onCreate can point both voice arrays at koe_sound_bed in the lowest
     * impression range.
     */
    private int[] koe_sound_aegi={
    	R.raw.c01,R.raw.c02,R.raw.c03,R.raw.c04,R.raw.c05,R.raw.c06,
    	R.raw.c07,R.raw.c08,R.raw.c09,R.raw.c10,R.raw.c11,R.raw.c12
    };
    
    private int[] koe_sound={
    	R.raw.u01,R.raw.u02,R.raw.u03,R.raw.u04,R.raw.u05,R.raw.u06,
    	R.raw.u07,R.raw.u08,R.raw.u09,R.raw.u10,R.raw.u11,R.raw.u12
    };
    
    private static final SimpleDateFormat sdf= new SimpleDateFormat("yyyy/MM/dd");
    private static TrainingData add_data;
    private static Random rnd=new Random();
    /**
     * Earliest time in milliseconds at which another tap is accepted; it starts at 0, so the first
     * tap always passes.
     */
    long tm;
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	dbHelper = new DatabaseOpenHelper(this);
	        db = dbHelper.getWritableDatabase();
	        dao=new TrainingDAO(db);
	        koe_counter=0;
	    	super.onCreate(savedInstanceState);
		  	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        
		  	// Java's remainder keeps the sign of the dividend, so a negative impression stays
		  	// negative here; for example -108 % 100 is -8, which lands in the bed branch.
		  	int imp = dao.GetImpression() % 100;
		  	
		  	// r is 0 to 99, so r<=20 covers 21 of the 100 values and r<=10 covers 11.
		  	int r=rnd.nextInt(100);
		  	
		  	// ライセンスチェック
			iTrainingApp app = (iTrainingApp) getApplication();
			// Any licence result other than 1 forces imp to -100, which always falls into the bed
			// branch below.
			if( app.getLicenceCheck() != 1)
				imp =-100;
		  	
		  	anime =normal_anime;
	        if (imp>=15){
	        	if (imp>=22){	// 22ごえなら20%で水泳アニメ
	        		if (r<=20)
	        			anime=sw_anime;
	        		// Checked after the swim test and with the narrower r<=10, so when both hold
	        		// the underwater set replaces the swim set; for imp 40 and r 5 the result is
	        		// uw_anime.
	        		if (imp>=31){
	        			if (r<=10)
	        				anime=uw_anime;	// 31越えなら10%で水中アニメ
	        		}
	        	}
	        	else{
	        		if (imp>=15){	// 15いじょうなら10%の確率で水泳アニメ
	        			if (r<=10)
	        				anime=sw_anime;
	        		}
	        	}
	        }
	        else{	// マイナスならてんで寝てる
	        	// Values from -7 to 14 keep normal_anime and the default voice arrays.
	        	if (imp<=-8){
	        		koe_sound=koe_sound_bed;
	        		koe_sound_aegi=koe_sound_bed;
	        		anime=bed_anime;
	        	}
	        }
		    
		 // トレーニングデータの設定   
		    add_data= new TrainingData();
		    add_data.KCal = 0.54f;
		    add_data.PushUp = 1;
		    add_data.SitUp = 0;
		    add_data.Squat = 0;
		    
		    asv= new AnimeSurfaceView(this);
		    setContentView(asv);
	    }
	    
	    @Override
	    public void onResume(){
	        super.onResume();
	        
	        anime_pos=rnd.nextInt(4);	// 適当に最初のアニメを変える
	        
	        asv.SetAnime(anime[anime_pos]);
	        
	    	// BGMをランダムで選択
	    	switch( rnd.nextInt(2)){
	    	case 0:
	    		bgm_player = MediaPlayer.create(iTrainingMain1.this,R.raw.music2);
	    		break;
	    	default:
	    		bgm_player = MediaPlayer.create(iTrainingMain1.this,R.raw.music3);
	    		break;
	    		
	    	}
	    	// 設定が終わったらBGMループを開始 
	        bgm_player.setLooping(true);
	        bgm_player.start();
	    }
	    

	    /*
	     * タッチパネルベースの場合の入力処理
	     */
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	    	
	    	 if ( event.getAction() == MotionEvent.ACTION_DOWN){
	    		 // tm is set 500 ms ahead after each accepted tap, so presses inside that window
	    		 // fall through to super.onTouchEvent.
	    		 if ( tm < System.currentTimeMillis()){	// 前回イベントから500msec経過していれば受け付け開始
	     	    	if( onsei_player != null)
	     	    	{
	     	    		onsei_player.stop();
	     	    		onsei_player.release();
	     	    		onsei_player = null;
	     	    	}
	     	    	
	     	    	// nextInt(10) is 0 to 9, so for the first 20 taps the quotient is 0 and
	     	    	// koe_sound is always used; from 20 to 39 the quotient is 1 and koe_sound_aegi
	     	    	// plays only on a draw of 0 (10%), and from 200 taps on it always plays. The
	     	    	// index koe_counter%12 is taken before the increment, so the 13th tap (counter
	     	    	// 12) wraps to the first clip.
	     	    	if ( (koe_counter/20)>(rnd.nextInt(10)))	// 20回は最大数
	     	    	{
	     	    		// 寝音声範囲を超えているから喘ぎ声処理
	     		    	onsei_player = MediaPlayer.create(iTrainingMain1.this, koe_sound_aegi[(koe_counter%12)]);
	     	    	}
	     	    	else
	     	    	{
	     	    		// 寝音声範囲内だから寝声処理
	     		    	onsei_player = MediaPlayer.create(iTrainingMain1.this, koe_sound[(koe_counter%12)]);
	     	    	}
	     	    	
	     	    	koe_counter++;
	     	    	
	     		    onsei_player.start();
	     	        
	     	        add_data.date = sdf.format(Calendar.getInstance().getTime());
	                dao.TrainingDataAdd(add_data);
	     	        
	     	        // Plays the sequence drawn on the previous tap or in onResume, then draws the
	     	        // next one, so the visible sequence is always one draw behind.
	     	        asv.SetAnime(anime[anime_pos]);
	     	        asv.SetCount(koe_counter);
	     	        asv.AnimeStart();
	     	        
	     	        anime_pos=rnd.nextInt(4);	// 次回の所を適当にランダム化処理
	     	        
	     	        tm=System.currentTimeMillis()+500;	// 500ミリ秒後
	     	    	return true;
	     	   }
	        }
	          return super.onTouchEvent(event);
    }
	    
	    @Override
	    protected void onPause() {
    		// onResume creates a new player on every resume, so releasing here keeps at most one
    		// background player alive.
    		bgm_player.stop();
    		bgm_player.release();
    		bgm_player = null;
	        super.onPause();
	   }
	    @Override
	    protected void onStop() {
    		super.onStop();
	   }
	   
	    @Override
	    protected void onDestroy() {
	    	// Closes the static handles opened in onCreate, and the last voice.
	    	db.close();
	    	dbHelper.close();
	    	if( onsei_player != null)
	    	{
	    		onsei_player.release();
	    		onsei_player = null;
	    	}
	        super.onDestroy();
	        finish();
	   }

	  
}
