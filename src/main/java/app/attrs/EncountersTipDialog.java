/*
 * Shows the encounters tip dialog from its layout; the play button only closes it.
 */
package app.attrs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zennerel.dating.R;

import util.ViewFinder;

public class EncountersTipDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = createDialog(R.layout.encounters_tip_dialog);
        Button playBtn = (Button) ViewFinder.findView(dialog, R.id.play_btn);
        playBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Dismissing is the button's only effect; nothing is passed back to the caller.
                dismiss();
            }
        });
        return dialog;
    }
}
