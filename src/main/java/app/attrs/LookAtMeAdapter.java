/*
 * Groups a photo list into horizontal rows for a list view. Compact mode puts three photos in
 * every row; otherwise the first row holds one full-width photo, the second two half-width photos
 * and later rows three each. getCount turns the photo count into a row count, getView builds or
 * reuses a row and fills it through bindItemView, and a click on a photo is forwarded to the list
 * view as an item click with the photo's index.
 */
package app.attrs;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import api.model.UserProfile;

import com.zennerel.dating.LookAtMeItem;
import com.zennerel.dating.R;

import adapters.BasePhotoAdapter;
import adapters.LoadMoreListener;

public class LookAtMeAdapter extends BasePhotoAdapter implements View.OnClickListener {

    private final boolean compactLayout;

    private UserProfile profile;

    public LookAtMeAdapter(LoadMoreListener loadMoreListener, UserProfile profile, boolean compactLayout) {
        super(loadMoreListener);
        this.profile = profile;
        this.compactLayout = compactLayout;
    }

    @Override
    public int getCount() {
        if (compactLayout) {
            int numPhotos = super.getCount();
            // Ceiling division by three: 7 photos give (7 + 2) / 3 = 3 rows.
            return (numPhotos + 3 - 1) / 3;
        } else {
            int numPhotos = super.getCount();
            if (numPhotos <= 1) {
                return numPhotos;
            }
            if (numPhotos <= 3) {
                return 2;
            }
            // Past the first three photos the rest fill rows of three: 8 photos give 2 + (5 + 2) /
            // 3 = 4 rows.
            numPhotos -= 3;
            return 2 + (numPhotos + 3 - 1) / 3;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout = (LinearLayout) convertView;
        View item;
        LinearLayout.LayoutParams rowParams;
        if (layout == null) {
            layout = new LinearLayout(parent.getContext().getApplicationContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setWeightSum(1f);
            layout.setOnClickListener(null);
            layout.setPadding(0, 1, 0, 1);
            // The tag holds one reusable item view per slot, so a recycled row rebinds its old
            // children instead of inflating new ones.
            layout.setTag(new View[3]);
        } else {
            // Children leave the layout but stay in the tag array for reuse.
            layout.removeAllViews();
        }
        int startIndex = position;
        int numPhotosInRow = 1;
        if (compactLayout) {
            startIndex *= 3;
            numPhotosInRow = 3;

            layout.setGravity(Gravity.LEFT);
        } else if (position == 0) {
            layout.setGravity(Gravity.CENTER_HORIZONTAL);

            // Top photo
            startIndex = 0;
            numPhotosInRow = 1;
        } else if (position == 1) {
            layout.setGravity(Gravity.CENTER_HORIZONTAL);

            // 2 next photos
            startIndex = 1;
            numPhotosInRow = 2;
        } else {
            // Row 2 starts at photo 3 and each later row three photos on, e.g. position 4 gives 3
            // + 2 * 3 = 9.
            startIndex = 3 + (position - 2) * 3;
            numPhotosInRow = 3;

            layout.setGravity(Gravity.LEFT);
        }

        rowParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each child gets an equal share of the weight sum 1: all of it, half or a third.
        rowParams.weight = 1f / numPhotosInRow;
        rowParams.gravity = Gravity.CENTER_VERTICAL;
        int indexInRow;
        int endMarker = startIndex + numPhotosInRow;
        View[] rowViews = (View[]) layout.getTag();
        // The second bound stops a short last row, e.g. 8 photos in compact mode give row 2 only
        // indices 6 and 7.
        for (int i = startIndex; i < endMarker && i < super.getCount(); ++i) {
            // Slot within the row: indices 0 to 2 map to themselves and from 3 on to (i - 3) % 3,
            // e.g. 7 gives slot 1.
            indexInRow = (i >= 3) ? ((i - 3) % 3) : (i % 3);
            item = bindItemView(i, rowViews[indexInRow], layout);
            rowViews[indexInRow] = item;
            item.setOnClickListener(this);
            // The photo index is stored as the tag and read back by onClick.
            item.setTag(i);
            layout.addView(item, rowParams);
        }

        return layout;
    }

    public View bindItemView(int i, View item, ViewGroup parent) {
        UserProfile photo = (UserProfile) getItem(i);

        LookAtMeItem lookAtMeItem;
        if (item instanceof LookAtMeItem) {
            lookAtMeItem = (LookAtMeItem) item;
        } else {
            item = inflater.inflate(
                    R.layout.look_at_me_item, parent, false);
            lookAtMeItem = (LookAtMeItem) item;
            lookAtMeItem.findViews();
        }

        lookAtMeItem.bindProfile(photo, i);

        // Avatar size is a percentage of screen width: 100 for the top photo, 50 for photos 1 and
        // 2, and 33 otherwise or in compact mode; on a 1080 px screen that is 1080, 540 or 356 px.
        int itemLayoutWidth = 33;
        if (!compactLayout) {
            if (i == 0) {
                itemLayoutWidth = 100;
            } else if (i < 3) {
                itemLayoutWidth = 50;
            }
        }
        DisplayMetrics metrics = parent.getResources().getDisplayMetrics();
        int displayWidth = metrics.widthPixels;
        View avatarView = lookAtMeItem.getAvatarView();
        ViewGroup.LayoutParams params = avatarView.getLayoutParams();
        params.width = params.height = (itemLayoutWidth * displayWidth) / 100;
        avatarView.setLayoutParams(params);

        return item;
    }

    public void onClick(View v) {
        int position = (Integer) v.getTag();
        // The photo index is passed as both position and id, so listeners see the photo, not the
        // row.
        listView.performItemClick(v, position, position);
    }
}
