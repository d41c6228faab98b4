/*
 * Counts squats from the accelerometer and rewards each one with a voice clip, an animation and a
 * database record. onCreate opens the database and picks one animation set and voice arrays from a
 * stored impression value, a random number and a licence check. onResume starts looping background
 * music and registers for accelerometer events, and onPause undoes both. onSensorChanged subtracts
 * a self-calibrating gravity baseline from the acceleration magnitude, then looks for a long
 * enough drop followed by a long enough rise. Most state is static, so it is shared by every
 * instance of the activity and survives between launches, except where onCreate resets it.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class iTrainingMain3 extends Activity implements SensorEventListener
{
	static private SensorManager MainSensor;
	private AnimeSurfaceView asv;
	static private DatabaseOpenHelper dbHelper;
    static private SQLiteDatabase db;
    static private TrainingDAO dao;

	/**
	 * Holds the current voice clip. Each count releases the previous player before creating the
	 * next, and onDestroy releases the last one.
	 */
	static private MediaPlayer onsei_player = null;
	static private MediaPlayer bgm_player = null;
	static private boolean up_anima = true;
	static private boolean up_mode = true;
	static private int koe_counter = 0;
	static private int anime_pos = 0;

	/**
	 * g_pos_count measures the drop phase and g_pos_count2 the rise phase of a squat, both built
	 * from event intervals.
	 */
	static private long g_pos_count = 0;
	static private int g_pos_count2 = 0;
	/**
	 * Twelve clips like the other voice arrays, because clips are chosen by koe_counter % 12.
	 */
	static private final int koe_sound_bed[] =
	{
		R.raw.j01,
		R.raw.j02,
		R.raw.j03,
		R.raw.j04,
		R.raw.j05,
		R.raw.j06,
		R.raw.j07,
		R.raw.j08,
		R.raw.j09,
		R.raw.j10,
		R.raw.j11,
		R.raw.j12,
	};

	/**
	 * dat_bak1 is the gravity baseline returned by SencerAdjust, and dat_bak2 is the reading that
	 * the current still period is measured against.
	 */
	private double dat_bak1;
	private double dat_bak2;
	/**
	 * bak_count is how long readings have stayed near dat_bak2, and bak_tm is when SencerAdjust
	 * last ran.
	 */
	static private long bak_count;
	static private long bak_tm;

	static private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    static private final Random rnd = new Random();
    static private long sencer_tm = 0;

/**
 * Pairs of a drawable resource and the number passed with it to AnimeSurfaceView, so each array's
 * length is twice its frame count.
 */
private final int anime1[] =
{
	R.drawable.c027_0002, 83,
	R.drawable.c027_0004, 83,
	R.drawable.c027_0006, 83,
	R.drawable.c027_0008, 83,
	R.drawable.c027_0010, 83,
	R.drawable.c027_0012, 83,
	R.drawable.c027_0014, 83,
	R.drawable.c027_0016, 83,
	R.drawable.c027_0020, 83,
	R.drawable.c027_0022, 83,

	R.drawable.c027_0024, 83,
	R.drawable.c027_0026, 83,
	R.drawable.c027_0028, 83,
	R.drawable.c027_0030, 83,
	R.drawable.c027_0032, 83,
	R.drawable.c027_0034, 83,
	R.drawable.c027_0036, 83,
	R.drawable.c027_0037, 83,
};
private final int anime2[] =
{
	R.drawable.c028_0002, 83,
	R.drawable.c028_0004, 83,
	R.drawable.c028_0006, 83,
	R.drawable.c028_0008, 83,
	R.drawable.c028_0010, 83,
	R.drawable.c028_0012, 83,
	R.drawable.c028_0014, 83,
	R.drawable.c028_0016, 83,
	R.drawable.c028_0020, 83,
	R.drawable.c028_0022, 83,

	R.drawable.c028_0024, 83,
	R.drawable.c028_0026, 83,
	R.drawable.c028_0028, 83,
	R.drawable.c028_0030, 83,
	R.drawable.c028_0032, 83,
	R.drawable.c028_0034, 83,
	R.drawable.c028_0036, 83,
	R.drawable.c028_0037, 83,
};
private final int anime3[] =
{
	R.drawable.c029_0002, 83,
	R.drawable.c029_0004, 83,
	R.drawable.c029_0006, 83,
	R.drawable.c029_0008, 83,
	R.drawable.c029_0010, 83,
	R.drawable.c029_0012, 83,
	R.drawable.c029_0016, 166,
	R.drawable.c029_0020, 83,
	R.drawable.c029_0022, 83,
	R.drawable.c029_0024, 83,

	R.drawable.c029_0026, 83,
	R.drawable.c029_0028, 83,
	R.drawable.c029_0030, 83,
	R.drawable.c029_0032, 83,
	R.drawable.c029_0034, 83,
	R.drawable.c029_0036, 83,
	R.drawable.c029_0037, 83,
};
private final int anime4[] =
{
	R.drawable.c030_0002, 83,
	R.drawable.c030_0004, 83,
	R.drawable.c030_0006, 83,
	R.drawable.c030_0008, 83,
	R.drawable.c030_0010, 83,
	R.drawable.c030_0012, 83,
	R.drawable.c030_0014, 83,
	R.drawable.c030_0016, 83,
	R.drawable.c030_0020, 83,
	R.drawable.c030_0022, 83,

	R.drawable.c030_0024, 83,
	R.drawable.c030_0026, 83,
	R.drawable.c030_0028, 83,
	R.drawable.c030_0030, 83,
	R.drawable.c030_0032, 83,
	R.drawable.c030_0034, 83,
	R.drawable.c030_0036, 83,
	R.drawable.c030_0037, 83,
};
/**
 * Every animation set has exactly four sequences because anime_pos is always rnd.nextInt(4). The
 * single-sequence sets repeat one array four times so that any index works.
 */
private final int[][] normal_anime =
{
	anime1, anime2, anime3, anime4
};
private final int bed_anime1[] =
{
	R.drawable.bed1, 83,
	R.drawable.bed2, 332,
	R.drawable.bed1, 1,
	R.drawable.bed1, 1,
};
private final int[][] bed_anime =
{
	bed_anime1, bed_anime1, bed_anime1, bed_anime1
};
private final int uw_anime1[] =
{
	R.drawable.c086_0002, 83,
	R.drawable.c086_0004, 83,
	R.drawable.c086_0006, 83,
	R.drawable.c086_0008, 83,
	R.drawable.c086_0010, 83,
	R.drawable.c086_0012, 83,
	R.drawable.c086_0014, 83,
	R.drawable.c086_0016, 83,
	R.drawable.c086_0020, 83,
	R.drawable.c086_0022, 83,

	R.drawable.c086_0024, 83,
	R.drawable.c086_0026, 83,
	R.drawable.c086_0028, 83,
	R.drawable.c086_0030, 83,
	R.drawable.c086_0032, 83,
	R.drawable.c086_0034, 83,
	R.drawable.c086_0036, 83,
	R.drawable.c086_0037, 83,
};
private final int[][] uw_anime =
{
	uw_anime1, uw_anime1, uw_anime1, uw_anime1
};
private final int sw_anime1[] =
{
	R.drawable.c087_0002, 83,
	R.drawable.c087_0004, 83,
	R.drawable.c087_0006, 83,
	R.drawable.c087_0008, 83,
	R.drawable.c087_0010, 83,
	R.drawable.c087_0012, 83,
	R.drawable.c087_0014, 83,
	R.drawable.c087_0016, 83,
	R.drawable.c087_0020, 83,
	R.drawable.c087_0022, 83,

	R.drawable.c087_0024, 83,
	R.drawable.c087_0026, 83,
	R.drawable.c087_0028, 83,
	R.drawable.c087_0030, 83,
	R.drawable.c087_0032, 83,
	R.drawable.c087_0034, 83,
	R.drawable.c087_0036, 83,
	R.drawable.c087_0037, 83,
};
private final int[][] sw_anime =
{
	sw_anime1, sw_anime1, sw_anime1, sw_anime1
};
private static int[][] anime;
	/**
	 * Not final, because onCreate may replace it and koe_sound with koe_sound_bed.
	 */
	private int koe_sound_aegi[] =
	{
		R.raw.c01,
		R.raw.c02,
		R.raw.c03,
		R.raw.c04,
		R.raw.c05,
		R.raw.c06,
		R.raw.c07,
		R.raw.c08,
		R.raw.c09,
		R.raw.c10,
		R.raw.c11,
		R.raw.c12,
	};
	private int koe_sound[] =
	{
		R.raw.s01,
		R.raw.s02,
		R.raw.s03,
		R.raw.s04,
		R.raw.s05,
		R.raw.s06,
		R.raw.s07,
		R.raw.s08,
		R.raw.s09,
		R.raw.s10,
		R.raw.s11,
		R.raw.s12,
	};
	static private TrainingData add_data;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The database is opened before super.onCreate, and onDestroy closes it.
		dbHelper = new DatabaseOpenHelper(this);
		db = dbHelper.getWritableDatabase();
		dao = new TrainingDAO(db);
		koe_counter = 0;

		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Starts the calibration from standard gravity until SencerAdjust finds a steady reading.
		dat_bak2 = dat_bak1 = SensorManager.GRAVITY_EARTH;
		bak_count = 0;
		bak_tm = System.currentTimeMillis();
		// The modulo keeps the value between -99 and 99, so a negative stored value stays
		// negative.
		int imp = dao.GetImpression() % 100;
		int r = rnd.nextInt(100);
		iTrainingApp app = (iTrainingApp)this.getApplication();
		// Any licence result other than 3 forces imp to -100, which picks the bed set and bed
		// voices below.
		if (app.getLicenceCheck() != 3)
		{
			imp =-100;
		}
		anime = normal_anime;
		// Worked case: imp 35 with r 7 gives uw_anime, r 15 gives sw_anime, and r 50 keeps
		// normal_anime. With imp between 15 and 21, only r of 10 or less picks sw_anime.
		if (imp >= 15)
		{
			if (imp >= 22)
			{
				if (r <= 20)
				{
					anime = sw_anime;
					if (imp >= 31)
					{
						if (r <= 10)
							anime = uw_anime;
					}
				}
			}
			else if (imp >= 15)
			{
				if (r <= 10)
					anime = sw_anime;
			}
		}
		else if (imp <= -8)
		{
			koe_sound = koe_sound_bed;
			koe_sound_aegi = koe_sound_bed;
			anime = bed_anime;
		}
		// One record is reused for every count. Only its date changes, so each count stores one
		// squat and 0.54 kcal.
		add_data = new TrainingData();
		add_data.KCal = 0.54f;
		add_data.PushUp = 0;
		add_data.SitUp = 0;
		add_data.Squat = 1;
		asv = new AnimeSurfaceView(this);

		setContentView(asv);
		// センサーオブジェクトを取得する
		MainSensor = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	public void onResume()
	{
		super.onResume();
		// Chooses the sequence shown before the first count. Each later count advances this index.
		anime_pos = rnd.nextInt(4);
		asv.SetAnime(anime[anime_pos]);
		if (rnd.nextInt(2) == 0)
		{
			bgm_player = MediaPlayer.create(this, R.raw.music2);
		}
		else
		{
			bgm_player = MediaPlayer.create(this, R.raw.music3);
		}
		// onPause releases this player, so it must be created again here on every resume.
		bgm_player.setLooping(true);
		bgm_player.start();
		// センサーを取得する
		List<Sensor> sensors = MainSensor.getSensorList(Sensor.TYPE_ACCELEROMETER);
		for (Sensor s : sensors)
		{
			// リスナーを登録する
			MainSensor.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	protected void onPause()
	{
		bgm_player.stop();
		bgm_player.release();
		bgm_player = null;
		MainSensor.unregisterListener(this);
		super.onPause();
	}

	protected void onStop()
	{
		MainSensor.unregisterListener(this);
		super.onStop();
	}

	protected void onDestroy()
	{
		db.close();
		dbHelper.close();
		if (onsei_player != null)
		{
			onsei_player.release();
			onsei_player = null;
		}
		MainSensor.unregisterListener(this);
		super.onDestroy();
		finish();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	/**
	 * Recalibrates gravity when the phone is still. Readings must stay within 0.3 of dat_bak2 for
	 * over 400 ms, and the baseline is taken only if the reading lies between 9 and 11. Example:
	 * dat_bak2 9.7 and a steady 9.8 for 450 ms gives a baseline of 9.75.
	 */
	private double SencerAdjust(double dat2)
	{
		if (Math.abs(dat2 - dat_bak2) < 0.3)
		{
			// 加速度の差が小さい場合、静止時間を積算する
			bak_count += System.currentTimeMillis() - bak_tm;
			if (bak_count > 400)
			{
				// 0.4秒以上何もしないときAdjust処理を実行する
				if (dat2 > 9.00 && dat2 < 11.00) // 検出値が妥当なとき
				{	// ゼロ調整の値を計算する
					dat_bak1 = (dat_bak2 + dat2) / 2;
				}
				bak_count = 0;
			}
		}
		else
		{	// 加速度の変化が大きい場合、計測をやり直し
			dat_bak2 = dat2;
			bak_count = 0;
		}
		// The timestamp is refreshed on every call, so bak_count adds only the gap since the
		// previous event.
		bak_tm = System.currentTimeMillis();
		return dat_bak1;
	}

	public void onSensorChanged(SensorEvent event)
	{
		long t = System.currentTimeMillis();
		long count_wait = 45;
		// Gaps over 100 ms count as zero, so the first event after a pause adds nothing to the
		// phase counters.
		long t_data = t - sencer_tm;	// データの更新間隔をミリ秒で設定する。
		if (t_data > 100)
			t_data = 0;
		sencer_tm = t;

		double dat1 = Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1]);
		double dat2 = Math.sqrt(dat1 * dat1 + event.values[2] * event.values[2]);
		// dat2 becomes the deviation from the baseline: negative while dropping, positive while
		// rising.
		dat2 -= SencerAdjust(dat2);

		// After a count, up_mode is false for exactly one event, which clears both counters before
		// detection starts again.
		if (up_mode)
		{
			if (g_pos_count == 0)
			{
				if (dat2 < -0.3)
				{
					g_pos_count = t_data;
					g_pos_count2 = 0;
				}
			}
			else
			{
				// Deeper drops add faster. Below -0.1 adds one interval, below -0.3 two, and below
				// -0.5 three.
				if (dat2 < -0.1)
				{
					g_pos_count += t_data;
					g_pos_count2 = 0;
					if (dat2 < -0.3)
					{
						g_pos_count += t_data;
						if (dat2 < -0.5)
							g_pos_count += t_data;
					}
				}
				else
				{
					if (g_pos_count > 0)
						g_pos_count -= t_data;
				}
			}
			if (dat2 > 0)
			{	//　カウント中
				// The drop must exceed 675. At 20 ms events and dat2 below -0.5, each event adds
				// 60, so about 12 events are needed.
				if (g_pos_count > 15 * count_wait)
				{
					g_pos_count2 += t_data;
					g_pos_count += t_data;
					if (dat2 > 2.0)
					{
						g_pos_count2 += t_data;
					}

					if (asv.isStart() == false)
					{
						// The rise must exceed 450. That takes about 23 events at 20 ms, or about
						// 12 when dat2 is above 2.0, and no count is made while an animation is
						// still running.
						if (up_mode && g_pos_count2 > 10 * count_wait && dat2 > 0.3)
						{
							// CountアップとAnimation開始
							up_anima = !up_anima;
							up_mode = false;
							if (onsei_player != null)
							{
								onsei_player.stop();
								onsei_player.release();
								onsei_player = null;
							}
							// Bed voices can come from either array. With koe_counter from 0 to
							// 19, koe_sound is always used. From 40 to 59, the other array is used
							// with a 20% chance, and from 200 on it is always used.
							if (koe_counter / 20 > rnd.nextInt(10))
								onsei_player = MediaPlayer.create(this, koe_sound_aegi[koe_counter % 12]);
							else
								onsei_player = MediaPlayer.create(this, koe_sound[koe_counter % 12]);
							++koe_counter;
							onsei_player.start();
							// DataBaseにスクワット１回を追加
							add_data.date = sdf.format(Calendar.getInstance().getTime());
							dao.TrainingDataAdd(add_data);
							asv.SetAnime(anime[anime_pos]);
							asv.SetCount(koe_counter);
							asv.AnimeStart();
							// The sequence shown at the next count is chosen now, after the
							// current one has started.
							anime_pos = rnd.nextInt(4);	//次のアニメをランダムで設定する
							g_pos_count = 0;
						}
					}
				}
				else
				{
					// A rise without a long enough drop discards both phases.
					g_pos_count = g_pos_count2 = 0;
				}
			}
			else
			{	// カウントアップしない時、カウント中である
				// Falling again during the rise takes back twice the interval from both counters.
				if (g_pos_count2 > 0)
				{
					g_pos_count -= 2 * t_data;
					g_pos_count2 -= 2 * t_data;
				}
			}
		}
		else
		{
			up_mode = true;
			g_pos_count2 = 0;
			g_pos_count = 0;
		}
	}
}
