/*
 * Turns the flat item list of BasePhotoAdapter into rows: the ListView sees one entry per row, and
 * each row is a horizontal LinearLayout refilled on every bind from cells the subclass builds or
 * reuses.
 */
package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A grid of pictures in a ListView: each list row holds `columns` cells of equal width (square
 * when asked), made by getView(position, convertView, parent, photoSize). A tap on a cell is an
 * item click with the item's position.
 */
public abstract class ContactsAdapter extends BasePhotoAdapter implements View.OnClickListener {

    private final int columns;
    private final boolean square;

    public ContactsAdapter(LoadMoreListener loadMoreListener, int columns, boolean square) {
        super(loadMoreListener);
        this.columns = columns;
        this.square = square;
    }

    public abstract View getView(int position, View convertView, ViewGroup parent, int photoSize);

    @Override
    public int getCount() {
        // Rounds up so a partial last row still counts; 7 items in 3 columns give (7 + 2) / 3 = 3
        // rows, and columns must be at least 1.
        return (super.getCount() + columns - 1) / columns;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        LinearLayout layout = (LinearLayout) convertView;
        if (layout == null) {
            layout = new LinearLayout(parent.getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            // The tag keeps each column's last cell so the subclass gets it back as convertView.
            layout.setTag(new View[columns]);
        }
        layout.removeAllViews();
        View[] cells = (View[]) layout.getTag();
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // Integer division: an inner width of 1000 over 3 columns gives 333-pixel cells.
        int photoSize = width / columns;
        for (int i = 0; i < columns; i++) {
            int position = row * columns + i;
            if (position >= super.getCount()) {
                // The last row stops early, so row 2 of 7 items in 3 columns holds only position
                // 6.
                break;
            }
            View cell = getView(position, cells[i], layout, photoSize);
            cells[i] = cell;
            // Replaces any tag the subclass set on the cell; onClick reads this position back.
            cell.setTag(position);
            cell.setOnClickListener(this);
            layout.addView(cell, new LinearLayout.LayoutParams(photoSize,
                    square ? photoSize : LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }

    @Override
    public void onClick(View cell) {
        int position = (Integer) cell.getTag();
        listView.performItemClick(cell, position, position);
    }
}
