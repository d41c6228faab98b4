/*
 * Plays a frame-by-frame animation on a SurfaceView from its own thread and overlays a rounded
 * balloon holding a four-wide counter. The frame table holds pairs of drawable id and display time
 * in milliseconds. SetAnime replaces the table, AnimeStart rewinds and starts playback, and
 * SetCount changes the counter text that the drawing thread reads. surfaceCreated starts the loop
 * in run, and surfaceChanged supplies the size used for a centred 16:9 letterbox. surfaceDestroyed
 * clears the thread field and waits for the loop to exit.
 */
package com.alvilia.iTraining;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

//アニメーション再生

public class AnimeSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable{
  private Bitmap image = null;
  private float box_pos;
  private volatile Thread thread;
  /**
   * Even slots are drawable ids and odd slots are the milliseconds the preceding frame stays up;
   * the 18 pairs match anime_max.
   */
  private int [] anime = {R.drawable.c027_0002,83,R.drawable.c027_0004,83,R.drawable.c027_0006,83,R.drawable.c027_0008,83,R.drawable.c027_0010,83,
                          R.drawable.c027_0012,83,R.drawable.c027_0014,83,R.drawable.c027_0016,83,R.drawable.c027_0020,83,R.drawable.c027_0022,83,
                          R.drawable.c027_0024,83,R.drawable.c027_0026,83,R.drawable.c027_0028,83,R.drawable.c027_0030,83,R.drawable.c027_0032,83,
                          R.drawable.c027_0034,83,R.drawable.c027_0036,83,R.drawable.c027_0037,42};
  private int anime_max = 18;
  private boolean anime_start = false;
  private int anime_pos = 0;
  /**
   * Cleared once a frame overruns its time; after that, frames are passed unscaled and
   * drawBitmap's destination rect does the scaling.
   */
  private boolean speed_flag = true;
  private int surface_w = 0;
  private int surface_h = 0;
  public String now_count_text;
	private Paint defsizeFont;
  private Resources resources  = this.getResources();
  private SurfaceHolder holder = this.getHolder();
  
  public AnimeSurfaceView(Context context){
  super(context);
    holder.addCallback(this);
    holder.setFormat(PixelFormat.RGB_565);
    defsizeFont = new Paint();
    now_count_text = String.format("%4d",0);
  }
  
  /**
   * This is the only place that sets the counter paint's colour, antialiasing and right alignment,
   * so until it runs the counter draws with Paint defaults. It also stops playback and rewinds, so
   * frame 0 is redrawn until AnimeStart.
   */
  public void SetAnime(int[] anime_list){
    anime_start = false;
    anime_pos = 0;
    anime = anime_list;
    anime_max = anime_list.length/2;
    defsizeFont.setARGB(255, 0, 0, 0);
	  defsizeFont.setAntiAlias(true);
    defsizeFont.setTextAlign(Paint.Align.RIGHT);
    }

     public void SetCount(int count){
       now_count_text = String.format("%4d",count);
       }
       
      
      public boolean isStart(){
       return anime_start;
       }

       public void AnimeStart(){
         anime_pos = 0;
         anime_start = true;
         }

         @Override
	 public void surfaceCreated(SurfaceHolder holder) {
	 thread = new Thread(this);
	 thread.start(); // 描画更新スレッドを起動する。
         }

        public void surfaceDestroyed(SurfaceHolder holder) {
         // stop processing, and wait until the thread no longer draws
         Thread running = thread;
         // The field is volatile, so the drawing thread sees the null at its next loop check.
         thread = null;
         try { running.join(); } catch (InterruptedException e) { }
         }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	// Sizes follow the height: for h = 720 the counter text is 60 px and the inset box_pos is 12.
	defsizeFont.setTextSize(h/12);
        box_pos = h/60;
   
        surface_w = w;
        surface_h = h;
      }

     // 画面更新。
     public void run(){
	 while (thread != null) {
             long tm0 = System.currentTimeMillis();

	 if (anime_pos < anime_max){ 
	    // 画像の描画処理を行う。
	     Canvas canvas = holder.lockCanvas();
	     if (canvas == null) { try { Thread.sleep(50); } catch (InterruptedException e) { } continue; }	// no surface yet: wait as when idle
            
             // The previous bitmap is recycled before the next is decoded. While anime_start is
             // false, the same frame is decoded again on every pass.
             if (image != null) image.recycle();
	     image = BitmapFactory.decodeResource(resources, anime[anime_pos*2]);
             if (anime_start) anime_pos++;
	     int x,y,sy,sx,c_x,c_y;
	     // c_x and c_y end as the right and bottom edges, and sx and sy as the left and top, of
	     // the largest centred 16:9 area. For 1920x1000, c_x = 1777 and sx = 71, giving 71..1848
	     // by 0..1000. For 720x1280 the width limits it: c_y = 405 and sy = 437, giving 437..842.
	     // Before surfaceChanged, the view's own size is used.
	     if (surface_w > 0){ 
		c_x = (int)((float)surface_h*1.777777);
		c_y = surface_h;
		sx = (surface_w - c_x)/2;
		sy = 0;
		if (c_x > surface_w){ 
		    c_x = surface_w;
		    c_y = (int)(surface_w/1.777777);
		    sx = 0;
                    sy = (surface_h - c_y)/2;
                    c_y += sy;
                    } 
                c_x += sx; 
                 } 
                 else
		{
	 	 c_x = (int)(getHeight()*1.777777);
		 c_y = getHeight();
		 sx = (getWidth() - c_x)/2;
		 sy = 0;
		 if (c_x > getWidth()){ 
		    c_x = getWidth();
		    c_y = (int)(getWidth()/1.777777);
		    sx = 0;
                    sy = (getHeight() - c_y)/2;
                    c_y += sy;
                    } 
                 c_x += sx; 
                }
			
		Bitmap bitmap;
                if (speed_flag)
                 bitmap = Bitmap.createScaledBitmap(image, c_x - sx, c_y - sy, true);
                else
                 bitmap = image;

                 Rect dst = new Rect(sx,sy,c_x,c_y);
                 canvas.drawBitmap(bitmap,null,dst,null);
                 Paint balloonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                 balloonPaint.setTextSize(20);
                 balloonPaint.setColor(Color.WHITE);
                 balloonPaint.setStyle(Paint.Style.FILL);
                 // The balloon is 2.5 text heights wide and 1.2 high, inset by box_pos from (c_x -
                 // sx, c_y - sy). The counter is drawn right-aligned inside it.
                 RectF balloonRectF = new RectF((float)(c_x-defsizeFont.getTextSize()*2.5)-box_pos-sx,
                                                (float)(c_y-(defsizeFont.getTextSize()*1.2))-box_pos-sy,
                                                c_x-box_pos-sx,
                                                c_y-box_pos-sy);
                 canvas.drawRoundRect(balloonRectF, 5, 5, balloonPaint);
                 balloonPaint.setColor(Color.BLACK);
                 balloonPaint.setStyle(Paint.Style.STROKE);
                 canvas.drawRoundRect(balloonRectF, 5, 5, balloonPaint);
                 canvas.drawText(now_count_text,c_x-(box_pos*2)-sx , (float)(c_y-(defsizeFont.getTextSize()*0.2))-box_pos-sy, defsizeFont);

	    // 画像の描画処理は完了。画像を描画
	    holder.unlockCanvasAndPost(canvas);
            } // if (anime_pos < anime_max){ 

	// When idle or stopped, the loop polls every 50 ms. While playing, anime_pos has already
	// advanced, so anime_pos - 1 is the frame just drawn: with 83 ms for that frame and 30 ms
	// spent drawing, the thread sleeps 53 ms.
	try {
	    if (anime_pos == 0 || !anime_start)
               thread.sleep(50);
            else
	    {
             // Playback stops once anime_pos reaches anime_max - 1. The loop then keeps redrawing
             // that last frame without advancing.
             if (anime_pos < anime_max-1){ 
               long wt;
               wt = 	anime[(anime_pos-1)*2+1] - (System.currentTimeMillis() - tm0);
               if (wt > 0)
                 thread.sleep(wt);
                else {
                  // A non-positive wait means drawing took at least the frame's time, so later
                  // frames skip createScaledBitmap.
                  speed_flag = false;
                }
               }
               else anime_start = false;
             }
	} 
	catch (Exception e) {
	}
	} 
    } // 画面更新
}
