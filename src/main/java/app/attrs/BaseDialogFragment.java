/*
 * Base for the dialog fragments here: it builds a themed dialog from a layout, reports whether the
 * dialog is on screen, clears the hosting BaseActivity's busy state on dismiss, and clears
 * clickLock on every resume.
 */
package app.attrs;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zennerel.dating.BaseActivity;
import com.zennerel.dating.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Shared with subclasses' click handlers; set back to false in onResume.
     */
    protected final AtomicBoolean clickLock;

    public BaseDialogFragment()
    {
        clickLock = new AtomicBoolean(false);
    }

    /**
     * Subclasses call this from onCreateDialog; the content view is already set, so views can be
     * looked up on the returned dialog right away.
     */
    protected Dialog createDialog(int layout)
    {
        Dialog dlg = new Dialog(getActivity(), R.style.Theme_BlueTitleDialog);
        dlg.setContentView(layout);
        return dlg;
    }

    /** Whether the dialog is on screen (a dialog fragment has no view of its own for isVisible()). */
    protected boolean isShowing()
    {
        return getDialog() != null && getDialog().isShowing();
    }

    public void onDismiss(DialogInterface dialog)
    {
        FragmentActivity activity = getActivity();
        if(activity instanceof BaseActivity)
            ((BaseActivity) activity).clearBusy();
        super.onDismiss(dialog);
    }

    public void onResume()
    {
        super.onResume();
        clickLock.set(false);
    }
}
