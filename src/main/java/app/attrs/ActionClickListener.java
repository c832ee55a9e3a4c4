/*
 * Lets a click reach onGuardedClick only while the shared AtomicBoolean is false, and sets it to
 * true in the same atomic step. Later clicks are dropped until reenable() clears the flag.
 * Listeners that share one flag block each other.
 */
package app.attrs;

import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ActionClickListener implements View.OnClickListener {
    private final AtomicBoolean clickGuard;

    public ActionClickListener(AtomicBoolean clickGuard) {
        this.clickGuard = clickGuard;
    }

    public void reenable() {
        clickGuard.set(false);
    }

    @Override
    public final void onClick(View view) {
        if (clickGuard.compareAndSet(false, true)) {
            onGuardedClick(view);
        }
    }

    abstract public void onGuardedClick(View view);
}
