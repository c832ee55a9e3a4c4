/*
 * Shows a modal dialog for one of the user's photos, offering to make it the main photo or to
 * remove it. The static show method stores the Image in the fragment arguments, and onCreateDialog
 * reads it back, loads it into the preview with the session user's gender background and
 * placeholder, and wires both buttons. Each button closes the dialog and then hands the photo to
 * the host activity through PhotoEditListener, so the activity, not the dialog, carries out the
 * change.
 */
package com.zennerel.dating;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import api.model.UserProfile;

import args.ImageArgument;
import app.attrs.ActionClickListener;
import app.attrs.BaseDialogFragment;
import util.ViewFinder;

import com.zennerel.backend.models.Image;

public class PhotoEditDialog extends BaseDialogFragment {

    /**
     * Callbacks the host activity implements to receive the chosen action; each one gets the same
     * Image the dialog was shown with.
     */
    public interface PhotoEditListener {
        void onSetMain(Image photo);
        void onRemove(Image photo);
    }

    private static final ImageArgument ARG = new ImageArgument("photo");

    public static void show(FragmentActivity activity, Image image) {
        PhotoEditDialog dialog = new PhotoEditDialog();
        Bundle args = new Bundle();
        ARG.put(args, image);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "editPhoto");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = createDialog(R.layout.edit_photo_dialog);
        Image photo = null;
        Bundle args = getArguments();
        if (args != null) {
            photo = (Image) ARG.get(args);
        }
        ImageView photoView = (ImageView) ViewFinder.find(d, R.id.photo);
        UserProfile profile = App.getInstance().getSessionState().getUser();
        profile.getGender().applyBackgroundFallback(photoView);
        profile.getGender().applyPlaceholder(photoView);
        AppUtils.loadImage(photoView, photo.getUrl());
        // A final copy is needed because photo is reassigned above, and the anonymous listeners
        // below can only capture final or effectively final locals.
        final Image photoRef = photo;
        Button button = (Button) ViewFinder.find(d, R.id.set_main_btn);
        // Both listeners get the inherited clickLock, so one guard covers the two buttons; dismiss
        // runs before the host is told, and if the activity is gone or does not implement
        // PhotoEditListener the click only closes the dialog.
        button.setOnClickListener(new ActionClickListener(clickLock) {
            @Override
            public void onGuardedClick(View v) {
                dismiss();
                Activity activity = getActivity();
                if (activity instanceof PhotoEditListener) {
                    PhotoEditListener listener = (PhotoEditListener) activity;
                    listener.onSetMain(photoRef);
                }
            }
        });
        button = (Button) ViewFinder.find(d, R.id.remove_btn);
        button.setOnClickListener(new ActionClickListener(clickLock) {
            @Override
            public void onGuardedClick(View v) {
                dismiss();
                Activity activity = getActivity();
                if (activity instanceof PhotoEditListener) {
                    PhotoEditListener listener = (PhotoEditListener) activity;
                    listener.onRemove(photoRef);
                }
            }
        });
        return d;
    }
}
