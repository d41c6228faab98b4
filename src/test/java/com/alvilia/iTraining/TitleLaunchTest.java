package com.alvilia.iTraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The launch run of the README: the app starts as Android starts it (the manifest's
 * application, then the activity of its MAIN/LAUNCHER filter) and prints what the title shows.
 */
public class TitleLaunchTest extends AppTestBase {
	/** Waits for the title's once-a-second balloon timer to write the balloon. */
	private static TextView balloon(Activity title) throws InterruptedException {
		TextView balloon = title.findViewById(R.id.title_message);
		for (int i = 0; i < 40 && balloon.getText().length() == 0; i++) waitAndIdle(50);
		return balloon;
	}

	@Test
	public void titleScreenStartsBehindTheRefusedLicence() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof iTrainingApp);
		Activity title = launch();

		StringBuilder shown = new StringBuilder("Title screen buttons:");
		int[] buttons = { R.id.title1, R.id.title2, R.id.title3, R.id.title4, R.id.title5, R.id.title_help };
		String[] labels = { "腕立て伏せ", "腹筋", "スクワット", "記録", "バックアップ", "ヘルプ" };
		for (int i = 0; i < buttons.length; i++) {
			Button b = title.findViewById(buttons[i]);
			assertEquals(labels[i], b.getText().toString());
			shown.append(" [").append(b.getText()).append(']');
		}
		String text = balloon(title).getText().toString();
		shown.append("\nBalloon: ").append(text);
		System.out.println(shown);

		assertEquals(title.getString(R.string.LicenceError), text);
		ImageView animation = title.findViewById(R.id.title_animeiton);
		assertTrue(animation.getDrawable() instanceof AnimationDrawable);
		ShadowMediaPlayer bgm = players.stream().filter(p -> p.getSourceResId() == R.raw.music1).findFirst().get();
		assertEquals(ShadowMediaPlayer.State.STARTED, bgm.getState());
	}

	/** At density 2, 960x600 px: the 16:9 area is 960x540, centred 30 px down. */
	@Test
	@Config(qualifiers = "w480dp-h300dp-land-xhdpi")
	public void titleLayoutIsCentredOnADenseScreen() throws Exception {
		Activity title = launch();
		AbsoluteLayout.LayoutParams button = (AbsoluteLayout.LayoutParams) title.findViewById(R.id.title1).getLayoutParams();
		assertEquals(8 * 540 / 270 + 30, button.y);	// design y = 8 of 270
		assertEquals(330 * 960 / 480, button.x);
	}
}
