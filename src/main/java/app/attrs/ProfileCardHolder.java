/*
 * Holds one profile card's views inside a root group and fills them from a UserProfile. findViews
 * must run before bind or any setter, because each of them uses the views it looks up. bind loads
 * the avatar, preferring cached images, and sets the badges and status. recycle releases the
 * avatar and empties the root.
 */
package app.attrs;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.model.UserProfile;
import images.ImageCache;
import images.ImageTarget;
import util.ViewFinder;
import com.zennerel.dating.App;
import com.zennerel.dating.AppUtils;
import com.zennerel.dating.R;

public class ProfileCardHolder {

    private final ViewGroup root;
    private ImageView avatarView;
    private View premiumView, vipView;
    private ProgressBar progressBar;

    private TextView statusView;

    public ProfileCardHolder(ViewGroup root) {
    	this.root = root;
    }

    /**
     * Tries in order: a cached large avatar, shown alone; a cached small avatar, shown while the
     * large one loads; otherwise the gender placeholder and a progress-tracked load of the large
     * URL, or of the small one when the large URL is empty.
     */
    private void loadAvatar(UserProfile userProfile) {
        final ImageCache cache = App.getMemoryCache();
        final String largeAvatarUrl = userProfile.getBigAvatarUrl();
        final String avatarUrl = userProfile.getAvatarUrl();
        ImageTarget cachedImage = null;
        if (!TextUtils.isEmpty(largeAvatarUrl)) {
        	cachedImage = cache.get(largeAvatarUrl);
            if(cachedImage != null){
            	AppUtils.loadImageTarget(avatarView, cachedImage);
                return;
            }
        }
        if (!TextUtils.isEmpty(avatarUrl)) {
        	cachedImage = cache.get(avatarUrl);
            if(cachedImage != null){
            	// show the cached small avatar while the large one loads
            	AppUtils.loadImageTarget(avatarView, cachedImage);
                AppUtils.loadImage(avatarView, largeAvatarUrl);
                return;
            }
        }
        userProfile.getGender().applyPlaceholder(avatarView);
        AppUtils.loadImageWithProgress(avatarView, progressBar, TextUtils.isEmpty(largeAvatarUrl) ? avatarUrl : largeAvatarUrl);
    }

    /**
     * Clears the listener of an ImageTarget drawable before dropping it, then removes every child
     * of root.
     */
    public void recycle() {
        Drawable drawable = avatarView.getDrawable();
        if (drawable instanceof ImageTarget) {
            ((ImageTarget) drawable).setListener(null);
        }
        avatarView.setImageDrawable(null);
        root.removeAllViews();
    }

    public void bind(UserProfile userProfile) {
    	loadAvatar(userProfile);
    	setVip(userProfile.hasLookAtMeBadge());
    	setPremium(userProfile.isPremium());
    	setStatus(userProfile.getStatusText());
    }

    public View getPremiumView() {
		return premiumView;
	}

    public View getRoot() {
		return root;
	}
    
    public View getVipView() {
		return vipView;
	}

    public void findViews(){
    	avatarView = (ImageView) ViewFinder.find(root, R.id.avatar);
    	vipView = ViewFinder.find(root, R.id.vip);
    	premiumView = ViewFinder.find(root, R.id.premium_icon);
    	statusView = (TextView) ViewFinder.find(root, R.id.status);
    	progressBar = (ProgressBar) ViewFinder.find(root, R.id.wait);
    }
    
    /**
     * GONE collapses the badge's space, while setStatus uses INVISIBLE so the status slot keeps
     * its space when empty.
     */
    public void setPremium(boolean isPremium) {
		if (isPremium) {
			premiumView.setVisibility(View.VISIBLE);
		} else {
			premiumView.setVisibility(View.GONE);
		}
	}
	
    public void setStatus(String status) {
		// Null and empty text both hide the view without changing its old text.
		if (status == null || status.length() <= 0) {
			statusView.setVisibility(View.INVISIBLE);
		} else {
			statusView.setText(status);
			statusView.setVisibility(View.VISIBLE);
		}
	}
	
    public void setVip(boolean isVip) {
		if (isVip) {
			vipView.setVisibility(View.VISIBLE);
		} else {
			vipView.setVisibility(View.GONE);
		}
	}
}
