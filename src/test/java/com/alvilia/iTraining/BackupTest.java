/*
 * Drives the backup screen, opened from the title's fifth button, through its yes/no balloon
 * prompts. The tests cover a backup-then-restore round trip that brings earlier counts back over
 * newer ones, a restore with no backup made, the two-step accelerometer calibration that writes
 * situp.dat and is then used by the sit-up training, a refused calibration, and the 16:9 centring
 * of the layout on a dense screen.
 */
package com.alvilia.iTraining;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/** Backup and restore of the database, and the sit-up sensor calibration. */
public class BackupTest extends AppTestBase {
	private DataBaseBackUpActivity screen;

	private void press(int button) {
		screen.findViewById(button).performClick();
	}

	/**
	 * Every prompt and result appears in the title_message view, so each step is checked against
	 * its string resource.
	 */
	private String balloon() {
		return ((TextView) screen.findViewById(R.id.title_message)).getText().toString();
	}

	/**
	 * Opens the screen the way a user does: launch the title, click title5, then start the
	 * activity the title asked for.
	 */
	private void open() throws Exception {
		screen = next(click(R.id.title5), DataBaseBackUpActivity.class);
	}

	@Test
	public void backupThenRestoreBringsTheBackedUpRecordsBack() throws Exception {
		store(0, 5, 6, 7, 9.72f);
		open();
		press(R.id.title1);
		assertEquals(screen.getString(R.string.BackupMessage), balloon());
		press(R.id.yes);
		assertEquals(screen.getString(R.string.EndMessage), balloon());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "com.alvilia.iTraining/iTraining.bak").isFile());

		// Today's row is overwritten after the backup, so the restore can be seen replacing it: 5
		// and 7 come back instead of 50 and 70.
		store(0, 50, 60, 70, 97.2f);
		press(R.id.title2);
		assertEquals(screen.getString(R.string.RestoreMessage), balloon());
		press(R.id.yes);
		assertEquals(screen.getString(R.string.EndMessage), balloon());
		assertEquals(5, today().PushUp);
		assertEquals(7, today().Squat);
	}

	@Test
	public void restoreWithoutABackupFailsAndNoCancels() throws Exception {
		store(0, 5, 6, 7, 9.72f);
		open();
		// No backup is made before this restore, so it reports an error and leaves today's row as
		// stored.
		press(R.id.title2);
		press(R.id.yes);
		assertEquals(screen.getString(R.string.ErrorMessage), balloon());
		assertEquals(5, today().PushUp);

		press(R.id.title1);
		// Answering no hides the yes/no pair, shows the menu buttons again and writes no backup
		// file.
		press(R.id.no);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.yes).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.no).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.title1).getVisibility());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "com.alvilia.iTraining/iTraining.bak").exists());
	}

	@Test
	public void calibrationWritesTheAxesThatTheSitUpScreenReads() throws Exception {
		open();
		press(R.id.title3);
		assertEquals(screen.getString(R.string.AjaMessage1), balloon());
		// The reading must arrive before yes is pressed, because yes records the axis that gravity
		// falls on at that moment.
		accelerate(0, 0, 9.8f);	// lying: gravity along z
		press(R.id.yes);
		assertEquals(screen.getString(R.string.AjaMessage2), balloon());
		accelerate(0, 9.8f, 0);	// sitting up: gravity along y
		press(R.id.yes);
		assertEquals(screen.getString(R.string.EndMessage), balloon());

		int[] stored = new int[5];
		try (DataInputStream in = new DataInputStream(new FileInputStream(new File(screen.getFilesDir(), "situp.dat")))) {
			for (int i = 0; i < 5; i++) stored[i] = in.readInt();
		}
		// All five ints are read in order and compared as one array, so any change in the file's
		// layout fails here.
		assertArrayEquals(new int[] { 2, 1, 0, 1, 1 }, stored);

		// the sit-up training with these axes: the same moves count, which the default axes would not
		start(iTrainingMain2.class, null);
		accelerate(0, 0, 9.8f);
		accelerate(0, 0, 9.8f);
		accelerate(0, 9.8f, 0);
		// today() opens its own connection, so the count is read from what the sit-up screen
		// stored.
		assertEquals(1, today().SitUp);
	}

	@Test
	public void calibrationOnTheSameAxisTwiceWritesNothing() throws Exception {
		open();
		press(R.id.title3);
		accelerate(0, 0, 9.8f);
		press(R.id.yes);
		// The same z axis, only reversed in sign, so calibration is refused and no file is
		// written.
		accelerate(0, 0, -9.8f);
		press(R.id.yes);
		assertEquals(screen.getString(R.string.AjaErrorMessage), balloon());
		assertFalse(new File(screen.getFilesDir(), "situp.dat").exists());
	}

	/** At density 2, 960x600 px: the 16:9 area is 960x540, centred 30 px down. */
	@Test
	@Config(qualifiers = "w480dp-h300dp-land-xhdpi")
	public void layoutIsCentredOnADenseScreen() throws Exception {
		open();
		AbsoluteLayout.LayoutParams button = (AbsoluteLayout.LayoutParams) screen.findViewById(R.id.title1).getLayoutParams();
		assertEquals(40 * 540 / 270 + 30, button.y);	// design y = 40 of 270
		// Design x 320 of 480 scales by 960/480 to 640 px; design y 40 scales to 80 px, plus the
		// 30 px offset, giving 110.
		assertEquals(320 * 960 / 480, button.x);
	}
}
