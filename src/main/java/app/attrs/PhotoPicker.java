/*
 * Two callers can use this picker: a fragment through takePhoto and pickFromGallery, or an
 * activity through showPhotoSourceDialog followed by handlePhotoChoice with the tapped item. Both
 * camera paths build their intent in createCameraIntent, which stores the new file's Uri in
 * cameraUri before the camera starts. That field is the only state shared between launching the
 * camera and handleActivityResult, which turns a finished shot into an ActivityResult. The host
 * must pass its onActivityResult calls to handleActivityResult, and should wrap recreation with
 * saveState and restoreState. startCamera does no permission check, so it is the call to make once
 * the camera permission is held.
 */
package app.attrs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.zennerel.dating.App;
import com.zennerel.dating.AppUtils;
import com.zennerel.dating.R;

import util.ResourceUtils;

/**
 * The photo chooser App holds: a photo from the camera (into a new file of the app's pictures,
 * after asking for the camera permission with request code 124) or from the gallery. The
 * screen hands its activity results to handleActivityResult, which gives the picked photo or
 * null. The camera file's Uri survives a restart through saveState/restoreState.
 */
public class PhotoPicker {

    /**
     * These request codes are how results are told apart: gallery results are matched by the
     * ImagePicker built with GALLERY_REQUEST, and camera results by CAMERA_REQUEST.
     */
    private static final int GALLERY_REQUEST = 10;
    private static final int CAMERA_REQUEST = 11;
    private static final int CAMERA_PERMISSION_REQUEST = 124;

    private final String appName;
    private final ImagePicker gallery = new ImagePicker(GALLERY_REQUEST);
    /**
     * Set each time a camera intent is built and cleared once an OK camera result is returned.
     * When it is null, no shot is pending, so a camera result arriving then gives null.
     */
    private Uri cameraUri;

    public PhotoPicker(String appName) {
        this.appName = appName;
    }

    public void takePhoto(Fragment fragment) {
        Context context = fragment.requireContext();
        // Without the permission, the camera is not launched here; only the permission request
        // goes out.
        if (ResourceUtils.hasPermission(context, Manifest.permission.CAMERA)) {
            fragment.startActivityForResult(createCameraIntent(context), CAMERA_REQUEST);
        } else {
            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    public void pickFromGallery(Fragment fragment) {
        gallery.startPickFromFragment(fragment);
    }

    /** Camera (item 0) or gallery (item 1); the listener gets the choice. */
    public void showPhotoSourceDialog(Activity activity, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setItems(R.array.photo_sources, listener).show();
    }

    /**
     * Any item other than 0 opens the gallery, so which = 1 picks from the gallery, and only item
     * 0 leads to the camera.
     */
    public void handlePhotoChoice(Activity activity, int which) {
        if (which != 0) {
            gallery.startPickFromActivity(activity);
        } else if (ResourceUtils.hasPermission(activity, Manifest.permission.CAMERA)) {
            startCamera(activity);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST);
        }
    }

    public void startCamera(Activity activity) {
        activity.startActivityForResult(createCameraIntent(activity), CAMERA_REQUEST);
    }

    public ActivityResult handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (gallery.isPickResult(requestCode, resultCode)) {
            return gallery.readImage(activity.getContentResolver(), data);
        }
        // All three must hold. A cancelled shot gives null and leaves cameraUri as it was, until
        // the next camera intent replaces it.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK && cameraUri != null) {
            ActivityResult result = new ActivityResult(cameraUri);
            // Clearing the field makes a second delivery of the same result give null, not the old
            // photo again.
            cameraUri = null;
            return result;
        }
        // Other request codes, a cancelled shot, or a camera result with no pending Uri all end
        // here.
        return null;
    }

    public void saveState(Bundle state) {
        // Stored under the same "cameraUri" key that restoreState reads. A null is stored too when
        // no shot is pending.
        state.putParcelable("cameraUri", cameraUri);
    }

    public void restoreState(Bundle state) {
        cameraUri = state.getParcelable("cameraUri");
    }

    private Intent createCameraIntent(Context context) {
        // The file is made and its Uri kept before launch, because the camera writes into
        // EXTRA_OUTPUT and the result's data is never read for a camera shot.
        cameraUri = App.getInstance().getFileUri(AppUtils.createImageFile(context, appName));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // This grant lets the camera app write into the app's file Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
