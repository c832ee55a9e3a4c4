package api;

import android.os.AsyncTask;

/**
 * Downloads one picture in the background (a GET through the API client, with its cookies) and
 * hands the bytes, or null when the download failed, to onImageLoaded on the main thread.
 */
public abstract class ImageLoadTask extends AsyncTask<Void, Void, byte[]> {

    private final ApiClient apiClient;
    private final String url;

    public ImageLoadTask(ApiClient apiClient, ImageLoader imageLoader, String url) {
        this.apiClient = apiClient;
        this.url = url;
    }

    @Override
    protected byte[] doInBackground(Void... params) {
        return ImageLoader.download(apiClient.getClient(), url);
    }

    @Override
    protected void onPostExecute(byte[] data) {
        onImageLoaded(data);
    }

    protected abstract void onImageLoaded(byte[] data);
}
