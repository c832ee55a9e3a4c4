/*
 * Adapter that turns gift options into item views, inflating the give-gift layout only when no
 * view is being recycled and binding each option with the photo size the base adapter passes in.
 */
package app.attrs;

import android.view.View;
import android.view.ViewGroup;

import app.response.GiftItem;

import com.zennerel.dating.R;

import adapters.ContactsAdapter;
import adapters.LoadMoreListener;
import binding.Bindable;

public class ResultsHelper extends ContactsAdapter {

    public ResultsHelper(LoadMoreListener loadMoreListener) {
        super(loadMoreListener, 3, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, int photoSize) {
        GiftItem.GiftOption gift = (GiftItem.GiftOption) getItem(position);
        Bindable giftView = (Bindable) convertView;
        if (giftView == null) {
            giftView = (Bindable) inflater.inflate(
                    R.layout.give_gift_item, parent, false);
            // findViews runs only for a newly inflated view; a recycled one already holds its
            // child references.
            giftView.findViews();
        }
        giftView.bind(gift, photoSize);
        return (View) giftView;
    }
}
