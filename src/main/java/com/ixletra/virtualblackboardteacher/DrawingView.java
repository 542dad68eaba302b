/*
 * A drawing view that records a teacher's strokes on a blackboard and plays recorded lessons back
 * in step with their audio. In the "new" mode, touch events build smoothed quadratic paths on an
 * off-screen bitmap. Each point is saved with nTime, a counter a Timer advances every 100 ms.
 * Snapshots of that bitmap back undo and redo. In the "open" mode, setDrawing parses the XML text
 * from ClsEncryptDecrypt.decrypt, scales its path tokens into the flat list tempArray and prepares
 * the MediaPlayer. seekUpdation then runs every 100 ms through seekHandler, and setDrawing1 draws
 * the points whose times the audio has reached, while mHandlerStroke switches backgrounds and
 * stroke styles. State is shared through static fields of CommonFunctions and MainActivity and
 * through the static counters nTime and timeToplay.
 */
package com.ixletra.virtualblackboardteacher;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixletra.virtualblackboardteacher.customclass.ClsEncryptDecrypt;
import com.ixletra.virtualblackboardteacher.customclass.CustomPath;
import com.ixletra.virtualblackboardteacher.customclass.CustomRowItem;
import com.ixletra.virtualblackboardteacher.customclass.CustomStyle;
import com.ixletra.virtualblackboardteacher.customclass.PointCordinateContainer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DrawingView extends View {

	/**
	 * drawPath is the stroke in progress, drawn by onDraw over canvasBitmap until it is committed
	 * to the bitmap through drawCanvas.
	 */
	private Path drawPath, circlePath;
	private Paint drawPaint, canvasPaint, mBitmapPaint;
	private Canvas drawCanvas;
	/**
	 * Off-screen bitmap holding every committed stroke and background; onSizeChanged creates it,
	 * and undo and redo replace it with copies of snapshots.
	 */
	Bitmap canvasBitmap;
	private float brushSize, lastBrushSize;
	private boolean erase = false;
	boolean circle = false, alphaFlag = false;
	public int canvasWidth, canvasHeight, paintColor = -13312;
	/**
	 * xpos and ypos hold the last parsed point, lastTime the time of the last "L" record, and
	 * styleIndex the entry of customStyle for the stroke being replayed.
	 */
	int xpos = 0, ypos = 0, lastTime = 0, styleIndex = -1;
	/**
	 * Static copies of the current brush width in pixels and colour, updated by readStyle,
	 * setColor and setBrushSize.
	 */
	public static int pencil_width, pencil_color;
	public ArrayList<CustomPath> redrawPaths = new ArrayList<CustomPath>(),
			paths = new ArrayList<CustomPath>();
	/**
	 * bitmap is the undo stack of canvas snapshots and undoBitmap the redo stack; pathsList and
	 * undonePaths move stroke ids between the same two sides.
	 */
	private ArrayList<Bitmap> bitmap = new ArrayList<Bitmap>(),
			undoBitmap = new ArrayList<Bitmap>();
	PointCordinateContainer pObj = new PointCordinateContainer();
	/**
	 * color1 is the background colour applied by setBg; myTimer is the audio position in 100 ms
	 * ticks, set by seekUpdation.
	 */
	public int color1 = 0xFFFFFF, myTimer = 0;
	MediaPlayer mPlayer = new MediaPlayer();
	Timer timer = null;
	Context con;
	int tempIndex = 0;
	/**
	 * Opacity of the current stroke as text, "1" or "0.5"; readStyle and setDrawing1 compare it
	 * with "0.5".
	 */
	public static String stOpacity="1";
	String newBg = null;
	ArrayList<String> timeList = new ArrayList<String>();
	/**
	 * nTime counts 100 ms ticks: during recording the Timer advances it, and during playback it is
	 * set from the audio position.
	 */
	public static int nTime, timeToplay;
	public boolean finishFlag;
	boolean drawmp3Flag, pauseFlag = false, newAdded = false, completeMp3 = false;
	/**
	 * fileWidth and fileHeight are the recorded canvas size read from the first bgImg element,
	 * kept as strings and parsed wherever they are used.
	 */
	String d4zPath, imgBackground, fileWidth, fileHeight, stColor, stWidth;
	ArrayList<CustomStyle> customStyle = new ArrayList<CustomStyle>();
	/**
	 * timeIndex moves one step per record of tempArray, so timeList.get(timeIndex) is the time of
	 * the next point to draw; width and height are the view size from onSizeChanged.
	 */
	int timeIndex = 0, width = 0, height = 0, index = 0;
	/**
	 * bigFlag is true when the recorded width exceeds the view width; allClear is true after an
	 * undo, a redo or a stroke starting while it was set, when the top snapshot already matches
	 * the canvas.
	 */
	boolean bigFlag, undoFlag = false, allClear = false;
	float proportionalWd, proportionalHt;
	/**
	 * Flat token list for playback: each point is "M" or "L" followed by six tokens, of which x
	 * and y come first and the time fifth.
	 */
	List<String> tempArray = new ArrayList<String>();
	public ArrayList<CustomRowItem> bgList = new ArrayList<CustomRowItem>();
	public int mp3Duration = 0;
	int stylecounter = 0;
	/**
	 * mp3File1 is kept so the completion listener and seekUpdation can load the same audio again
	 * after stopping.
	 */
	String mp3File1 = "", splitArray[] = null;
	List<String> dList = new ArrayList<String>();
	/**
	 * Margin in pixels added on each side of the rectangle redrawn by continueDraw, so the width
	 * of the stroke stays inside it.
	 */
	private static final float INVALIDATE_OFFSET = 50f;
	/**
	 * Incremented on each touch-down; its value identifies the stroke on pathsList.
	 */
	public int path_counter=0;
	private float lastX = 0f;
	private float lastY = 0f;
	public ArrayList<Integer> pathsList=new ArrayList<Integer>();
	public ArrayList<String> undoPathList= new ArrayList<String>();
	public ArrayList<Integer> undonePaths=new ArrayList<Integer>();
		/**
		 * Sets up the paint. In the "new" mode it also starts the tick Timer, and it registers a
		 * completion listener that rewinds the player for another playback.
		 */
		public DrawingView(Context context, AttributeSet attrs) {

		super(context, attrs);
		con = context;
		// A false flag lets the tick Timer below keep running; setting it true elsewhere cancels
		// it.
		CommonFunctions.flag = false;
		nTime = 0;
		stOpacity = "1"; // a new board starts opaque, as its alphaFlag does
		Button btn1 = new Button(context);
		btn1.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (CommonFunctions.type == "new") {
			timer = new Timer();

		}
		setupDrawing();

		if (CommonFunctions.type == "new") {
			// Runs immediately and then every 100 ms, so nTime counts tenths of a second of
			// recording; 3 s while recorderFlag is true gives nTime 30.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (MainActivity.recorderFlag == true) {
						nTime++;

					}
					if (CommonFunctions.flag == true) {
						timer.cancel();
					}

				}
			}, 0, 100);

		}
		mPlayer.setOnCompletionListener( new android.media.MediaPlayer.OnCompletionListener() {  
			  
             public void onCompletion(MediaPlayer mp) {
            	
            	
            	 // At the end of the audio the flags are set, pending ticks are dropped and the
            	 // player is reset. The same file is then set and prepared again, so playback can
            	 // start over without a new setDrawing.
            	 completeMp3=true;
            	 drawmp3Flag = true;
            	 mPlayer.stop();
            	 try {
					MainActivity.resetPlaybackViews();
				} catch (Exception e) {
					e.printStackTrace();
				}
            	 mp.reset();
            	 mHandler.removeCallbacksAndMessages(run);
            	 seekHandler.removeCallbacks(run);
            		 
            	 try {
            		 mPlayer.setDataSource(mp3File1);
					mPlayer.prepare();
				} catch (Exception e) {					
					e.printStackTrace();
				}
        		 
             }  
        });  


	}
	/**
	 * Rewinds every playback cursor and background index to zero before loading the audio;
	 * mp3Duration is in milliseconds. Any failure is printed and leaves mp3Duration as it was.
	 */
	public void initmp3(String mp3File) {
		try {
			stylecounter=0;
			styleIndex=0;
			tempIndex=0;
			lastTime=0;
			timeIndex=0;
			nTime=0;
			bgIndex=0;
			myTimer=0;
			mPlayer.reset();
			mPlayer.setDataSource(mp3File);
			mPlayer.prepare();
			mp3Duration = mPlayer.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds the stroke paint with round joins and caps, so segments meet without gaps.
	 * canvasPaint becomes a 4 px blue stroke, which onDraw uses for circlePath in the "new" mode.
	 */
	private void setupDrawing() {
		brushSize = getResources().getInteger(R.integer.small_size);
		lastBrushSize = brushSize;
		drawPath = new Path();
		drawPaint = new Paint();
		drawPaint.setColor(paintColor);
		drawPaint.setAntiAlias(true);
		drawPaint.setDither(true);
		drawPaint.setStrokeWidth(brushSize);
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setStrokeJoin(Paint.Join.ROUND);
		drawPaint.setStrokeCap(Paint.Cap.ROUND);
		canvasPaint = new Paint(Paint.DITHER_FLAG);
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		circlePath = new Path();
		canvasPaint.setAntiAlias(true);
        canvasPaint.setColor(Color.BLUE);
        canvasPaint.setStyle(Paint.Style.STROKE);
        canvasPaint.setStrokeJoin(Paint.Join.MITER);
        canvasPaint.setStrokeWidth(4f);

	}

	/**
	 * Draws all pending points straight onto the canvas, without waiting for ticks, until nTime
	 * passes myTimer. Because nTime takes each point's time after the check, the first point later
	 * than myTimer is still drawn. With myTimer 50 and points at 48 and 52, both are drawn and the
	 * loop stops.
	 */
	public void skipDrawing() {
		while (tempIndex < tempArray.size() && nTime <= myTimer) {

			if (tempArray.get(tempIndex).trim().equals("M")) {

				// Of the six tokens after "M", only x, y and the fifth, the time, are kept; the
				// others are parsed and discarded.
				xpos = Integer.parseInt(tempArray.get(++tempIndex).trim());
				ypos = Integer.parseInt(tempArray.get(++tempIndex).trim());
				Integer.parseInt(tempArray.get(++tempIndex).trim());
				Integer.parseInt(tempArray.get(++tempIndex).trim());
				timeToplay = Integer.parseInt(tempArray.get(
						++tempIndex).trim());
				Integer.parseInt(tempArray.get(++tempIndex).trim());
				nTime = timeToplay;
				drawPath.reset();
				// As in setDrawing1: the first stroke keeps style 0, and the style and board are
				// handled at once, since this loop does not return to the message queue.
				if(stylecounter>0){
					styleIndex++;}
				// dispatchMessage runs handleMessage on this thread before returning, so the
				// stroke's style is loaded before its first segment.
				mHandlerStroke.dispatchMessage(mHandlerStroke.obtainMessage(1));
				stylecounter++;
				drawPath.moveTo(xpos, ypos);
				lastX = xpos;
				lastY = ypos;
				tempIndex++;
				timeIndex++;
			} else if (tempArray.get(tempIndex).trim().equals("L")) {

				xpos = Integer.parseInt(tempArray.get(++tempIndex).trim());
				ypos = Integer.parseInt(tempArray.get(++tempIndex).trim());
				Integer.parseInt(tempArray.get(++tempIndex).trim());
				Integer.parseInt(tempArray.get(++tempIndex).trim());
				timeToplay = Integer.parseInt(tempArray.get(
						++tempIndex).trim());
				Integer.parseInt(tempArray.get(++tempIndex).trim());
				lastTime = timeToplay;
				nTime = timeToplay;
				drawPath.quadTo(lastX, lastY, ((xpos + lastX) / 2),
						(ypos + lastY) / 2);

				lastX = xpos;
				lastY = ypos;
				// Each segment redraws the whole path so far onto the canvas, so the bitmap is
				// complete when this loop ends.
				drawCanvas.drawPath(drawPath, drawPaint);
				mHandlerStroke.dispatchMessage(mHandlerStroke.obtainMessage(1));

				tempIndex++;
				timeIndex++;
			}

		}
		// Once nTime reaches myTimer, including when the tokens run out first, skipping ends and
		// the playback controls are reset.
		nTime++;
		if (nTime >= myTimer) {
			CommonFunctions.skipFlag = false;
			finishFlag = true;
			try {
				MainActivity.resetPlaybackViews();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	public void skipMp3() {
			int timer = mPlayer.getCurrentPosition();
			 mPlayer.seekTo(timer);
		}
		/**
		 * Moves playback to val milliseconds.
		 */
		public void stopMp3(int val) {
			mPlayer.seekTo(val);
		}
		/**
		 * Loads the width, colour and opacity of stroke styleIndex into a new drawPaint.
		 * styleIndex must lie inside customStyle, and fileWidth and fileHeight must be set, so
		 * readD4Z has to run first; a bad colour string makes Color.parseColor throw.
		 */
		public void readStyle(int styleIndex) {
			
			CustomStyle custObj = customStyle.get(styleIndex);
			stWidth = custObj.getSzWidth();
			stColor = custObj.getSzColor();
			stOpacity=custObj.getOpacity();
			invalidate();
			brushSize = Integer.parseInt(stWidth);
			lastBrushSize = brushSize;
			pencil_width = (int) brushSize;
			Color.parseColor(stColor);
			drawPaint = new Paint();
			paintColor = Color.parseColor(stColor);
			drawPaint.setColor(paintColor);
			pencil_color = paintColor;
			// Opacity "0.5", as set by setAlphaPaint, draws at its alpha of 40.
			if(stOpacity.equals("0.5")){
				drawPaint.setAlpha(40);
			}

			drawPaint.setAntiAlias(true);
			// When the view is larger than the recorded canvas in either dimension, the width
			// scales by view width over recorded width; a width of 4 recorded at 1280 px shown on
			// 2560 px becomes 8.
			if(Integer.parseInt(fileHeight) <height || Integer.parseInt(fileWidth)<width){
				float scaleRatio =(float)width/Integer.parseInt(fileWidth);
				drawPaint.setStrokeWidth(brushSize*scaleRatio);
			}else{
				drawPaint.setStrokeWidth(brushSize);
			}
			
			drawPaint.setStyle(Paint.Style.STROKE);
			drawPaint.setStrokeJoin(Paint.Join.ROUND);
			drawPaint.setStrokeCap(Paint.Cap.ROUND);
			// A dither-only paint; in the "open" mode onDraw draws the bitmap with it.
			canvasPaint = new Paint(Paint.DITHER_FLAG);
		}
		/**
		 * A new blank bitmap of the new size replaces the old one, so anything drawn earlier is
		 * lost unless newBg is set and applied again.
		 */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			drawCanvas = new Canvas(canvasBitmap);
			width = w;
			height = h;

			try {
				if (newBg != null) {
					setBg(newBg);

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * The committed bitmap is drawn first and the stroke in progress over it, so an unfinished
		 * stroke shows without being on the bitmap yet.
		 */
		@Override
		protected void onDraw(Canvas canvas) {

			canvasHeight = height;
			canvasWidth = width;

			if (CommonFunctions.type == "new") {
				canvas.drawBitmap(canvasBitmap, 0, 0, mBitmapPaint);
				canvas.drawPath(drawPath, drawPaint);
			    canvas.drawPath(circlePath, canvasPaint);
			}
			if (CommonFunctions.type == "open") {
				canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
				canvas.drawPath(drawPath, drawPaint);

			}
			
			super.onDraw(canvas);
			
		}

		/**
		 * Takes touches only in the "new" mode while recording; otherwise it returns false so the
		 * event goes elsewhere. With more than one pointer nothing is drawn, but the event is
		 * still consumed.
		 */
		@Override
	    public boolean onTouchEvent(MotionEvent event) {
			if(CommonFunctions.type == "new" && MainActivity.recorderFlag) {
	    	 float touchX = event.getX();
	         float touchY = event.getY();	       
		    	if (event.getPointerCount() == 1) {
		    		if ((event.getAction() == MotionEvent.ACTION_POINTER_1_DOWN) ||
		    				(event.getAction() == MotionEvent.ACTION_POINTER_1_UP)) {
		    		} else {
		    			switch (event.getAction()) {
		                // Touch-down starts a stroke and records its first point with the current
		                // tick. Because a new stroke ends redo, undoBitmap is cleared. The canvas
		                // as it was before the stroke is pushed as an undo snapshot, unless
		                // allClear shows the top snapshot already matches it.
		                case MotionEvent.ACTION_DOWN:
		                	if ((CommonFunctions.type == "new") ||
								(CommonFunctions.clearFlag && MainActivity.recorderFlag)) {		
		                		path_counter=path_counter+1;
		                       startDraw(event.getX(), event.getY());
		                       pObj.addPointCordinate(new Point(Math.round(touchX),Math.round(touchY)),
		            				    new Point(Math.round(touchX),Math.round(touchY)),nTime);
		                       try {
			                   	  pObj.shape = 1;
			                   	 newAdded = true;		                   	 
			                   	 // A new stroke ends redo; the undone strokes stay listed for deletion.
			                   	 undoBitmap.clear();
			         			 if (!allClear) {
			         				bitmap.add(canvasBitmap.copy(
			         						canvasBitmap.getConfig(),
			         						canvasBitmap.isMutable()));
			         				pathsList.add(path_counter);
			         				
			         			} else {
			         				allClear=false;
			         				pathsList.add(path_counter);
			         			}
			               	  }catch(Exception ex){
			               		  
			               	  }
		                     
		                    }
		                    break;
		                // Each move adds a smoothed segment and records the point; with shape 1
		                // both point pairs hold the touch, otherwise the second pair is 0,0.
		                case MotionEvent.ACTION_MOVE:

		                	if (CommonFunctions.type == "new" ||
		    						(CommonFunctions.clearFlag && !circle && MainActivity.recorderFlag)) {
		                        continueDraw(event.getX(), event.getY());
		                        if(pObj.shape==1){
		                        	pObj.addPointCordinate(new Point(Math.round(touchX),Math.round(touchY)),
			            				     new Point(Math.round(touchX),Math.round(touchY)),nTime);
			                         }
		                        else{
		                        	pObj.addPointCordinate(new Point(Math.round(touchX),Math.round(touchY)),
			            				     new Point(0,0),nTime);
			                         }
		                    }
		                    break;
		                // Touch-up commits the stroke to the bitmap, saves its points to
		                // CommonFunctions.fileName and starts a fresh container for the next
		                // stroke.
		                case MotionEvent.ACTION_UP:
		                  if (CommonFunctions.type == "new" ||
								  (CommonFunctions.clearFlag && MainActivity.recorderFlag)) {
							  try {
								  pObj.shape = 1;
							  } catch (Exception ex) {
								  ex.printStackTrace();

							  }
		                	
		                    stopDraw();
		                    pObj.saveCoordinates(CommonFunctions.fileName); 
		                    pObj.clearCoordinates();
		                    paths.clear();
		                    pObj = new PointCordinateContainer();

		                }                   	
		                    
		                    break;
		                case MotionEvent.ACTION_CANCEL:
		                    break;

		                case MotionEvent.ACTION_POINTER_1_UP:
		                    break;

		                case MotionEvent.ACTION_POINTER_1_DOWN:
		                    break;

		                // Any other action is left unhandled and skips the invalidate below.
		                default:
		                    return false;
		            }
		    	}
	    	}
	    	invalidate();
	    	return true;

		}else {
			return false;
		}
	    }      

	    /**
	     * Appends msg to co-ordinates.txt in external storage; closing the buffered writer also
	     * closes the file writer it wraps.
	     */
	    public void Write_to_txt(String msg) throws Exception {
			String path = Environment.getExternalStorageDirectory().toString();
	 		 path = path+"/co-ordinates.txt";
	 		 FileWriter w1;
	 		 File testFile = new File(path);
	 		 w1 = new FileWriter(testFile,true);
	 		 BufferedWriter bw = new BufferedWriter(w1);  		
	 		 w1.append(msg);
	 		 bw.close();
	    	    	    	
		}
		/**
		 * Renders the view, with the stroke in progress, through the drawing cache and returns a
		 * bitmap built from it before the cache is disabled.
		 */
		public Bitmap getBitmap() {
		    setDrawingCacheEnabled(true);
		    buildDrawingCache();
		    Bitmap bmp = Bitmap.createBitmap(getDrawingCache());
		    setDrawingCacheEnabled(false);
		    return bmp;
		}

		/**
		 * Rebuilds drawPaint with the current width and the parsed colour, at alpha 40 when the
		 * translucent mode is on. Because the Paint is new, an eraser mode set by setErase is not
		 * carried over.
		 */
		public void setColor(String newColor) {
			drawPaint = new Paint();
			drawPaint.setColor(paintColor);
			drawPaint.setAntiAlias(true);
			drawPaint.setStrokeWidth(brushSize);
			drawPaint.setStyle(Paint.Style.STROKE);
			drawPaint.setStrokeJoin(Paint.Join.ROUND);
			drawPaint.setStrokeCap(Paint.Cap.ROUND);
			canvasPaint = new Paint(Paint.DITHER_FLAG);
			paintColor = Color.parseColor(newColor);
			drawPaint.setColor(paintColor);
			pencil_color = paintColor;
			if (alphaFlag) {
				drawPaint.setAlpha(40);
			}
		}

		/**
		 * Converts dp to pixels; 10 dp on a display with density 2.0 gives a 20 px brush.
		 * pencil_width keeps the truncated integer.
		 */
		public void setBrushSize(float newSize) {
			float pixelAmount = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, newSize, getResources()
							.getDisplayMetrics());
			brushSize = pixelAmount;

			drawPaint = new Paint();
			drawPaint.setColor(paintColor);
			drawPaint.setAntiAlias(true);
			drawPaint.setStrokeWidth(brushSize);
			drawPaint.setStyle(Paint.Style.STROKE);
			drawPaint.setStrokeJoin(Paint.Join.ROUND);
			drawPaint.setStrokeCap(Paint.Cap.ROUND);
			canvasPaint = new Paint(Paint.DITHER_FLAG);
			drawPaint.setColor(paintColor);
			pencil_color = paintColor;
			drawPaint.setStrokeWidth(brushSize);
			pencil_width = (int) brushSize;
			lastBrushSize = (int) brushSize;
			if (alphaFlag) {
				drawPaint.setAlpha(40);
			}
		}

		public void setLastBrushSize(float lastSize) {
			lastBrushSize = lastSize;
		}

		public float getLastBrushSize() {
			return lastBrushSize;
		}

		/**
		 * The CLEAR transfer mode makes strokes turn the pixels they cover on canvasBitmap
		 * transparent instead of painting them.
		 */
		public void setErase(boolean isErase) {
			erase = isErase;
			if (erase)
				drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			else
				drawPaint.setXfermode(null);
		}

		/**
		 * Clears the bitmap and the stroke in progress; the undo and redo stacks are left as they
		 * are.
		 */
		public void clearCanvas() {
			drawPath.reset();
			redrawPaths.clear();
			paths.clear();
			drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			invalidate();
		}

		/**
		 * Resets the board and redo state and restarts tick counting from zero. This Timer
		 * advances nTime on every tick, whether or not recording is on.
		 */
		public void startNew() {

			paths.clear();
			undonePaths.clear();
			undoBitmap.clear();
			pObj = new PointCordinateContainer();
			drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			invalidate();
			CommonFunctions.flag = false;
			if (CommonFunctions.type == "new") {
				nTime = 0;
				if (timer != null)
					timer.cancel();
				timer = new Timer();
			}
			if (CommonFunctions.type == "new") {
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						nTime++;
						if (CommonFunctions.flag == true) {
							timer.cancel();
						}

					}
				}, 0, 100);

			}

		}
		/**
		 * Replaces the drawing with a background, clearing the canvas, the path list and the redo
		 * snapshots first. Names containing "vblackboard" are files on storage, prefixed with
		 * ext_path when opening; any other name is an asset. An empty name changes nothing.
		 */
		public void setBg(String imgName) throws Exception {
			// drawCanvas must exist, so this runs only after onSizeChanged; before that these
			// lines throw out of the method.
			final BitmapFactory.Options options = new BitmapFactory.Options();
			InputStream istr = null;
			Bitmap bitmap = null;
			Bitmap scaledBitmap=null;
			Matrix m = new Matrix();
			int hd = drawCanvas.getHeight();
			int wd = drawCanvas.getWidth();
			AssetManager assManager = con.getAssets();
		     
			try {
				if (!imgName.equals("")) {
					drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					paths.clear();
					undoBitmap.clear();
					if (!imgName.contains("vblackboard")) {
							istr = assManager.open(imgName);
					} else {
						if (CommonFunctions.type == "open") {
							imgName = CommonFunctions.ext_path + File.separator
									+ imgName;
						}
						
							 istr = new FileInputStream(imgName);
							 // A background read from a file resets the colour to white, so the
							 // fill below is skipped and the image stays visible.
							 color1 =Color.parseColor("#ffffff");
					}
					
					if (istr != null) {
						 bitmap = BitmapFactory.decodeStream(istr);
					}
					 String edu_path=null;
					 if (!imgName.contains("vblackboard")) {
						  // An asset is stretched to a fixed 2560 by 1600 and drawn at the origin;
						  // on a smaller canvas the part beyond its edges is not seen.
						  scaledBitmap = Bitmap.createScaledBitmap(bitmap, 2560, 1600, false);
						  drawCanvas.drawBitmap(scaledBitmap, m, drawPaint);
					 } else {
						if(CommonFunctions.type == "new"){
							// In the "new" mode the stored path keeps only the text after
							// "vblackboard", prefixed with CommonFunctions.edu_name;
							// "/x/vblackboard/a.jpg" yields edu_name + "/a.jpg".
							String[] bgImg=imgName.split("vblackboard");
							edu_path=CommonFunctions.edu_name+bgImg[1];
						}
						// Sample the image down until it is no more than twice the canvas size
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imgName, options);
						int scale = 1;
						// The sample size doubles while half the sampled image still reaches the
						// canvas. A 4000 by 3000 image on a 1280 by 800 canvas stops at 2 (1000 <
						// 1280 and 750 < 800), so it decodes at 2000 by 1500.
						while (options.outWidth / scale / 2 >= wd
								|| options.outHeight / scale / 2 >= hd)
							scale *= 2;
						options.inSampleSize = scale;
						options.inJustDecodeBounds = false;
						Bitmap fileBitmap = BitmapFactory.decodeFile(imgName,options);

						Matrix mat = new Matrix();

				        float scaleWidth = (float) (wd/fileBitmap.getWidth());
				        float scaleHeight = (float) (hd/fileBitmap.getHeight());
				        Bitmap scaledBitmap2 = null;
				       float centre=(fileBitmap.getHeight() - (hd*scale))/2.0f;
					   mat.postTranslate(0, centre);							        
						mat.postScale(scaleWidth,scaleHeight);
				        // setRectToRect sets the whole matrix, so the image is drawn fitted inside
				        // the canvas at its aspect ratio and centred. A 2000 by 1500 image on 1280
				        // by 800 scales by 0.533 to about 1067 by 800, offset about 107 px from
				        // the left.
				        mat.setRectToRect(new RectF(0, 0, fileBitmap.getWidth(), fileBitmap.getHeight()), new RectF(0, 0, wd ,hd ), Matrix.ScaleToFit.CENTER);       
				         scaledBitmap2 = Bitmap.createScaledBitmap(fileBitmap, fileBitmap.getWidth(),  fileBitmap.getHeight(), true);
				         Paint paint = new Paint();
				         paint.setFilterBitmap(true);
				         if(CommonFunctions.type == "new"){
				       	  // In the "new" mode the decoded image is first written back over its
				       	  // source file as a quality 30 JPEG, then drawn.
				       	  Bitmap bitmap1 = savePicture(scaledBitmap2, imgName);
				       	 		drawCanvas.drawBitmap(bitmap1, mat,paint);	
				        }
				         else{

				        	 drawCanvas.drawBitmap(scaledBitmap2,mat,paint);
							
				         }
					}
					  // Only the RGB bits are compared, so any white skips the fill. Any other
					  // colour is painted across the whole canvas with drawColor, over the image
					  // drawn just before.
					  String hex = String.format("#%06X", 0xFFFFFF & color1);				    
					  if(!hex.equals(String.format("#%06X", 0xFFFFFF & 16777215))){
							 drawCanvas.drawColor(color1);
							}
					  // After an undo or redo the top snapshot is the canvas, so it becomes the new
					  // board; the next stroke pushes none.
					  if (allClear)
						  this.bitmap.set(this.bitmap.size() - 1, canvasBitmap.copy(
								  canvasBitmap.getConfig(), canvasBitmap.isMutable()));
						 				 
				    invalidate();
					// In the "new" mode the background is recorded with its colour as a six-digit
					// hex string, for example "#FFFFFF".
					if (CommonFunctions.type == "new") {
						if(imgName.contains("vblackboard")){
							pObj.create_bgImg_node(CommonFunctions.fileName,edu_path,String.format("#%06X", 0xFFFFFF & color1),"");
						}
						else
						       pObj.create_bgImg_node(CommonFunctions.fileName,imgName,String.format("#%06X", 0xFFFFFF & color1),"");
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// The decoded stream bitmap is recycled and the stream closed even when drawing
				// failed; errors inside the method are printed, not thrown.
				try {
					if (bitmap != null)
						bitmap.recycle();
					bitmap=null;
					if(istr!=null){
						istr.close();
						istr=null;}
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		   }
		
		/**
		 * Writes the bitmap as a quality 30 JPEG over drawPath and returns the same bitmap; a
		 * write failure is printed and the bitmap is still returned.
		 */
		public Bitmap savePicture(Bitmap bitmap, String drawPath) {
			OutputStream output;
			File file = new File(drawPath);

			try {
				output = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 30, output);
				output.flush();
				output.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return bitmap;
		}
		
		/**
		 * item is the background being checked; bgIndex is the next entry of bgList still to be
		 * applied.
		 */
		CustomRowItem item = null;
		int bgIndex = 0;
		/**
		 * Parses the text from ClsEncryptDecrypt.decrypt as XML, reading the recorded canvas size,
		 * the deleted ids, and the style and path of each kept stroke. Every child of delObj and
		 * of the first g must be an element, since each is cast to Element. It appends to
		 * undoPathList, customStyle, dList and bgList; setDrawing clears only customStyle and
		 * dList before calling it.
		 */
		public void readD4Z(String d4zPath) throws Exception {
			String xmlRecords = ClsEncryptDecrypt.decrypt(d4zPath);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder;

			dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(new StringReader(
					xmlRecords)));
			doc.getDocumentElement().normalize();

			NodeList svg = doc.getElementsByTagName("svg");
			Element eElement1 = (Element) svg.item(0);
			eElement1.getAttribute("uniqueId");

			Element canvasAttribs = (Element) doc
					.getElementsByTagName("bgImg").item(0);

			fileWidth = canvasAttribs.getAttribute("width");
			fileHeight = canvasAttribs.getAttribute("height");

			// bigFlag follows the width test, and setDrawing uses it to choose between dividing
			// and multiplying on both axes, so both ratios are file over view when the recording
			// is wider than the view, and view over file otherwise.
			if (Integer.parseInt(fileWidth) > width) {
				// Recorded 1280 by 800 shown on 2560 by 1600 takes the else branch: both ratios
				// become 2.0 and bigFlag false, so readCoordinatesBig multiplies.
				proportionalHt = (float)Integer.parseInt(fileHeight) / (float)height;
				proportionalWd =(float)Integer.parseInt(fileWidth)/ (float)width;
				bigFlag = true;				
			} else {
				proportionalHt = (float)height / (float)Integer.parseInt(fileHeight);
				proportionalWd = (float)width / (float)Integer.parseInt(fileWidth);
				bigFlag = false;
				
			}
			// Ids listed under delObj are removed strokes: their paths and styles are left out.
			Node deleteNode = doc.getElementsByTagName("delObj").item(0);
			if (deleteNode.hasChildNodes()) {
				NodeList nodeList = deleteNode.getChildNodes();
				for (int cntr = 0; cntr < nodeList.getLength(); cntr++) {

					Element eElement = (Element) nodeList.item(cntr);
					String undoNodeId = eElement.getAttribute("id");
					undoPathList.add(undoNodeId);

				}
			}

			Node node = doc.getElementsByTagName("g").item(0);
			if (node.hasChildNodes()) {
				NodeList nodeList = node.getChildNodes();

				for (int i = 0; i < nodeList.getLength(); i++) {
					Element eElement = (Element) nodeList.item(i);
					String id = eElement.getAttribute("id");
					String path = eElement.getAttribute("d");
					String style = eElement.getAttribute("style");
					// The style splits on ";" and the value after ":" is taken from fields 1, 2
					// and 3; "s:0;c:#000000;w:3;o:1" gives colour "#000000", width "3" and opacity
					// "1".
					String[] styleArray = style.split(";");
					String widthArray[] = styleArray[2].split(":");
					String wdValue = widthArray[1];	
					String colorArray[] = styleArray[1].split(":");
					String colorValue = colorArray[1];
					String opacityValue[]=styleArray[3].split(":");
					String opacity=opacityValue[1];	
					if (!undoPathList.contains(id)) {
						// One style and one path are kept per surviving stroke, in document order,
						// so customStyle.get(n) is the style of the n-th "M" met in playback.
						customStyle.add(new CustomStyle(wdValue, colorValue,opacity));		
						dList.add(path);

					}
				}
			}
			// Each bgImg element yields an entry with its image link, colour and switch time,
			// which mHandlerStroke applies in order.
			NodeList nList = doc.getElementsByTagName("bgImg");
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Element eElement = (Element) nList.item(temp);
				String xLink = eElement.getAttribute("xlink");
				String timer = eElement.getAttribute("timer");
				String bgColor = eElement.getAttribute("bgColor");
				String bgSVG = eElement.getAttribute("bgSVG");
				bgList.add( new CustomRowItem(xLink, bgColor, timer, bgSVG,
						"", "desc", "", "", "", 0, ""));
			}
			
		}

		/**
		 * Loads a recording and its audio, then walks every token once to fill timeList with each
		 * point's time in order. If the last record is an "L", it rewinds the cursors and starts
		 * the first playback tick.
		 */
		public void setDrawing(String d4zFile, String mp3File) throws Exception {

			try {
				customStyle.clear();
				dList.clear();
				timeList.clear();
				this.mp3File1=mp3File;
				readD4Z(d4zFile);
			if (bigFlag) {

				readCoordinates();
			}
			if (!bigFlag) {
				readCoordinatesBig();
			}
			
	mPlayer.reset();
	mPlayer.setDataSource(mp3File);
	mPlayer.prepare();
			mp3Duration = mPlayer.getDuration();
			
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The second-to-last token is the time of the final point; "... L,10,20,10,20,57,0"
			// gives 57. This line is outside the try, so an empty tempArray throws to the caller.
			int lastindex = Integer.parseInt(tempArray.get(tempArray.size() - 2));
			while (tempIndex < tempArray.size()) {	
							
				if (tempArray.get(tempIndex).trim().equals("M")) {
					xpos = Integer.parseInt(tempArray.get(++tempIndex).trim());
					ypos = Integer.parseInt(tempArray.get(++tempIndex).trim());
					Integer.parseInt(tempArray.get(++tempIndex).trim());
					Integer.parseInt(tempArray.get(++tempIndex).trim());
					timeToplay = Integer.parseInt(tempArray.get(++tempIndex)
							.trim());
					timeList.add(tempArray.get(tempIndex).trim());
					Integer.parseInt(tempArray.get(++tempIndex).trim());
					nTime = timeToplay;

					} else if (tempArray.get(tempIndex).trim().equals("L")) {
					xpos = Integer.parseInt(tempArray.get(++tempIndex).trim());
					ypos = Integer.parseInt(tempArray.get(++tempIndex).trim());
					Integer.parseInt(tempArray.get(++tempIndex).trim());
					Integer.parseInt(tempArray.get(++tempIndex).trim());
					timeToplay = Integer.parseInt(tempArray.get(++tempIndex)
							.trim());
					timeList.add(tempArray.get(tempIndex).trim());
					Integer.parseInt(tempArray.get(++tempIndex).trim());
					nTime = lastTime = timeToplay;
					} 
				    // Each pass ends by stepping past the last token of a record, or past a token
				    // that is neither "M" nor "L".
				    tempIndex++;
				}
			
			// lastTime is set only by "L" records, so playback starts only when the final record
			// is an "L"; the cursors are then zeroed because the walk above left tempIndex at the
			// end.
			if(lastTime==lastindex){
			CommonFunctions.replayFlag=true;
			finishFlag=true;
			try {
				styleIndex=0;
		 	  	 stylecounter=0;
				 tempIndex=0;
				 lastTime=0;
				 timeIndex=0;
				 nTime=0;
				try {
					MainActivity.restartTimer();
					seekUpdation(d4zFile);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

			

		}

		/**
		 * Expands each kept path string into tempArray, multiplying coordinates by the view over
		 * recorded ratios, used when the recorded canvas is not wider than the view. Each "M" or
		 * "L" is followed by six tokens. The first four are coordinates, scaled by proportionalWd
		 * and proportionalHt in turn. The last two are copied unscaled, and playback reads the
		 * first of them as the point's time in 100 ms ticks.
		 */
		public void readCoordinatesBig() {
			// index and splitArray are fields used as cursors here. A path holds "M" and six
			// values, then "L" and six values, then more groups of six with no letter. Each later
			// group gets its own "L", so every point in tempArray is a seven-token record. With
			// proportionalWd 2.0, x 300 becomes 600 while the time token is copied.
			for (int i = 0; i < dList.size(); i++) {

				splitArray = dList.get(i).replace("M", "M,").replace("L", "L,").trim()
						.split(",");
				int cntr = 0;
				for (index = 0; index < splitArray.length; index++) {

					// cntr counts tokens since "M": 1 and 3 are x values, 2 and 4 are y values,
					// and the rest are copied unchanged.
					if (splitArray[index].trim().equals("M")) {
						tempArray.add(splitArray[index].trim());
						cntr++;
					} else if ((cntr == 2) || (cntr == 4)) {
						tempArray
								.add(String
										.valueOf(Math
												.round(Float
														.parseFloat(splitArray[index]
																.trim())
														* proportionalHt)));
												cntr++;
					} else if ((cntr == 1) || cntr == 3) {

						tempArray
								.add(String
										.valueOf(Math
												.round(Float
														.parseFloat(splitArray[index]
																.trim())
														* proportionalWd)));
												cntr++;
					} else {
						tempArray.add(splitArray[index].trim());
						cntr++;
					}

					if (splitArray[index].trim().equals("L")) {

						tempArray
								.add(String
										.valueOf(Math
												.round(Float
														.parseFloat(splitArray[++index]
																.trim())
														* proportionalWd)));
						tempArray
								.add(String
										.valueOf(Math
												.round(Float
														.parseFloat(splitArray[++index]
																.trim())
														* proportionalHt)));

						tempArray
								.add(String
										.valueOf(Math
												.round(Float
														.parseFloat(splitArray[++index]
																.trim())
														* proportionalWd)));
						tempArray
								.add(String
										.valueOf(Math
												.round(Float
														.parseFloat(splitArray[++index]
																.trim())
														* proportionalHt)));

						tempArray.add(splitArray[++index].trim());
						tempArray.add(splitArray[++index].trim());
						int aryLength = splitArray.length - 4;
						// The bound length - 4 ends the loop right after the group that finishes
						// on the last token, since each pass consumes six.
						while (index < aryLength) {
							tempArray.add("L");
							tempArray
									.add(String
											.valueOf(Math
													.round(Float
															.parseFloat(splitArray[++index]
																	.trim())
															* proportionalWd)));
							tempArray
									.add(String
											.valueOf(Math
													.round(Float
															.parseFloat(splitArray[++index]
																	.trim())
															* proportionalHt)));

							tempArray
									.add(String
											.valueOf(Math
													.round(Float
															.parseFloat(splitArray[++index]
																	.trim())
															* proportionalWd)));
							tempArray
									.add(String
											.valueOf(Math
													.round(Float
															.parseFloat(splitArray[++index]
																	.trim())
															* proportionalHt)));

							tempArray.add(splitArray[++index].trim());
							tempArray.add(splitArray[++index].trim());

						}
						// cntr is zeroed so a following "M" starts its count again.
						cntr = 0;

					}
				}
			} 
	}
		
		/**
		 * Same expansion as readCoordinatesBig, but it divides by the recorded over view ratios,
		 * used when the recorded canvas is wider. Example: a recorded width of 2560 on a 1280 px
		 * view gives proportionalWd 2.0, so x 1000 becomes 500.
		 */
		public void readCoordinates() {
			// Math.round rounds halves up, so x 1001 with proportionalWd 2.0 becomes 501.
			for (int i = 0; i < dList.size(); i++) {

				splitArray = dList.get(i).replace("M", "M,").replace("L", "L,").trim()
						.split(",");
				int cntr = 0;
				for (index = 0; index < splitArray.length; index++) {

					if (splitArray[index].trim().equals("M")) {
						tempArray.add(splitArray[index].trim());
						cntr++;
					} else if ((cntr == 2) || (cntr == 4)) {
						tempArray.add(String.valueOf(Math.round(Float
								.parseFloat(splitArray[index].trim())
								/ proportionalHt)));
						cntr++;
					} else if ((cntr == 1) || cntr == 3) {

						tempArray.add(String.valueOf(Math.round(Float
								.parseFloat(splitArray[index].trim())
								/ proportionalWd)));
						cntr++;
					} else {
						tempArray.add(splitArray[index].trim());
						cntr++;
					}

					if (splitArray[index].trim().equals("L")) {

						tempArray.add(String.valueOf(Math.round(Float
								.parseFloat(splitArray[++index].trim())
								/ proportionalWd)));
						tempArray.add(String.valueOf(Math.round(Float
								.parseFloat(splitArray[++index].trim())
								/ proportionalHt)));

						tempArray.add(String.valueOf(Math.round(Float
								.parseFloat(splitArray[++index].trim())
								/ proportionalWd)));
						tempArray.add(String.valueOf(Math.round(Float
								.parseFloat(splitArray[++index].trim())
								/ proportionalHt)));

						tempArray.add(splitArray[++index].trim());
						tempArray.add(splitArray[++index].trim());
						int aryLength = splitArray.length - 4;
						while (index < aryLength) {
							tempArray.add("L");
							tempArray
									.add(String
											.valueOf(Math
													.round(Float
															.parseFloat(splitArray[++index]
																	.trim())
															/ proportionalWd)));
							tempArray
									.add(String
											.valueOf(Math
													.round(Float
															.parseFloat(splitArray[++index]
																	.trim())
															/ proportionalHt)));

							tempArray
									.add(String
											.valueOf(Math
													.round(Float
															.parseFloat(splitArray[++index]
																	.trim())
															/ proportionalWd)));
							tempArray
									.add(String
											.valueOf(Math
													.round(Float
															.parseFloat(splitArray[++index]
																	.trim())
															/ proportionalHt)));

							tempArray.add(splitArray[++index].trim());
							tempArray.add(splitArray[++index].trim());

						}
						cntr = 0;

					}
				}
			} 
}

		/**
		 * Starts a path at the touch point; lastX and lastY anchor the smoothing in continueDraw.
		 */
		public final void startDraw(float startX, float startY) {

			drawPath.reset();
			drawPath.moveTo(startX, startY);
			lastX = startX;
			lastY = startY;
		}

		public final void continueDraw(float x, float y) {

			// Smooth the stroke through the midpoint and redraw only the touched area
			drawPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);


			// The dirty rectangle spans the previous and new points plus the margin: moving from
			// (100,100) to (120,80) invalidates (50,30,170,150).
			if (y < lastY) {
				if (x < lastX) {
					invalidate((int) (x - INVALIDATE_OFFSET), (int) (y - INVALIDATE_OFFSET), (int) (lastX + INVALIDATE_OFFSET), (int) (lastY + INVALIDATE_OFFSET));
				} else {
					invalidate((int) (lastX - INVALIDATE_OFFSET), (int) (y - INVALIDATE_OFFSET), (int) (x + INVALIDATE_OFFSET), (int) (lastY + INVALIDATE_OFFSET));
				}
			} else {
				if (x < lastX) {
					invalidate((int) (x - INVALIDATE_OFFSET), (int) (lastY - INVALIDATE_OFFSET), (int) (lastX + INVALIDATE_OFFSET), (int) (y + INVALIDATE_OFFSET));
				} else {
					invalidate((int) (lastX - INVALIDATE_OFFSET), (int) (lastY - INVALIDATE_OFFSET), (int) (x + INVALIDATE_OFFSET), (int) (y + INVALIDATE_OFFSET));
				}
			}

			lastX = x;
			lastY = y;


		}

		/**
		 * Each quadTo ends at a midpoint, so lineTo carries the stroke to the last touch. The path
		 * is then committed, and a new Path keeps onDraw from drawing it a second time.
		 */
		public final void stopDraw() {

			drawPath.lineTo(lastX, lastY);
			drawCanvas.drawPath(drawPath, drawPaint);
			drawPath = new Path();			
			invalidate();	

		}
		/**
		 * Created on the thread that builds the view, so run and its ticks execute on that thread.
		 */
		final Handler seekHandler=new Handler();

		/**
		 * One playback tick: unless paused, it books the next tick in 100 ms and converts the
		 * audio position to ticks, 12345 ms giving 123, then draws what is due. When paused, the
		 * player pauses and no tick is booked, so the loop stops. Once CommonFunctions.flag is
		 * set, pending ticks are dropped and the audio is stopped and loaded again.
		 */
		public void seekUpdation(String d4zPath) throws Exception {
			if(pauseFlag){
				mPlayer.pause();
			}else{
				if(!pauseFlag) {
					int val = mPlayer.getCurrentPosition();
					seekHandler.postDelayed(run, 100);
					myTimer = val / 100;

					this.d4zPath = d4zPath;
					setDrawing1(d4zPath);
				}
			}				
			if (CommonFunctions.flag) {
				mHandler.removeCallbacksAndMessages(run);
				seekHandler.removeCallbacks(run);
				drawmp3Flag = true;
				completeMp3=true;
				mPlayer.stop();
				try {
					MainActivity.resetPlaybackViews();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mPlayer.reset();
				try {
					mPlayer.setDataSource(mp3File1);
					mPlayer.prepare();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}


			/**
			 * Draws every point whose time is at most myTimer, continuing from tempIndex and
			 * timeIndex. The two parses below throw when timeList or tempArray is empty, so
			 * setDrawing must have filled them.
			 */
			public void setDrawing1(String d4zPath) throws Exception {
			mPlayer.start(); 			
			this.d4zPath = d4zPath;
			CommonFunctions.clearFlag=false;			
			Integer.parseInt(timeList.get(timeList.size() - 1));
			Integer.parseInt(tempArray.get(tempArray.size() - 2));
			nTime = myTimer;
			// Each tick shows the board due by now, and the first tick also loads style 0.
			mHandlerStroke.dispatchMessage(mHandlerStroke.obtainMessage(1));
			// With myTimer 40 and next point times 38, 40 and 41, the first two are drawn and the
			// loop stops at 41 until a later tick.
			while (tempIndex < tempArray.size() && Integer.parseInt(timeList.get(timeIndex)) <= nTime) {
							
				if (tempArray.get(tempIndex).trim().equals("M")) {
					xpos = Integer.parseInt(tempArray.get(++tempIndex).trim());
					ypos = Integer.parseInt(tempArray.get(++tempIndex).trim());
					Integer.parseInt(tempArray.get(++tempIndex).trim());
					Integer.parseInt(tempArray.get(++tempIndex).trim());
					timeToplay = Integer.parseInt(tempArray.get(++tempIndex).trim());
					Integer.parseInt(tempArray.get(++tempIndex).trim());
					drawPath.reset();					
					drawPath.moveTo(xpos, ypos);
					lastX = xpos;
					lastY = ypos;
					tempIndex++;
					timeIndex++;
					// The first stroke keeps style 0; each later "M" moves to the next style,
					// matching the order readD4Z filled customStyle in.
					if(stylecounter>0){
						styleIndex++;}
					// Handled at once, so the stroke's style is in force from its first segment.
					mHandlerStroke.dispatchMessage(mHandlerStroke.obtainMessage(1));
					stylecounter++;					
					
					

					} else if (tempArray.get(tempIndex).trim().equals("L")) {
					xpos = Integer.parseInt(tempArray.get(++tempIndex).trim());
					ypos = Integer.parseInt(tempArray.get(++tempIndex).trim());
					Integer.parseInt(tempArray.get(++tempIndex).trim());
					Integer.parseInt(tempArray.get(++tempIndex).trim());
					timeToplay = Integer.parseInt(tempArray.get(++tempIndex).trim());
					Integer.parseInt(tempArray.get(++tempIndex).trim());
					lastTime = timeToplay;
					drawPath.quadTo(lastX, lastY, (xpos + lastX) / 2,(ypos + lastY) / 2);					
					lastX = xpos;
					lastY = ypos;
					// These messages go through the queue and run after this loop, unlike the
					// dispatchMessage calls, which run at once.
					mHandler.obtainMessage(1).sendToTarget();
					mHandlerStroke.obtainMessage(1).sendToTarget();					
					tempIndex++;
					timeIndex++;
					// A translucent stroke goes onto the canvas once, at its last point, so that its
					// overlapping segments do not add up; until then onDraw shows it.
					if (!stOpacity.equals("0.5")) {
						drawCanvas.drawPath(drawPath, drawPaint);
					} else if (tempIndex >= tempArray.size() || tempArray.get(tempIndex).trim().equals("M")) {
						drawCanvas.drawPath(drawPath, drawPaint);
						drawPath.reset();
					}

				}

			}
			
			// nTime moves one tick past the audio position before the next tick resets it from the
			// player.
			nTime++;

		}
		
		/**
		 * Lets setDrawing1 ask for a redraw through the message queue.
		 */
		public Handler mHandler = new Handler() {
			    @Override
			    public void handleMessage(Message msg) {
			        invalidate();
			    }
			};
			/**
			 * Per tick and per stroke, switches to the next background once nTime reaches its time,
			 * then loads the current stroke's style into drawPaint.
			 */
			public Handler mHandlerStroke = new Handler() {
			    // Only one background is applied per message, so if two are due the second waits
			    // for the next message. If parsing its colour or time fails, bgIndex stays put and
			    // the same entry is tried again next time.
			    @Override
			    public void handleMessage(Message msg) {
			    	 try {	  
					 if (bgIndex < bgList.size()) {
							item = bgList.get(bgIndex);
							if (nTime >= Integer.parseInt(item
									.getDuration())) {              
    						 try {
 								color1=Color.parseColor(item
 										.getTitle());
 								setBg(item.getImg());
 								    
 								if (bgIndex < bgList.size()) {
 									bgIndex++;
 								}
 							} catch (Exception ex) {
 								ex.printStackTrace();
 								
 							} 
							}
						}
			    	 }catch (Exception ex) {
							ex.printStackTrace();
						}	 
                    
					// Past the last style, the current paint stays in force.
					if (styleIndex < customStyle.size()) {
     				    readStyle(styleIndex);
           		    }
			   }   			    
			};	
		    /**
		     * Repeats the tick only while finishFlag is true.
		     */
		    final Runnable run=new Runnable() {			 	
		 
		 	    public void run() {		 	
		 	        try {
		 	        
		 	            if(finishFlag){		 	           			 	       
		 	            	
		 	            	 seekUpdation(d4zPath);
		 	          
		 	            }
		 	            
		 	        }catch (Exception e) {
		 	          e.printStackTrace();
		 	        }
		 	    }
		 	};
			/**
			 * Acts only while undoCounter is 0 and then increments it, so of the messages handled
			 * while it stays nonzero, none removes anything.
			 */
			public Handler mHandlerUndo = new Handler() {
				public void handleMessage(Message msg) {
					undoFlag = false;
					if (redrawPaths.size()> 0 && undoCounter == 0) {

						undoFlag = true;
						redrawPaths.remove(redrawPaths.size() - 2);
						invalidate();
						undoCounter++;
					}
				}
			};
			int undoCounter = 0;
			/*undo操作*/
			public void onClickUndo() {
				
				// Before the first undo after drawing, the current canvas is pushed, so it can be
				// restored by redo. With strokes A and B: bitmap [blank, afterA, afterB] and
				// pathsList [1,2]. Undo then moves afterB and id 2 to the redo side and shows a
				// copy of afterA. The copy keeps later drawing from altering the stored snapshot,
				// and drawCanvas is rebuilt because canvasBitmap is replaced.
				if (newAdded) {
					bitmap.add(canvasBitmap.copy(canvasBitmap.getConfig(),
							canvasBitmap.isMutable()));
					newAdded = false;
				}

				// The bottom snapshot is never popped. Each undo leaves the current canvas on top
				// and sets allClear, so the next stroke does not push a duplicate of it.
				if (bitmap.size() > 1) {
                     	    
					undoBitmap.add(bitmap.remove(bitmap.size() - 1));
					
					undonePaths.add(pathsList.remove(pathsList.size()-1));
					
					Bitmap ref = bitmap.get(bitmap.size() - 1);
					canvasBitmap = ref.copy(canvasBitmap.getConfig(),
							canvasBitmap.isMutable());

					drawCanvas = new Canvas(canvasBitmap);
					invalidate();
					allClear = true;

				}

			}
			/*redo操作*/
			public void onClickRedo() {

				// Moves the latest undone snapshot and its id back and shows a copy of it. The
				// redo side is emptied by a new stroke, setBg and startNew.
				int undoSize = undoBitmap.size();
				if (undoSize > 0) {

					bitmap.add(undoBitmap.remove(undoBitmap.size() - 1));
					pathsList.add(undonePaths.remove(undonePaths.size()-1));
					Bitmap ref = bitmap.get(bitmap.size() - 1);
					canvasBitmap = ref.copy(canvasBitmap.getConfig(),
							canvasBitmap.isMutable());

					drawCanvas = new Canvas(canvasBitmap);				
					invalidate();
					allClear = true;
			
					
				}

			}
			/**
			 * Toggles the translucent mode: alpha 40 of 255 draws strokes at about 16% opacity,
			 * and stOpacity tells readStyle and setDrawing1 which mode is on.
			 */
			public void setAlphaPaint() {

		  	if(!alphaFlag){
		            alphaFlag = true;
		          stOpacity="0.5";
		          drawPaint.setColor(paintColor);
		          drawPaint.setAlpha(40);
		          
		        }else if(alphaFlag){
		            alphaFlag = false;
		            stOpacity="1";
		            drawPaint.setAlpha(255);
		        }
			
		        
		    }
}
