/*
 * Covers the history graph reached from the title's fourth button, the help screen, and the
 * title's shake counter. The graph test derives the screen x of today's column from the display
 * height and view width, taps there, redraws, and reads the view's private DispString lines by
 * reflection. The shake test sends pairs of opposite x readings with and without a finger held.
 */
package com.alvilia.iTraining;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.lang.reflect.Field;

/** The history graph, the help screen and the title's shake easter egg. */
public class ScreensFromTitleTest extends AppTestBase {
	private static void draw(View view) {
		// Draws the view onto an off-screen bitmap of its laid-out size, which runs its drawing
		// code without a display.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void historyShowsTheTappedDaysRecordInItsBalloon() throws Exception {
		store(0, 12, 8, 5, 13.5f);
		store(-1, 1, 1, 1, 1.62f);
		RecordActivity record = next(click(R.id.title4), RecordActivity.class);
		// Idling lets the graph be laid out, since createBitmap needs a positive width and height.
		idle();
		RecordDrawView graph = (RecordDrawView) ((ViewGroup) record.findViewById(R.id.text_back_view)).getChildAt(0);
		draw(graph);

		// today is the 16th of the 18 columns drawn; their sizes follow from the display height
		int h = record.getWindowManager().getDefaultDisplay().getHeight();
		int side = (int) (h / 5.33333333), offset = (int) (h / 6.4);
		// The x starts at the left margin (side minus offset), steps 15 column widths of the
		// (width − 2·side) / 14.4 span to reach the 16th column, and adds 13 px to land inside it.
		int x = (int) (side - offset + (graph.getWidth() - side * 2) / 14.4 * 15 + 13);
		touch(record, MotionEvent.ACTION_DOWN, x, 150);
		// A down and an up at the same point make a tap; the redraw after it fills DispString for
		// the tapped day.
		touch(record, MotionEvent.ACTION_UP, x, 150);
		draw(graph);

		Field lines = RecordDrawView.class.getDeclaredField("DispString");
		lines.setAccessible(true);
		// 13.5 kcal reaches the 10 kcal threshold but not 20, hence the sugar-cube text. Each
		// count is padded to five characters before 回.
		assertArrayEquals(new String[] { day(0), "消費カロリー : 13.50KCal", "角砂糖2個分", "   12回", "    8回", "    5回" },
				(String[]) lines.get(graph));
	}

	@Test
	public void helpButtonOpensTheHelpText() throws Exception {
		HelpActivity help = next(click(R.id.title_help), HelpActivity.class);
		TextView text = (TextView) ((ViewGroup) help.findViewById(R.id.backLayout)).getChildAt(0);
		assertEquals(help.getString(R.string.help_Title), text.getText().toString());
	}

	private void shakes(int n) {
		for (int i = 0; i < n; i++) {
			// Each shake is one strong reading followed by one opposite reading on the x axis.
			accelerate(12f, 0, 0);
			accelerate(-3f, 0, 0);
		}
	}

	@Test
	public void shakingWithAFingerInTheCornerCountsUpToTheEasterEgg() throws Exception {
		iTrainingTitle title = launch();
		TextView balloon = title.findViewById(R.id.title_message);
		shakes(60);	// no finger held: nothing counts
		assertNotEquals("もー。\n揺らしすぎ。", balloon.getText().toString());

		// With a finger held at 440, 300, shakes count: 51 bring the first complaint, and 50 more
		// bring the easter egg text.
		touch(title, MotionEvent.ACTION_DOWN, 440, 300);
		shakes(50);
		assertNotEquals("もー。\n揺らしすぎ。", balloon.getText().toString());
		shakes(1);
		assertEquals("もー。\n揺らしすぎ。", balloon.getText().toString());
		shakes(50);
		assertTrue(balloon.getText().toString().contains("e-egg"));
	}
}
