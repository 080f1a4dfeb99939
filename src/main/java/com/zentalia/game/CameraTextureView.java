/*
 * Runs a camera2 preview on the view's texture and takes still JPEGs through an ImageReader sized
 * to the view. mTexture marks the surface as ready; viewStart opens the camera only while it is
 * set and no camera is open, and the device callback then builds the reader and one capture
 * session that feeds both the preview and the reader. viewEnd closes session, device and reader,
 * and the texture callbacks call viewStart and viewEnd as the surface comes and goes.
 */
package com.zentalia.game;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The camera preview of the take-photo overlay on SDK 21 and later (camera2). The camera opens
 * once the view's surface is ready, and again on viewStart after viewEnd released it. takePhoto
 * captures a still, writes it to the save path and sends MSG_PHOTO_SAVED to the handler.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {
	private static final String TAG = "CameraTextureView";
	/**
	 * The what of the message sent to mHandler once a still has been written to mSavePath.
	 */
	public static final int MSG_PHOTO_SAVED = 1;

	private final String mSavePath;
	private final Handler mHandler;
	/** Camera callbacks arrive on the UI thread. */
	private final Handler mCameraHandler = new Handler(Looper.getMainLooper());
	private boolean mFront;
	private CameraDevice mCamera;
	private CameraCaptureSession mSession;
	private ImageReader mReader;
	private SurfaceTexture mTexture;

	public CameraTextureView(Context context, String savePath, Handler handler) {
		super(context);
		mSavePath = savePath;
		mHandler = handler;
		setSurfaceTextureListener(this);
	}

	public void viewStart() {
		if (mTexture != null && mCamera == null) {
			openCamera();
		}
	}

	public void viewEnd() {
		// The session goes first because it draws on both the device and the reader's surface.
		if (mSession != null) {
			mSession.close();
			mSession = null;
		}
		if (mCamera != null) {
			mCamera.close();
			mCamera = null;
		}
		if (mReader != null) {
			mReader.close();
			mReader = null;
		}
	}

	public void close() {
		viewEnd();
	}

	public void changeCamera() {
		mFront = !mFront;
		viewEnd();
		viewStart();
	}

	public void takePhoto() {
		// mSession is set only in onConfigured, so a photo asked for before the preview runs is
		// dropped with a warning.
		if (mSession == null) {
			Log.w(TAG, "takePhoto: no camera session");
			return;
		}
		try {
			CaptureRequest.Builder still = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
			// The still request targets only the reader, so the frame reaches the image listener
			// and not the preview.
			still.addTarget(mReader.getSurface());
			mSession.capture(still.build(), null, mCameraHandler);
			Log.i(TAG, "takePhoto: capture requested");
		} catch (CameraAccessException e) {
			Log.e(TAG, "takePhoto failed: " + e);
		}
	}

	private void openCamera() {
		CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
		try {
			for (String id : manager.getCameraIdList()) {
				Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
				// A camera with no LENS_FACING counts as not front, so with mFront false it can be
				// the one opened.
				boolean front = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
				if (front == mFront) {
					// Opening completes later in mStateCallback on the main thread; mCamera stays
					// null until onOpened.
					manager.openCamera(id, mStateCallback, mCameraHandler);
					return;
				}
			}
			Log.w(TAG, "no " + (mFront ? "front" : "back") + " camera");
		} catch (CameraAccessException | SecurityException e) {
			Log.e(TAG, "openCamera failed: " + e);
		}
	}

	private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
		@Override
		public void onOpened(CameraDevice camera) {
			mCamera = camera;
			// Each side is at least 1 because a view not yet laid out reports 0, which newInstance
			// rejects; a 0 by 0 view gives a 1 by 1 reader. One image at most is held.
			mReader = ImageReader.newInstance(Math.max(getWidth(), 1), Math.max(getHeight(), 1), ImageFormat.JPEG, 1);
			mReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
				@Override
				public void onImageAvailable(ImageReader reader) {
					Image image = reader.acquireLatestImage();
					ByteBuffer buffer = image.getPlanes()[0].getBuffer();
					// Plane 0 of a JPEG image holds the whole file; the bytes are copied out
					// before close returns the image to the reader.
					byte[] jpeg = new byte[buffer.remaining()];
					buffer.get(jpeg);
					image.close();
					savePhoto(jpeg);
				}
			}, mCameraHandler);
			try {
				// The request below may only target surfaces the session was configured with, so
				// this one Surface serves both.
				final Surface preview = new Surface(mTexture);
				camera.createCaptureSession(Arrays.asList(preview, mReader.getSurface()), new CameraCaptureSession.StateCallback() {
					@Override
					public void onConfigured(CameraCaptureSession session) {
						mSession = session;
						try {
							CaptureRequest.Builder request = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
							request.addTarget(preview);
							session.setRepeatingRequest(request.build(), null, mCameraHandler);
						} catch (CameraAccessException e) {
							Log.e(TAG, "preview failed: " + e);
						}
					}

					@Override
					public void onConfigureFailed(CameraCaptureSession session) {
						Log.e(TAG, "camera session not configured");
					}
				}, mCameraHandler);
			} catch (CameraAccessException e) {
				Log.e(TAG, "camera session failed: " + e);
			}
		}

		@Override
		public void onDisconnected(CameraDevice camera) {
			// A lost or failing device is closed and forgotten, so a later viewStart with a
			// texture can open it again.
			camera.close();
			mCamera = null;
		}

		@Override
		public void onError(CameraDevice camera, int error) {
			camera.close();
			mCamera = null;
		}
	};

	/** Writes the captured JPEG to the save path and tells the handler it is saved. */
	void savePhoto(byte[] jpeg) {
		try {
			FileOutputStream out = new FileOutputStream(mSavePath);
			out.write(jpeg);
			out.close();
			// The handler hears only after the file is closed; an IOException sends nothing.
			mHandler.sendEmptyMessage(MSG_PHOTO_SAVED);
		} catch (IOException e) {
			Log.e(TAG, "savePhoto failed: " + e);
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		mTexture = surface;
		viewStart();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		viewEnd();
		mTexture = null;
		// True lets the view release the texture itself, now that the camera is closed.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
