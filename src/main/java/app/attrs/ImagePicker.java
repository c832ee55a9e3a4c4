/*
 * Starts a system image picker under a fixed request code, recognizes its result and reads the
 * chosen image's path, orientation and size from the media provider into an ActivityResult.
 * Callers start the pick from an activity or fragment, check isPickResult in onActivityResult,
 * then pass the returned intent to readImage.
 */
package app.attrs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.zennerel.dating.App;

public class ImagePicker {

    private final int requestCode;

    public ImagePicker(int requestCode) {
        this.requestCode = requestCode;
    }

    private Intent createPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    public ActivityResult readImage(ContentResolver resolver, Intent imageReturnedIntent) {
        // A null intent or a missing data Uri means nothing was picked, so null is returned rather
        // than a result.
        if (imageReturnedIntent == null || imageReturnedIntent.getData() == null) {
            return null;
        }
        ActivityResult result = new ActivityResult(imageReturnedIntent.getData());
        String[] cols = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        Cursor cursor = null;
        // A failing query is only logged; the result is then returned with its Uri and the default
        // metadata.
        try {
            cursor = resolver.query(result.getUri(), cols, null, null, null);
        } catch (Exception e) {
            Log.e(App.TAG, e.getMessage(), e);
        }
        if (cursor != null) {
            try {
                // Only the first row is read, with columns in the order of cols: path,
                // orientation, width, height.
                if (cursor.moveToFirst()) {
                    result.setFilePath(cursor.getString(0));
                    result.setOrientation(cursor.getInt(1));
                    result.setWidth(cursor.getInt(2));
                    result.setHeight(cursor.getInt(3));
                }
            } catch (IllegalStateException e) {
                Log.e(App.TAG, e.getMessage(), e);
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    public boolean isPickResult(int requestCode, int resultCode) {
        // True only for this picker's own code with RESULT_OK, so cancelled picks and other
        // requests are ignored.
        return this.requestCode == requestCode && resultCode == Activity.RESULT_OK;
    }

    public void startPickFromActivity(Activity activity) {
        activity.startActivityForResult(createPickIntent(), requestCode);
    }

    public void startPickFromFragment(Fragment fragment) {
        fragment.startActivityForResult(createPickIntent(), requestCode);
    }
}
