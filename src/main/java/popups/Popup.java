package popups;

import android.view.View;
import android.widget.PopupWindow;

/** A small window over the screen holding one view; a touch outside it closes it. */
public class Popup {

    private final PopupWindow window;

    public Popup(View content) {
        window = new PopupWindow(content);
        window.setOutsideTouchable(true);
    }

    /** The window animation style. */
    public void setStyle(int styleRes) {
        window.setAnimationStyle(styleRes);
    }

    /** Shows it at gravity in the window of anchor, moved by x, y, at its own size up to width x height. */
    public void show(View anchor, int width, int height, int gravity, int x, int y) {
        View content = window.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        window.setWidth(content.getMeasuredWidth());
        window.setHeight(content.getMeasuredHeight());
        window.showAtLocation(anchor, gravity, x, y);
    }

    public void dismiss() {
        window.dismiss();
    }
}
