package com.alvilia.iTraining;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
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
		shadowOf(sensors()).addSensor(accelerometer);
	}

	/** Pauses what the test started, so that no screen's timer outlives it. */
	@After
	public void stopScreens() {
		for (ActivityController<?> c : controllers) {
			if (!c.get().isFinishing()) c.pause();
		}
		if (db != null) db.close();
	}

	private final List<ActivityController<?>> controllers = new ArrayList<>();
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Application.SENSOR_SERVICE);
	}

	/** An accelerometer reading, handed to every listener the app registered. */
	protected void accelerate(float x, float y, float z) {
		shadowOf(sensors()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, y, z }).build());
	}

	/** A touch of the screen at x, y, dispatched as Android hands it on. */
	protected static void touch(Activity screen, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Starts a screen as Android does (created, started, resumed, focused). */
	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));	// a frame: laid out before focus, as on a device
		c.windowFocusChanged(true);
		controllers.add(c);
		return c.get();
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> ActivityController<T> controllerOf(T screen) {
		for (ActivityController<?> c : controllers) {
			if (c.get() == screen) return (ActivityController<T>) c;
		}
		throw new IllegalArgumentException("not started by start(): " + screen);
	}

	/** Leaves a screen that start() began: it is paused, as when another screen covers it. */
	protected void leave(Activity screen) {
		controllers.remove(controllerOf(screen).pause());
	}

	/** The app as Android starts it: the manifest's application, then its launcher activity. */
	protected iTrainingTitle launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return (iTrainingTitle) start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** The title screen after a click on one of its buttons, with the click's work done. */
	protected iTrainingTitle click(int button) throws Exception {
		iTrainingTitle title = launch();
		title.findViewById(button).performClick();
		idle();
		return title;
	}

	/** The screen that the given one started last, checked to be of the given type, started. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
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

	protected static TrainingData row(int offset, int pushUp, int sitUp, int squat, float kcal) {
		TrainingData d = new TrainingData();
		d.date = day(offset);
		d.PushUp = pushUp;
		d.SitUp = sitUp;
		d.Squat = squat;
		d.KCal = kcal;
		return d;
	}

	protected void store(int offset, int pushUp, int sitUp, int squat, float kcal) {
		try (SQLiteDatabase once = new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()) {
			new TrainingDAO(once).TrainingDataSet(row(offset, pushUp, sitUp, squat, kcal));
		}
	}

	/** Today's stored row, read on a connection of its own. */
	protected TrainingData today() {
		try (SQLiteDatabase once = new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()) {
			return new TrainingDAO(once).findByDate(day(0));
		}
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
