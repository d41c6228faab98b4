/*
 * A plain holder for one day's record, with one public field per table column.
 */
package com.alvilia.iTraining;

/**
 * 1日分のトレーニング記録（iTrainingData テーブルの1行）
 */
public class TrainingData {
	public int ID;			// rowid
	public String date;		// yyyy/MM/dd
	public float KCal;
	public int PushUp;
	public int SitUp;
	public int Squat;
}
