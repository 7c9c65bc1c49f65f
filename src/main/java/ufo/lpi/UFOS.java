/*
 * Sticker UFO view: the bitmap is always drawn at the centre plus the sensor-fusion offset, with
 * no dragging, and a touch down inside a circle inscribed in the drawn bitmap reports a click.
 * Sensor and animation callbacks work as in the drag-and-drop view: position updates move the
 * offset, and animations start a duration timer, notify the UI motion listener and apply
 * fill-after shifts.
 */
package ufo.lpi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Animation;

import ufo.sensorfusion.helper.HDragAndDrop;
import ufo.sensorfusion.helper.HSensorFusion;

@SuppressLint("ViewConstructor")
public class UFOS extends UFO {
	private static final String TAG = "UFOS";

	/**
	 * Last drawn top-left position, kept so onTouchEvent tests against where the bitmap was
	 * actually drawn.
	 */
	private int floatingX, floatingY;
	
	public UFOS(Context c, int screen_width, int screen_height) {
		super(c);
		
		// initialize with defaults
		BitmapContentReady = false;
		UIMoving = false;
		CurrentPosition = new float[2];
		gMatrix = new Matrix();
		ScreenWidth = screen_width;
		ScreenHeight = screen_height;
		SensorFusionMotion = true;

		HSensorFusion = new HSensorFusion(c, this, screen_width, screen_height);
		
		Point center = new Point();
        center.x=CenterX;
        center.y=CenterY;
		HDragAndDrop = new HDragAndDrop(center);
		
		// Each listener is set only if the Context implements it; otherwise it stays null, the
		// failure is logged, and later calls catch the resulting exceptions.
		try {
			internalMotionListener = (UFOInternalMotionListener) c;
		} catch (ClassCastException e) {
			Log.d(TAG, e.toString());
		}
		
		try {
			uiMotionListener = (UFOUIMotionListener) c;
		} catch (ClassCastException e) {
			Log.d(TAG, e.toString());
		}
		
		try {
			onClickListener = (UFOOnClickListener) c;
		} catch (ClassCastException e) {
			Log.d(TAG, e.toString());
		}
		
		
	}

	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		if (BitmapContentReady) {
			
				// The int cast truncates: CenterY 300 with offset 4.9 gives 304.
				floatingX = CenterX + (int) CurrentPosition[0];
				floatingY = CenterY + (int) CurrentPosition[1];

				
				gMatrix.reset();
				gMatrix.postTranslate(floatingX, floatingY);
				
				c.drawBitmap(BitmapContent, gMatrix, null);
				try {
					// With SensorFusionMotion off, the bitmap still draws at the frozen offset,
					// but no centre events are sent.
					if (SensorFusionMotion) {
						
						if (isInCenter(floatingX, floatingY))
							internalMotionListener.onUFOInCenter();
						else
							internalMotionListener.onUFOLostCenter();
					}
				} catch (NullPointerException e) {}

			
		}
	}

	@Override
	public void onAnimationRepeat(Animation a) { }
	
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		
		// Restarts Behavior after any animation ends, which keeps it looping.
		if (Behavior != null)
			startAnimation(Behavior);
		
		try {
			uiMotionListener.onUFOUIMotionFinish(MovmentsHash.get(lastMovementId).id);
		} catch (NullPointerException e) {
			Log.d(TAG, e.toString());
		}
		
	}

	@Override
	public void onAnimationEnd(Animation a) {
		// Any nonzero value other than LEFT shifts right, and any nonzero value other than UP
		// shifts down, using fixed amounts 10 and 0.1f.
		if (MovmentsHash.get(lastMovementId).horizontalFillAfter != 0)
			if (MovmentsHash.get(lastMovementId).horizontalFillAfter == UFOlpi.LEFT)
				HSensorFusion.translateOctantLeft(10);
			else 
				HSensorFusion.translateOctantRight(10);
		
		if (MovmentsHash.get(lastMovementId).verticalFillAfter != 0)
			if (MovmentsHash.get(lastMovementId).verticalFillAfter == UFOlpi.UP)
				HSensorFusion.translateVisionUp(0.1f);
			else
				HSensorFusion.translateVisionDown(0.1f);
		
	}

	@Override
	@SuppressLint("NewApi")
	public void onAnimationStart(Animation a) {
		
		// The previous timer is cancelled and a new one runs on the thread pool from Honeycomb on,
		// so UIMoving follows only the newest motion's duration.
		if (timer != null) {
			timer.cancel(true);
		}
		
		timer = new UIMotionExecutionTime();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			timer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					(long) MovmentsHash.get(lastMovementId).duration);
		else
			timer.execute((long) MovmentsHash.get(lastMovementId).duration);

		try {
			uiMotionListener.onUFOUIMotionStart(MovmentsHash.get(lastMovementId).id);
		} catch (NullPointerException e) {
			Log.d(TAG, e.toString());
		}
		
	}
	
	
	  @Override
	  public boolean onTouchEvent(MotionEvent ev) {
	    final int eventaction = ev.getAction();

	    int X = (int) ev.getX();
	    int Y = (int) ev.getY();
	    
	    double radCircle;

	    // Only ACTION_DOWN is handled, but every event still triggers a redraw and is reported as
	    // consumed.
	    switch (eventaction) 
	    {		
	      case MotionEvent.ACTION_DOWN: 

	        // reset the drag state
	    	HDragAndDrop.fingerOn = false;

	        // check if finger is on the image
	    	int circleCenterX = floatingX + (BitmapContent.getWidth() / 2);
	    	int circleCenterY = floatingY + (BitmapContent.getHeight() / 2);
	        
	        // For a 60x60 bitmap drawn at (100,100), the circle centre is (130,130), and a touch
	        // closer than 30 pixels, such as (140,140) at about 14, counts as a click.
	        radCircle = Math.sqrt( (circleCenterX - X) * (circleCenterX - X) + (circleCenterY - Y)*(circleCenterY - Y));
	        if(radCircle < (BitmapContent.getWidth() / 2)){ 
	          try {
				onClickListener.onUFOClicked();
			} catch (NullPointerException e) {}
	        }		       
	        break;
	    }

	    // redraw the canvas
	    invalidate(); 
	    return true; // processed

	  }


	@Override
	public void onHSensorFusionSensorStatus(boolean stat) {
		canWorkHere = stat;
	}

	@Override
	public void onHSensorFusionPositionReady(int octant, int vision, float x, float y) {
		// Updates are ignored while internalMotion is off, which freezes the offset.
		if (SensorFusionMotion) {
			CurrentPosition[0] = x;
			CurrentPosition[1] = y;
			invalidate();

			try {
				internalMotionListener.onUFOPositionReady(octant, vision);
			} catch (Exception e) {}
		}
		
	}

	@Override
	public void onHSensorFusionCalibrationNeeded() {
		try {
			internalMotionListener.onUFOCalibrationNeeded();
		} catch (Exception e) {}
	}

	@Override
	public void onHSensorFusionCalibrationReady() {
		try {
			internalMotionListener.onUFOCalibrationReady();
		} catch (Exception e) {}
	}
	
	/**
	 * True when the drawn top-left lies within a quarter of the bitmap's width and height of the
	 * centre position.
	 */
	private boolean isInCenter(int x, int y) {
		return (x <= CenterX+(BitmapContent.getWidth()/4)) 
				&& (x >= CenterX-(BitmapContent.getWidth()/4)) 
				&& (y <= CenterY+(BitmapContent.getHeight()/4)) 
				&& (y >= CenterY-(BitmapContent.getHeight()/4));
	}
}
