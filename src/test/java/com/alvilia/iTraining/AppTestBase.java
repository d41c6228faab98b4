package com.alvilia.iTraining;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** What every test of the app needs: its sounds playable, its database, today's date. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** Every player the app created, in order. */
	protected final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void registerSounds() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (Field f : R.raw.class.getFields()) {
			int id = f.getInt(null);
			// The BGMs loop, and a looping player of duration 0 restarts forever when idle;
			// the click sounds that the title waits for must end at once.
			int duration = f.getName().startsWith("music") ? 600000 : 0;
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
					new ShadowMediaPlayer.MediaInfo(duration, 0));
		}
		ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
	}

	@After
	public void closeDatabase() {
		if (db != null) db.close();
	}

	private SQLiteDatabase db;

	protected TrainingDAO dao() {
		if (db == null || !db.isOpen()) db = new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		return new TrainingDAO(db);
	}

	protected static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
	}

	protected void store(int offset, int pushUp, int sitUp, int squat, float kcal) {
		TrainingData d = new TrainingData();
		d.date = day(offset);
		d.PushUp = pushUp;
		d.SitUp = sitUp;
		d.Squat = squat;
		d.KCal = kcal;
		dao().TrainingDataSet(d);
	}

	protected TrainingData today() {
		return dao().findByDate(day(0));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's real-time timers post their work, then runs it. */
	protected static void waitAndIdle(long ms) throws InterruptedException {
		Thread.sleep(ms);
		idle();
	}
}
