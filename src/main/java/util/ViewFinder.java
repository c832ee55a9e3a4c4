/*
 * Every method ends in one of three find overloads, which differ only in where the lookup runs.
 * The rest are aliases that pass their arguments straight through.
 */
package util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Looks a view up by id in a view, an activity or a dialog, and hands it back as the type the
 * caller assigns it to. The other method names are the forms the app's classes call it by.
 */
public final class ViewFinder {

    private ViewFinder() {
    }

    /**
     * The cast is unchecked, so because of erasure a wrong target type fails with
     * ClassCastException at the caller's assignment, for example EditText e = find(view, id) given
     * a button's id.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View parent, int id) {
        // This gives null when neither parent nor any view under it has the id.
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Dialog dialog, int id) {
        // Dialog lookup follows the same rules for null results and casts.
        return (T) dialog.findViewById(id);
    }

    /**
     * The aliases add no checks, so any change to the lookup belongs in the three find methods.
     */
    public static <T extends View> T findView(View parent, int id) {
        return find(parent, id);
    }

    public static <T extends View> T findView(Activity activity, int id) {
        return find(activity, id);
    }

    public static <T extends View> T findView(Dialog dialog, int id) {
        return find(dialog, id);
    }

    public static <T extends View> T fromView(View parent, int id) {
        return find(parent, id);
    }

    public static <T extends View> T findIn(View parent, int id) {
        return find(parent, id);
    }

    public static <T extends View> T findInView(View parent, int id) {
        return find(parent, id);
    }

    public static <T extends View> T findChild(View parent, int id) {
        return find(parent, id);
    }

    public static <T extends View> T findChildView(View parent, int id) {
        return find(parent, id);
    }

    public static <T extends View> T findInActivity(Activity activity, int id) {
        return find(activity, id);
    }

    public static <T extends View> T fromActivity(Activity activity, int id) {
        return find(activity, id);
    }

    public static <T extends View> T findInDialog(Dialog dialog, int id) {
        return find(dialog, id);
    }

    public static <T extends View> T findDialogView(Dialog dialog, int id) {
        return find(dialog, id);
    }
}
