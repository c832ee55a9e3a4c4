package app.attrs;

import com.zennerel.dating.R;

/**
 * The attribute arrays the app's own views read from their XML. FlowGridLayout: index 0 columns,
 * 1 horizontal spacing, 2 vertical spacing (res/values/attrs.xml).
 */
public final class StyleableIds {

    public static final int[] flowGridLayout = R.styleable.FlowGridLayout;

    private StyleableIds() {
    }
}
