/*
 * Counts sit-ups from the accelerometer and reacts to each one as the tap screen does, with a
 * voice clip, a stored TrainingData row and an animation. onCreate opens the database, loads the
 * axis order and signs for the angle calculation from the private file situp.dat when it can, and
 * picks the animation and voice sets from the impression value and the licence check. onResume
 * starts looping music and registers this activity for magnetic-field and accelerometer events,
 * onPause releases the music and onStop removes the sensor listeners. onSensorChanged turns two
 * chosen accelerometer axes into an angle and runs a small static state machine that counts one
 * repetition per lie-down then sit-up movement.
 */
package com.alvilia.iTraining;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.WindowManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class iTrainingMain2 extends Activity implements SensorEventListener {

	
	private static DatabaseOpenHelper dbHelper;
	private static SQLiteDatabase db;
	private static TrainingDAO dao;
	
	private AnimeSurfaceView asv;
	private static SensorManager MainSensor;
	
	private static final int MATRIX_SIZE = 16;
	
	/**
	 * Which accelerometer axes form the angle: entry 0 is the reference axis and entry 1 the
	 * second axis; entry 2 is read from the file but never enters the angle.
	 */
	private int[] acceleration_no= new int[3];
	/**
	 * Sign multipliers applied to those two axes; the defaults are -1 and 1.
	 */
	private int[] acceleration_dif= new int[2];
	
	float[] inR = new float[MATRIX_SIZE];
	float[] outR = new float[MATRIX_SIZE];
	float[] I = new float[MATRIX_SIZE];	
    float[] orientationValues = new float[3];
    float[] magneticValues = new float[3];
    float[] accelerometerValues = new float[3];
	
    private static MediaPlayer onsei_player = null;
	private static MediaPlayer bgm_player = null;
	private static TrainingData add_data;
	/**
	 * True while waiting for a repetition; set false when one is counted and set back to true by
	 * the very next sensor event.
	 */
	private static boolean up_mode=true;
	
	/**
	 * Counted repetitions since onCreate; it drives the clip index and the clip set choice in
	 * onSensorChanged.
	 */
	private static int koe_counter=0;
	private static int anime_pos = 0;
	/**
	 * Set to 1 once the angle has been inside the lying band and back to 0 after a count, so each
	 * count needs a fresh pass through that band.
	 */
	private static int g_pos_count = 0;
	
	
    private final int[] anime1 = 
    { R.drawable.c015_0002,83,R.drawable.c015_0004,83,R.drawable.c015_0006,83,R.drawable.c015_0008,83
    ,R.drawable.c015_0010,83,R.drawable.c015_0012,83,R.drawable.c015_0014,83,R.drawable.c015_0016,83
    ,R.drawable.c015_0018,83,R.drawable.c015_0020,83,R.drawable.c015_0022,83,R.drawable.c015_0024,83
    ,R.drawable.c015_0026,83,R.drawable.c015_0028,83,R.drawable.c015_0030,83,R.drawable.c015_0032,83
    ,R.drawable.c015_0034,83,R.drawable.c015_0036,83,R.drawable.c015_0037,83};
    
    private final int[] anime2 = 
    { R.drawable.c019_0007,290,R.drawable.c019_0009,83,R.drawable.c019_0011,83,R.drawable.c019_0013,83,R.drawable.c019_0015,83
    ,R.drawable.c019_0017,83,R.drawable.c019_0019,83,R.drawable.c019_0020,42,R.drawable.c019_0021,42,R.drawable.c019_0023,83
    ,R.drawable.c019_0024,83,R.drawable.c019_0025,42,R.drawable.c019_0026,41,R.drawable.c019_0027,42,R.drawable.c019_0028,41
    ,R.drawable.c019_0030,83,R.drawable.c019_0032,83,R.drawable.c019_0034,83,R.drawable.c019_0036,83,R.drawable.c019_0037,42 };
    
    private final int[] anime3={
    	R.drawable.c020_0002,83,R.drawable.c020_0004,83,R.drawable.c020_0006,83,R.drawable.c020_0008,83,R.drawable.c020_0010,83,
    	R.drawable.c020_0012,83,R.drawable.c020_0014,83,R.drawable.c020_0016,83,R.drawable.c020_0018,83,R.drawable.c020_0020,83,
    	R.drawable.c020_0022,83,R.drawable.c020_0024,83,R.drawable.c020_0026,83,R.drawable.c020_0028,83,R.drawable.c020_0030,83,
    	R.drawable.c020_0032,83,R.drawable.c020_0034,83,R.drawable.c020_0036,83,R.drawable.c020_0037,83
    };
    private final int[] anime4={
    	R.drawable.c021_0001,83,R.drawable.c021_0003,83,R.drawable.c021_0005,83,R.drawable.c021_0007,83,R.drawable.c021_0009,83,
    	R.drawable.c021_0011,83,R.drawable.c021_0013,83,R.drawable.c021_0015,83,R.drawable.c021_0017,83,R.drawable.c021_0019,83,
    	R.drawable.c021_0021,83,R.drawable.c021_0024,83,R.drawable.c021_0026,83,R.drawable.c021_0028,83,R.drawable.c021_0030,83,
    	R.drawable.c021_0032,83,R.drawable.c021_0034,83,R.drawable.c021_0036,83,R.drawable.c021_0001,83
    };
      /**
       * Four sequences per set because anime_pos comes from rnd.nextInt(4).
       */
      private final int[][] normal_anime={anime1,anime2,anime3,anime4};
    private final int[] bed_anime1={R.drawable.bed1,83,R.drawable.bed2,332,R.drawable.bed1,1,R.drawable.bed1,1};

    private final int[][] bed_anime={bed_anime1,bed_anime1,bed_anime1,bed_anime1};
    
    private final int[] uw_anime1 = 
    { R.drawable.c083_0001,83,R.drawable.c083_0003,83,R.drawable.c083_0005,83,R.drawable.c083_0007,83,R.drawable.c083_0009,83
    ,R.drawable.c083_0011,83,R.drawable.c083_0013,83,R.drawable.c083_0015,83,R.drawable.c083_0017,83,R.drawable.c083_0019,83
    ,R.drawable.c083_0021,83,R.drawable.c083_0024,83,R.drawable.c083_0026,83,R.drawable.c083_0028,83,R.drawable.c083_0030,83
    ,R.drawable.c083_0032,83,R.drawable.c083_0034,83,R.drawable.c083_0036,83,R.drawable.c083_0001,83 };
    
    private final int[][] uw_anime={uw_anime1,uw_anime1,uw_anime1,uw_anime1};


    private final int[] sw_anime1 = 
    { R.drawable.c084_0001,83,R.drawable.c084_0003,83,R.drawable.c084_0005,83,R.drawable.c084_0007,83,R.drawable.c084_0009,83
    ,R.drawable.c084_0011,83,R.drawable.c084_0013,83,R.drawable.c084_0015,83,R.drawable.c084_0017,83,R.drawable.c084_0019,83
    ,R.drawable.c084_0021,83,R.drawable.c084_0024,83,R.drawable.c084_0026,83,R.drawable.c084_0028,83,R.drawable.c084_0030,83
    ,R.drawable.c084_0032,83,R.drawable.c084_0034,83,R.drawable.c084_0036,83,R.drawable.c084_0001,83 };
    
	private final int[][] sw_anime={sw_anime1,sw_anime1,sw_anime1,sw_anime1};

	private static int[][] anime;
   
    
    private static final int[] koe_sound_bed={
    	R.raw.j01,R.raw.j02,R.raw.j03,R.raw.j04,R.raw.j05,R.raw.j06,
    	R.raw.j07,R.raw.j08,R.raw.j09,R.raw.j10,R.raw.j11,R.raw.j12
    };
    
    private int[] koe_sound_aegi={
    	R.raw.c01,R.raw.c02,R.raw.c03,R.raw.c04,R.raw.c05,R.raw.c06,
    	R.raw.c07,R.raw.c08,R.raw.c09,R.raw.c10,R.raw.c11,R.raw.c12
    };
    
    private int[] koe_sound={
    	R.raw.f01,R.raw.f02,R.raw.f03,R.raw.f04,R.raw.f05,R.raw.f06,
    	R.raw.f07,R.raw.f08,R.raw.f09,R.raw.f10,R.raw.f11,R.raw.f12
    };
    
    private static final SimpleDateFormat sdf= new SimpleDateFormat("yyyy/MM/dd");
    
    private static final Random rnd=new Random();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    dbHelper = new DatabaseOpenHelper(this);
        db = dbHelper.getWritableDatabase();
        dao=new TrainingDAO(db);
        koe_counter=0;
        
        // 腹筋の検出アルゴリズムを変更できるようにするための設定
        
        acceleration_no[0]=2;
        acceleration_no[1]=0;
        acceleration_no[2]=1;
       
        acceleration_dif[0]=-1;
        acceleration_dif[1]=1;
        
        // The five ints are read in order; if the file is missing or too short the IOException is
        // only printed, values read before the failure stay, and the rest keep their defaults.
        try{
	    	InputStream in = openFileInput("situp.dat");
	    	DataInputStream reader = new DataInputStream(in);
	    	acceleration_no[0] = reader.readInt();	// 一番加速度が大きく、基準となる位置
        	acceleration_no[1] = reader.readInt();	// 二番目の加速度、サインの位置
        	acceleration_no[2] = reader.readInt();	// 三番目の加速度、ここは使わない
        	
        	acceleration_dif[0] = reader.readInt();	// 一番加速度の符号
        	acceleration_dif[1] = reader.readInt();	// 二番目の加速度の符号
        	reader.close();
	    }
	    catch (IOException e)
	    {
	    	e.printStackTrace();
	    }
        // A negative impression stays negative under %, and a licence result other than 2 forces
        // -100, which selects the bed set below.
        int imp = dao.GetImpression() % 100;
	  	
	  	int r=rnd.nextInt(100);

        iTrainingApp app = (iTrainingApp) getApplication();
		if( app.getLicenceCheck() != 2)
			imp =-100;
		
        magneticValues[0] = .0f;
        magneticValues[1] = 80.0f;
        magneticValues[2] = .0f;
        anime =normal_anime;
        // Same thresholds as the tap screen: from 22 the swim set on r<=20 (21 of 100), from 31
        // the underwater set on r<=10 overriding swim, 15 to 21 the swim set on r<=10, and -8 or
        // lower the bed set with bed voices.
        if (imp>=15){
        	if (imp>=22){	// 22ごえなら20%で水泳アニメ
        		if (r<=20)
        			anime=sw_anime;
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
        	if (imp<=-8){
        		koe_sound=koe_sound_bed;
        		koe_sound_aegi=koe_sound_bed;
        		anime=bed_anime;
        	}
        }
        
		super.onCreate(savedInstanceState);

	    
	 // トレーニングデータの設定   
	    add_data= new TrainingData();
	    // Each counted repetition stores this row with SitUp 1 and the current date.
	    add_data.KCal = 0.54f;
	    add_data.PushUp = 0;
	    add_data.SitUp = 1;
	    add_data.Squat = 0;

	    asv= new AnimeSurfaceView(this);
	    
	    setContentView(asv);
        
        // Only fetched here; the listeners are registered in onResume.
        MainSensor = (SensorManager)getSystemService(SENSOR_SERVICE);
	}
    @Override
    public void onResume(){
        super.onResume();
        
        anime_pos=rnd.nextInt(4);	// 適当に最初のアニメを変える
        
        asv.SetAnime(anime[anime_pos]);
        
    	// BGMをランダムで選択
    	switch( rnd.nextInt(2)){
    	case 0:
    		bgm_player = MediaPlayer.create(iTrainingMain2.this,R.raw.music2);
    		break;
    	default:
    		bgm_player = MediaPlayer.create(iTrainingMain2.this,R.raw.music3);
    		break;
    		
    	}
    	// 設定が終わったらBGMループを開始 
        bgm_player.setLooping(true);
        bgm_player.start();
    	 // Registers this activity once per matching sensor at game rate; unregisterListener(this)
    	 // in onStop removes all of these registrations at once.
    	 List<Sensor> sensors = MainSensor.getSensorList(Sensor.TYPE_ALL);  
     	 for (Sensor s :sensors){
    		 if ( s.getType()==Sensor.TYPE_MAGNETIC_FIELD){
    			 MainSensor.registerListener(this,s,SensorManager.SENSOR_DELAY_GAME);
    		 }
    		 if ( s.getType()==Sensor.TYPE_ACCELEROMETER){
    			 MainSensor.registerListener(this,s,SensorManager.SENSOR_DELAY_GAME);
    		 }
     	 }
    }
    
    @Override
    protected void onPause() {
		// Releasing here pairs with the create in onResume, so at most one background player
		// exists.
		bgm_player.stop();
		bgm_player.release();
		bgm_player = null;
        super.onPause();
   }
    @Override
    protected void onStop() {
    	MainSensor.unregisterListener(this);
		super.onStop();
   }
   
    @Override
    protected void onDestroy() {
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
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
    int radianToDegree(float rad) {
        // Floor rounds toward negative infinity, so -0.5 degrees becomes -1 and 59.9 becomes 59.
        return (int) Math.floor( Math.toDegrees(rad) );
    }
	
		
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only accelerometer events update the stored values; a magnetic-field event still runs
		// the check below with the last accelerometer reading.
		switch(event.sensor.getType()){
		    case Sensor.TYPE_ACCELEROMETER:
		        accelerometerValues = event.values.clone();
		        break;
		    }
		
		int dat1;
		
        // With the defaults this is atan2(values[0], -values[2]); values[0]=0 and values[2]=-9.8
        // give 0 degrees, and values[0]=9.8 and values[2]=0 give 90 degrees.
        dat1 =radianToDegree((float)Math.atan2(accelerometerValues[acceleration_no[1]]*acceleration_dif[1], accelerometerValues[acceleration_no[0]]*acceleration_dif[0]));
        
        if( up_mode )
        {
        	// An angle strictly between -50 and 30 degrees marks the lying position and arms the
        	// counter.
        	if( dat1 <30 && dat1 > -50)
        	{
        		g_pos_count=1;	// 寝た姿勢を検出
        	}
        	else
        	{
	        	if (g_pos_count==1 && dat1 >=(-50))
	        	{
		        	// Angles from 30 to 60 and at or below -50 leave the state unchanged, so the
		        	// example angle 0 followed by 90 counts exactly one repetition.
		        	if( dat1 > 60 )	// 60度を超えたらカウント
		        	{
		        		up_mode=!up_mode;
				    	if( onsei_player != null)
				    	{
				    		onsei_player.stop();
				    		onsei_player.release();
				    		onsei_player = null;
				    	}
				    	
				    	// As on the tap screen, the first 20 repetitions always use koe_sound, 20
				    	// to 39 use koe_sound_aegi with a 10% chance, and from 200 on
				    	// koe_sound_aegi is always used; the index koe_counter%12 is taken before
				    	// the increment.
				    	if ( (koe_counter/20)>(rnd.nextInt(10)))	// 20回は最大数
				    	{
				    		// 寝音声範囲を超えているから喘ぎ声処理
					    	onsei_player = MediaPlayer.create(iTrainingMain2.this, koe_sound_aegi[(koe_counter%12)]);
				    	}
				    	else
				    	{
				    		// 寝音声範囲内だから寝声処理
					    	onsei_player = MediaPlayer.create(iTrainingMain2.this, koe_sound[(koe_counter%12)]);
				    	}
				    	
				    	koe_counter++;
				    	
					    onsei_player.start();

				        add_data.date = sdf.format(Calendar.getInstance().getTime());
		                dao.TrainingDataAdd(add_data);
		     	        
		     	        // Shows the sequence drawn after the previous repetition, then draws the
		     	        // next one.
		     	        asv.SetAnime(anime[anime_pos]);
		     	        asv.SetCount(koe_counter);
		     	        asv.AnimeStart();
		     	        
		     	        anime_pos=rnd.nextInt(4);	// 次回の所を適当にランダム化処理
		     	        
		     	        g_pos_count=0;
		        	}
	        	}
        	}
        }
        else
        {
		    // Runs on the first sensor event after a count and turns counting back on; g_pos_count
		    // is already 0 by then, so the next count still needs the angle to pass through the
		    // lying band.
		    up_mode=!up_mode;
        }
      
	}

}
