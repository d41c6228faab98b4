/*
 * Draws a scrollable bar chart of daily training records. Each of 18 day slots around a reference
 * date gets three bars (push-ups red, sit-ups yellow, squats blue), scaled to the largest count in
 * the data, and a white polyline of kilocalories scaled to the largest KCal. Touch handlers called
 * from outside shift the shared calendar by whole days while dragging and record a tap position.
 * onDraw then finds the slot under that tap, fills DispString, and DrawFukidasi draws a balloon
 * with that day's details. Two sound players play on day scrolls and on taps and are released when
 * the view leaves the window.
 */
package com.alvilia.iTraining;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.media.MediaPlayer;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class RecordDrawView extends View
{
	private Paint mainPaint;
	private Paint linePaint;
	private Paint minisizeFont;
	private Paint defsizeFont;
	private Paint bigsizeFont;
	private Paint fill_paint;
	private Paint push_up_line;
	private Paint sit_up_line;
	private Paint squat_line;
	/**
	 * Largest single push-up, sit-up or squat count across all records; onDraw uses it to set the
	 * bar scale.
	 */
	private int max_count = 0;
    /**
     * Largest KCal across all records; zero makes onDraw use a zero scale, so the kcal line stays
     * flat.
     */
    private float max_kcal = 0;
	private Paint textPaint;
	/**
	 * Labels drawn in the balloon beside DispString[3] to DispString[5], indexed by i - 3.
	 */
	private static final int[] message_tbl = 
		{
        R.string.RecordLine1,
        R.string.RecordLine2,
        R.string.RecordLine3,
      };
    
    /**
     * Balloon anchor, reset and set in each onDraw; an x of 0 makes DrawFukidasi draw nothing.
     */
    private int FukidasiPos_x = 0;	//吹き出しの表示Ｘ軸
    private int FukidasiPos_y = 0;	//吹き出しのY軸
    private int TouchPos_x  = 0;	//最後にTouchしたポジションX
    private int TouchPos_y  = 0;	//最後にTouchしたポジションY・・タッチパネルの移動だけに対応するとき使う
    private int BackPos_x  = 0; 	//移動した後の位置
    /**
     * X of the tap that should open a balloon; onDraw matches a slot only when this lies strictly
     * between side_size and w - side_size.
     */
    private int FukidasiTouchPos_x  = 0; 	//Fukidasiを消すためにTouchしたポシジョン
    private boolean Fukidasiflag  = false;
    /**
     * Two-digit month labels indexed by Calendar.MONTH, where January is 0, used for the
     * year/month caption.
     */
    private String[] dat_string = {
			  "01",
			  "02",
			  "03",
			  "04",
			  "05",
			  "06",
			  "07",
			  "08",
			  "09",
			  "10",
			  "11",
			  "12",
			  "13",
			  "14",
			  "15",
			  "16",
			  "17",
			  "18",
			  "19",
			  "20",
			  "21",
			  "22",
			  "23",
			  "24",
			  "25",
			  "26",
			  "27",
			  "28",
			  "29",
			  "30",
			  "31",
			};
      
    private MediaPlayer se_player = null;
    private MediaPlayer se2_player = null;
    
    /**
     * Six balloon lines (date, kcal, kcal text, then push-up, sit-up and squat counts), filled by
     * onDraw before DrawFukidasi reads them.
     */
    private String[] DispString;
    
    /**
     * These defaults are replaced in the constructor by fractions of the display height.
     */
    private int side_size = 60;
    private int under_line = 24;
    private int start_offset = 50;
    private int line_size = 5;
    private int kcal_text_x = 5; 
    private int counter_text_x = 50; 
    private int kcal_text_y = 50;
    private int counter_text_y_start = 50;
    private int counter_text_y_space = 30;
    private int counter_line_x_start = 25;
    private int k_cal_line_x_end = 45;
    private int k_cal_offset = 13;
    private int day_y_pos = 10;
    /**
     * When 1, onDraw fixes max_count at 100 and gives each slot random counts below 100 and zero
     * kcal.
     */
    public int testmode = 0;
    private List<TrainingData> data;
    /**
     * Reference date: onDraw's 18 slots start 15 days before it, and touch scrolling moves it by
     * whole days.
     */
    private Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Pixel width of one day slot, computed in onDraw; TouchMove uses it to turn drag distance
     * into days.
     */
    private double oneday_size;
    /**
     * Balloon rectangle from the last DrawFukidasi call, tested by TouchUp to tell whether a tap
     * hit the balloon.
     */
    private float balloonStartX;
    private float balloonEndX;
    private float balloonStartY;
    private float balloonEndY;
    
    public RecordDrawView(Context context, List<TrainingData> input_data ) {
      super(context);
      data = input_data;
      mainPaint = new Paint();
      linePaint = new Paint();
      minisizeFont = new Paint();
      defsizeFont = new Paint();
      bigsizeFont = new Paint();
      push_up_line = new Paint();
      sit_up_line = new Paint();
      squat_line = new Paint();
      fill_paint = new Paint();
  	 
      mainPaint.setStyle(Paint.Style.FILL);
      mainPaint.setARGB(255, 0, 0, 0);
      mainPaint.setStrokeWidth(4);
    	  
      linePaint.setStyle(Paint.Style.FILL);
      linePaint.setARGB(255, 255, 255, 255);
      linePaint.setStrokeWidth(1);
      linePaint.setAntiAlias(true);
      // All sizes below derive from the display height so the layout scales: for example, h = 480
      // gives text size 20, line_size 7, side_size 90, under_line 36 and start_offset 75.
      Display disp = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      int h;
      h = disp.getHeight();
      minisizeFont.setARGB(255, 0, 0, 0);
      minisizeFont.setTextSize(h / 24);
      minisizeFont.setAntiAlias(true);
      
      defsizeFont.setARGB(255, 255, 255, 255);
      defsizeFont.setTextSize(h / 24);
      defsizeFont.setAntiAlias(true);
      
      bigsizeFont.setARGB(255, 255, 255, 255);
      bigsizeFont.setTextSize(h / 21);
      bigsizeFont.setAntiAlias(true);
      
      textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      textPaint.setTextSize(h / 24);
      textPaint.setColor(Color.BLACK);
      
      line_size = h / 64 ;   
      push_up_line.setStyle(Paint.Style.FILL);
      push_up_line.setARGB(255, 255, 0, 0);
      push_up_line.setStrokeWidth(line_size);
      
      sit_up_line.setStyle(Paint.Style.FILL);
      sit_up_line.setARGB(255, 255, 255, 0);
      sit_up_line.setStrokeWidth(line_size);
      
      squat_line.setStyle(Paint.Style.FILL);
      squat_line.setARGB(255, 0, 0, 255);
      squat_line.setStrokeWidth(line_size);
      
      fill_paint.setStyle(Paint.Style.FILL);
      fill_paint.setARGB(64 , 0, 0, 0 );
  
      side_size = (int) (h/5.33333333 ) ;           
      under_line = (int)(h/13.3333333);       
      start_offset = (int)(h/6.4);
      kcal_text_x = h / 64 ;       
      counter_text_x = (int)(h/5.818181818181818) ;       
      kcal_text_y = (int)(h/9.6) ;       
      counter_text_y_start = (int)(h/9.6) ;       
      counter_text_y_space = (int)(h/10.66666666666667);       
      counter_line_x_start = (int)(h/12.8) ;       
      k_cal_line_x_end = (int)(h/7.111111111111111);       
      k_cal_offset = (int)(h/24.61538461538462) ;       
      day_y_pos = h/32 ;
      DispString = new String[6];
     // se3 plays each time a drag scrolls by whole days, and se1 plays on a tap outside the
     // balloon.
     if (se_player == null ) 
      {
      	se_player = MediaPlayer.create(context, R.raw.se3);
      	se_player.setLooping(false);
      }
     if (se2_player == null ) 
     {
     	se2_player = MediaPlayer.create(context, R.raw.se1);
     	se2_player.setLooping(false);
     }
     calendar = Calendar.getInstance();
     int max = 0;
     if(data != null)
     {
         max = data.size();
     }
     // One pass over every record; with null or empty data both maxima stay 0.
     for( int i = 0 ; i < max ; i ++ )
     {
    	 TrainingData td = data.get(i);
    	 
         if( max_count < td.PushUp )
         {
    		 max_count = td.PushUp;
         }
         if( max_count < td.SitUp )
         {
    		 max_count = td.SitUp;
         }
         if( max_count < td.Squat )
         {
    		 max_count = td.Squat;
         }
         if( max_kcal < td.KCal )
         {
    		 max_kcal = td.KCal;
         }
     }
    }
    
    
    /**
     * onTouch処理から呼ばれる。タッチした位置を設定しておく。
     * @param x 最後にタッチしたX位置
     * @param y 最後にタッチしたY位置
     */
    public void TouchPos( int x , int y )
    {
    	TouchPos_x = x ;
    	// Stores y shifted up 40 px; onDraw later uses this value as the balloon's vertical
    	// anchor.
    	TouchPos_y = y - 40;
    	// Starts a new gesture: the drag remainder and the balloon tap are cleared, and the
    	// balloon is allowed again.
    	BackPos_x = 0;
    	FukidasiTouchPos_x = 0;
    	Fukidasiflag = true;
		invalidate();
    }
    
    public void TouchMove( int x , int y )
    {
    	// Acts only once TouchPos has set a nonzero start x.
    	if( TouchPos_x != 0)
		{
    		// The remainder within one slot drives the smooth offset: with oneday_size 30, a 70 px
    		// drag gives BackPos_x 10.
    		BackPos_x = (x - TouchPos_x) % (int)oneday_size;
    		//移動が大きいので吹き出しは消すようにする。
    		if( Math.abs( x - TouchPos_x) > 5 )
    		{
    			Fukidasiflag = false;
    		}
	    	if(Math.abs( x - TouchPos_x) / (int)oneday_size  > 0 )
    		{
	    		// A drag to the right shows earlier days. A 70 px drag with 30 px slots moves the
	    		// calendar 2 days back, and the anchor moves to x - 10, so only the remainder
	    		// stays in BackPos_x.
	    		calendar.add(Calendar.DAY_OF_MONTH, (int)(-((x - TouchPos_x) / oneday_size)));
	    		TouchPos_x = x - BackPos_x;
	    		se_player.start();
    		}
	    	TouchPos_y = y - 40;
			invalidate();
		}
    }
    
    /**
     * onTouch処理から呼ばれる。タッチした位置を設定しておく。
     * @param x 最後にタッチしたX位置
     * @param y 最後にタッチしたY位置
     */
    public void TouchUp( int x , int y )
    {
    	if( TouchPos_x != 0 )
    	{
	    	//スクロールしていたら、スクロールをとめる。
	    	if( BackPos_x > 12 )
	    	{
	    		// On release, a leftover offset above 12 px rounds to one more day back and one
	    		// below -12 px to one day forward; the offset is then dropped.
	    		calendar.add(Calendar.DAY_OF_MONTH, -1);
	    	}
	    	else if( BackPos_x < -12 )
	    	{
	    		calendar.add(Calendar.DAY_OF_MONTH, 1);
	    	}
	    	BackPos_x = 0;
	    	TouchPos_x = x ;
	    	TouchPos_y = y - 40;
	    	//吹き出していたら消す。
	    	if( Fukidasiflag )
	    	{//吹き出しの文字をタッチした場合のみ全ての文字指定を解除する。
	    		// The hit test compares y - 50 with the stored balloon bounds. A tap inside the
	    		// balloon clears it; any other tap stores its x so the next onDraw opens a balloon
	    		// for that slot.
	    		if( balloonStartX < x && balloonEndX > x &&
	    			balloonStartY < y - 50 && balloonEndY > y - 50 )
	    		{
	    			FukidasiTouchPos_x = 0 ;
	    			balloonStartX = 0 ;
	    			balloonEndX = 0 ;
	    			balloonStartY = 0 ;
	    			balloonEndY = 0 ;
	    		}
	    		else
	    		{
	        		FukidasiTouchPos_x = x ; //タッチしたポジションを入れる。
	    			se2_player.start();
	    		}
	    	}
			invalidate();
    	}	
    }
    
    
    /**
     * 日付から該当するトレーニングデータを取得する
     * @param Date 日付文字列
     * @return 該当のデータ。 該当データがない場合はnull
     */
	private TrainingData GetData( String Date )
	{
	  	if(data != null)
    	{
    	  	 int max = data.size();
             for( int i = 0 ; i < max ; i ++ )
             {
            	 TrainingData d = data.get(i);
     			 // Linear search on the yyyy/MM/dd string; the first match wins, so for duplicate
     			 // dates only the first record is shown.
     			 if(d.date.equals(Date) == true)
     			 {
     			 return d;
     			 }
			 }
    	}	
		return null;
	}


	/**
	 * Fills a polygon in the given colour at point. The corners are relative to point, and the
	 * drawable's bounds reach the largest corner x and y, so PathShape draws it at natural size.
	 */
	private void drawShape(Canvas canvas, Point point, Point[] corners ,int color )
	{
	    float maxWidth = 0.0f;
	    float maxHeight = 0.0f;
	    int x = 0, y = 0;
	 
	    // 多角形を定義する
	    Path path = new Path();
	    for (int cornerCnt = 0; cornerCnt < corners.length; cornerCnt++)
	    {
	    	x = corners[cornerCnt].x;
	    	y = corners[cornerCnt].y;
	        if (cornerCnt == 0)
	        {
	            path.moveTo(x, y);
	        }
	        else
	        {
	            path.lineTo(x, y);
	        }
	 
	        // 幅と高さを更新する
	        if( maxWidth < x )
	        {
	            maxWidth = x;
	        }
	 
	        if (maxHeight < y)
	        {
	            maxHeight = y;
	        }
	    }
	 
	    // パスを閉じる
	    path.close();
	 
	    // ShapeDrawableを作成する
	    ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, maxWidth, maxHeight));
	 
	    // ShapeDrawableを描画する
	    drawable.getPaint().setColor(color);
	    drawable.setBounds(point.x, point.y, point.x + (int) maxWidth, point.y
	            + (int) maxHeight);
	    drawable.draw(canvas);
	}

	protected void DrawFukidasi(Canvas canvas) {
    	// Draws only when onDraw matched a day slot to the tap in this frame.
    	if( FukidasiPos_x != 0 )
    	{
    		float textlen;
            Context context = getContext();
        	Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			float fx = FukidasiPos_x ;
			float fy = FukidasiPos_y ;
    		float tmax = 0.0f;
    		
            tmax = textPaint.measureText( DispString[0] );
    		for( int i = 1; i < 6 ; i ++ )
    		{
                textlen = textPaint.measureText( DispString[i]);
    			if( tmax < textlen )
    			{
    				tmax = textlen;
    			}
    			if( i >= 3  )
    			{
    		        textlen = textPaint.measureText( 
    		        		DispString[i] + context.getString( message_tbl[i - 3] ) + "　　　　");
	    			
    				if( tmax < textlen )
    				{
    					tmax = textlen;
    				}
    			}
    		}
    		// A width of zero means every line was empty.
    		if( tmax == 0.0f)
    		{//文字がないものは表示しない。
    			return;
    		}
			// Centres the box on the bar x, lifts it six line heights above the touch, and clamps
			// it to keep three lines above and below inside the view; line height 20 on a 480 px
			// view keeps fy between 80 and 372.
			fx -= tmax / 2.0f;
			float mheight = -fontMetrics.ascent + fontMetrics.descent ;
			fy -= mheight * 6.0f;
			if( fy < mheight * 4.0f)
			{
				fy = mheight * 4.0f;
			}
			if( fy > getHeight() - 28 - mheight * 4.0f)
			{
				fy = getHeight() - 28 - mheight * 4.0f;
			}
			Paint picPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
			picPaint.setTextSize(20f);
			picPaint.setColor(Color.LTGRAY);
			
			// These bounds are kept for TouchUp and span three line heights on each side of fy,
			// plus 5 px.
			balloonStartX = fx - 5;
			balloonEndX = fx + tmax + 5;
			balloonStartY = fy - mheight * 3.0f - 5;
			balloonEndY = fy + mheight * 3.0f + 5;
			RectF balloonRectF = new RectF( balloonStartX , balloonStartY, balloonEndX, balloonEndY );
			canvas.drawRoundRect( balloonRectF , 5, 5, picPaint);
			for( int i = 0; i < 6 ; i ++ )
            {
				if( i < 3 )
				{
					canvas.drawText(DispString[i], fx, fy + (int)((i - 2.5) * mheight) , textPaint);
				}
				else
				{
	                // The count is right-aligned by subtracting its width plus three full-width
	                // spaces from the right edge, while the label starts after one full-width
	                // space at fx.
	                textlen = textPaint.measureText( DispString[i] + "　　　");
    				canvas.drawText("　" + context.getString( message_tbl[i - 3] ), fx, fy + (int)((i - 2.5) * mheight) , textPaint);
    				canvas.drawText(DispString[i], fx + tmax - textlen , fy + (int)((i - 2.5) * mheight) , textPaint);
				}
            }
			//最後に吹き出しを表示するための矢印を追加する。
			float balloonCenterX = (balloonStartX + balloonEndX) / 2.0f;
			// The pointer is a downward triangle a quarter of the text width wide and half that
			// tall, centred under the box; tmax 200 gives 50 by 25.
			int pox = (int)tmax / 4;
			int poy = pox / 2 ;
		    Point point = new Point( (int)balloonCenterX - pox / 2 , (int) balloonEndY );
		    Point[] cornerPoint = new Point[3];
		    cornerPoint[0] = new Point(0, 0);
		    cornerPoint[1] = new Point(pox, 0);
		    cornerPoint[2] = new Point(pox / 2, poy);
		    drawShape(canvas, point, cornerPoint, Color.LTGRAY );
		}
	
	}

    @Override
    protected void onDetachedFromWindow() {
      // Stops and releases both sound players when the view leaves the window.
      if(se_player != null) {
        // 効果音を停止して解放する
        se_player.stop();
        se_player.release();
        se_player = null;
      }
      if(se2_player != null) {
          // 効果音を停止して解放する
          se2_player.stop();
          se2_player.release();
          se2_player = null;
        }
      
    }

    
    @Override
    protected void onDraw(Canvas canvas)
    {
      int w, h;
      float kcal[] = new float[31];
      String  date;
      TrainingData d;
      int x, y;
      int push_up, sit_up, squat;
      int bak_y = 0;
      int bak_x = 0;
      
      super.onDraw(canvas);
      
      w = getWidth();
      h = getHeight();
      
      if( testmode == 1 )
      {
    	  max_count = 100;
      }
      // Pixels per repetition, chosen so the largest count fills two thirds of the height; h 480
      // and max_count 40 give 8 px.
      float count_wait = (float) ((h/1.5)/(float)max_count);
      // The kcal line's peak reaches h / 1.1739, about 85% of the height.
      float kcal_wait = max_kcal > 0 ? (float) ((h/1.173913043478261)/max_kcal) : 0;
      int i;

      Context context = getContext();
      // Plot width between the side margins divided by 14.4 slots; w 800 and side_size 90 give 620
      // / 14.4 ≈ 43.1 px.
      oneday_size = (w - (side_size*2)) / 14.4; //１日の大きさ
      canvas.drawColor(0x40000000);
      // Clipping hides bars and labels that scroll into the side margins.
      canvas.clipRect(side_size, 0, w - side_size, h);
      
      // Cleared every frame, so a balloon appears only if a slot below matches the tap.
      FukidasiPos_x = 0;
      FukidasiPos_y = 0;
      //カレンダーのコピーを作成する
      Calendar cal = (Calendar)calendar.clone();
      // Slots run from 15 days before the calendar date to 2 days after it, so the edges stay
      // filled while the view is partly scrolled.
      cal.add(Calendar.DAY_OF_MONTH, -15);
      for( i = 0 ; i < 18 ; i ++ )
      {
    	  int temp;
    	  temp = cal.get(Calendar.DAY_OF_MONTH);
    	  String text = String.valueOf(temp);
    	  date = sdf.format(cal.getTime()) ;
    	  canvas.drawText(text, (float)(side_size - start_offset + oneday_size*i + 7 + BackPos_x), h - day_y_pos , defsizeFont);
          d = GetData( date );
          cal.add(Calendar.DAY_OF_MONTH, 1);
          
          if(d != null)
          {
        	  push_up = d.PushUp;
        	  sit_up = d.SitUp;
        	  squat = d.Squat;
        	  kcal[i] = d.KCal;
          }
          else
          {
        	  push_up = 0;
        	  sit_up = 0;
        	  squat = 0;
        	  kcal[i] = 0;
          }
          if( testmode == 1 )
          {
	        	 Random rnd = new Random() ;
	        	 push_up = Math.abs((rnd.nextInt() % 100) );
	        	 sit_up = Math.abs((rnd.nextInt() % 100) );
	        	 squat = Math.abs((rnd.nextInt() % 100) );
	        	 kcal[i] = 0;
          }
          
          // Bar centre for this slot; the three bars sit at x - line_size, x and x + line_size.
          x =  (int) (side_size - start_offset + (oneday_size)*i + 13 + BackPos_x  );
          canvas.drawLine(x - line_size, h - under_line - 1, x - line_size, h - under_line - 1 - push_up *  count_wait, push_up_line);
          canvas.drawLine(x , h - under_line - 1, x, h - under_line - 1 - sit_up *  count_wait, sit_up_line);
          canvas.drawLine(x + line_size, h - under_line - 1, x + line_size, h - under_line - 1 - squat *  count_wait, squat_line);
 
          // A slot matches when the tap lies within half a slot of its centre and inside the plot;
          // the last match fills DispString.
          if( FukidasiTouchPos_x >= ( x -( oneday_size/2.0 ) )  && 
        	   FukidasiTouchPos_x <= ( x + (oneday_size/2.0 ) ) &&
	           FukidasiTouchPos_x > side_size &&  FukidasiTouchPos_x < w - side_size )
          {
        	  DispString[0] = date ;
        	  DispString[1] = String.format( "%s : %3.2fKCal" , context.getString(R.string.Message_Title4), kcal[i] );
        	  DispString[2] = KCALlText.getKCALText( kcal[i], getContext());
        	  DispString[3] = String.format("%5d%s", push_up, context.getString( R.string.ResultCount ) ); 
        	  DispString[4] = String.format("%5d%s", sit_up, context.getString( R.string.ResultCount ) ); 
        	  DispString[5] = String.format("%5d%s", squat, context.getString( R.string.ResultCount ) );
        	  FukidasiPos_x = x ;
        	  FukidasiPos_y = TouchPos_y ;
          }
      }
      // Second pass joins the 18 stored kcal values into a polyline, linking each point to the
      // previous one.
      for( i = 0 ; i < 18 ; i ++ )
      {
    	  y = (int)(h - under_line - 8 - kcal[i] * kcal_wait );
    	  x = (int) (side_size - start_offset + oneday_size*i + k_cal_offset +BackPos_x ) ;
          if( i != 0 )
          {
        	  canvas.drawLine(bak_x,bak_y,x,y,linePaint);
          }
          bak_y = y;
          bak_x = x;
      }
      
      // REPLACE resets the clip to the whole view so that the axes and legends can draw in the
      // margins.
      canvas.clipRect(0, 0, w, h, Region.Op.REPLACE );
      canvas.drawLine(side_size, 0, side_size, h, mainPaint);
      canvas.drawLine(0, h - under_line, w, h - under_line, mainPaint);
      canvas.drawLine(w - side_size, 0, w - side_size, h, mainPaint);
      
      Calendar cal2 = (Calendar)calendar.clone();
      // The caption uses the date 14 days before the calendar date, which sits near the left edge.
      cal2.add(Calendar.DAY_OF_MONTH, -14);
      
      date = String.valueOf(cal2.get(Calendar.YEAR));
      canvas.drawText(date +"/"+dat_string[cal2.get(Calendar.MONTH)], kcal_text_x, h - day_y_pos , defsizeFont);
      
      //text
      canvas.drawText(context.getString( R.string.RecordLine1 ), w - counter_text_x, counter_text_y_start, bigsizeFont);
      canvas.drawText(context.getString( R.string.RecordLine2 ), w - counter_text_x, counter_text_y_start + counter_text_y_space , bigsizeFont);
      canvas.drawText(context.getString( R.string.RecordLine3 ), w - counter_text_x, counter_text_y_start + counter_text_y_space * 2, bigsizeFont);
      //line
      canvas.drawRect(w -counter_line_x_start, counter_text_y_start + line_size, w - counter_line_x_start + line_size, counter_text_y_start + line_size + line_size, push_up_line);
      canvas.drawRect(w -counter_line_x_start, counter_text_y_start + counter_text_y_space + line_size, w - counter_line_x_start + line_size, counter_text_y_start + counter_text_y_space + line_size + line_size, sit_up_line);
      canvas.drawRect(w -counter_line_x_start, counter_text_y_start + counter_text_y_space * 2 + line_size, w - counter_line_x_start + line_size, counter_text_y_start + counter_text_y_space * 2 + line_size + line_size, squat_line);
      canvas.drawText(context.getString( R.string.RecordLine0 ), kcal_text_x, kcal_text_y, bigsizeFont);
      canvas.drawLine(kcal_text_x, kcal_text_y + line_size, kcal_text_x + k_cal_line_x_end, kcal_text_y + line_size, linePaint);

      // Drawn last so the balloon sits above the bars and axes.
      DrawFukidasi(canvas);
  	
    }
	
}
