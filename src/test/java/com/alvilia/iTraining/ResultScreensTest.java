/*
 * Tests the result screen's count-up to today's stored totals, its share intent, and the revise
 * screen reached from it. Counts are read from the TextSwitchers through shown(). The count-up
 * runs on a real-time timer, so tests sleep and idle the main looper in short steps, with a
 * bounded number of tries rather than one fixed wait.
 */
package com.alvilia.iTraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.junit.Test;

/** The result screen, its share button and the revise screen. */
public class ResultScreensTest extends AppTestBase {
	/**
	 * The latest text of a count. Robolectric's ViewAnimator shadow keeps a displayed index of its
	 * own, so TextSwitcher.setText always writes into the second child: the latest text is there.
	 */
	private static String shown(ResultActivity result, int id) {
		return ((TextView) ((TextSwitcher) result.findViewById(id)).getChildAt(1)).getText().toString();
	}

	/** Lets the result screen's 50 ms timer run for at most 20 ticks, until the kcal shows the text. */
	private static void countUntil(ResultActivity result, String kcal) throws InterruptedException {
		// This stops early once kcal matches; if it never does, the loop still ends after 20 ticks
		// (about a second), and the assertions that follow report the value reached.
		for (int i = 0; i < 20 && !shown(result, R.id.kcal).equals(kcal); i++) waitAndIdle(50);
	}

	@Test
	public void resultCountsUpToTodaysTotalsAndATouchJumpsThere() throws Exception {
		// 72.9 kcal reaches the 70 threshold but not 100, so the comment shows the banana entry.
		store(0, 60, 45, 30, 72.9f);
		ResultActivity result = start(ResultActivity.class, null);
		// The touch during the count-up makes it jump to the final totals, which is what lets a
		// 20-tick limit suffice.
		touch(result, MotionEvent.ACTION_DOWN, 5, 5);
		countUntil(result, "72.90");	// a stage a tick, where counting up takes about 90 ticks
		assertEquals("60", shown(result, R.id.PushupCount));
		assertEquals("45", shown(result, R.id.SitupCount));
		assertEquals("30", shown(result, R.id.SquatCount));
		assertEquals("72.90", shown(result, R.id.kcal));
		assertEquals("(バナナ小1本)", ((TextView) result.findViewById(R.id.comment)).getText().toString());

		// each resume counts up again from zero
		controllerOf(result).pause().resume();
		// This waits up to 40 × 20 ms for the push-up count to leave 60. A value strictly between
		// 0 and 60 then shows a fresh count-up in progress, not the earlier final total.
		for (int i = 0; i < 40 && shown(result, R.id.PushupCount).equals("60"); i++) waitAndIdle(20);
		int rising = Integer.parseInt(shown(result, R.id.PushupCount));
		assertTrue(String.valueOf(rising), rising > 0 && rising < 60);
	}

	@Test
	public void resultWithoutTodaysRowShowsZero() throws Exception {
		ResultActivity result = start(ResultActivity.class, null);
		// With no row for today, every count stays 0, and 0.00 kcal is below every threshold, so
		// the comment is empty.
		countUntil(result, "0.00");
		assertEquals("0", shown(result, R.id.PushupCount));
		assertEquals("0", shown(result, R.id.SitupCount));
		assertEquals("0", shown(result, R.id.SquatCount));
		assertEquals("0.00", shown(result, R.id.kcal));
		assertEquals("", ((TextView) result.findViewById(R.id.comment)).getText().toString());
	}

	@Test
	public void shareSendsTodaysTotalsAsPlainText() {
		store(0, 60, 45, 30, 72.9f);
		ResultActivity result = start(ResultActivity.class, null);
		// button2 starts a chooser wrapping an ACTION_SEND intent. Its text joins the three
		// counts, kcal to two decimals, and the food comparison.
		result.findViewById(R.id.button2).performClick();

		Intent chooser = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("今日のトレーニング:腕立て伏せ 60回/ 腹筋 45回/ スクワット 30回/ 72.90kcal/ バナナ小1本",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void reviseChangesTodaysCountsAndReplacesTheRowOnLeaving() {
		// 3.24 kcal is 6 moves at 0.54 each.
		store(0, 3, 2, 1, 3.24f);
		ResultActivity result = start(ResultActivity.class, null);
		result.findViewById(R.id.button1).performClick();
		ReviseActivity revise = next(result, ReviseActivity.class);

		revise.findViewById(R.id.pushup_plus_button).performClick();
		revise.findViewById(R.id.situp_mainasu_button).performClick();
		// Three minus clicks on a squat count of 1 end at 0, so the count stops at zero.
		for (int i = 0; i < 3; i++) revise.findViewById(R.id.squat_mainasu_button).performClick();
		assertEquals("4", ((TextView) revise.findViewById(R.id.PushUpCount)).getText().toString());
		assertEquals("1", ((TextView) revise.findViewById(R.id.SitUpCount)).getText().toString());
		assertEquals("0", ((TextView) revise.findViewById(R.id.SquatCount)).getText().toString());

		// Pausing the screen is the step after which the revised counts are expected in the
		// database.
		leave(revise);
		TrainingData today = today();
		assertEquals(4, today.PushUp);
		assertEquals(1, today.SitUp);
		assertEquals(0, today.Squat);
		// kcal is recomputed from the new counts: (4 + 1 + 0) × 0.54 = 2.7.
		assertEquals(2.7f, today.KCal, 0.001f);
	}
}
