/*
 * Drives a screen with three menu buttons, each of which opens a yes/no prompt in a speech
 * balloon; the mode field tracks which prompt is open. Mode 0 copies the iTraining database file
 * to a .bak file in a package-named directory on external storage, and mode 1 copies that file
 * back over the database. Modes 2 and 3 each record, on yes, the dominant accelerometer axis and
 * its sign. They then write the two axes, the remaining third axis and both signs to situp.dat.
 * onSensorChanged keeps the dominant axis current while the listener is registered between
 * onResume and onStop, and button layout is rescaled when the window first gains focus.
 */
package com.alvilia.iTraining;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

public class DataBaseBackUpActivity extends Activity implements SensorEventListener {
    Button title1,title2,title3,yes,no;
    ImageView iv,fukidasiiv;
    TextView fukidasitv;
    private MediaPlayer se_player=null;
    /**
     * Static, so every instance shares it. It is set in onCreate before onResume and onStop use
     * it.
     */
    private static SensorManager MainSensor;
    /**
     * Axis indices 0..2: the first and second recorded axes, then the one left over.
     */
    private int acceleration_no[] = new int[3];
    /**
     * Signs, +1 or -1, of the two recorded axes.
     */
    private int acceleration_dif[] = new int[2];
    /**
     * Set by onSensorChanged to the dominant axis (or -1) and its sign. Before any event this int
     * field is 0, so a yes in mode 2 or 3 would record axis 0.
     */
    private int acceleration_max_pos,acceleration_max_pos_dif;
    /**
     * Modes 0 and 1 await a yes for backup or restore; modes 2 and 3 await the first and second
     * axis capture.
     */
    int mode=0;
    /**
     * Lets the layout be rescaled only once, because setNewPos scales the current positions and a
     * second pass would scale them again.
     */
    private boolean display_change_flag = true;

  @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.backup);
		
        if (se_player == null){
	    se_player = MediaPlayer.create(this, R.raw.se5);
	    se_player.setLooping(false);
            }
	
    title1 = (Button) findViewById(R.id.title1);
    title2 = (Button) findViewById(R.id.title2);
    title3 = (Button) findViewById(R.id.title3);
    yes = (Button) findViewById(R.id.yes);
    no = (Button) findViewById(R.id.no);
    iv = (ImageView) findViewById(R.id.backimage); 
    fukidasiiv = (ImageView) findViewById(R.id.fukidasi); 
    fukidasitv = (TextView) findViewById(R.id.title_message); 
    title1.setOnClickListener(new View.OnClickListener() {
    @Override
	public void onClick(View v) {
    se_player.start();
	iv.setImageResource(R.drawable.backup);
    fukidasiiv.setVisibility(View.VISIBLE);
    fukidasitv.setVisibility(View.VISIBLE);
	fukidasitv.setText(R.string.BackupMessage);
    title1.setVisibility(View.INVISIBLE);
    title2.setVisibility(View.INVISIBLE);
    title3.setVisibility(View.INVISIBLE);
    yes.setVisibility(View.VISIBLE);
    no.setVisibility(View.VISIBLE);
    mode = 0;
	}
    });		
    title2.setOnClickListener(new View.OnClickListener() {
    @Override
	public void onClick(View v) {
    se_player.start();
	iv.setImageResource(R.drawable.backup);
    fukidasiiv.setVisibility(View.VISIBLE);
    fukidasitv.setVisibility(View.VISIBLE);
	fukidasitv.setText(R.string.RestoreMessage);
    title1.setVisibility(View.INVISIBLE);
    title2.setVisibility(View.INVISIBLE);
    title3.setVisibility(View.INVISIBLE);
    yes.setVisibility(View.VISIBLE);
    no.setVisibility(View.VISIBLE);
    mode = 1;
	}
    });
    title3.setOnClickListener(new View.OnClickListener() {
    @Override
	public void onClick(View v) {
    se_player.start();
	iv.setImageResource(R.drawable.backup);
    fukidasiiv.setVisibility(View.VISIBLE);
    fukidasitv.setVisibility(View.VISIBLE);
	fukidasitv.setText(R.string.AjaMessage1);
    title1.setVisibility(View.INVISIBLE);
    title2.setVisibility(View.INVISIBLE);
    title3.setVisibility(View.INVISIBLE);
    yes.setVisibility(View.VISIBLE);
    // Only yes is offered in this flow, so it can be left only through the two captures.
    no.setVisibility(View.INVISIBLE);
    mode = 2;

	}
    });
	
    yes.setOnClickListener(new View.OnClickListener() {
    @Override
	public void onClick(View v) {
    // The menu is restored before the copy, so it shows after either outcome; on failure only the
    // image and balloon text differ.
    if (mode == 0)
    {
    se_player.start();
    fukidasiiv.setVisibility(View.VISIBLE);
    fukidasitv.setVisibility(View.VISIBLE);
    title1.setVisibility(View.VISIBLE);
    title2.setVisibility(View.VISIBLE);
    title3.setVisibility(View.VISIBLE);
    yes.setVisibility(View.INVISIBLE);
    no.setVisibility(View.INVISIBLE);

        try {
		iv.setImageResource(R.drawable.backup3);
		DataBaseBackUpActivity.copyDb2Sd(getBaseContext(),"iTraining");
            fukidasitv.setText(R.string.EndMessage);
            } 
        catch (java.io.IOException e) {
                iv.setImageResource(R.drawable.backup2);
		fukidasitv.setText(R.string.ErrorMessage);
                e.printStackTrace();
            }
    mode = 0;
    }
    else if (mode == 1)
    {
    se_player.start();
    fukidasiiv.setVisibility(View.VISIBLE);
    fukidasitv.setVisibility(View.VISIBLE);
    title1.setVisibility(View.VISIBLE);
    title2.setVisibility(View.VISIBLE);
    title3.setVisibility(View.VISIBLE);
    yes.setVisibility(View.INVISIBLE);
    no.setVisibility(View.INVISIBLE);

        try {
		iv.setImageResource(R.drawable.backup3);
		// A missing .bak makes FileInputStream throw FileNotFoundException, which is an
		// IOException, so the error branch runs.
		DataBaseBackUpActivity.copySd2Db(getBaseContext(),"iTraining");
            fukidasitv.setText(R.string.EndMessage);
            } 
        catch (java.io.IOException e) {
                iv.setImageResource(R.drawable.backup2);
		fukidasitv.setText(R.string.ErrorMessage);
                e.printStackTrace();
            }
    mode = 0;
    }
    else if (mode == 2)
    {
      // With no axis above the threshold, the press is ignored and the mode stays the same.
      if (acceleration_max_pos > -1){
    	se_player.start();
        acceleration_no[0] = acceleration_max_pos;
        acceleration_dif[0] = acceleration_max_pos_dif;
        fukidasitv.setText(R.string.AjaMessage2);
        mode = 3;
      }
    }
    else if (mode == 3)
    {
      if (acceleration_max_pos > -1){
    	se_player.start();
        fukidasiiv.setVisibility(View.VISIBLE);
    	fukidasitv.setVisibility(View.VISIBLE);
    	title1.setVisibility(View.VISIBLE);
    	title2.setVisibility(View.VISIBLE);
    	title3.setVisibility(View.VISIBLE);
    	yes.setVisibility(View.INVISIBLE);
    	no.setVisibility(View.INVISIBLE);
        acceleration_no[1] = acceleration_max_pos;
        acceleration_dif[1] = acceleration_max_pos_dif;
	/* データ保存 */
        if (acceleration_max_pos != acceleration_no[0]){
	  iv.setImageResource(R.drawable.backup3);
  	  fukidasitv.setText(R.string.EndMessage);
	  // Picks the axis used by neither capture: a first axis of 2 and a second of 0 leave 1.
	  for (int i=0 ; i<3 ; i++){ 
	    if (acceleration_no[0] != i && acceleration_no[1] != i) 
		acceleration_no[2] = i;
	    }
	  try {
            OutputStream stream;
            // MODE_PRIVATE replaces any earlier file. The five ints are the three axes, then the
            // two signs, and whatever reads the file has to follow this order.
            stream = openFileOutput("situp.dat", MODE_PRIVATE);
            DataOutputStream writer = new DataOutputStream(stream);
         
            writer.writeInt(acceleration_no[0]);
            writer.writeInt(acceleration_no[1]);
            writer.writeInt(acceleration_no[2]);
            writer.writeInt(acceleration_dif[0]);
            writer.writeInt(acceleration_dif[1]);
            writer.close();
          } catch (java.io.IOException e) {
	    e.printStackTrace();
          }
        }
        else
        {
		  iv.setImageResource(R.drawable.backup2);
	          fukidasitv.setText(R.string.AjaErrorMessage);
        }
      mode = 0;
      }
    }
	}
    });
    // Cancels any prompt, including an unfinished axis capture, and returns to mode 0.
    no.setOnClickListener(new View.OnClickListener() {
	public void onClick(View v) {
    se_player.start();
       iv.setImageResource(R.drawable.backup2);
       fukidasiiv.setVisibility(View.INVISIBLE);
       fukidasitv.setVisibility(View.INVISIBLE);
       title1.setVisibility(View.VISIBLE);
       title2.setVisibility(View.VISIBLE);
       title3.setVisibility(View.VISIBLE);
       yes.setVisibility(View.INVISIBLE);
       no.setVisibility(View.INVISIBLE);
    mode = 0;
	}
    });
    MainSensor = (SensorManager)getSystemService(Context.SENSOR_SERVICE);

  }
	/**
	 * Copies the database file byte for byte to the package-named directory under external storage
	 * as dbName.bak, creating the directory when it is absent. It returns true on success, and any
	 * failure arrives as an IOException instead of false. Both channels are closed by
	 * try-with-resources.
	 */
	public static boolean copyDb2Sd(final Context context,final String dbName) throws IOException {
		// データベースファイルのパス
		String file_path = context.getDatabasePath(dbName).getPath();
		// 保存用ディレクトリ存在確認
		String save_path = Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName();
		File save_path_file = new File(save_path);
		// 保存用ディレクトリ作成
		if (!save_path_file.exists()) {
			if (!save_path_file.mkdirs()) {
				throw new IOException("FAILED_TO_CREATE_PATH_ON_SD");
			}
		}
		// バックアップファイルのパス
		String file_sd = save_path + "/" + dbName + ".bak";

		// 	バックアップファイルコピー
		try (FileChannel fcSrc = new FileInputStream(file_path).getChannel();
		     FileChannel fcDst = new FileOutputStream(file_sd).getChannel()) {
		fcSrc.transferTo(0, fcSrc.size(), fcDst);
		}
		return true;
	}

	/**
	 * The reverse of copyDb2Sd: the .bak file overwrites the database file in place. The directory
	 * is created here too, so when no backup exists the failure is the missing file, not the
	 * missing path.
	 */
	public static boolean copySd2Db(final Context context, final String dbName) throws IOException {
		// データベースファイルのパス
		String file_path = context.getDatabasePath(dbName).getPath();

		// 保存用ディレクトリ存在確認
		String save_path = Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName();
		File save_path_file = new File(save_path);
		// 保存用ディレクトリ作成
		if (!save_path_file.exists()) {
			if (!save_path_file.mkdirs()) {
				throw new IOException("FAILED_TO_CREATE_PATH_ON_SD");
			}
		}

		// バックアップファイルのパス
		String file_sd = save_path + "/" + dbName + ".bak";

		// 	上書き
		try (FileChannel fcSrc = new FileInputStream(file_sd).getChannel();
		     FileChannel fcDst = new FileOutputStream(file_path).getChannel()) {
		fcSrc.transferTo(0, fcSrc.size(), fcDst);
		}
		return true;
	}
  @Override
  public void onStart() {
    super.onStart();
    
  }
  @Override
  public void onResume() {
  // Registers for every accelerometer found, at game rate; onStop removes the listener.
  List<Sensor> sensors = MainSensor.getSensorList(Sensor.TYPE_ALL);
  for (Sensor s : sensors) {
    if (s.getType() == Sensor.TYPE_ACCELEROMETER) {
      MainSensor.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
      }
    }
    super.onResume();
  }
  /**
   * Maps a position from a 480x270 design onto the fitted w by h area, offset by l and t, and
   * scales the view's current size the same way. With w = 800 and layout.x = 240, x becomes 400 +
   * l.
   */
  private void  setNewPos(View view,int w,int h,int l,int t){
      AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams)view.getLayoutParams(); 
      layout.x = (layout.x*w)/480 + l;
      layout.y = (layout.y*h)/270 + t;
      layout.width = (view.getWidth()*w)/480;
      layout.height = (view.getHeight()*h)/270;
  }
	@Override
   public void onWindowFocusChanged(boolean hasFocus){
     super.onWindowFocusChanged(hasFocus);
     // This runs on focus, when views have been laid out and getWidth is no longer 0.
     if (display_change_flag){

      View view  = findViewById(R.id.backimage); 
      int w,h,l,t;
      w = view.getWidth();
      h = view.getHeight();
      l = 0; t = 0;
      // Fits the largest 16:9 box inside backimage and centres it: a 1600x1200 view gives 1600x900
      // with t = 150.
      if (w > h*1.7777777){
        w = (int)(h*1.7777777);
        l = (view.getWidth() - w)/2;
      } else {
       h = (int)(w/1.7777777);
       t = (view.getHeight() - h)/2;
       }
      WindowManager windowmanager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
      Display disp = windowmanager.getDefaultDisplay();
      DisplayMetrics outMetrics = new DisplayMetrics();
      disp.getMetrics(outMetrics);
      // The size is converted to scaled-density units while l and t stay in pixels. With
      // scaledDensity 2, the box becomes 800x450.
      w = (int)(w / outMetrics.scaledDensity);
      h = (int)(h / outMetrics.scaledDensity);
      // getTextSize returns pixels and setTextSize takes sp, so dividing by 480 * scaledDensity
      // converts units and scales by w/480 at once: 30 px at w = 800 and density 2 becomes 25 sp.
      float font_dev = 480*outMetrics.scaledDensity;

    Button title1 = (Button) findViewById(R.id.title1);
    Button title2 = (Button) findViewById(R.id.title2);
    Button title3 = (Button) findViewById(R.id.title3);
    Button yes = (Button) findViewById(R.id.yes);
    Button no = (Button) findViewById(R.id.no);
    ImageView fukidasi = (ImageView) findViewById(R.id.fukidasi);
    TextView fukidasi_text = (TextView) findViewById(R.id.title_message);


       setNewPos(title1,w,h,l,t);
       title1.setTextSize((title1.getTextSize()*w)/font_dev);
       setNewPos(title2,w,h,l,t);
       title2.setTextSize((title2.getTextSize()*w)/font_dev);
       setNewPos(title3,w,h,l,t);
       title3.setTextSize((title3.getTextSize()*w)/font_dev);
       setNewPos(yes,w,h,l,t);
       yes.setTextSize((yes.getTextSize()*w)/font_dev);
       setNewPos(no,w,h,l,t);
       no.setTextSize((no.getTextSize()*w)/font_dev);
       setNewPos(fukidasi,w,h,l,t);
       setNewPos(fukidasi_text,w,h,l,t);
       fukidasi_text.setTextSize((fukidasi_text.getTextSize()*w)/font_dev);
    display_change_flag = false;
    }
  }
  @Override
  protected void onStop() {
    MainSensor.unregisterListener(this);
    super.onStop();
  }
  @Override
  protected void onDestroy() {
    // The null check and reset let the player be released only once.
    if (se_player != null){
      se_player.stop();
      se_player.release();
      se_player = null;
    }
    super.onDestroy();
    finish();
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
  @Override
  public void onSensorChanged(SensorEvent event) {
    switch (event.sensor.getType()) {
      case Sensor.TYPE_ACCELEROMETER:
      int i;
      // The field is reset on each event, so a reading with no strong axis yields -1. The loop
      // does not break, so when several axes pass the threshold the highest index wins: (0.3, 9.8,
      // 1.2) gives axis 1 with sign +1.
      acceleration_max_pos = -1; 
      for (i=0 ; i<3 ; i++){ 
         // More than 7 m/s² on one axis means most of gravity lies along it while the device is
         // held still.
         if (Math.abs(event.values[i])> 7.0){  
	    acceleration_max_pos = i;
            if (event.values[i] > 0)
		acceleration_max_pos_dif =  1;
            else
		acceleration_max_pos_dif = -1;
            }
        }
      break;
    }
  }
  
}
