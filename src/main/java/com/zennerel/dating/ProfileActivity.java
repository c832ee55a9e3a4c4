/*
 * Shows the signed-in user's own profile as four tabs (gifts, want-date list, photo grid and
 * profile editing), swapping one fragment at a time into a single content container and
 * remembering it in currentFragment. On creation it picks the photo grid or the info tab, then
 * reloads the profile from the server and passes the new copy to the shown fragment if that
 * fragment takes profile updates. Photo edits reported by PhotoEditDialog change the session's
 * photo list first, refresh the visible grid, and only then send the matching server request. It
 * also holds the account-removal dialog that the settings screen reuses.
 */
package com.zennerel.dating;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zennerel.backend.models.Image;

import java.util.List;

import api.Request;
import api.Response;
import api.model.UserProfile;
import app.attrs.ClickListener;
import app.attrs.ProfileListener;
import app.response.UserResponse;
import util.ViewFinder;
import args.BooleanArgument;

public class ProfileActivity
    extends BaseActivity
    implements PhotoEditDialog.PhotoEditListener
{
    /**
     * Intent extra that startWithPhotosTab writes and onCreate reads to decide whether the photo
     * grid opens first.
     */
    private static final BooleanArgument PHOTOS_TAG = new BooleanArgument("toPhotos");
    /**
     * Set by showTab on every tab switch; syncProfile and clearBusy forward to it only when it
     * implements the type they need.
     */
    private Fragment currentFragment;
    private TextView photosCountView;
    private TextView giftsCountView;
    private Button giftsButton;
    private Button encountersButton;
    private Button photosButton;
    private Button infoButton;

    /**
     * Static so other screens, such as SettingsActivity, can pass themselves as host. On yes, the
     * removal request is sent, the saved credentials are set to empty strings and the login screen
     * is started right after the request call, not from its callback; no just closes the dialog.
     */
    public static void showRemoveProfileDialog(final BaseActivity host)
    {
        // ask user
        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        builder.setTitle(R.string.remove_profile);
        builder.setMessage(R.string.remove_profile_text);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                host.api.removeAccount(new ActivityCallback(host));
                // clear saved credentials
                host.app.saveCredentials("", "");
                LogRegActivity.start(host);
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    @Override
    protected void uploadPhoto(Uri data)
    {
        super.uploadPhoto(data);
        // An uploaded photo lands on the full photo grid and replaces whatever tab was showing.
        showPhotosTab(true);
    }
    /**
     * Finds the grid by the tag that showPhotosTab gives it, and does nothing when the photos tab
     * is not the fragment currently on screen.
     */
    private void refreshPhotosFragment()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("photosFragment");
        if (fragment instanceof PhotoGridFragment && fragment.isVisible()) {
            PhotoGridFragment gridFragment = (PhotoGridFragment)fragment;
            gridFragment.refresh();
        }
    }


    /**
     * The loaded profile replaces the session user, and the current fragment is told about it only
     * if it implements ProfileListener.
     */
    private void syncProfile()
    {
        api.loadOwnProfile(new ActivityCallback(this) {
            @Override
            protected void onSuccess(Request mRequest, Response response)
            {
                UserProfile oldProfile;

                App app;

                app = App.getInstance();
                oldProfile = app.getSessionState().getUser();
                UserResponse user;
                UserProfile newProfile;
                user = (UserResponse) response;
                newProfile = user.getUser();
                // The four view flags are copied from the previous session copy and favourite is
                // forced to true, so these client-side values survive the replacement; the session
                // must already hold a user here.
                newProfile.setViewGuests(oldProfile.isViewGuests());
                newProfile.setViewWhoFavMe(oldProfile.isViewWhoFavMe());
                newProfile.setViewWhoLikesMe(oldProfile.isViewWhoLikesMe());
                newProfile.setViewLikers(oldProfile.isViewLikers());
                newProfile.setFavourite(true);
                app.getSessionState().setUser(newProfile);
                if (currentFragment instanceof ProfileListener) {
                    ((ProfileListener)currentFragment).onProfileLoaded(newProfile);
                }
            }
        });
    }

    private void deleteImageRemote(Image image)
    {
        api.removePhoto(image.getId(), new ActivityCallback(this));
    }

    private void setPrimaryImage(Image image)
    {
        api.saveDefaultImage(image.getId(), new ActivityCallback(this));
    }

    public static void start(Context context)
    {
        startWithPhotosTab(context, false);
    }
    /**
     * With photos true, onCreate opens the photo grid even when the user already has an avatar.
     */
    public static void startWithPhotosTab(Context context, boolean photos)
    {
        Intent intent = new Intent(context, ProfileActivity.class);
        PHOTOS_TAG.put(intent, photos);
        context.startActivity(intent);
    }

    /**
     * Each flag is true for a tab that stays clickable; the shown tab's button is disabled and
     * marked selected. For example, showInfoTab passes true, true, true, false, so only the info
     * button is disabled and selected. replace drops whatever fragment the container held.
     */
    private void showTab(
        boolean giftsEnabled,
        boolean encontersEnabled,
        boolean photosEnabled,
        boolean infoEnabled,
        Fragment fragment,
        String tag)
    {
        giftsButton.setEnabled(giftsEnabled);
        encountersButton.setEnabled(encontersEnabled);
        photosButton.setEnabled(photosEnabled);
        infoButton.setEnabled(infoEnabled);

        giftsButton.setSelected(!giftsEnabled);
        encountersButton.setSelected(!encontersEnabled);
        photosButton.setSelected(!photosEnabled);
        infoButton.setSelected(!infoEnabled);

        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTran = fManager.beginTransaction();
        fTran.replace(R.id.content_fragment, fragment, tag);
        fTran.commit();
        // commit only schedules the transaction, so currentFragment can point to a fragment that
        // is not attached yet.
        currentFragment = fragment;
    }
    public void showInfoTab()
    {
        showTab(true, true, true, false, new ProfileEditFragment(), "infoFragment");
    }
    /**
     * full goes to PhotoGridFragment.newInstance; the tab button passes false and uploadPhoto
     * passes true.
     */
    public void showPhotosTab(boolean full)
    {
        showTab(true, true, false, true, PhotoGridFragment.newInstance(full), "photosFragment");
    }
    public void showWantDateTab()
    {
        showTab(true, false, true, true, WantDateListFragment.newInstance(), "wantDateFragment");
    }
    public void showGiftsTab()
    {
        showTab(false, true, true, true, ViewGiftsFragment.newInstance(session.getUser()), "giftsFragment");
    }
    /**
     * Moves the chosen image to index 0 of the session photo list; if the image is not in the
     * list, the order stays as it is but the server call is still made.
     */
    @Override
    public void onSetMain(Image image)
    {
        UserProfile profile = session.getUser();
        List<Image> photos = profile.getPhotos();
        if (photos.remove(image)) {
            photos.add(0, image);
        }
        refreshPhotosFragment();
        setPrimaryImage(image);
    }
    /**
     * The image leaves the shown list but is kept, marked deleted, in the profile's deleted
     * photos. The counter reads the shortened list, so 5 photos show 4 before the server request
     * is even sent.
     */
    @Override
    public void onRemove(final Image removedImage)
    {
        UserProfile profile = session.getUser();
        List<Image> photos = profile.getPhotos();
        photos.remove(removedImage);
        removedImage.markDeleted();
        profile.addDeletedPhoto(removedImage);
        refreshPhotosFragment();
        setCounterText(photosCountView, photos.size());
        deleteImageRemote(removedImage);
    }
    @Override
    public void clearBusy()
    {
        // Also resets the grid's active state when the photo grid is the shown fragment.
        super.clearBusy();
        if (currentFragment instanceof PhotoGridFragment) {
            ((PhotoGridFragment)currentFragment).resetActive();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);

        giftsButton = ViewFinder.find(this, R.id.gifts_btn);
        giftsButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v)
            {
                showGiftsTab();
            }
        });
        encountersButton = ViewFinder.find(this, R.id.enc_btn);
        encountersButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v)
            {
                showWantDateTab();
            }
        });
        photosButton = ViewFinder.find(this, R.id.photos_btn);
        photosButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v)
            {
                showPhotosTab(false);
            }
        });
        infoButton = ViewFinder.find(this, R.id.info_btn);
        infoButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v)
            {
                showInfoTab();
            }
        });
        giftsCountView = ViewFinder.find(this, R.id.num_gifts);
        photosCountView = ViewFinder.find(this, R.id.num_photos);

        UserProfile profile = session.getUser();
        // Users with no avatar URL (null or empty) always land on the photo grid, whatever the
        // intent says.
        if (TextUtils.isEmpty(profile.getAvatarUrl()) || PHOTOS_TAG.get(getIntent())) {
            showPhotosTab(false);
        } else {
            showInfoTab();
        }
        // Runs after the first tab is shown, so that tab starts from the cached session profile
        // and gets the fresh one through ProfileListener.
        syncProfile();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Both menu actions still fall through to the superclass handler.
        if (id == R.id.remove_profile) {
            showRemoveProfileDialog(this);
        } else if (id == R.id.logoff) {
            LogRegActivity.startWithFlags(this, true, false, false);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        // The counters are read from the session profile on every resume, so changes made on other
        // screens show up when the user comes back.
        super.onResume();

        UserProfile profile = session.getUser();
        setCounterText(giftsCountView, profile.getGiftsCount());
        setCounterText(photosCountView, profile.getPhotosCount());
    }
}
