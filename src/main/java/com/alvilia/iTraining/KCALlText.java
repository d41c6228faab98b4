/*
 * Turns a burned-calorie amount into a comparison with a familiar food or drink by walking two
 * parallel tables upward from the smallest threshold.
 */
package com.alvilia.iTraining;

import android.content.Context;

/**
 * 消費カロリーを身近な食べ物・飲み物に例えたコメント
 */
public class KCALlText {
	// 小さい順に並べること
	private static final float[] KCAL_TBL = {
		5.0f, 10.0f, 20.0f, 40.0f, 70.0f, 100.0f, 150.0f, 230.0f, 350.0f, 500.0f, 700.0f
	};
	private static final String[] TEXT_TBL = {
		"飴玉1個分",
		"角砂糖2個分",
		"みかん半分",
		"りんご4分の1個",
		"バナナ小1本",
		"ヨーグルト1個",
		"缶コーヒー1本",
		"おにぎり1個",
		"ショートケーキ1個",
		"カレーライス半分",
		"ラーメン1杯",
	};

	/**
	 * kcal が届いた一番大きい項目の文。最初の項目に届かなければ ""。
	 */
	public static String getKCALText(float kcal, Context context) {
		String text = "";
		// The loop stops at the first threshold above kcal, so text ends as the last entry
		// reached; for example, 69.9 stops at 70 and gives the fourth entry.
		for (int i = 0; i < KCAL_TBL.length && kcal >= KCAL_TBL[i]; i++) {
			text = TEXT_TBL[i];
		}
		return text;
	}
}
