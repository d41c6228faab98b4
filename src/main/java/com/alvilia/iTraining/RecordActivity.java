/*
 * Shows the training history graph. On creation it opens the database briefly and reads every
 * stored record through TrainingDAO. It hands that list to a RecordDrawView placed under
 * text_back_view, then forwards each touch's down, move and up positions to that view.
 */
package com.alvilia.iTraining;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.List;

/**
 * 履歴グラフ画面。タッチは RecordDrawView に渡す。
 */
public class RecordActivity extends Activity {
	private RecordDrawView rdv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);

		//DB読込
		DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		List<TrainingData> data = new TrainingDAO(db).findAll();
		// The connection closes before the view is built, so the view works only from the list
		// that was already read.
		db.close();
		dbHelper.close();

		rdv = new RecordDrawView(this, data);
		((ViewGroup) findViewById(R.id.text_back_view)).addView(rdv);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			rdv.TouchPos(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			rdv.TouchMove(x, y);
			break;
		case MotionEvent.ACTION_UP:
			rdv.TouchUp(x, y);
			break;
		}
		// Returning true consumes each touch, so the move and up events that follow keep arriving
		// here.
		return true;
	}
}
