/*
 * Reads and writes daily training rows, holding a date, calories and three exercise counts, in one
 * SQLite table through an SQLiteDatabase that the caller opens and closes. The find methods turn
 * cursor rows into TrainingData objects; TrainingDataAdd and TrainingDataSet look up a row by date
 * and then insert it or update it, adding to or replacing the stored values. GetImpression walks
 * back day by day over findAll's rows to score the current streak, and GetMessage turns the hour
 * and that score into text from string resources. outputData and inputData copy the whole database
 * file to and from a fixed backup path.
 */
package com.alvilia.iTraining;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TrainingDAO {
    private SQLiteDatabase db;

    // コンストラクション
    public TrainingDAO(SQLiteDatabase db) {
        this.db = db;
    }

    // テーブル名
    private static final String TABLE_NAME = "iTrainingData";

    // カラム名
    private static final String COLUMN_ID = "rowid";
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_KCAL = "kcal";
    private static final String COLUMN_PUSH_UP = "push_up";
    private static final String COLUMN_SIT_UP = "sit_up";
    private static final String COLUMN_SQUAT = "squat";

    // すべてのカラム
    private static final String[] COLUMNS = { COLUMN_ID, COLUMN_DATE, COLUMN_KCAL,
            COLUMN_PUSH_UP, COLUMN_SIT_UP, COLUMN_SQUAT };

    /**
     * Copies the source byte for byte in 4 KB chunks, overwriting any existing destination. The
     * destination's parent folders are made before the source is opened, so they remain even when
     * a missing source throws FileNotFoundException, an IOException. try-with-resources closes
     * both streams on success and on failure.
     */
    static private void copyFile(String srcFilePath, String dstFilePath) throws IOException {
        File srcFile = new File(srcFilePath);
        File dstFile = new File(dstFilePath);
        dstFile.getParentFile().mkdirs();
        try (InputStream  input  = new FileInputStream(srcFile);
             OutputStream output = new FileOutputStream(dstFile)) {
        final int DEFAULT_BUFFER_SIZE = 1024 * 4;
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        while (true) {
            int n = input.read(buffer);
            if (-1 == n) {
                break;
            }
            output.write(buffer, 0, n);
        }
        }
    }

    /**
     * Copies the database file between fixed paths. Returns false when the copy failed.
     */
    public boolean outputData()
    {
        try {
            // Any IOException, such as a missing file or unwritable external storage, is printed
            // and turned into false.
            TrainingDAO.copyFile("/data/data/com.alvilia.iTraining/databases/iTraining", "/sdcard/iTraining/db.bak");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reverse direction of outputData. Returns false when the copy failed.
     */
    public boolean inputData()
    {
        try {
            // The input stream is opened before the output, so a missing backup file throws before
            // the database file is opened and leaves it untouched.
            TrainingDAO.copyFile("/sdcard/iTraining/db.bak", "/data/data/com.alvilia.iTraining/databases/iTraining");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
   }

    /**
     * No ID is put; SQLite assigns the rowid, and SQLiteDatabase.insert returns that new rowid or
     * -1 on failure.
     */
    public long insert(TrainingData data) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATE, data.date);
        values.put(COLUMN_KCAL, data.KCal);
        values.put(COLUMN_PUSH_UP, data.PushUp);
        values.put(COLUMN_SIT_UP, data.SitUp);
        values.put(COLUMN_SQUAT, data.Squat);
        return db.insert(TABLE_NAME, null, values);
    }

    // 出来事を更新
    public long update(TrainingData data) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATE, data.date);
        values.put(COLUMN_KCAL, data.KCal);
        values.put(COLUMN_PUSH_UP, data.PushUp);
        values.put(COLUMN_SIT_UP, data.SitUp);
        values.put(COLUMN_SQUAT, data.Squat);
        // Matches SQLite's implicit rowid against data.ID, so data should come from a find method,
        // which fills ID from column 0; the result is the number of rows changed.
        String whereClause = COLUMN_ID + " = " + data.ID;
        return db.update(TABLE_NAME, values, whereClause, null);
    }

    public List<TrainingData> findAll() {
        List<TrainingData> data_list = new ArrayList<TrainingData>();
        // Ordered by the date text; zero-padded yyyy/MM/dd strings sort in calendar order, so the
        // list runs from oldest to newest.
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, null, null, null, null, COLUMN_DATE);
        while (cursor.moveToNext()) {
            TrainingData data = new TrainingData();
            // Indexes 0 to 5 follow the order of COLUMNS; reordering that array without changing
            // these reads, here and in findById and findByDate, would put values in the wrong
            // fields.
            data.ID = cursor.getInt(0);
            data.date = cursor.getString(1);
            data.KCal = cursor.getFloat(2);
            data.PushUp = cursor.getInt(3);
            data.SitUp = cursor.getInt(4);
            data.Squat = cursor.getInt(5);
            data_list.add(data);
        }
        cursor.close();
        return data_list;
    }

    // IDを指定して１件取得
    public TrainingData findById(int id) {
        String selection = COLUMN_ID + " = " + id;
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, null, null, null, null);
        TrainingData data = null;
        if (cursor.moveToNext()) {
            data = new TrainingData();
            data.ID = cursor.getInt(0);
            data.date = cursor.getString(1);
            data.KCal = cursor.getFloat(2);
            data.PushUp = cursor.getInt(3);
            data.SitUp = cursor.getInt(4);
            data.Squat = cursor.getInt(5);
            cursor.close();
        } else {
            cursor.close();
        }
        return data;
    }

    // 日付
    public TrainingData findByDate(String date) {
        String selection = COLUMN_DATE + " = ?";
        String[] selectionArgs = { String.valueOf(date) };
        // The date goes in as a bound argument and is compared as a value. Only the first matching
        // row is read, so if two rows share a date the others are ignored here and by every method
        // built on this.
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null);
        TrainingData data = null;
        if (cursor.moveToNext()) {
            data = new TrainingData();
            data.ID = cursor.getInt(0);
            data.date = cursor.getString(1);
            data.KCal = cursor.getFloat(2);
            data.PushUp = cursor.getInt(3);
            data.SitUp = cursor.getInt(4);
            data.Squat = cursor.getInt(5);
            cursor.close();
        } else {
            cursor.close();
        }
        return data;
    }

    /**
     * Adds the given amounts to the day's row, or creates the row with them when the day has none:
     * a stored 10 push-ups plus 5 gives 15. Only date and the four values of add_data are used.
     */
    public void TrainingDataAdd(TrainingData add_data)
    {
        TrainingData data = findByDate(add_data.date);
        if(data == null)
        {
            data = new TrainingData();
            // データがなければ登録
            data.date = add_data.date;
            data.KCal = add_data.KCal;
            data.PushUp = add_data.PushUp;
            data.SitUp = add_data.SitUp;
            data.Squat = add_data.Squat;
            insert(data);
        }
        else
        {
            // データがあれば更新
            data.KCal += add_data.KCal;
            data.PushUp += add_data.PushUp;
            data.SitUp += add_data.SitUp;
            data.Squat += add_data.Squat;
            update(data);
        }
    }

    /**
     * Same lookup as TrainingDataAdd, but the stored values are replaced: a stored 10 push-ups set
     * with 5 becomes 5. The update keeps the found row's ID, so it changes that row only.
     */
    public void TrainingDataSet(TrainingData add_data)
    {
        TrainingData data = findByDate(add_data.date);
        if(data == null)
        {
            data = new TrainingData();
            // データがなければ登録
            data.date = add_data.date;
            data.KCal = add_data.KCal;
            data.PushUp = add_data.PushUp;
            data.SitUp = add_data.SitUp;
            data.Squat = add_data.Squat;
            insert(data);
        }
        else
        {
            // データがあれば更新
            data.KCal = add_data.KCal;
            data.PushUp = add_data.PushUp;
            data.SitUp = add_data.SitUp;
            data.Squat = add_data.Squat;
            update(data);
        }
    }
    /**
     * Linear search for the first entry whose date text equals Date exactly; returns null when
     * none matches or the list is null.
     */
    private TrainingData GetData( List<TrainingData> data ,String Date)
    {
        TrainingData d = null;

        if(data != null)
        {
            int max = data.size();
            for(int i = 0; i < max; i++)
            {
                // 指定した日付のデータがあった
                d = data.get(i);
                if(d.date.equals(Date))
                    return d;
            }
        }
        return null;
    }
    /**
     * Scores the streak ending today by stepping back one day at a time for up to 31 days; a day
     * is active when it has a row with KCal above zero, and an inactive today is passed over.
     * Active days add 1 each while the score is not negative, plus 100 while every day so far had
     * all three counts at 12 or more, and one ends the walk once the score is negative. Inactive
     * days after today subtract 1 while the score is not positive and end the walk once it is
     * positive.
     */
    public int GetImpression()
    {
        int impression = 0;

        List<TrainingData> data = findAll();
        boolean flag_good = true;

        int i, max = data.size();
        // 31 days, or none when there are no rows.
        if(max > 0)
            max = 31;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String date;
        TrainingData d;

        Calendar calendar = Calendar.getInstance();
        // Example: today 15/15/15, yesterday 12/12/12, the day before 5/20/20, then no row: 101,
        // 202, then 203 with the bonus lost, and the gap ends the walk at 203. With no rows for
        // today and the three days before it and a row on the fourth day back, the result is -3.
        for(i = 0; i < max; i++)
        {
            date = sdf.format(calendar.getTime());

            if( (d = GetData( data, date )) != null )
            {
                // 指定した日付のデータがあった
                if(d.KCal > 0)
                {
                    // 昨日の評価がマイナス
                    if(impression < 0)
                    {
                        // マイナスの連続が途切れたので終了
                        i = 999;
                    }
                    else
                    {
                        // flag_good is never set back to true, so a later qualifying day earns
                        // only the 1, not the 100.
                        if(d.PushUp >= 12  && d.SitUp >= 12  && d.Squat >= 12  && flag_good)
                            impression += 100;
                        else
                            flag_good = false;
                        impression++;
                    }
                }
                else if(i != 0)
                {
                    // 昨日がなければイケナイ
                    if(impression <= 0)
                    {
                        // 昨日の評価もマイナス
                        impression--;
                        flag_good = false;
                    }
                    else
                    {
                        // プラスの連続が途切れたので終了
                        i = 999;
                    }
                }
            }
            else
            {
                // 指定した日付のデータがなかった
                if(i != 0)
                {
                    // 昨日がなければイケナイ
                    if(impression <= 0)
                    {
                        // 昨日の評価もマイナス
                        impression--;
                        flag_good = false;
                    }
                    else
                    {
                        // プラスの連続が途切れたので終了
                        i = 999;
                    }
                }
            }
            // Moves one day back; after i is set to 999 this still runs, but the loop test then
            // ends the walk.
            calendar.add(Calendar.DATE, -1);
        }
        return impression;
    }

    // コメントを取得する
    public String GetMessage(boolean flag, Context context)
    {
        String Message = "";

        Calendar calendar = Calendar.getInstance();
        int h = calendar.get(Calendar.HOUR_OF_DAY);

        // When flag is true the text is MessageReturn alone and GetImpression is not called.
        if(flag)
        {
            Message = context.getString(R.string.MessageReturn);
        }
        else
        {
            // The hour picks the greeting: 0 to 3 give MessageHour1, hour 0 through the last
            // branch, 4 to 10 MessageHour2, 11 to 17 MessageHour3 and 18 to 23 MessageHour4.
            if((h >= 1) && (h < 4))
            {
                Message = context.getString(R.string.MessageHour1);
            }
            else if((h >= 4) && (h < 11))
            {
                Message = context.getString(R.string.MessageHour2);
            }
            else if((h >= 11) && (h < 18))
            {
                Message = context.getString(R.string.MessageHour3);
            }
            else if((h >= 18) && (h < 24))
            {
                Message = context.getString(R.string.MessageHour4);
            }
            else if((h >= 0) && (h < 1))
            {
                Message = context.getString(R.string.MessageHour1);
            }
            int impression = GetImpression();
            if(impression < 0)
            {
                // Negative scores count inactive days: -1 and -2 give MessageBad1, -3 to -6
                // MessageBad2, -7 and below MessageBad3.
                if(impression > -3)
                {
                    Message += context.getString(R.string.MessageBad1);
                }
                else if(impression > -7)
                {
                    Message += context.getString(R.string.MessageBad2);
                }
                else if(impression < 0)
                {
                    Message += context.getString(R.string.MessageBad3);
                }
            }
            else if(impression >= 700)
            {
                // Reaching 700 needs at least seven days in a row with all three counts at 12 or
                // more, since six such days give at most 606 plus 25 more active days, 631.
                Message += context.getString(R.string.MessageSuperGood1);
            }
            else
            {
                // Removing the 100s leaves the number of active days in the streak, at most 31:
                // 203 becomes 3, which gives MessageGood2. The ranges 0 to 2, 3 to 5, 6 to 9, 10
                // to 14, 15 to 21, 22 to 29 and 30 or more give MessageGood1 to MessageGood7.
                impression = impression % 100;
                if((impression >= 0) && (impression < 3))
                {
                    Message += context.getString(R.string.MessageGood1);
                }
                else if(impression < 6)
                {
                    Message += context.getString(R.string.MessageGood2);
                }
                else if(impression < 10)
                {
                    Message += context.getString(R.string.MessageGood3);
                }
                else if(impression < 15)
                {
                    Message += context.getString(R.string.MessageGood4);
                }
                else if(impression < 22)
                {
                    Message += context.getString(R.string.MessageGood5);
                }
                else if(impression < 30)
                {
                    Message += context.getString(R.string.MessageGood6);
                }
                else if(impression >= 30)
                {
                    Message += context.getString(R.string.MessageGood7);
                }
            }
        }
        return Message;
    }
}
