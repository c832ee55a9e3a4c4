/*
 * Plays a video by first caching it as a private app file and then handing that file to an
 * external player through a view intent. On the first resume the video from the arguments is
 * opened from the cache or downloaded in the background while the dialog shows kilobyte progress,
 * and the player opens once the finished file exists. The replay button repeats the same path, and
 * dismissing the dialog cancels a running download. The played flag in the arguments keeps
 * playback from restarting whenever the dialog resumes.
 */
package app.attrs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import api.model.MediaFile;

import com.zennerel.dating.App;
import com.zennerel.dating.AppUtils;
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
import args.BooleanArgument;
import args.ObjectArgKey;

public class VideoPlayerDialog extends BaseDialogFragment {

    /**
     * Argument keys for the video to play and for whether playback has already started in this
     * dialog.
     */
    private static final ObjectArgKey videoArg = new ObjectArgKey(
            "video");

    private static final BooleanArgument playedArg = new BooleanArgument(
            "played");

    /**
     * Written on the main thread in startPlayback and read on the download thread; it is the name
     * without the .part suffix.
     */
    private volatile String cacheFileName;

    private int duration;

    private String previewUrl;

    private View playLayout;

    private TextView progressView;

    private ImageButton replayButton;

    private ImageView previewImage;

    private VideoDownloadTask downloadTask;

    /**
     * Expected size from the video metadata, used only as the total in the progress text; the
     * download counts its bytes in its own local.
     */
    private int totalBytes;

    // Downloads the video into the app's private files, reporting the bytes copied so far
    private class VideoDownloadTask extends AsyncTask<String, Integer, Void> {

        protected Void doInBackground(String... urls) {
            String url = urls[0];
            HttpURLConnection connection = null;
            FileOutputStream output = null;
            try {
                URL netUrl = new URL(url);
                connection = (HttpURLConnection) netUrl.openConnection();
                connection.setRequestProperty("User-Agent", App.getUserAgent());
                // Asks the server not to compress the body, so the counted bytes are the stored
                // file's bytes.
                connection.setRequestProperty("Accept-Encoding", "identity");
                String[] cookies = App.getApiSession().getCookieStrings();
                // Session cookies are sent joined with "; " only when there are any, e.g. a=1;
                // b=2.
                if (cookies.length > 0)
                    connection.setRequestProperty("Cookie", TextUtils.join("; ", cookies));
                InputStream inputStream = connection.getInputStream();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(
                        inputStream, 4 * 1024);
                // Written beside the cached name, which it takes only once the whole video arrived.
                output = App.getInstance().openFileOutput(cacheFileName + ".part",
                        Context.MODE_PRIVATE);
                byte[] buffer = new byte[4096];
                int bytesRead;
                int totalBytes = 0;
                while ((bytesRead = bufferedInputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                    totalBytes += bytesRead;
                    // Reports the running total, e.g. 12288 bytes after three full reads, shown as
                    // 12 KB.
                    publishProgress(totalBytes);
                }
                bufferedInputStream.close();
                // Cancelling does not stop the read loop; it only skips this rename, leaving the
                // data under the .part name.
                if (!isCancelled()) {
                    App.getInstance().getPermanentFile(cacheFileName + ".part")
                            .renameTo(App.getInstance().getPermanentFile(cacheFileName));
                }
            } catch (IOException e) {
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Returns normally even after an IOException, so onPostExecute still runs, but the
            // player opens only if the whole file arrived.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // AsyncTask does not call onPostExecute after cancel, so a dismissed dialog does not
            // open the player.
            playDownloadedVideo(result);
        }

        protected void onProgressUpdate(Integer... progress) {
            reportProgress(progress);
        }

        protected void reportProgress(Integer... progress) {
            int totalCopied = progress[0];
            updateProgress(totalCopied);
        }

        protected void playDownloadedVideo(Void result) {
            if (App.getInstance().getPermanentFile(cacheFileName).exists())
                playCachedFile(cacheFileName);
        }
    }

    private void updateProgress(int totalCopied) {
        // Progress can arrive after the fragment has detached; without a context getResources
        // would throw, so the update is dropped.
        if (getContext() == null) {
            return;
        }
        // Both values are shown in whole KB, so 5000 of 20480 bytes displays as 4 and 20.
        String progress = getResources().getString(R.string.loading_progress,
                totalCopied / 1024, totalBytes / 1024);
        progressView.setText(progress);
    }

    private void playCachedFile(String cacheFileName) {
        showVideo();

        File file = App.getInstance().getPermanentFile(cacheFileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(App.getInstance().getFileUri(file), "video/mp4");
        // Lets the receiving player read the app's file Uri for this intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().startActivity(intent);
    }

    private void showLoading() {
        updateProgress(0);
        progressView.setVisibility(View.VISIBLE);
        playLayout.setVisibility(View.GONE);
    }

    private void showVideo() {
        AppUtils.loadImage(previewImage, previewUrl);
        progressView.setVisibility(View.GONE);
        playLayout.setVisibility(View.VISIBLE);
    }

    private void startPlayback(MediaFile video) {
        String url = video.getUrl();
        // A video without a URL does nothing: no loading view and no download.
        if (url == null || url.length() == 0) {
            return;
        }
        totalBytes = video.getSizeBytes();
        duration = video.getDurationSec();
        previewUrl = video.getPreviewUrl();
        // The name depends only on the video id, e.g. id 17 gives videoIn_17.
        cacheFileName = "videoIn_" + video.getId();
        // A file already present under the same name skips the download entirely. Only a download
        // that ran to the end gives a file this name.
        boolean cached = App.getInstance().getPermanentFile(cacheFileName).exists();
        if (cached) {
            playCachedFile(cacheFileName);
        } else {
            showLoading();
            downloadTask = new VideoDownloadTask();
            ResourceUtils.executeTask(downloadTask, url);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = createDialog(R.layout.video_play_dialog);
        progressView = (TextView) ViewFinder.findView(dialog, R.id.loading_progress);
        playLayout = ViewFinder.findView(dialog, R.id.play_layout);
        replayButton = (ImageButton) ViewFinder.findView(dialog, R.id.replay_btn);
        replayButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                MediaFile video = (MediaFile) videoArg.get(getArguments());
                startPlayback(video);
            }
        });
        previewImage = playLayout.findViewById(R.id.preview);
        Button closeBtn = dialog.findViewById(R.id.close);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (downloadTask != null) {
            // cancel(false) does not interrupt the running read loop; it blocks the rename and
            // onPostExecute.
            downloadTask.cancel(false);
        }
        super.onDismiss(dialog);
    }

    public static void show(FragmentActivity context, MediaFile video) {
        VideoPlayerDialog playDialog = new VideoPlayerDialog();
        Bundle args = new Bundle();
        videoArg.put(args, video);
        playedArg.put(args, false);
        playDialog.setArguments(args);
        playDialog.show(context.getSupportFragmentManager(), "videoPlayer");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag lives in the arguments bundle, so playback starts once per dialog even when it
        // resumes again, e.g. after returning from the player.
        if (!playedArg.get(getArguments())) {
            startPlayback((MediaFile) videoArg.get(getArguments()));
            playedArg.put(getArguments(), true);
        }
    }
}
