/*
 * Exercises TrainingDAO on the app's database. Adding sums into a date's row, while setting
 * replaces it. The tests also cover lookup by date and in date order, the impression score over
 * the run of days ending today, the private file copy used by backup, and the message built from
 * the hour greeting and that score.
 */
package com.alvilia.iTraining;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

/** The records over the app's own database, and the day's comment from them. */
public class TrainingDAOTest extends AppTestBase {
	private static TrainingData row(int offset, int pushUp, int sitUp, int squat) {
		// kcal follows the 0.54 per move that the training screens store; for example, 2 + 3 + 4 =
		// 9 moves give 4.86.
		return row(offset, pushUp, sitUp, squat, (pushUp + sitUp + squat) * 0.54f);
	}

	@Test
	public void addSumsIntoTheDatesRowAndSetReplacesIt() {
		TrainingDAO dao = dao();
		dao.TrainingDataAdd(row(0, 1, 0, 0));
		dao.TrainingDataAdd(row(0, 2, 3, 4));
		TrainingData today = dao.findByDate(day(0));
		assertEquals(3, today.PushUp);
		assertEquals(3, today.SitUp);
		assertEquals(4, today.Squat);
		// 1 + 9 = 10 moves at 0.54 each add up to 5.4.
		assertEquals(5.4f, today.KCal, 0.001f);
		assertEquals(1, dao.findAll().size());

		// Set overwrites every field of the existing row instead of adding, and still leaves one
		// row for the date.
		dao.TrainingDataSet(row(0, 7, 0, 0));
		today = dao.findByDate(day(0));
		assertEquals(7, today.PushUp);
		assertEquals(0, today.SitUp + today.Squat);
		assertEquals(1, dao.findAll().size());
	}

	@Test
	public void findsByDateAndAllInDateOrder() {
		TrainingDAO dao = dao();
		dao.TrainingDataSet(row(0, 1, 1, 1));
		dao.TrainingDataSet(row(-40, 2, 2, 2));
		dao.TrainingDataSet(row(-1, 3, 3, 3));
		// A date with no row gives null, not an empty record.
		assertNull(dao.findByDate("1999/01/01"));
		List<TrainingData> all = dao.findAll();
		// The rows were stored out of order yet come back oldest first; the yyyy/MM/dd format
		// keeps text order and date order the same.
		assertEquals(day(-40), all.get(0).date);
		assertEquals(day(-1), all.get(1).date);
		assertEquals(day(0), all.get(2).date);
	}

	@Test
	public void impressionScoresTheRunOfDaysEndingToday() {
		TrainingDAO dao = dao();
		dao.TrainingDataSet(row(0, 15, 15, 15));
		dao.TrainingDataSet(row(-1, 12, 12, 12));
		dao.TrainingDataSet(row(-2, 5, 20, 20));	// under 12/12/12: 1 point, and no more 100s
		dao.TrainingDataSet(row(-3, 20, 20, 20));
		dao.TrainingDataSet(row(-5, 20, 20, 20));	// after a gap: not counted
		// Today and yesterday reach 12/12/12 and score 101 each. The day under it scores 1, and so
		// does every older day in the run. Empty day -4 then ends the run before day -5.
		assertEquals(101 + 101 + 1 + 1, dao.GetImpression());
	}

	@Test
	public void impressionOfEmptyDaysBeforeTodayIsNegative() {
		TrainingDAO dao = dao();
		// Days -3 to -6 are filled, leaving today, -1 and -2 empty.
		for (int offset = -3; offset >= -6; offset--) dao.TrainingDataSet(row(offset, 20, 20, 20));
		// today (empty, ignored), two empty days, then an active day ends the run
		assertEquals(-2, dao.GetImpression());
	}

	@Test
	public void impressionLooksBackAtMost31Days() {
		TrainingDAO dao = dao();
		for (int offset = 0; offset > -40; offset--) dao.TrainingDataSet(row(offset, 12, 12, 12));
		// Forty days of 12/12/12 still score only 31 × 101 = 3131, so older days are ignored.
		assertEquals(31 * 101, dao.GetImpression());
	}

	/** The backup's copy writes the file itself, in a folder that it makes. */
	@Test
	public void copyWritesTheDestinationFile() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File src = new File(dir, "databases.db"), dst = new File(dir, "iTraining/db.bak");
		// Byte values cycle through 0 to 255, so a dropped, repeated or truncated chunk changes
		// the compared content.
		byte[] bytes = new byte[5000];
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
		Files.write(src.toPath(), bytes);
		// copyFile is private and static, so it is reached by reflection and invoked with a null
		// receiver.
		Method copy = TrainingDAO.class.getDeclaredMethod("copyFile", String.class, String.class);
		copy.setAccessible(true);
		copy.invoke(null, src.getPath(), dst.getPath());
		assertArrayEquals(bytes, Files.readAllBytes(dst.toPath()));
	}

	private static String greeting(Context c) {
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Picks the greeting by hour band: before 4, before 11, before 18, then the rest of the
		// day.
		return c.getString(h < 4 ? R.string.MessageHour1 : h < 11 ? R.string.MessageHour2
				: h < 18 ? R.string.MessageHour3 : R.string.MessageHour4);
	}

	@Test
	public void messageIsTheHourGreetingAndTheCommentTheScoreSelects() {
		Context c = RuntimeEnvironment.getApplication();
		TrainingDAO dao = dao();
		// With true and no records, the message is the return text alone, with no greeting.
		assertEquals(c.getString(R.string.MessageReturn), dao.GetMessage(true, c));

		for (int offset = -3; offset >= -6; offset--) dao.TrainingDataSet(row(offset, 20, 20, 20));
		// The same four old days as the empty-days test score -2, which selects the first bad
		// comment.
		assertEquals(greeting(c) + c.getString(R.string.MessageBad1), dao.GetMessage(false, c));	// -2

		for (int offset = 0; offset >= -2; offset--) dao.TrainingDataSet(row(offset, 20, 20, 20));
		// Filling today, -1 and -2 makes a seven-day run from today, each day at 12/12/12 or more:
		// 7 × 101 = 707.
		assertEquals(greeting(c) + c.getString(R.string.MessageSuperGood1), dao.GetMessage(false, c));	// 707

		// A sit-up count under 12 on day -2 drops that day and every older one to 1 point: 101 +
		// 101 + 5 = 207.
		dao.TrainingDataSet(row(-2, 20, 5, 20));
		assertEquals(greeting(c) + c.getString(R.string.MessageGood3), dao.GetMessage(false, c));	// 207: 7 days
	}
}
