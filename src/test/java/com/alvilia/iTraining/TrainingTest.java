package com.alvilia.iTraining;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The three trainings, each started from its title button, store their counts. */
public class TrainingTest extends AppTestBase {
	private static void touch(iTrainingMain1 screen) {
		touch(screen, MotionEvent.ACTION_DOWN, 200, 200);
		touch(screen, MotionEvent.ACTION_UP, 200, 200);
	}

	@Test
	public void pushUpsCountAcceptedTouches() throws Exception {
		iTrainingTitle title = click(R.id.title1);
		// the training screen opens on top of the result screen, which shows once it closes
		iTrainingMain1 screen = next(title, iTrainingMain1.class);
		assertEquals(ResultActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(title).getNextStartedActivity().getComponent().getClassName());

		touch(screen);
		touch(screen);	// within 500 ms of the first: not counted
		Thread.sleep(550);
		touch(screen);

		TrainingData today = today();
		assertEquals(2, today.PushUp);
		assertEquals(1.08f, today.KCal, 0.001f);
		assertEquals(0, today.SitUp + today.Squat);
		Field asv = iTrainingMain1.class.getDeclaredField("asv");
		asv.setAccessible(true);
		assertEquals("   2", ((AnimeSurfaceView) asv.get(screen)).now_count_text);
		// the licence is refused, so the bed set and its voices are used
		Field anime = iTrainingMain1.class.getDeclaredField("anime");
		anime.setAccessible(true);
		assertEquals(R.drawable.bed1, ((int[][]) anime.get(null))[0][0]);
		assertArrayEquals(new int[] { R.raw.j01, R.raw.j02 }, players.stream().mapToInt(p -> p.getSourceResId())
				.filter(id -> id == R.raw.j01 || id == R.raw.j02 || id == R.raw.u01 || id == R.raw.u02).toArray());
	}

	/** A surface that gives no canvas, as while it is being destroyed, is skipped and not drawn on. */
	@Test
	public void animationThreadOutlivesASurfaceWithoutACanvas() throws Exception {
		iTrainingMain1 screen = next(click(R.id.title1), iTrainingMain1.class);
		Field field = iTrainingMain1.class.getDeclaredField("asv");
		field.setAccessible(true);
		AnimeSurfaceView asv = (AnimeSurfaceView) field.get(screen);
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			asv.surfaceCreated(asv.getHolder());	// Robolectric's holder has no canvas to lock
			Thread.sleep(200);
			asv.surfaceDestroyed(asv.getHolder());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(List.of(), crashes);
	}

	@Test
	public void sitUpsCountATiltFromBelow30ToAbove60Degrees() throws Exception {
		next(click(R.id.title2), iTrainingMain2.class);
		accelerate(0, 0, -9.8f);	// lying: 0 degrees (twice, as the event after any count is skipped)
		accelerate(0, 0, -9.8f);
		accelerate(6.9f, 0, -6.9f);	// 45 degrees: not yet
		assertNull(today());
		accelerate(9.8f, 0, 0);	// 90 degrees
		assertEquals(1, today().SitUp);
		assertEquals(0.54f, today().KCal, 0.001f);

		accelerate(9.8f, 0, 0);	// skipped after the count
		accelerate(6.9f, 0, -6.9f);
		accelerate(9.8f, 0, 0);	// up again without lying down in between
		assertEquals(1, today().SitUp);
	}

	/** Readings of the given strength every 20 ms (the squat screen weighs them by real time). */
	private void readings(int n, float strength) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			accelerate(0, 0, strength + (n == 30 ? (i % 2) * 0.4f : 0));
			Thread.sleep(20);
		}
	}

	@Test
	public void squatsCountADropBelowThenARiseAboveTheGravityBaseline() throws Exception {
		next(click(R.id.title3), iTrainingMain3.class);
		readings(30, 9.6f);	// small wobbles around 1 g
		assertNull(today());
		readings(20, 8.5f);	// down
		readings(20, 12.0f);	// up
		assertEquals(1, today().Squat);
		assertEquals(0.54f, today().KCal, 0.001f);
	}
}
