/*
 * Looks up a gif by its code through the Giphy API and either shows it in an ImageView or opens
 * its page. Both entry points build the same request URL, taking the host from the giphy.base.url
 * system property when set, and fetch it with ApiCall. A GiphyResponse parses the JSON data object
 * into a GiphyImage. An anonymous EmptyRequestListener overrides only the callbacks each method
 * needs.
 */
package app.attrs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import api.ApiCall;
import api.Request;
import api.Response;
import json.JsonParsable;
import util.ResourceUtils;
import com.zennerel.dating.App;
import com.zennerel.dating.R;

import org.json.JSONObject;

public abstract class GiphyLoader {

    /**
     * The code is appended to the path as given; the callback sizes imageView and loads the
     * fixed_height rendition into it with Glide.
     */
    public static void loadGif(String code, final ImageView imageView) {
        String url = System.getProperty("giphy.base.url", "http://api.giphy.com") + "/v1/gifs/" + code + "?api_key=YOUR_GIPHY_API_KEY";
        ApiCall request = new ApiCall(App.getApiSession(), new EmptyRequestListener() {

            private void showFallback() {
            }

            @Override
            public void onResponse(Request req, Response res) {
                GiphyImage image = ((GiphyResponse) res).getImage();
                // gifUrl stays null without a fixed_height entry and is empty when that entry has
                // no url; TextUtils.isEmpty sends both cases to showFallback.
                String url = image == null ? null : image.getGifUrl();
                if (!TextUtils.isEmpty(url)) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    // Keeps the aspect ratio at a 100 dp height: a 200 x 100 gif becomes 200 dp
                    // wide, a 480 x 200 one 240 dp, with integer division dropping any fraction.
                    params.width = ResourceUtils.dpToPx(imageView.getResources(), image.getWidth() * 100 / image.getHeight());
                    params.height = ResourceUtils.dpToPx(imageView.getResources(), 100);
                    try {
                        // Loads the URL as an animated gif, caches the transformed result on disk,
                        // keeps memory caching on and shows giphy_wait until the gif arrives.
                        // Glide.with can throw IllegalArgumentException, for example for a
                        // destroyed activity, and the catch sends that to showFallback.
                        com.bumptech.glide.Glide.with(imageView.getContext()).load(url)
                                .asGif()
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                                .skipMemoryCache(false)
                                .placeholder(R.drawable.giphy_wait)
                                .fitCenter().crossFade()
                                .into(imageView);
                    } catch (IllegalArgumentException e) {
                        showFallback();
                    }

                } else {
                    showFallback();
                }
            }

            @Override
            public void onHttpError(Request req, int status, String statusText) {
                showFallback();
            }
        }, new GiphyResponse());
        request.fetch(url, "application/json");
    }

    /**
     * Requests the gif's metadata by code, then opens its giphy page in the browser.
     */
    public static void openGif(final Activity activity, String code) {
        String url = System.getProperty("giphy.base.url", "http://api.giphy.com") + "/v1/gifs/" + code + "?api_key=YOUR_GIPHY_API_KEY";
        ApiCall request = new ApiCall(App.getApiSession(), new EmptyRequestListener() {
            @Override
            public void onResponse(Request req, Response res) {
                GiphyImage image = ((GiphyResponse) res).getImage();
                // Opens the gif's page from the top-level url field, not the fixed_height file;
                // without that field nothing happens, and HTTP errors fall to the inherited no-op.
                if (image != null && !TextUtils.isEmpty(image.url)) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(image.url)));
                }
            }
        }, new GiphyResponse());
        request.fetch(url, "application/json");
    }

    /**
     * Parsed form of one gif record: its id, page url and the fixed_height,
     * fixed_height_downsampled and fixed_height_small renditions, of which only fixed_height has
     * getters.
     */
    public static class GiphyImage implements JsonParsable {

        private String id, url, smallUrl, downsampledUrl, gifUrl;
        private int width, height, size, smallWidth, smallHeight, smallSize, downsampledWidth, downsampledHeight, downsampledSize;

        @Override
        public void parseJson(JSONObject json) {
            // optString and optInt return an empty string and 0 for missing keys, so absent fields
            // never throw; a missing rendition object leaves its fields null or 0.
            id = json.optString("id");
            url = json.optString("url");
            JSONObject images = json.optJSONObject("images");
            if (images != null) {
                // fixed
                JSONObject object = images.optJSONObject("fixed_height");
                if (object != null) {
                    gifUrl = object.optString("url");
                    width = object.optInt("width");
                    height = object.optInt("height");
                    size = object.optInt("size");
                }
                // fixed_height_downsampled
                object = images.optJSONObject("fixed_height_downsampled");
                if (object != null) {
                    downsampledUrl = object.optString("url");
                    downsampledWidth = object.optInt("width");
                    downsampledHeight = object.optInt("height");
                    downsampledSize = object.optInt("size");
                }
                // fixed_height_small
                object = images.optJSONObject("fixed_height_small");
                if (object != null) {
                    smallUrl = object.optString("url");
                    smallWidth = object.optInt("width");
                    smallHeight = object.optInt("height");
                    smallSize = object.optInt("size");
                }
            }
        }

        public int getHeight() {
            return height;
        }

        public String getGifUrl() {
            return gifUrl;
        }

        public int getWidth() {
            return width;
        }

        @Override
        public GiphyImage newInstance() {
            return new GiphyImage();
        }

    }

    private static class GiphyResponse extends Response {

        private GiphyImage image;

        @Override
        public void parseJson(JSONObject json) {
            // Without a "data" object the image stays null, and onResponse takes the fallback path.
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                image = new GiphyImage();
                image.parseJson(data);
            }
        }

        public GiphyImage getImage() {
            return image;
        }

    }
}
