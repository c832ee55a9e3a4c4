/*
 * Pager adapter over a copy of a profile's photos, one page per photo with the image, a loading
 * spinner and a position counter. instantiateItem inflates a page, records it in photoViews under
 * the Image it returns as the page key, and binds it; isViewFromObject and destroyItem find pages
 * through that map. recycleAll drops the image and listener of every page still held.
 */
package app.attrs;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import api.model.UserProfile;

import com.zennerel.backend.models.Image;
import com.zennerel.dating.AppUtils;
import com.zennerel.dating.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.ViewFinder;
import images.ImageTarget;

public class WantDatePhotoPagerAdapter extends PagerAdapter {

    private final UserProfile profile;

    private List photos;

    /**
     * Maps each page's Image key to its inflated view; holds only pages that are instantiated and
     * not yet destroyed.
     */
    private Map photoViews = new HashMap(2);

    private final LayoutInflater inflater;

    public WantDatePhotoPagerAdapter(UserProfile profile, LayoutInflater inflater) {
        this.profile = profile;
        // The photo list is copied, so later changes to the profile's list do not change the page
        // count.
        this.photos = new ArrayList<Image>(profile.getPhotos());
        this.inflater = inflater;
    }

    private void recycleView(ViewGroup view) {
        ImageView imageView = (ImageView) ViewFinder.findChildView(
                view,
                R.id.photo);
        Drawable drawable = imageView.getDrawable();
        // The ImageTarget's listener is cleared before the drawable is removed from the view.
        if (drawable instanceof ImageTarget) {
            ((ImageTarget) drawable).setListener(null);
        }
        imageView.setImageDrawable(null);
        view.removeAllViews();
    }

    private void bindPhoto(View view, Image photo, int pos) {
        ImageView image = (ImageView) ViewFinder.findChildView(view,
                R.id.photo);
        ProgressBar prog = (ProgressBar) ViewFinder.findChildView(view, R.id.wait);
        profile.getGender().applyPlaceholder(image);
        AppUtils.loadImageWithProgress(image, prog, photo.getUrl());
        TextView numPhotos = (TextView) ViewFinder.findChildView(view,
                R.id.num_photos);
        // The counter is 1-based: page 0 of 5 shows 1/5.
        numPhotos.setText((pos + 1) + "/" + photos.size());
    }

    public void recycleAll() {
        // Pages stay in the map after recycleAll; only destroyItem removes them.
        for (Object view : photoViews.values()) {
            recycleView((ViewGroup) view);
        }
    }

    public void destroyItem(ViewGroup pager, int position, Object key) {
        ViewGroup view = (ViewGroup) photoViews.remove(key);
        if (view != null) {
            recycleView(view);
            pager.removeView(view);
        }
    }

    public int getCount() {
        return photos.size();
    }

    public Object instantiateItem(ViewGroup pager, int position) {
        View view = inflater.inflate(R.layout.want_date_photo_item, null);
        Image model = (Image) photos.get(position);
        photoViews.put(model, view);
        bindPhoto(view, model, position);
        pager.addView(view);
        return model;
    }

    public boolean isViewFromObject(View view, Object key) {
        return view == photoViews.get(key);
    }
}
