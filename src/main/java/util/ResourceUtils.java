package util;

import android.os.AsyncTask;

/** Small helpers shared by the app's classes. */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /** Runs the task on the thread pool, so that tasks don't wait for each other. */
    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
