/*
 * Static entry points link the native layer and Android. Each method either acts directly or posts
 * a Message to a Handler built in init, and outcomes go back through the native callbacks declared
 * here. Dialogs, camera capture, gallery picking and frame changes run inside that Handler, so
 * init must run first or every posting method hits a null handler. A photo request stores its
 * target path in shared static state; the later camera result or onActivityResult decodes the
 * image, saves it there as PNG and reports success to native. The rest covers analytics sessions,
 * gallery export and sharing, URLs and store links, scheduled notifications and manifest metadata.
 */
package com.zentalia.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.common.android.analytics.AnalyticsUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentalia.game.MainActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class Helper {
	/**
	 * MIME type for the gallery pick intent, matching any image subtype.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*"; 
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. A
	 * PHOTO_GRAPH result must carry the photo bytes in its "photo" extra.
	 */
	public static final int PHOTO_GRAPH = 1;// 拍照
	public static final int PHOTO_GALLERY = 2;// 相册
	
	/**
	 * Values of Message.what handled by the Handler built in init. Each posting method below sets
	 * exactly one of them.
	 */
	public static final int HANDLER_SHOW_DIALOG = 1;
	public static final int HANDLER_SHOW_MESSAGEBOX = 2;
	public static final int HANDLER_TAKE_PHOTO = 3;
	public static final int HANDLER_PICK_PHOTO = 4;
	public static final int HANDLER_CHANGE_TAKE_PHOTO_FRAME = 5;
	
	private static final String TAG = "Rios";
	
    /**
     * Carries dialog texts to the handler through Message.obj. noButton is null for a message box,
     * which then shows only a positive button.
     */
    public static class DialogMessage{
        public DialogMessage(final String titile_, final String message_, final String yes_, final String no_) {
            this.titile = titile_;
            this.message = message_;
            this.yesButton = yes_;
            this.noButton = no_;
        }
        public String titile;
        public String message;
        public String yesButton;
        public String noButton;
    }

    /**
     * Set by init and used by every method that needs a Context. Several branches cast it to
     * Activity, MainActivity or Cocos2dxActivity, so it must be an activity of the type each
     * branch expects.
     */
    private static Context sContext = null;
    private static Handler sHandler = null;
    /*Google analytics*/
    private static Tracker mTracker = null; 
    /**
     * Destination of the next captured or picked photo. It is written when a take or pick message
     * is handled and read only when the result arrives, so a second request before the first
     * result sends the first photo to the newer path.
     */
    private static String photoSavePath = null;

	public static void init(Context context) {
		sContext = context;
		// A Handler made with no Looper argument binds to the Looper of the thread calling init.
		// All the dialog and camera work below therefore runs on that thread, while the posting
		// methods can be called from any thread.
		sHandler = new Handler() {
            public void handleMessage(Message msg) {
				switch (msg.what) {
				
				// Non-cancelable, so the back key cannot close the dialog without a callback. Both
				// buttons pass the click's which value to native, DialogInterface.BUTTON_POSITIVE
				// (-1) or BUTTON_NEGATIVE (-2), so native can tell the choices apart.
				case HANDLER_SHOW_DIALOG:{
                    DialogMessage message = (DialogMessage)msg.obj;
                    new AlertDialog.Builder(sContext)
                    .setCancelable(false)
                    .setTitle(message.titile)
                    .setMessage(message.message)
                    .setPositiveButton(message.yesButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            nativeDialogOnClick(which);
                        }
                    })
                    .setNegativeButton(message.noButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            nativeDialogOnClick(which);
                        }
                    })
                    .create().show();
				}
				break;
                    
                // Same as the dialog case but with only the positive button, which reports -1 to
                // native.
                case HANDLER_SHOW_MESSAGEBOX: {
                    DialogMessage message = (DialogMessage) msg.obj;
                    new AlertDialog.Builder(sContext)
                    .setCancelable(false)
                    .setTitle(message.titile)
                    .setMessage(message.message)
                    .setPositiveButton(message.yesButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            nativeDialogOnClick(which);
                        }
                    })
                    .create().show();
				}
				break;
				
				// The camera and mounted external storage are checked first. If either check
				// fails, only a toast is shown and no native callback is made for this request.
				case HANDLER_TAKE_PHOTO: {
					Bundle bundle = msg.getData();
					photoSavePath = bundle.getString("savePath");
					MainActivity sContext = (MainActivity) Helper.sContext;
					PackageManager packageManager = sContext.getPackageManager();
					if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
						Toast.makeText(sContext, "摄像头不存在", Toast.LENGTH_SHORT).show();
					} else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Toast.makeText(sContext, "不可写入", Toast.LENGTH_SHORT).show();
					} else {
						// The whole bundle of layout values from takePhoto is handed to the
						// activity's camera view.
						sContext.showTakePhotoView(bundle, photoSavePath);
					}
				}
				break;
				
				// The picker's result arrives with requestCode PHOTO_GALLERY. It reaches native
				// only if the activity passes it on to onActivityResult.
				case HANDLER_PICK_PHOTO: {
					photoSavePath = (String)msg.obj;
					Activity sContext = (Activity) Helper.sContext;
		            Intent intent = new Intent(Intent.ACTION_PICK, null);  
		            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);  
		            sContext.startActivityForResult(intent, PHOTO_GALLERY);  
				}
				break;
				
				// Forwards the new frame image path to the activity's camera view on the handler's
				// thread.
				case HANDLER_CHANGE_TAKE_PHOTO_FRAME: {
					String bgPath = (String)msg.obj;
					MainActivity sContext = (MainActivity) Helper.sContext;
					sContext.changeTakePhotoFrame(bgPath);
				}
				break;
				
				default:
					break;
				}
            }
		};
		
	}

	public static void destroy() {
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onStart() {
	}

	public static void onStop() {
	}

	/**
	 * Packs the camera view transform, the three button images with their positions, the
	 * background overlay and the save path into a Bundle whose keys match the parameter names. The
	 * handler reads savePath from the bundle, not from message.obj.
	 */
	static public void takePhoto(
			int viewWidth, 
			int viewHeight, 
			float cameraViewTransformScaleX, 
			float cameraViewTransformScaleY, 
			float cameraViewTransformTranslateX, 
			float cameraViewTransformTranslateY, 
			String btnTakePath, 
            int btnTakeX, 
            int btnTakeY, 
			String btnChangePath, 
            int btnChangeX, 
            int btnChangeY, 
			String btnReturnPath, 
            int btnReturnX, 
            int btnReturnY, 
			float bgAlpha, 
			String bgPath, 
            int bgX, 
            int bgY, 
			String savePath) {
		Message message = new Message();
		message.what = HANDLER_TAKE_PHOTO;
		
		Bundle bundle = new Bundle();
        bundle.putInt("viewWidth", viewWidth);
		bundle.putInt("viewHeight", viewHeight);
		bundle.putFloat("cameraViewTransformScaleX", cameraViewTransformScaleX);
        bundle.putFloat("cameraViewTransformScaleY", cameraViewTransformScaleY);
        bundle.putFloat("cameraViewTransformTranslateX", cameraViewTransformTranslateX);
        bundle.putFloat("cameraViewTransformTranslateY", cameraViewTransformTranslateY);
		
        bundle.putString("btnTakePath", btnTakePath);
        bundle.putInt("btnTakeX", btnTakeX);
        bundle.putInt("btnTakeY", btnTakeY);
        
        bundle.putString("btnChangePath", btnChangePath);
        bundle.putInt("btnChangeX", btnChangeX);
        bundle.putInt("btnChangeY", btnChangeY);
        
        bundle.putString("btnReturnPath", btnReturnPath);
        bundle.putInt("btnReturnX", btnReturnX);
        bundle.putInt("btnReturnY", btnReturnY);
        
        bundle.putFloat("bgAlpha", bgAlpha);
        bundle.putString("bgPath", bgPath);
        bundle.putInt("bgX", bgX);
        bundle.putInt("bgY", bgY);
        
        bundle.putString("savePath", savePath);
        
        message.obj = savePath;
        message.setData(bundle);
        sHandler.sendMessage(message);
	}

	static public void changeTakePhotoFrame(String bgPath) {
		Message message = new Message();
		message.what = HANDLER_CHANGE_TAKE_PHOTO_FRAME;
		message.obj = bgPath;
        sHandler.sendMessage(message);
	}
	
	/**
	 * Decodes the captured bytes, turns front-camera shots 180 degrees, saves the result as PNG to
	 * photoSavePath and reports through nativeTakePhoto. Null data or bytes that do not decode
	 * report false.
	 */
	static public void takePhotoResult(byte[] data, boolean isFrontCamera) {
		Log.e(TAG, "takePhotoResult !!!!");
		
		if (data == null) {
			Log.e(TAG, "takePhotoResult data null");
			nativeTakePhoto(false);
			
		} else {
			Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
			
			if (isFrontCamera && (photo != null)) {
				Matrix m = new Matrix();  
				
				try {
			        // Rotating about the centre, e.g. (320, 240) for a 640x480 image, keeps the
			        // image in place at the same size. If rotation throws, the unrotated photo is
			        // kept and still saved.
			        m.setRotate(180, photo.getWidth() / 2, photo.getHeight() / 2);  
					Bitmap bmp2 = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), m, true);  
					// The original is recycled only after the rotated copy exists; photo then
					// refers to the copy.
					photo.recycle();  
					photo = bmp2;
			    } catch (Exception e) { 
			        Log.e(TAG, "takePhotoResult rotate fail " + e);
			    }
			}
			
			if (photo == null) {
				Log.e(TAG, "takePhotoResult photo null");
				nativeTakePhoto(false);
				return;
			}
			
			// Native hears whether the image was saved.
			nativeTakePhoto(saveBitmap(photo, photoSavePath));
		}
	}
	
	/**
	 * Used when the capture was saved elsewhere and the caller already knows the outcome; it only
	 * forwards that outcome.
	 */
	static public void takePhotoResultByCamera2(boolean result) {
		nativeTakePhoto(result);
	}
	
	/**
	 * The path is recorded only when the message is handled. The outcome comes later through
	 * nativePickPhoto from onActivityResult.
	 */
	static public void pickPhoto(String savePath) {
		Message message = new Message();
		message.what = HANDLER_PICK_PHOTO;
		message.obj = savePath;
        sHandler.sendMessage(message);
	}
	
	/**
	 * Writes a lossless PNG whatever the file extension; the quality value 100 is ignored by PNG.
	 * An existing file is deleted first so a failed write leaves no stale image. Returns whether
	 * the image was written.
	 */
	static private boolean saveBitmap(Bitmap bm, String path) {
		Log.e(TAG, "saveBitmap save:" + path);
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
		
		try {
			FileOutputStream out = new FileOutputStream(f);
			// The stream is closed whether or not compress succeeds.
			try {
				if (bm.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					out.flush();
					return true;
				}
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when compress returns false or when opening, flushing or closing the file
		// throws.
		return false;
	}
	
	/**
	 * For both request codes, each branch makes exactly one nativePickPhoto call, with false for a
	 * cancel, missing data or an undecodable image. Camera results here also go to
	 * nativePickPhoto, not nativeTakePhoto. Other request codes are ignored.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_GRAPH) {
			if (resultCode == Activity.RESULT_CANCELED) {
				nativePickPhoto(false);
				
			} else if (data == null) {
				Log.e(TAG, "onActivityResult TakePhotoActivity data is null");
				nativePickPhoto(false);
				
			}  else {
				byte[] bdata = data.getByteArrayExtra("photo");
				if (bdata == null) {
					Log.e(TAG, "onActivityResult TakePhotoActivity bdata is null");
					nativePickPhoto(false);
					
				} else {
					Bitmap photo = BitmapFactory.decodeByteArray(bdata, 0, bdata.length);
					
					if (photo == null) {
						Log.e(TAG, "onActivityResult TakePhotoActivity photo is null");
						nativePickPhoto(false);
					} else {
						nativePickPhoto(saveBitmap(photo, photoSavePath));
					}
				}
			}
		} else if (requestCode == PHOTO_GALLERY) {
			if (resultCode == Activity.RESULT_CANCELED) {
				nativePickPhoto(false);
				
			} else if (data == null) {
				Log.e(TAG, "onActivityResult PickPhotoSystem data is null");
				nativePickPhoto(false);
				
			}  else {
				ContentResolver resolver = sContext.getContentResolver();  
				Uri uri = data.getData();
				Bitmap photo = null;
	            try {
	            	// Loads the full-size bitmap through the content resolver. An IOException
	            	// leaves photo null, which is reported as false below.
	            	photo = MediaStore.Images.Media.getBitmap(resolver, uri);
	            } catch (IOException e) {  
	                e.printStackTrace();  
	            }
            

				if (photo == null) {
					Log.e(TAG, "onActivityResult PickPhotoSystem photo is null");
					nativePickPhoto(false);
					
				} else {
					nativePickPhoto(saveBitmap(photo, photoSavePath));
				}
			}
		}
	}

    /**
     * JNI callbacks into native code. Only nativeGetImageData is public, and it returns bytes for
     * a file path.
     */
    static private native void nativeOnImageSavedToGallery(boolean result);
    static private native void nativeTakePhoto(boolean result);
	static private native void nativePickPhoto(boolean result);
	static public native byte[] nativeGetImageData(String filepath);
    static private native void nativeDialogOnClick(int buttonId);
	
    /**
     * FlurryAgent.init must come before onStartSession. Each session started here should be closed
     * with flurryEndSession.
     */
    public static void flurryStartSession(String flurryId) {
    	// Initialize the FlurryAgent with the app's API key and start a session.
    	FlurryAgent.init(sContext, flurryId);
    	FlurryAgent.onStartSession(sContext);
    }
    public static void flurryEndSession() {
    	FlurryAgent.onEndSession(sContext);
    }

    /*Google Analytics*/
    
    public static void startWithTrackId(String trackId) {
        // sendScreenName and sendEvent do nothing until this runs, and calling it again replaces
        // the tracker. Automatic activity tracking is turned off, so screen views are recorded
        // only through sendScreenName.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(sContext);

		mTracker = analytics.newTracker(trackId);
		mTracker.enableExceptionReporting(true);
        mTracker.enableAdvertisingIdCollection(true); 	// Enable Advertising Features.
		mTracker.enableAutoActivityTracking(false);
    }
    
    public static void sendScreenName(String ScreenName) {
    	if (mTracker != null)
    	{
    		// The screen name stays set on the tracker, so later events carry it too.
    		mTracker.setScreenName(ScreenName);
    		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    	}
    }
    
	public static void sendEvent(String category, String action){
		if (mTracker != null)
		{
			mTracker.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.build());
		}
	}

    /**
     * Posts the dialog to the handler. The button choice comes back through nativeDialogOnClick.
     */
    public static void showDialog(String titile, String message, String yes, String no) {
        Message msg = new Message();
        msg.what = HANDLER_SHOW_DIALOG;
        msg.obj = new DialogMessage(titile, message, yes, no);
        sHandler.sendMessage(msg);
    }

    public static void showMessageBox(String titile, String message, String yes) {
        Message msg = new Message();
        msg.what = HANDLER_SHOW_MESSAGEBOX;
        msg.obj = new DialogMessage(titile, message, yes, null);
        sHandler.sendMessage(msg);
    }

    /**
     * Copies the file's bytes unchanged into Pictures/SalonGame with a ".jpg" name whatever the
     * source format. It reports false for unmounted storage or any copy failure, and true once the
     * scan has been requested.
     */
    static public void copyImageToGallery(String filepath) {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) == false) {
    		Log.e("Helper.copyImageToGallery", "External storage unavailable or not writable");
    		nativeOnImageSavedToGallery(false);
    	}
    	else {
        	File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        	baseDir = new File(baseDir, "SalonGame");
        	// The yyyyMMdd_HHmmss pattern has one-second resolution, so two copies in the same
        	// second write the same file and the second replaces the first.
        	File outFile = new File(baseDir, 
        			"SalonGame_" + 
        			new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + 
        			".jpg");

        	InputStream is = null;
        	OutputStream os = null;
        	try {
        		baseDir.mkdirs();
    			is = new BufferedInputStream(new FileInputStream(new File(filepath)));
    			os = new FileOutputStream(outFile);
    	        byte[] buffer = new byte[is.available()];
    	        is.read(buffer);
    	        os.write(buffer);
    	        is.close();
    	        os.close();
        	} catch (Exception e) {
        		e.printStackTrace();
                nativeOnImageSavedToGallery(false);
        		return;
        	}
        	// Let the media scanner pick up the copied image so it shows in the gallery.
	        MediaScannerConnection.scanFile(sContext, 
	        		new String[] {outFile.getPath()},
	            new String[] {"image/jpeg"}, null);

            nativeOnImageSavedToGallery(true);
		}
    }
    
    /**
     * Copies the file to the app's own external pictures folder under a fixed name, so each share
     * overwrites the previous copy. No native callback is made, and a failed copy ends after the
     * stack trace.
     */
    static public void shareImage(String filepath) {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) == false) {
    		Log.e("Helper.copyImageToGallery", "External storage unavailable or not writable");
    	}
    	else {
    		// Copy file to the app's external files dir so it can be shared
        	File baseDir = sContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        	baseDir = new File(baseDir, "SalonGame");
        	File outFile = new File(baseDir,
        			"SalonGame_share" +
        			".jpg");

        	InputStream is = null;
        	OutputStream os = null;
        	try {
        		baseDir.mkdirs();
    			is = new BufferedInputStream(new FileInputStream(new File(filepath)));
    			os = new FileOutputStream(outFile);
    	        byte[] buffer = new byte[is.available()];
    	        is.read(buffer);
    	        os.write(buffer);
    	        is.close();
    	        os.close();
        	} catch (Exception e) {
        		e.printStackTrace();
        		return;
        	}
        	Intent shareIntent = new Intent(Intent.ACTION_SEND);

		    // Set the MIME type
		    if (filepath != null && outFile != null && outFile.isFile())
		    {
				shareIntent.setType("image/jpg");
				Uri uri = Uri.fromFile(outFile);
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			}

		    // Show the share chooser
		    sContext.startActivity(Intent.createChooser(shareIntent, "Share to"));
		}
    }
    
    /**
     * If no activity can view the URL, the failure is shown in a dialog through the
     * Cocos2dxActivity instead of being thrown.
     */
    public static void openURL(String url) {
		Log.d("Helper.openURL", "open URL " + url);

		try {
		    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    sContext.startActivity(browserIntent);
		} catch (Exception e) {
			e.printStackTrace();
			((Cocos2dxActivity)sContext).showDialog("Oops!", "Failed to open URL: " + url);
			return;
		}
    }

	public static String getMoreGamesURL() {
		// Construct More Games URL
		String realBundleId = getMetaData("Bundle_Id");
    	String url;
		if (realBundleId == null) {
			url = null;
		} else {
			try {
				url = String.format("http://services.%s.%s",
						realBundleId.substring(realBundleId.indexOf(".") + 1, realBundleId.lastIndexOf(".")),
						realBundleId.substring(0, realBundleId.indexOf(".")));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// For "a.b.c" the suffix is "c", the first path segment after "/more/".
			String realBundleSuffix = realBundleId.substring(realBundleId.lastIndexOf(".") + 1);
		
			// Contruct other parameters
			Resources resources = sContext.getResources();
			Configuration config = resources.getConfiguration();
			try {
				// Adds the suffix, locale language and UDID as path segments, then the device
				// model, OS release, app versionName and bundle id as query parameters. Only
				// NameNotFoundException is caught here, and it returns null.
				url = String.format("%s/more/%s/%s/%s/?model=%s&sysVer=%s&bundleVer=%s&bundleID=%s", url,
						realBundleSuffix,
						config.locale.getLanguage(),
						AnalyticsUtils.getUDID(sContext),
						AnalyticsUtils.replaceSpecialSign(android.os.Build.MODEL),
						android.os.Build.VERSION.RELEASE,
						sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName,
						realBundleId
						); 
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		
			Log.d("Helper.getMoreGamesURL", url);
		}
	
		return url;
    }
    
    /**
     * Tries the store app first and falls back to the store web page through openAppMarket.
     */
    public static void rateUsGP() {
		String appPackageName = sContext.getPackageName();
		openAppMarket("market://details?id=" + appPackageName, 
				"http://play.google.com/store/apps/details?id=" + appPackageName);
    }
    
    public static void rateUsAmazon() {
		String appPackageName = sContext.getPackageName();
		openAppMarket("amzn://apps/android?p=" + appPackageName, 
				"http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName);
    }
    
    /**
     * Builds the JSON description the alarm manager reads. A repeat of 0 or less marks the
     * notification "once"; for example, 3600000 is stored as intervalAtMillis instead. time goes
     * in as triggerOffset and nfID as a string id.
     */
    public static void addNoticfy(String title, String detail, int time, String nfID, int repeat) {
		JSONObject j = new JSONObject();
		try {
			j.put("ticker", detail);
			j.put("title", title);
			j.put("text", detail);
			if(repeat <= 0) {
				j.put("tag", "once");
			}
			else {
				j.put("intervalAtMillis", repeat);
			}
			j.put("triggerOffset", time);
			j.put("id", nfID);
			j.put("packageName", sContext.getPackageName());
			Cocos2dxAlarmManager.alarmNotify(sContext, j.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void removeNoticfy(String nfID) {
		// Parsing happens outside the try, so a non-numeric id throws NumberFormatException to the
		// caller.
		int id = Integer.valueOf(nfID);
		try {
			Cocos2dxAlarmManager.cancelNotify(sContext, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads a manifest meta-data entry and returns it through toString, so numeric values come
	 * back as text. It returns null when the key is absent or the package lookup fails.
	 */
	public static String getMetaData(String key) {
		String value = null;
		try {
			ApplicationInfo ai = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			Object obj = bundle.get(key);
			if (obj != null) {
				value = obj.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return value;
	}
    
	/**
	 * Starts the market link with the flags below. Only if no app handles it is the web link
	 * opened, and a failure of that fallback is not caught.
	 */
	public static void openAppMarket(String marketLink, String webPageLink) {
		Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
				.parse(marketLink));
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			sContext.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			sContext.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri
					.parse(webPageLink)));
		}
	}
}
