/*
 * Plays one audio clip in a dialog, downloading it to a local file first when no copy is on disk.
 * Each onResume runs startPlayback, which either plays the stored file or starts
 * AudioDownloadTask. The task writes a ".part" file off the main thread and, once it finishes,
 * calls playFile. playFile prepares a MediaPlayer asynchronously; onPrepared starts it together
 * with the chronometer, whose ticks drive the progress bar, and onCompletion releases it and
 * enables replay. onPause and onDismiss both go through stopPlayback, which cancels the download
 * and releases the player.
 */
package app.attrs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import api.model.MediaClip;

import com.zennerel.dating.App;
import com.zennerel.dating.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.ResourceUtils;
import util.ViewFinder;
import args.ObjectArgKey;

public class AudioPlayerDialog extends BaseDialogFragment implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, Chronometer.OnChronometerTickListener
{
	private static final String TAG = "AudioPlayerDialog";
	/**
	 * Key under which showPlayer stores the clip in the fragment arguments, so onResume can read
	 * it back after the fragment is recreated.
	 */
	private static final ObjectArgKey audioKey = new ObjectArgKey("audio");
	/**
	 * Null while downloading and after completion or stop; every playFile call creates a new
	 * player, including a replay.
	 */
	private volatile MediaPlayer player;
	private View playLayout;
	private ProgressBar progressBar;
	private TextView loadingText;
	private TextView durationText;
	private Chronometer timer;
	private ImageButton replayButton;
	private boolean cached;
	/**
	 * Base name of the stored copy, "audioIn_" plus the clip id; the download task also reads it
	 * on its background thread.
	 */
	private volatile String cacheFileName;
	private String playingFile;
	private int durationSeconds;
	/**
	 * Expected size from the clip metadata, used only as the total in the loading text.
	 */
	private int totalBytes;
	private AudioDownloadTask downloadTask;

	private void showLoading()
	{
		updateLoadingProgress(0);
		playLayout.setVisibility(View.GONE);
	}

	private void showPlaying()
	{
		replayButton.setEnabled(false);
		loadingText.setVisibility(View.GONE);
		playLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing when the clip has no URL. The stored file name depends only on the clip id, so
	 * a clip downloaded once is played from disk when it is opened again; for example, id 17 maps
	 * to "audioIn_17".
	 */
	private void startPlayback(MediaClip audio)
	{
		String url = audio.getUrl();
		if (url == null || url.length() == 0)
			return;

		totalBytes = audio.getSizeBytes();
		durationSeconds = audio.getDurationSec();
		cacheFileName = "audioIn_" + audio.getId();
		// Only the final name counts here; a leftover ".part" file does not, so an unfinished
		// download starts over.
		boolean exists = App.getInstance().getPermanentFile(cacheFileName).exists();
		cached = false;
		if (exists)
			playFile(cacheFileName);
		else
		{
			showLoading();
			downloadTask = new AudioDownloadTask();
			Log.d("Audio", "downloadTask created: " + downloadTask);
			ResourceUtils.executeTask(downloadTask, new String[]{url});
		}
	}

	/**
	 * Called from startPlayback, from the download task after the file is complete, and from the
	 * replay button with the last played name. Preparation runs asynchronously, so playback only
	 * begins in onPrepared; if setting the data source fails, the error is logged and nothing
	 * starts.
	 */
	private void playFile(String fileName)
	{
		showPlaying();

		File file = App.getInstance().getPermanentFile(fileName);
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnPreparedListener(this);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try
		{
			player.setDataSource(file.getAbsolutePath());
			player.prepareAsync();
		}
		catch (IllegalArgumentException e)
		{
			Log.e(TAG, "", e);
		}
		catch (SecurityException e)
		{
			Log.e(TAG, "", e);
		}
		catch (IllegalStateException e)
		{
			Log.e(TAG, "", e);
		}
		catch (IOException e)
		{
			Log.e(TAG, "", e);
		}
		// Kept even when setting up the player failed, so replay tries the same file again.
		playingFile = fileName;
	}

	/**
	 * The clip goes into the arguments rather than a field so it survives recreation;
	 * "audioPlayer" is the tag for the fragment in the activity's manager.
	 */
	public static void showPlayer(FragmentActivity activity, MediaClip audio)
	{
		AudioPlayerDialog dlg = new AudioPlayerDialog();
		Bundle args = new Bundle();
		audioKey.put(args, audio);
		dlg.setArguments(args);
		dlg.show(activity.getSupportFragmentManager(), "audioPlayer");
	}

	/**
	 * cancel(false) does not interrupt the download thread; the task still reads to the end but
	 * skips the rename when cancelled, so a partial file never takes the final name.
	 */
	private void stopPlayback()
	{
		if (!cached)
		{
			if (downloadTask != null)
				downloadTask.cancel(false);
			if (player != null)
			{
				// A player still preparing is released too, so onPrepared never starts it.
				if (player.isPlaying())
					player.stop();
				player.release();
				player = null;
			}
		}
	}

	/**
	 * Byte counts are shown in whole kilobytes by integer division; for example, 5000 of 20480
	 * bytes reads as 4 of 20.
	 */
	private void updateLoadingProgress(int progressBytes)
	{
		String text = getResources().getString(R.string.loading_progress, progressBytes / 1024, totalBytes / 1024);
		loadingText.setText(text);
	}

	@Override
	public void onChronometerTick(Chronometer chronometer)
	{
		// Seconds since the chronometer base, rounded down: 2500 ms gives 2, which fills 2 units
		// of the progress bar whose max onPrepared sets.
		long delta = SystemClock.elapsedRealtime() - chronometer.getBase();
		delta /= 1000;
		progressBar.setProgress((int) delta);
		// Stops the timer once the elapsed seconds reach the clip length, even if the player's
		// completion arrives a little later.
		if (delta >= durationSeconds)
			chronometer.stop();
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// Completion is the only place the replay button is enabled again; showPlaying disables it
		// at the next start.
		replayButton.setEnabled(true);
		timer.stop();
		if (player != null)
		{
			player.release();
			player = null;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dlg = createDialog(R.layout.audio_play_dialog);
		loadingText = (TextView) ViewFinder.findDialogView(dlg, R.id.loading_progress);
		timer = (Chronometer) ViewFinder.findDialogView(dlg, R.id.time);
		timer.setOnChronometerTickListener(this);
		durationText = (TextView) ViewFinder.findDialogView(dlg, R.id.duration);
		progressBar = (ProgressBar) ViewFinder.findDialogView(dlg, R.id.progress_bar);
		playLayout = ViewFinder.findDialogView(dlg, R.id.play_layout);
		replayButton = (ImageButton) ViewFinder.findDialogView(dlg, R.id.replay_btn);
		replayButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				playFile(playingFile);
			}
		});

		Button closeButton = (Button) ViewFinder.findDialogView(dlg, R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});

		return dlg;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		stopPlayback();
		super.onDismiss(dialog);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Log.e(TAG, "audio playing error: " + what + " extra: " + extra);
		// Returning false lets MediaPlayer go on to call onCompletion, so an error also enables
		// replay and releases the player.
		return false;
	}

	@Override
	public void onPause()
	{
		// Because playback stops here, each onResume starts again from the beginning, either from
		// disk or with a fresh download.
		stopPlayback();
		super.onPause();
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		Context ctx = getContext();
		if (ctx == null) // no longer attached
			return;

		// The real length replaces the metadata value. Both the max and the tick check use whole
		// seconds: 7430 ms becomes 7, and the label is given 7000 ms.
		durationSeconds = mp.getDuration() / 1000;
		String text = getResources().getString(R.string.play_progress, (long) (durationSeconds * 1000));
		durationText.setText(text);
		progressBar.setProgress(0);
		progressBar.setMax(durationSeconds);
		mp.start();
		// The base is set right as the player starts, so the chronometer's seconds follow the
		// playback position.
		timer.setBase(SystemClock.elapsedRealtime());
		timer.start();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MediaClip audio = (MediaClip) audioKey.get(getArguments());
		startPlayback(audio);
	}

	private class AudioDownloadTask extends AsyncTask<String, Integer, Void>
	{
		@Override
		protected Void doInBackground(String... params)
		{
			// The only parameter is the clip URL passed in by startPlayback.
			String url = params[0];
			FileOutputStream fos = null;
			HttpURLConnection conn = null;
			try
			{
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestProperty("User-Agent", App.getUserAgent());
				// Asks for an uncompressed body so the count of bytes written matches the size
				// shown in the loading text.
				conn.setRequestProperty("Accept-Encoding", "identity");
				// The API session's cookies are sent along, so the server sees the same session as
				// the API client.
				String[] cookies = App.getApiSession().getCookieStrings();
				if (cookies.length > 0)
					conn.setRequestProperty("Cookie", TextUtils.join("; ", cookies));
				InputStream ins = conn.getInputStream();
				InputStream input = new BufferedInputStream(ins, 4096);
				// Written beside the name that startPlayback checks for before deciding to download,
				// and given that name only once the whole clip has arrived.
				fos = App.getInstance().openFileOutput(cacheFileName + ".part", Context.MODE_PRIVATE);
				byte data[] = new byte[4096];
				int total = 0;
				int read;
				while ((read = input.read(data)) != -1)
				{
					fos.write(data, 0, read);
					total += read;
					// Reports the running total after each chunk; onProgressUpdate receives it on
					// the main thread.
					publishProgress(total);
				}
				input.close();
				if (!isCancelled())
					App.getInstance().getPermanentFile(cacheFileName + ".part").renameTo(App.getInstance().getPermanentFile(cacheFileName));
			}
			catch (IOException e)
			{
				// ignore
			}
			finally
			{
				if (fos != null)
				{
					try
					{
						fos.close();
					}
					catch (IOException e)
					{
					}
				}
				if (conn != null)
					conn.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			// A dialog that is no longer visible does not start a player, nor does a failed download.
			if (isShowing() && App.getInstance().getPermanentFile(cacheFileName).exists())
				playFile(cacheFileName);
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// Skipped once the dialog is off screen, since its views are no longer shown.
			int progress = values[0];
			if (isShowing())
				updateLoadingProgress(progress);
		}

	}
}
