/*
 * Hosts the game's native engine view and links Android lifecycle events, ads, analytics, deep
 * links and a camera capture overlay to it. onCreate sets up Helper, ads and analytics, copies the
 * packaged assets.pak into app storage when the package's update time is newer than the stored
 * one, and prepares app indexing; onStart and onStop connect and disconnect that client. Each
 * lifecycle callback also notifies Helper and sends a broadcast naming the event.
 * showTakePhotoView builds an overlay with a camera preview, a frame image and three buttons, and
 * its view fields are the shared state that takePhoto, changeCamera, removeTakePhotoView and the
 * pause and resume callbacks check. Closing the overlay clears those fields and hands the result
 * to Helper.
 */
package com.zentalia.game;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.android.PlatformCode;
import com.common.android.ads.AdsManager;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.AnalyticsCenterJni;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.jni.JniAppIndexing;
import com.zentalia.common.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MainActivity extends GZCocos2dxActivity{
	private static final String LOG_TAG = "Rios";
	/**
	 * Preference key under which the package's last update time is stored after assets.pak is
	 * copied; onCreate compares it with the current update time to decide whether to copy again.
	 */
	private static final String PAK_VERSION = "RiosPAKVersion";

	
    /**
     * Root of the capture overlay; it is non-null only between showTakePhotoView and
     * removeTakePhotoView, and the code uses it as the test for whether the overlay is open.
     */
    private RelativeLayout _takePhotoLayout = null;
    /**
     * Only one of these two previews is ever created, because the choice depends on the device API
     * level; every camera action checks the surface view first.
     */
    private CameraSurfaceView _cameraSurfaceView = null;
    private CameraTextureView _cameraTextureView = null;
    /**
     * Set true by the texture view's saved message just before the overlay closes, reset by every
     * overlay button click, and passed to Helper when the texture-view overlay closes.
     */
    private boolean _cameraTextViewPhotoSaved = false;
    /**
     * Frame image drawn over the preview, kept so changeTakePhotoFrame can swap its bitmap while
     * the overlay is open.
     */
    private ImageView _takePhotoFrame = null;

    static {
        // Runs once when the class is loaded, so the native library is present before onCreate.
        System.loadLibrary("cocos2dlua");
    }

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Helper.init(this);  
        AppPlateform.setPlateform(AppPlateform.COCOS2DX);
        // Rewarded ads are added only when "Rewarded AppID" metadata exists.
        int adsToSet = AdsManager.AD_BANNER | AdsManager.AD_INTERSTITIAL | AdsManager.AD_CORSSPROMO;
		if (Helper.getMetaData("Rewarded AppID") != null) {
			adsToSet |= AdsManager.AD_REWARDED;
		}
		AdsManager.getInstance(this).setup(adsToSet, getDebugMode());
		AnalyticsCenterJni.getInstace().setDebugMode(false);
		AnalyticsCenterJni.getInstace().setPlateform(getPlatformCode());
		// The analytics session starts only after the platform code is set; the three SDK flags
		// are OR-ed into one mask.
		AnalyticsCenterJni.getInstace().startSession(this, AnalyticsCenter.SDK_FLURRY | AnalyticsCenter.SDK_NATIVE | AnalyticsCenter.SDK_GA);
		setupNativeEnvironment();
		Log.i(LOG_TAG, "Main Activity Created.");		
		
		// Both default to 0, so a failed lookup leaves currentVersion at 0; the copy then still
		// runs if nothing was stored, and is skipped otherwise, because 0 is never greater than a
		// stored time.
		long lastVersion = 0;
		long currentVersion = 0;
		
		try {
			SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
			lastVersion = setting.getLong(PAK_VERSION, 0);
			
			String pkName = this.getPackageName();
        	PackageInfo info = this.getPackageManager().getPackageInfo(pkName,0);
			// lastUpdateTime is the install or last update time in milliseconds, so it grows with
			// each app update and serves as the asset version.
			currentVersion = info.lastUpdateTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.i(LOG_TAG, "--- lastVersion [" + lastVersion + "],currentVersion[" + currentVersion + "]");
		// Copy when nothing was stored yet or the app has been updated since; for example a stored
		// 1000 and a current 2000 copies, while equal values skip.
		if(lastVersion == 0 || currentVersion > lastVersion)
		{
			// The target is the app's private files directory, giving <filesDir>/assets.pak.
			String path = getContext().getFilesDir().getAbsolutePath();
			copyPAK(getContext(), "assets.pak", path, "assets.pak", currentVersion);
		}
        
		AppIndexingManager.setup(this);
    }
    
   /**
    * Streams an asset into savePath/saveName in 7168-byte chunks, creating savePath with mkdir
    * (one level only) if it is missing. newVersion is stored under PAK_VERSION only after the
    * whole copy finishes, so after any exception the stack trace is printed, the stored version
    * stays as it was, and the next launch tries again.
    */
   public void copyPAK(Context myContext, String ASSETS_NAME, String savePath, String saveName, long newVersion){
        String filename = savePath +"/"+ saveName;
        File dir = new File(savePath);
        if (!dir.exists())
            dir.mkdir();
        try {
            InputStream is = myContext.getResources().getAssets().open(ASSETS_NAME);
            FileOutputStream fos = new FileOutputStream(filename);
            byte[] buffer = new byte[7168];
            int count = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((count = is.read (buffer)) > 0){
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
          
			SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
			// apply writes the preference to disk asynchronously.
			setting.edit().putLong(PAK_VERSION, newVersion).apply();
			
			Log.i(LOG_TAG, "--- set PAK_VERSION [" + newVersion + "]");
        }
        catch (Exception e){
            e.printStackTrace();        
        }
    }
   
    /**
     * Gives the engine this project's own surface view subclass in place of the base view.
     */
    public Cocos2dxGLSurfaceView onCreateView() {
        return new LuaGLSurfaceView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Helper cleanup runs after the superclass teardown.
        Helper.destroy();  
    }

    @Override
    protected void onResume() {
        super.onResume();
        Helper.onResume();
        // Every lifecycle callback broadcasts this same action with a life_circle extra naming the
        // callback, for any receiver registered for it.
        Intent mIntent = new Intent ("com.ssc.broadcast.life_cricle");
		mIntent.putExtra("life_circle", "onResume");
		sendBroadcast(mIntent);
		// Reopens the camera preview if the overlay was open when the activity paused, matching
		// onPause, which releases it.
		if(_cameraSurfaceView != null)
			_cameraSurfaceView.setupCameraAndHolder();
		if(_cameraTextureView != null)
			_cameraTextureView.viewStart();
    }
    
    protected void onPause(){
    	super.onPause();
        Helper.onPause();
        Intent mIntent = new Intent ("com.ssc.broadcast.life_cricle");
		mIntent.putExtra("life_circle", "onPause");
		sendBroadcast(mIntent);
		// Releases the camera while paused; the view objects themselves stay, so onResume can
		// restart them.
		if(_cameraSurfaceView != null)
			_cameraSurfaceView.releaseCamera();
		if(_cameraTextureView != null)
			_cameraTextureView.viewEnd();
    }
    
    protected void onStart(){
    	super.onStart();
    	Helper.onStart();
        Intent mIntent = new Intent ("com.ssc.broadcast.life_cricle");
		mIntent.putExtra("life_circle", "onStart");
		sendBroadcast(mIntent);
    	   	
    	Log.i(LOG_TAG, "Main Activity onStart");
    	// The launch or new intent's data is handed to native once.
    	if(getIntent().getData() != null)
    	{
    		AppIndexingData.setData(getIntent().getDataString());
    		// Clearing the intent data stops a later onStart from reporting the same link again.
    		getIntent().setData(null);
    	}
    	// A pending link stays in AppIndexingData until the GL-thread task sends it, and is then
    	// reset to empty.
    	if(!AppIndexingData.getData().equals(""))
    	{    		
    		// Native code is called on the GL thread, and the link is read there when the task
    		// runs, not when it is posted.
    		runOnGLThread(new Runnable() {
    			@Override
    			public void run() {
    				JniAppIndexing.sendInfo(AppIndexingData.getData());
    	    		AppIndexingData.setData("");
    			}
    		});
    	}
		
		AppIndexingManager.getInstance();
		// Paired with disconnect in onStop; both rely on setup having run in onCreate, which comes
		// before onStart.
		AppIndexingManager.connect();
    }
    
    protected void onStop() {
		Helper.onStop();
        Intent mIntent = new Intent ("com.ssc.broadcast.life_cricle");
		mIntent.putExtra("life_circle", "onStop");
		sendBroadcast(mIntent);
		
		AppIndexingManager.getInstance();
		// The Helper call, broadcast and disconnect happen before super.onStop, and the session
		// end comes after it.
		AppIndexingManager.disconnect();
		
		super.onStop();
		Helper.flurryEndSession();
	}

    @Override
    public int getPlatformCode() {
    	return PlatformCode.GOOGLEPLAY;
    }

    @Override
    public boolean getDebugMode() {
    	// Also sets the debug flag passed to the ad setup in onCreate.
    	return false;
    }

    @Override
    public boolean enableEvent() {
        return false;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	Log.i(LOG_TAG, "Main Activity onNewIntent.");
    	// Replacing the stored intent lets the next onStart find the new link, since onStart reads
    	// getIntent().
    	setIntent(intent);
    }
    
    
	/**
	 * Decodes the image bytes Helper returns for path and places the button so (x, y) is the
	 * bitmap's centre; for example a 100x60 bitmap at (500, 300) gets its top-left corner at (450,
	 * 270). Scaling is applied around the view's pivot after placement, the background is fully
	 * transparent, and the button is returned after it is added to vg.
	 */
	private ImageButton addBtn(ViewGroup vg,int x,int y,float scale,String path,View.OnClickListener listener){
		ImageButton btn = new ImageButton(MainActivity.this);
		
		byte[] bdata = Helper.nativeGetImageData(path);
		Bitmap bm = BitmapFactory.decodeByteArray(bdata, 0, bdata.length);
		
		btn.setImageBitmap(bm);
		btn.setBackgroundColor(Color.argb(0, 0, 0, 0));
		btn.setX(x - bm.getWidth()/2 );
		btn.setY(y - bm.getHeight()/2 );
		btn.setScaleType(ImageView.ScaleType.CENTER);
		btn.setScaleX(scale);
		btn.setScaleY(scale);
		btn.setOnClickListener(listener);
		
		vg.addView(btn);
		
		return btn;
	}
	
	private void takePhoto(){
		if(_cameraSurfaceView != null){
			// The surface view passes the captured bytes here, and closing the overlay hands them
			// to Helper along with the camera facing.
			_cameraSurfaceView.takePhoto(new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {				
					removeTakePhotoView(data);
				}
			});
		}else if(_cameraTextureView != null){
			// The texture view reports completion through the handler built in createTextureView
			// rather than through a callback here.
			_cameraTextureView.takePhoto();
		}
	}
	
	private void changeCamera(){
		if(_cameraSurfaceView != null){
			_cameraSurfaceView.changeCamera();
		}else if(_cameraTextureView != null){
			_cameraTextureView.changeCamera();
		}
	}
	
	/**
	 * Closing without a photo passes null data to Helper, or the saved flag, which the button
	 * click has just reset to false.
	 */
	private void actionReturn(){
		removeTakePhotoView(null);
	}

	/**
	 * Does nothing unless the overlay is open. The front-camera flag is read before the camera is
	 * released, and each branch clears its preview, layout and frame before calling Helper, so a
	 * repeated call is ignored.
	 */
	private void removeTakePhotoView(byte[] data){
		if( _takePhotoLayout != null){
			if(_cameraSurfaceView != null){
				boolean isFrontCamera = _cameraSurfaceView.isFrontCamera();
				_cameraSurfaceView.releaseCamera();
				_cameraSurfaceView = null;				
				((ViewManager) _takePhotoLayout.getParent()).removeView(_takePhotoLayout);
				_takePhotoLayout = null;
				_takePhotoFrame = null;
				Helper.takePhotoResult(data, isFrontCamera);
			}else if(_cameraTextureView != null){
				_cameraTextureView.close();
				_cameraTextureView = null;
				((ViewManager) _takePhotoLayout.getParent()).removeView(_takePhotoLayout);
				_takePhotoLayout = null;
				_takePhotoFrame = null;
				Helper.takePhotoResultByCamera2(_cameraTextViewPhotoSaved);
			}
		}
	}
	
	/**
	 * Centres the preview on the given point; for example a translate of 540 with a width of 400
	 * puts the left edge at 340. setZOrderMediaOverlay places this surface above the window's
	 * regular surface view, so it shows over the engine's GL surface.
	 */
	private void createSurfaceView(RelativeLayout rl, String savePath, float cameraViewTransformTranslateX,  float cameraViewTransformTranslateY, int viewWidth, int viewHeight, float scale){
		RelativeLayout.LayoutParams csViewParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
		_cameraSurfaceView = new CameraSurfaceView(this);
		_cameraSurfaceView.setX(cameraViewTransformTranslateX - viewWidth/2);
		_cameraSurfaceView.setY(cameraViewTransformTranslateY - viewHeight/2);
		_cameraSurfaceView.setLayoutParams(csViewParams);
		_cameraSurfaceView.setZOrderMediaOverlay(true);
		rl.addView(_cameraSurfaceView);
	}
	
	private void createTextureView(RelativeLayout rl, String savePath, float cameraViewTransformTranslateX,  float cameraViewTransformTranslateY, int viewWidth, int viewHeight, float scale){
		// The handler runs on the calling thread's looper; MSG_PHOTO_SAVED marks the photo as
		// saved and then closes the overlay, so Helper receives true.
		Handler msgHandler = new Handler() {
	            public void handleMessage(Message msg) {
	            	switch (msg.what) {
					case CameraTextureView.MSG_PHOTO_SAVED:
						Log.d(LOG_TAG, "takePhotoView CameraTextureView handleMessage SAVED_SUCCESS");
						_cameraTextViewPhotoSaved = true;
						removeTakePhotoView(null);
						break;

					default:
						break;
					}
	            }
	    };
	    
		RelativeLayout.LayoutParams csViewParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);		
		// Unlike the surface view, this preview receives savePath and the handler.
		_cameraTextureView = new CameraTextureView(this, savePath, msgHandler);
		_cameraTextureView.setX(cameraViewTransformTranslateX - viewWidth/2);
		_cameraTextureView.setY(cameraViewTransformTranslateY - viewHeight/2);
		_cameraTextureView.setLayoutParams(csViewParams);
		_cameraTextureView.bringToFront();
		_cameraTextureView.requestLayout();
		_cameraTextureView.requestFocus();
		// Uses the same centring as createSurfaceView.
		rl.addView(_cameraTextureView);
	}
	
	/**
	 * Each click builds a fresh player for the click sound from the app assets.
	 */
	private void playClickBtnSound(){
		MediaPlayer m = new MediaPlayer();
  		try {
			// A newly created player is never already playing, so this branch does not run; each
			// click's player is released when its sound ends or fails.
			if (m.isPlaying()) {  
                m.stop();  
                m.release();  
                m = new MediaPlayer();  
            } 	
			AssetFileDescriptor descriptor; 
  			descriptor = MainActivity.this.getAssets().openFd("sfx/common/1 - button click.mp3");
  			m.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
  			descriptor.close();
  			// prepare is synchronous, so loading finishes on the calling thread before start.
  			m.prepare();
  			m.setVolume(1f, 1f);
  			m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
  				@Override
  				public void onCompletion(MediaPlayer player) {
  					player.release();
  				}
  			});
  			m.start();
  		} catch (Exception e1) {
  			e1.printStackTrace();
  			m.release();
  		}
	}	
		
	/**
	 * Reads layout values from the bundle, where positions are offsets from the screen centre, and
	 * converts them to pixels with cameraViewTransformScaleX as one uniform scale.
	 */
	public void showTakePhotoView(Bundle bundle, String savePath){
		int viewWidth = bundle.getInt("viewWidth");
        int viewHeight = bundle.getInt("viewHeight");
        float cameraViewTransformScaleX = bundle.getFloat("cameraViewTransformScaleX");
        float cameraViewTransformScaleY = bundle.getFloat("cameraViewTransformScaleY");
        float cameraViewTransformTranslateX = bundle.getFloat("cameraViewTransformTranslateX");
        float cameraViewTransformTranslateY = bundle.getFloat("cameraViewTransformTranslateY");
        String btnTakePath = bundle.getString("btnTakePath");
        int btnTakeX = bundle.getInt("btnTakeX");
        int btnTakeY = bundle.getInt("btnTakeY");
        String btnChangePath = bundle.getString("btnChangePath");
        int btnChangeX = bundle.getInt("btnChangeX");
        int btnChangeY = bundle.getInt("btnChangeY");
        String btnReturnPath = bundle.getString("btnReturnPath");
        int btnReturnX = bundle.getInt("btnReturnX");
        int btnReturnY = bundle.getInt("btnReturnY");
        float bgAlpha = bundle.getFloat("bgAlpha");
        String bgPath = bundle.getString("bgPath");
        int bgX = bundle.getInt("bgX");
        int bgY = bundle.getInt("bgY");

        
        RelativeLayout rl = new RelativeLayout(this);
        RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthPixels = metrics.widthPixels; // 屏幕宽（像素，如：320px）
		int heightPixels = metrics.heightPixels; // 屏幕高（像素，如：533px）
		float density = metrics.density; // 屏幕密度（0.75 / 1.0 / 1.5 / 2.0）
		float scale = cameraViewTransformScaleX;
		// The Y scale value is not used as a scale here; it is truncated to int and added to each
		// vertical offset before scaling.
		float offsety = cameraViewTransformScaleY;
		
		// Each point maps as centre plus offset times scale; for example on a 1080x1920 screen
		// with scale 1.5 and offsety 10, btnTakeX 100 gives 540+150=690, and btnTakeY -200 gives
		// 960+(-190)*1.5=675.
		btnTakeX  = (int) (widthPixels/2 + btnTakeX*scale);
		btnTakeY = (int)(heightPixels/2 + (btnTakeY + (int)offsety)*scale);
		btnChangeX = (int) (widthPixels/2 + btnChangeX*scale);
		btnChangeY = (int)(heightPixels/2 + (btnChangeY + (int)offsety)*scale);
		btnReturnX = (int) (widthPixels/2 + btnReturnX*scale);
		btnReturnY = (int)(heightPixels/2 + (btnReturnY + (int)offsety)*scale);		
		bgX = (int)(widthPixels/2 + bgX*scale);
		bgY = (int)(heightPixels/2 + (bgY + (int)offsety)*scale);
		
		// The preview centre gets no vertical offset, unlike the buttons and the frame.
		cameraViewTransformTranslateX =  widthPixels/2+ cameraViewTransformTranslateX*scale;
		cameraViewTransformTranslateY = heightPixels/2 + cameraViewTransformTranslateY*scale;

		//bg
		byte[] bdata = Helper.nativeGetImageData(bgPath);
		Bitmap bm = BitmapFactory.decodeByteArray(bdata, 0, bdata.length);
		
		ImageView frame = new ImageView(this);
		frame.setImageBitmap(bm);
		frame.setScaleType(ImageView.ScaleType.CENTER);
		frame.setScaleX(scale);
		frame.setScaleY(scale);
		frame.setX(bgX - bm.getWidth()/2);
		frame.setY(bgY - bm.getHeight()/2);
		// The preview size is the frame bitmap's size plus the requested size, scaled; for example
		// a 400-wide bitmap, viewWidth 20 and scale 1.5 give 630.
		viewWidth = (int) ((bm.getWidth() + viewWidth )*scale);
		viewHeight = (int) ((bm.getHeight() + viewHeight)*scale);		
		
		// Lollipop (API 21) is the split between the texture-view and surface-view previews.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
		    Log.d(LOG_TAG, "use Texture view " + scale);
			createTextureView(rl, savePath, cameraViewTransformTranslateX, cameraViewTransformTranslateY, viewWidth, viewHeight, scale);
		}else{
			Log.d(LOG_TAG, "use surface view");
			createSurfaceView(rl, savePath, cameraViewTransformTranslateX, cameraViewTransformTranslateY, viewWidth, viewHeight, scale);	
		}
		
		// The frame is added after the preview so it draws on top of it, and the buttons are added
		// after the frame.
		rl.addView(frame);
		_takePhotoFrame = frame;
		
		// Every button first resets the saved flag and plays the click sound; only the capture
		// button is also brought to the front.
		addBtn(rl, btnTakeX, btnTakeY, scale, btnTakePath, new View.OnClickListener() {
		    @Override
		    public void onClick(View arg0) {
		    	_cameraTextViewPhotoSaved = false;
		    	playClickBtnSound();
		        takePhoto();
		    }
		}).bringToFront();
		
		addBtn(rl, btnChangeX, btnChangeY, scale, btnChangePath, new View.OnClickListener() {
		    @Override
		    public void onClick(View arg0) {
		    	_cameraTextViewPhotoSaved = false;
		    	playClickBtnSound();
		        changeCamera();
		    }
		});
		
		addBtn(rl, btnReturnX, btnReturnY, scale, btnReturnPath, new View.OnClickListener() {
		    @Override
		    public void onClick(View arg0) {
		    	_cameraTextViewPhotoSaved = false;
		    	playClickBtnSound();
		        actionReturn();
		    }
		});    
	
		// The overlay is added over the existing content, filling the window, and only then
		// recorded as open.
		addContentView(rl, relLayoutParams);			
		_takePhotoLayout = rl;
	}
	
	/**
	 * Does nothing when no overlay is open; only the bitmap changes, while the position and scale
	 * set at creation stay.
	 */
	public void changeTakePhotoFrame(String bgPath){
		if(_takePhotoFrame != null){
			//bg
			byte[] bdata = Helper.nativeGetImageData(bgPath);
			Bitmap bm = BitmapFactory.decodeByteArray(bdata, 0, bdata.length);
			
			_takePhotoFrame.setImageBitmap(bm);
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Log.i(LOG_TAG, "enter MainActivity onActivityResult");
            // Every result is forwarded to Helper after the superclass handles it.
            Helper.onActivityResult(requestCode, resultCode, data);
    }
}
