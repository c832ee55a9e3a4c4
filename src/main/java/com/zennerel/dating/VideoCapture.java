/*
 * Records a short video clip with the legacy Camera API and MediaRecorder, and returns its file
 * URI to the caller once the user confirms sending. onResume checks the camera permission, opens
 * the camera and starts the preview on the surface, and the surface callbacks restart it when
 * needed. The record button unlocks the camera and starts a recorder that writes at most ten
 * seconds to a fixed file name. Stopping, or reaching that limit, releases the recorder,
 * reconnects the camera and asks whether to send. onPause drops any running recording and releases
 * the camera, and onResume opens it again.
 */
package com.zennerel.dating;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import util.ViewFinder;

import java.io.File;
import java.io.IOException;

public class VideoCapture extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

	private SurfaceView preview;
	private ImageView recButton;
	private TextView recLabel;
	private ImageView rotateButton;
	private Chronometer chronometer;
	private Animation blinkAnimation;

	private MediaRecorder recorder;
	private Camera camera;
	/**
	 * True only between a successful recorder start and onRecordingStopped. onClick and onPause
	 * use it to decide whether a recording is running.
	 */
	private boolean recording;

	private File outputFile;
	private int cameraId;
	/**
	 * Both are computed in setCameraDisplayOrientation. orientationHint rotates the recorded file,
	 * and displayOrientation rotates the on-screen preview.
	 */
	private int orientationHint;
	private int displayOrientation;

	private void confirmSend() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.video_message);
		builder.setMessage(R.string.send_video_message);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// The activity result carries the file written by the last recording as a file
				// URI.
				intent.setData(Uri.fromFile(outputFile));
				setResult(RESULT_OK, intent);
				finish();
			}

		});
		builder.setNegativeButton(R.string.no, null);
		builder.show();

	}

	private void startPreview(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}

		// The orientation is recomputed on every preview start, so a camera switch or a display
		// rotation picks up new values.
		setCameraDisplayOrientation(cameraId, camera);

		try {
			camera.setDisplayOrientation(displayOrientation);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(App.TAG, e.getMessage(), e);
		} catch (RuntimeException e) {
			Log.e(App.TAG, e.getMessage(), e);
		}
	}

	private void startRecording() {

		// MediaRecorder can only use the camera after it has been unlocked from this process.
		// reconnectCamera in onRecordingStopped takes the lock back.
		unlockCamera();

		recorder = new MediaRecorder();

		recorder.setCamera(camera);

		// An audio source and encoder are set only when audio permission is held. Without it, the
		// clip is video only, and the two checks keep source and encoder in step.
		if (hasPermission(android.Manifest.permission.RECORD_AUDIO)) {
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		}

		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		final CamcorderProfile profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW);
		recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		if (hasPermission(android.Manifest.permission.RECORD_AUDIO)) {
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		}

		try {
			recorder.setOrientationHint(orientationHint);
		} catch (RuntimeException e) {
			Log.e(App.TAG, e.getMessage(), e);
		}

		// The limit is in milliseconds, so 10000 stops capture after 10 seconds. The listener
		// below then ends the recording as a success, which leads to the send prompt.
		recorder.setMaxDuration(10000);

		recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					onRecordingStopped(false);
				}
			}
		});

		// The same file name is used for every recording.
		outputFile = App.getInstance().getPermanentFile("videoOut_last.mp4");
		recorder.setOutputFile(outputFile.getAbsolutePath());

		recorder.setPreviewDisplay(preview.getHolder().getSurface());

		// Any failure resets the controls and releases the recorder without a send prompt.
		// IllegalStateException is caught before the general RuntimeException branch. Only other
		// runtime errors also show a message and close the screen.
		try {
			recorder.prepare();
			recorder.start();
			showRecordingState();
		} catch (IllegalStateException e) {
			onRecordingStopped(true);
			Log.e(App.TAG, e.getMessage(), e);
		} catch (IOException e) {
			onRecordingStopped(true);
			Log.e(App.TAG, e.getMessage(), e);
		} catch (RuntimeException e) {
			onRecordingStopped(true);
			Log.e(App.TAG, e.getMessage(), e);
			AppUtils.showSnackbarResId(this, R.string.video_capture_error);
			finish();
		}
	}

	private void stopPreview() {
		try {
			camera.stopPreview();
		} catch (RuntimeException e) {
			Log.e(App.TAG, e.getMessage(), e);
		}
	}

	private void stopRecording() {

		boolean failed = false;
		try {
			// stop throws if no valid data was written, for example after an immediate stop. That
			// is logged and no send prompt follows.
			recorder.stop();
		} catch (RuntimeException e) {
			failed = true;
			Log.e(App.TAG, e.getMessage(), e);
		}
		onRecordingStopped(failed);

	}

	private void unlockCamera() {
		try {
			camera.unlock();
		} catch (RuntimeException e) {
			Log.e(App.TAG, e.getMessage(), e);
		}
	}

	/**
	 * Shows the icon for the camera you would switch to, for example the back-camera icon while
	 * the front camera is active. It hides the button when the device has only one camera.
	 */
	private void updateRotateButton(int currentCameraId) {
		if (Camera.getNumberOfCameras() > 1) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(currentCameraId, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				rotateButton.setImageResource(R.drawable.video_back_camera);
			} else {
				rotateButton.setImageResource(R.drawable.video_front_camera);
			}
			rotateButton.setVisibility(View.VISIBLE);
		} else {
			rotateButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * On failure, camera keeps its previous value. Callers have just released it to null, and
	 * onResume closes the screen when it stays null.
	 */
	private void openCamera(int cameraId) {
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			Log.e(App.TAG, e.getMessage(), e);
		}
	}

	private void setCameraDisplayOrientation(int cameraId, Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		// Front camera preview is mirrored, so the display orientation is compensated
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			orientationHint = (info.orientation + degrees) % 360;
			displayOrientation = (360 - orientationHint) % 360;
		} else {
			orientationHint = (info.orientation - degrees + 360) % 360;
			displayOrientation = orientationHint;
		}

		logDebug("Degrees: " + degrees + " orientation: " + info.orientation + " result: " + this.cameraId);
	}

	private void showRecordingState() {
		recording = true;
		rotateButton.setVisibility(View.INVISIBLE);
		recButton.setImageResource(R.drawable.video_stop);
		recLabel.setTextColor(getResources().getColor(R.color.rec_active));
		blinkAnimation.reset();
		recLabel.startAnimation(blinkAnimation);
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
	}

	/**
	 * Shared end of every recording, whether it succeeded or failed. It resets the controls and
	 * releases the recorder before giving the camera lock back. Only a recording without error
	 * leads to the send prompt.
	 */
	private void onRecordingStopped(boolean error) {
		recording = false;
		updateRotateButton(cameraId);
		recButton.setImageResource(R.drawable.video_rec);
		recLabel.setTextColor(getResources().getColor(R.color.rec));
		recLabel.clearAnimation();
		chronometer.stop();
		chronometer.setBase(SystemClock.elapsedRealtime());
		recorder.release();
		reconnectCamera();

		if (!error) {
			confirmSend();
		}
	}

	private void reconnectCamera() {
		try {
			camera.reconnect();
		} catch (IOException e) {
			Log.e(App.TAG, e.getMessage(), e);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public static void startForResult(Fragment fragment, int requestId) {
		fragment.startActivityForResult(new Intent(fragment.getActivity(), VideoCapture.class), requestId);
	}

	@Override
	public void onClick(View v) {
		if (v == recButton) {
			if (recording) {
				stopRecording();
			} else {
				startRecording();
			}
		} else if (v == rotateButton) {
			// Switch between the first two cameras
			cameraId = (cameraId + 1) % 2;
			releaseCamera();
			openCamera(cameraId);
			startPreview(preview.getHolder());
			updateRotateButton(cameraId);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_capture);

		preview = (SurfaceView) ViewFinder.find(this, R.id.preview);
		recButton = (ImageView) ViewFinder.find(this, R.id.rec_btn);
		recButton.setOnClickListener(this);
		rotateButton = (ImageView) ViewFinder.find(this, R.id.rotate_btn);
		rotateButton.setOnClickListener(this);
		chronometer = (Chronometer) ViewFinder.find(this, R.id.chronometer);
		// The chronometer and the label share the record button's listener. onClick reacts only to
		// recButton and rotateButton, so clicks on these two do nothing.
		chronometer.setOnClickListener(this);
		recLabel = (TextView) ViewFinder.find(this, R.id.rec_lbl);
		recLabel.setOnClickListener(this);

		SurfaceHolder holder = preview.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.cycled_fade);

	}

	@Override
	protected void onPause() {
		if (recording) {
			// A clip cut off by the pause is dropped and the screen returns to its idle state.
			onRecordingStopped(true);
		} else if (recorder != null) {
			recorder.release();
		}
		releaseCamera();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// An empty result, as when the request is interrupted, counts as denied, and the screen
		// closes.
		boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		if (!granted) {
			finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Request code 124 is sent, but the result handler only looks at the grant result, not the
		// code.
		if (!hasPermission(android.Manifest.permission.CAMERA)) {
			ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.CAMERA }, 124);
			return;
		}

		openCamera(cameraId);
		// startPreview and the button update still run, but startPreview returns at once while
		// camera is null.
		if (camera == null) {
			finish();
		}

		startPreview(preview.getHolder());
		updateRotateButton(cameraId);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		logDebug("Surface changed: " + holder);
		// The preview is stopped before it is restarted, so the new surface size and orientation
		// take effect.
		if (camera != null && preview.getHolder().getSurface() != null) {
			stopPreview();
			startPreview(holder);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		logDebug("Surface created: " + holder);
		startPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		logDebug("Surface destroed: " + holder);

	}

}
