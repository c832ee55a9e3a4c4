/*
 * Displays the user's photos as a grid, combining approved photos held by an adapter with extra
 * tiles in a header view for pending photos and for uploads still in progress. refresh chooses
 * between the grid and an empty state, then reloadPhotos rebuilds everything from the session
 * profile and the upload manager's list of uploading Uris. While resumed, the fragment registers
 * itself as the upload manager's listener, and the progress, duplicate and moderation callbacks
 * find an upload tile by the Uri stored as its tag and update its text and bar. Tapping an
 * approved photo opens PhotoEditDialog.
 */
package com.zennerel.dating;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import api.model.UserProfile;

import adapters.BasePhotoAdapter;
import adapters.LoadMoreListener;
import args.BooleanArgument;
import app.attrs.ActionClickListener;
import app.attrs.ActivityResult;
import app.attrs.ClickListener;
import app.attrs.ProfileListener;
import util.ResourceUtils;
import util.ViewFinder;

import com.zennerel.backend.models.Image;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PhotoGridFragment extends Fragment implements ProfileListener {

    private static final BooleanArgument SHOW_FULL_ARG = new BooleanArgument("showFull");

    private PhotoListAdapter gridAdapter;
    private ViewGroup photoGrid;
    /**
     * Guard flag handed to the add-photo button's ActionClickListener; resetActive and onResume
     * set it back to false.
     */
    private AtomicBoolean active = new AtomicBoolean(false);
    private View fullView;
    private View emptyView;

    public static PhotoGridFragment newInstance(boolean showFull) {
        Bundle args = new Bundle();
        SHOW_FULL_ARG.put(args, showFull);
        PhotoGridFragment fragment = new PhotoGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows a full bar with the same colour filter as showModeration; only the message differs.
     */
    private void showDuplicate(TextView progressText, ProgressBar progressBar) {
        progressText.setText(R.string.on_duplicate);
        progressBar.setMax(1);
        progressBar.setProgress(1);
        progressBar.getProgressDrawable().setColorFilter(0xfff84f90, PorterDuff.Mode.SRC_IN);
    }

    private void showModeration(TextView progressText, ProgressBar progressBar) {
        progressText.setText(R.string.on_moderation);
        progressBar.setMax(1);
        progressBar.setProgress(1);
        progressBar.getProgressDrawable().setColorFilter(0xfff84f90, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Header tiles and adapter items are cleared first, pending photos are then appended to the
     * header, and uploading tiles are inserted at index 0, so uploads end up ahead of pending
     * photos. Deleted photos are passed to the adapter last.
     */
    private void reloadPhotos(List photos, List deletedPhotos) {
        List photos2add = new ArrayList();
        List photos2upload = new ArrayList();
        Collection uploadingUris = App.getUploadManager().getUploadingUris();
        splitImages(photos, photos2add, photos2upload);
        photoGrid.removeAllViews();
        gridAdapter.clear();
        setAdapterItems(photos2add);
        addImageItems(photos2upload);
        addUploadingItems(uploadingUris);
        refreshAdapter(deletedPhotos);
    }

    protected void refresh() {
        UserProfile profile = App.getInstance().getSessionState().getUser();
        // The grid is shown when there is at least one photo, an upload in progress, or a
        // non-null, non-empty list of deleted photos; otherwise only the empty view is visible and
        // nothing is reloaded.
        if (profile.getPhotosCount() > 0 || App.getUploadManager().getUploadingUris().size() > 0 || (profile.getDeletedPhotos() != null && profile.getDeletedPhotos().size() > 0 )) {
            fullView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            reloadPhotos(profile.getPhotos(), profile.getDeletedPhotos());
        } else {
            fullView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    public void resetActive() {
        active.set(false);
    }

    /**
     * Splits photos by isPending into the two output lists, keeping their relative order; a null
     * or empty input leaves both lists empty. Example: [A approved, B pending, C approved] gives
     * add = [A, C] and upload = [B].
     */
    private void splitImages(List allPhotos, List photos2add, List photos2upload) {
        Image photo;
        if (allPhotos != null && allPhotos.size() > 0) {
            for (Iterator i = allPhotos.iterator(); i.hasNext(); ) {
                photo = (Image) i.next();
                if (photo.isPending()) {
                    photos2upload.add(photo);
                } else {
                    photos2add.add(photo);
                }
            }
        }
    }

    /**
     * A null or empty list returns early, leaving the adapter items as setAdapterItems set them.
     */
    private void refreshAdapter(List photos) {
        if (photos == null || photos.isEmpty()) {
            return;
        }
        gridAdapter.setItems(photos.size(), photos);
    }

    private void setAdapterItems(List photos) {
        gridAdapter.setItems(photos.size(), photos);
    }

    private void addImageItems(List photos) {
        for (Iterator i = photos.iterator(); i.hasNext(); ) {
            Image photo = (Image) i.next();
            addImageItem(photo);
        }
    }

    private void addImageItem(Image photo) {
        // Pending photos reuse the upload tile layout but go straight into the moderation state
        // and carry no Uri tag, so findItemView never matches them.
        View view = getActivity().getLayoutInflater().inflate(R.layout.photo_loading_item, photoGrid, false);
        ImageView imageView = ViewFinder.find(view, R.id.photo);
        TextView progressText = ViewFinder.find(view, R.id.progress_text);
        ProgressBar progressBar = ViewFinder.find(view, R.id.progress_bar);
        UserProfile profile = App.getInstance().getSessionState().getUser();
        profile.getGender().applyPlaceholder(imageView);
        AppUtils.loadImage(imageView, photo.getUrl());
        showModeration(progressText, progressBar);
        photoGrid.addView(view);
    }

    private void addUploadingItems(Collection uris) {
        for (Iterator i = uris.iterator(); i.hasNext(); ) {
            Uri uri = (Uri) i.next();
            addUploadingItem(uri);
        }
    }

    private void addUploadingItem(Uri uri) {
        View view = getLayoutInflater().inflate(R.layout.photo_loading_item, photoGrid, false);
        // findItemView matches on this tag; without it, progress, duplicate and moderation updates
        // for this upload would be dropped.
        view.setTag(uri);
        ImageView imageView = ViewFinder.find(view, R.id.photo);
        TextView progressText = ViewFinder.find(view, R.id.progress_text);
        ProgressBar progressBar = ViewFinder.find(view, R.id.progress_bar);
        UserProfile profile = App.getInstance().getSessionState().getUser();
        profile.getGender().applyPlaceholder(imageView);
        // The thumbnail is decoded sampled to about 120dp square; if decoding returns null, the
        // gender placeholder stays in place.
        int size = ResourceUtils.dpToPx(getResources(), 120);
        Bitmap thumb = AppUtils.decodeSampledBitmap(requireContext().getContentResolver(), uri, size, size);
        if (thumb != null) {
            imageView.setImageBitmap(thumb);
        }
        progressText.setText(getString(R.string.loading_percent_format, 0));
        // Index 0 puts each new upload tile first: with pending [P1] and uploads [U1, U2], the
        // header becomes U2, U1, P1.
        photoGrid.addView(view, 0);
    }

    /**
     * Linear search over the header children, comparing each tag to the Uri with equals; it
     * returns null when no tile matches, which callers treat as nothing to update.
     */
    private View findItemView(Uri uri) {
        for (int i = 0; i < photoGrid.getChildCount(); i++) {
            View child = photoGrid.getChildAt(i);
            if (uri.equals(child.getTag())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Adapter for approved photos whose rows are PhotoListItem views.
     */
    public static class PhotoListAdapter extends BasePhotoAdapter {

        private View.OnClickListener editClickListener;
        private final UserProfile profile;

        public PhotoListAdapter(LoadMoreListener loadMoreListener,  UserProfile profile) {
            super(loadMoreListener);
            this.profile = profile;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);
            Image photo = (Image) item;
            // A recycled row is reused as it is: profile and edit listener are set only when a row
            // is first inflated, so setOnEditClickListener must run before rows are created, or
            // existing rows keep the old listener. bind then fills the row for the new position.
            PhotoListItem row = (PhotoListItem) convertView;
            if (row == null) {
                row = (PhotoListItem) inflater.inflate(R.layout.photo_list_item, parent, false);
                row.findViews();
                row.setContact(profile);
                row.setOnClickListener(null);
                if (editClickListener != null) {
                    row.setOnEditClickListener(editClickListener);
                }
            }
            row.bind(photo, position);
            return row;
        }

        public void setOnEditClickListener(View.OnClickListener listener) {
            this.editClickListener = listener;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo chooser decides whether the result is its own; null means nothing to upload,
        // otherwise the picked Uri goes to the host activity, which must be a BaseActivity.
        ActivityResult result = App.getPhotoChooser().handleActivityResult(getActivity(), requestCode, resultCode, data);
        if (result != null) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.uploadPhoto(result.getUri());
        }
    }

    @Override
    public void onProfileLoaded(UserProfile profile) {
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.edit_photos_fragment, container, false);
        fullView = ViewFinder.find(ret, R.id.full);
        emptyView = ViewFinder.find(ret, R.id.empty);
        Button addPhotoButton = ViewFinder.find(ret, R.id.add_photo_btn);
        addPhotoButton.setOnClickListener(new ActionClickListener(active) {
            @Override
            public void onGuardedClick(View view) {
                PhotoPicker.show(getActivity());
            }
        });
        // Inflated without a parent and given to the adapter through attach; this header holds the
        // pending and uploading tiles.
        photoGrid = (ViewGroup) getLayoutInflater().inflate(R.layout.photo_grid_header, null, false);
        UserProfile profile = App.getInstance().getSessionState().getUser();
        // No paging is done here; the whole list comes from the session profile in refresh, so
        // load-more requests are ignored.
        gridAdapter = new PhotoListAdapter(new LoadMoreListener() {
            @Override
            public void onLoadMore(BasePhotoAdapter adapter, int offset) {
                // ignore
            }
        }, profile);
        gridAdapter.attach(fullView, photoGrid, 0, new ArrayList());
        gridAdapter.setOnEditClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View clicked) {
                Object item = clicked.getTag();
                if (item instanceof Image) {
                    Image photo = (Image) item;
                    PhotoEditDialog.show(getActivity(), photo);
                }
            }
        });
        return ret;
    }

    @Override
    public void onPause() {
        // Unregistering stops upload callbacks from reaching a paused fragment; onResume registers
        // it again.
        App.getUploadManager().setListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up uploads that started or finished while the fragment
        // was paused.
        active.set(false);
        App.getUploadManager().setListener(PhotoGridFragment.this);
        refresh();
    }

    /**
     * Like the other upload callbacks, this returns early when the fragment is not attached or the
     * Uri has no tile.
     */
    protected void onDuplicate(Uri uri) {
        if (!isAdded()) {
            return;
        }
        View view = findItemView(uri);
        if (view == null) {
            return;
        }
        TextView progressText = ViewFinder.find(view, R.id.progress_text);
        ProgressBar progressBar = ViewFinder.find(view, R.id.progress_bar);
        showDuplicate(progressText, progressBar);
    }

    protected void onModeration(Uri uri) {
        if (!isAdded()) {
            return;
        }
        View view = findItemView(uri);
        if (view == null) {
            return;
        }
        TextView progressText = ViewFinder.find(view, R.id.progress_text);
        ProgressBar progressBar = ViewFinder.find(view, R.id.progress_bar);
        showModeration(progressText, progressBar);
    }

    public void onUploadProgress(Uri uri, int progress, int max) {
        if (!isAdded()) {
            return;
        }
        // A zero max would divide by zero below, so such updates are skipped. The percentage uses
        // integer division: progress 37 of max 80 gives 3700 / 80 = 46.
        if (max == 0) {
            return;
        }
        View view = findItemView(uri);
        if (view == null) {
            return;
        }
        TextView progressText = ViewFinder.find(view, R.id.progress_text);
        ProgressBar progressBar = ViewFinder.find(view, R.id.progress_bar);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        progressText.setText(getString(R.string.loading_percent_format, progress * 100 / max));
    }
}
