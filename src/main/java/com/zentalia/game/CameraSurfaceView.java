/*
 * Shows the live preview of the chosen camera on this view's surface. The surface callbacks gate
 * the camera: surfaceCreated marks the surface ready and opens it, and surfaceDestroyed clears the
 * flag and releases it. setupCameraAndHolder does nothing until the surface exists or while a
 * camera is already open, and changeCamera flips the facing flag, then releases and reopens
 * through that same path.
 */
package com.zentalia.game;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera preview of the take-photo overlay before SDK 21 (android.hardware.Camera). The
 * camera opens once the surface exists, and again on setupCameraAndHolder after releaseCamera.
 * takePhoto hands the JPEG bytes to the callback.
 */
@SuppressWarnings("deprecation")
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "CameraSurfaceView";

	private Camera mCamera;
	private boolean mFront;
	private boolean mSurfaceReady;

	public CameraSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setupCameraAndHolder() {
		// These guards make a repeated call harmless and keep the camera from opening before its
		// preview display exists.
		if (!mSurfaceReady || mCamera != null) {
			return;
		}
		int wanted = mFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Opens the first camera whose facing matches; with back camera 0 and front camera 1,
		// mFront true opens id 1, and with no match only a warning is logged.
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == wanted) {
				try {
					mCamera = Camera.open(id);
					mCamera.setPreviewDisplay(getHolder());
					mCamera.startPreview();
				} catch (IOException | RuntimeException e) {
					Log.e(TAG, "camera failed: " + e);
					// A camera that opened but could not start its preview is released, so mCamera
					// is null again and the next setup can retry.
					releaseCamera();
				}
				return;
			}
		}
		Log.w(TAG, "no " + (mFront ? "front" : "back") + " camera");
	}

	public void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void takePhoto(Camera.PictureCallback callback) {
		if (mCamera != null) {
			mCamera.takePicture(null, null, callback);
		}
	}

	public void changeCamera() {
		mFront = !mFront;
		releaseCamera();
		setupCameraAndHolder();
	}

	public boolean isFrontCamera() {
		return mFront;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		setupCameraAndHolder();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		releaseCamera();
	}
}
