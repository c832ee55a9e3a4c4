/*
 * Records push-to-talk voice clips for the chat: pressing the capture view starts a MediaRecorder,
 * and releasing it stops recording half a second later. bindViews must run before prepareRecorder,
 * which uses the animator, and prepareRecorder must have run before a press can record. Each
 * stopRecording stores the file name and duration, tells the chat, then prepares a fresh recorder
 * that writes to the next numbered file. Reaching the maximum length stops recording through
 * onInfo.
 */
package app.attrs;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.zennerel.dating.App;
import com.zennerel.dating.AppUtils;
import com.zennerel.dating.ChatFragment;
import com.zennerel.dating.R;

import java.io.File;
import java.io.IOException;

import util.ViewFinder;

public class AudioRecorder implements MediaRecorder.OnInfoListener, View.OnTouchListener
{
	private ChatFragment chat;
	private MediaRecorder recorder;
	private String currentFileName;
	/**
	 * Counter behind the output names audioOut_0.mp4, audioOut_1.mp4 and so on; it starts at 0 for
	 * each new AudioRecorder.
	 */
	private int fileIndex;
	private volatile boolean recording;
	/**
	 * Holds the wall-clock start while recording, and after stopRecording the length in
	 * milliseconds; started at 1000 and stopped at 4200 gives 3200.
	 */
	private long startTime;
	private String lastRecordingPath;
	private RecordAnimator animator;
	private Chronometer timer;
	private View captureView;
	/**
	 * Passed to setMaxDuration, so it is in milliseconds.
	 */
	private final int maxDuration;

	public AudioRecorder(ChatFragment chat, int maxDuration)
	{
		this.chat = chat;
		this.maxDuration = maxDuration;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public String getLastRecordingPath()
	{
		return lastRecordingPath;
	}

	public void bindViews(View fragmentView)
	{
		captureView = fragmentView.findViewById(R.id.capture);
		captureView.setOnTouchListener(this);
		timer = (Chronometer) fragmentView.findViewById(R.id.chronometer);

		ImageView imageView = (ImageView) ViewFinder.findView(fragmentView, R.id.anim_view);
		animator = new RecordAnimator(imageView);
	}

	public boolean isRecording()
	{
		return recording;
	}

	/**
	 * Builds the recorder for the next take, a mono AMR narrowband clip at 8000 Hz. Source, format
	 * and encoder are set in the order MediaRecorder requires; if any setting throws, recorder
	 * stays null and startRecording ignores presses.
	 */
	public void prepareRecorder()
	{
		currentFileName = "audioOut_" + fileIndex + ".mp4";
		fileIndex++;

		recorder = new MediaRecorder();
		try
		{
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setMaxDuration(maxDuration);
			recorder.setOnInfoListener(this);
			recorder.setAudioChannels(1);
			recorder.setAudioEncodingBitRate(24000);
			recorder.setAudioSamplingRate(8000);
		}
		catch (RuntimeException ex)
		{
			recorder = null;
			return;
		}

		File f = App.getInstance().getPermanentFile(currentFileName);
		recorder.setOutputFile(f.getAbsolutePath());
		try
		{
			recorder.prepare();
		}
		catch (IllegalStateException e)
		{
			Log.e("AudioRecord", "", e);
		}
		catch (IOException e)
		{
			Log.e("AudioRecord", "", e);
		}

		animator.showIdle();
	}

	public void releaseRecorder()
	{
		if (recorder != null)
		{
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * recorder.start() can throw, and it runs before recording is set, so a failed start leaves
	 * the state idle and onTouch shows the microphone message.
	 */
	public void startRecording()
	{
		if (isRecording())
			return;
		if (recorder == null)
			return;

		recorder.start();

		startTime = System.currentTimeMillis();
		recording = true;

		timer.setBase(SystemClock.elapsedRealtime());
		timer.start();
		animator.pulse();
	}

	public void stopRecording()
	{
		if (!recording)
			return;
		if (recorder == null)
			return;

		try
		{
			// stop() throws when no valid audio was captured; the failure is logged and the steps
			// below still run, so the recorder is released and replaced.
			recorder.stop();
		}
		catch (RuntimeException stopException)
		{
			Log.w(App.TAG, stopException.getMessage(), stopException);
		}
		startTime = System.currentTimeMillis() - startTime;
		recording = false;
		animator.reset();
		recorder.reset();
		recorder.release();
		timer.stop();
		timer.setBase(SystemClock.elapsedRealtime());
		// This is the bare file name, not an absolute path; it resolves under the app's permanent
		// files, as the output file did.
		lastRecordingPath = currentFileName;

		chat.onAudioRecordFinished();

		// Prepares the next take at once, so a new press can start straight away.
		prepareRecorder();
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra)
	{
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
			stopRecording();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev)
	{
		if (v == captureView)
		{
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_DOWN)
			{
				try
				{
					startRecording();
				}
				catch (Exception e)
				{
					AppUtils.showSnackbarResIdOnView(v, R.string.microphone_not_supported);
				}
				captureView.setPressed(true);
			}
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			{
				// stop the recording after a short delay
				if (isRecording())
				{
					// Capture continues for 500 ms after the finger lifts, and setPressed(false)
					// waits for the same delay; the Handler posts to the thread that handles the
					// touch.
					new Handler().postDelayed(new Runnable()
					{
						public void run()
						{
							stopRecording();
							captureView.setPressed(false);
						}
					}, 500);
				}
				else
					captureView.setPressed(false);
			}
			// Consuming the down event is what lets the capture view receive the matching up or
			// cancel.
			return true;
		}
		return false;
	}

	/**
	 * Draws the recording indicator: pulse grows the white circle by 30% around its centre over
	 * 300 ms, then swaps to the pink circle and stretches it horizontally from zero to full width
	 * over another 300 ms.
	 */
	private static class RecordAnimator
	{
		private final ImageView icon;
		private final ScaleAnimation growAnimation;
		private final ScaleAnimation shrinkAnimation;

		public RecordAnimator(ImageView icon)
		{
			this.icon = icon;
			growAnimation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			growAnimation.setDuration(300);
			shrinkAnimation = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			shrinkAnimation.setDuration(300);
		}

		public void reset()
		{
			icon.clearAnimation();
			icon.setVisibility(View.INVISIBLE);
		}

		public void showIdle()
		{
			icon.setVisibility(View.INVISIBLE);
			icon.setImageResource(R.drawable.white_circle_bg);
		}

		public void pulse()
		{
			growAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation animation)
				{
					icon.setImageResource(R.drawable.white_circle_bg);
					icon.setVisibility(View.VISIBLE);
				}

				public void onAnimationEnd(Animation animation)
				{
					icon.setImageResource(R.drawable.pink_circle_bg);
					icon.startAnimation(shrinkAnimation);
				}

				public void onAnimationRepeat(Animation animation)
				{
				}
			});

			icon.startAnimation(growAnimation);
		}
	}

}
