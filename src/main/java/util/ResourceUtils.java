package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/** Small helpers shared by the app's classes. */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /** Runs the task on the thread pool, so that tasks don't wait for each other. */
    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @SafeVarargs
    public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
        execute(task, params);
    }

    /** Writes the edits at once (callers read them back straight after). */
    public static void commit(SharedPreferences.Editor editor) {
        editor.commit();
    }

    /** Writes the edits in the background. */
    public static void applyEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static int dpToPx(Resources resources, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics()));
    }

    public static int dp2px(Resources resources, int dp) {
        return dpToPx(resources, dp);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Lets go of a view that is no longer shown: its drawables stop calling back into it, and the
     * same happens for the children of a plain view group. A null view is ignored.
     */
    public static void recycle(View view) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycle(group.getChildAt(i));
            }
        }
    }
}
