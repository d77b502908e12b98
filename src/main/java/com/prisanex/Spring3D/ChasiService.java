/*
 * Runs a live wallpaper whose drawing is done by the native "chasi" library, which this service
 * loads and drives through its native methods. Each engine extracts assets into a files directory
 * when it is created, hands the native side the wallpaper surface and its size, pauses it while
 * hidden, and forwards horizontal drags as scroll deltas. The static isMainLoop flag records
 * whether a surface has been handed over; it is set on attach and cleared when the surface or
 * engine is destroyed, so the next visible event attaches again. A quick double tap opens the
 * settings activity and sends an event code to the native side.
 */
package com.prisanex.Spring3D;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.prisanex.Spring3D.activity.DefaultActivity;

import java.io.File;

public final class ChasiService extends WallpaperService 
{
	private static final String TAG = "Chasi wallpapper";
	
	/**
	 * Loads the native library when the class is first initialized, so it is present before any
	 * native method below is called.
	 */
	static 
	{
		Log.d(TAG, "loadLibrary");
	    System.loadLibrary("chasi");
	}
	
	public native void ExtractData(String strPath, AssetManager assetManager);
	public native void SetSurface(Surface surface);
	public native void SetSurfaceSize(int nWidth, int nHeight);
	public native void SetPaused(boolean bPaused);
	public native void MoveScreenX(float fMove);
	public native void SendEvent(int nEventCode);
	
    /**
     * Static, so one flag is shared by every engine this service creates rather than kept per
     * engine.
     */
    static boolean isMainLoop = false;
    
    @Override
	public Engine onCreateEngine() 
	{
		return new WallpaperEngine();
	}

    private final class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener 
	{
    	/**
    	 * Event code passed to SendEvent after a double tap has opened the settings.
    	 */
    	private static final int DOUBLE_TOUCH_EVENT = 2;
    	
		private AssetManager assetManager;
		private SharedPreferences mPreferences;
		private Surface curSurface;
		
		/**
		 * Zero in fLastMoveX means there is no previous move position, so the next ACTION_MOVE
		 * only records where the finger is.
		 */
		private float fLastMoveX, fLastMoveY;
		private float fLastTapX, fLastTapY;
		private long  lastTapTime;
		
		private float fDpFactor;
		
		private int mWidth;
		private int mHeight;
		
		/**
		 * Uses the app's external files directory, or the internal files directory when that is
		 * null or its path is empty, then lets the native side extract from the asset manager into
		 * it.
		 */
		private void InitResources()
		{	
			assetManager = getResources().getAssets();

			File dir = getExternalFilesDir(null);
			if (dir == null)
				dir = getFilesDir();
			
			String strPath = dir.getPath();
			
			if (strPath.isEmpty())
				strPath = getFilesDir().getPath();
			
			Log.d("chasi Extract directory: ", strPath);
			ExtractData(strPath, assetManager);
		}
		
		private void SetupSurface(Surface sfce)
		{
			if (this.curSurface != sfce)
			{
				// Detaches any current surface before attaching the new one, then marks the main
				// loop as running.
				SetSurface(null);
				SetSurface(sfce);
				isMainLoop = true;
			}
		}
		
		/**
		 * Pauses the native side while hidden; when shown with no surface attached, it attaches
		 * the holder's current surface.
		 */
		private void onVisibilityChangedImpl(boolean bVisible)
		{
        	SetPaused(!bVisible);
			if (bVisible == true && isMainLoop == false)
			{
				Surface sfce = getSurfaceHolder().getSurface();
				SetupSurface(sfce);
			}
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) 		
		{
			Log.d(TAG, "onCreate");
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			
			InitResources();
		    mPreferences = PreferenceManager.getDefaultSharedPreferences(ChasiService.this);
			mPreferences.registerOnSharedPreferenceChangeListener(this);		    
		}
		
		@Override
		public void onDestroy() 
		{
			Log.d(TAG, "onDestroy");
			super.onDestroy();
			mPreferences.unregisterOnSharedPreferenceChangeListener(this);
			mPreferences = null;
			isMainLoop = false;
		}
		
        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                int xPixelOffset, int yPixelOffset) 
        {
			Log.d(TAG, "onOffsetsChanged");
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            // Offset changes, like preference changes below, are treated as proof of visibility,
            // resuming the native side and reattaching a surface if needed.
            onVisibilityChangedImpl(true);
        }

		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) 
		{
			onVisibilityChangedImpl(true);	
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
				int height) 
		{
			mWidth = width;
			mHeight = height;
			
			Log.d(TAG, "onSurfaceChanged");
            // Resumes and sends the new size; tap and move positions are zeroed so a drag begun
            // before the change is not measured against old coordinates.
            SetPaused(false);
            SetSurfaceSize(width,height);
            
            fLastTapX = 0;
            fLastTapY = 0;
            
            fLastMoveX = 0;
            fLastMoveY = 0;
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) 
		{
			Log.d(TAG, "onSurfaceCreated");
			super.onSurfaceCreated(holder);

			SetupSurface(holder.getSurface());
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) 
		{
			Log.d(TAG, "onSurfaceDestroyed");			
            super.onSurfaceDestroyed(holder);
            // Detaches the native surface and clears the flag so the next visible event attaches a
            // fresh surface.
            SetSurface(null);
            isMainLoop = false;
            curSurface = null;
		}

		@Override
		public void onTouchEvent(MotionEvent event) 
		{
			int nAction = event.getAction();

			switch(nAction)
			{
			case MotionEvent.ACTION_DOWN:
			{
				long  now_time = event.getEventTime();
				long  almostDoubleTapTime = 300;

				// a second tap close in time and place opens the settings
				if (now_time-lastTapTime <= almostDoubleTapTime) 
				{
					float fDx = event.getX() - fLastTapX;
					float fDy = event.getY() - fLastTapY;
					float fDistanceSq = fDx*fDx + fDy*fDy;

					// A squared limit of 10000 means taps within 100 pixels count; offsets of 60
					// and 70 give 3600 + 4900 = 8500, which qualifies.
					int  almostDoubleTapDistanceSq = 10000;

					if (fDistanceSq < almostDoubleTapDistanceSq) 
					{
						Intent intent = new Intent(getApplicationContext(), DefaultActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ChasiService.this.startActivity(intent);	
						SendEvent(DOUBLE_TOUCH_EVENT);
						// Clears the tap time; the ACTION_UP that follows records it again.
						lastTapTime = 0;
					}
				}
			}
			break;
			
			case MotionEvent.ACTION_UP:
			{
				// Records when and where the finger lifted for the next ACTION_DOWN's double-tap
				// check, and ends the drag.
				lastTapTime = event.getEventTime();
				fLastTapX = event.getX();
				fLastTapY = event.getY();
				fLastMoveX = 0;
				fLastMoveY = 0;
			}
			break;

			case MotionEvent.ACTION_MOVE:
			{
				float fX = event.getX();
				
				// Sends the change since the previous move; going from x 300 to 280 gives 300 -
				// 280 = 20, so leftward drags give positive values.
				if (fLastMoveX != 0.f)
				{
					float fDx = fLastMoveX-event.getX();
					Log.d(TAG, "onTouchEvent ACTION_MOVE dx " + fDx);
					MoveScreenX(fDx);
				}

				fLastMoveX = fX;
			}
			break;
			}
		}

		
        @Override
        public void onVisibilityChanged(boolean bVisible) 
        {
        	Log.d(TAG, "onVisibilityChanged " + bVisible);

        	super.onVisibilityChanged(bVisible);
        	
        	onVisibilityChangedImpl(bVisible);
        }
	}
}
