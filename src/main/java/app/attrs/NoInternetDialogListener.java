/*
 * Shows a no-connection alert and handles its buttons itself. With allowSettings the dialog asks
 * yes or no, and yes opens the system Wi-Fi settings. Otherwise it shows a warning with one OK
 * button.
 */
package app.attrs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.zennerel.dating.BaseActivity;
import com.zennerel.dating.LogRegActivity;
import com.zennerel.dating.R;

public class NoInternetDialogListener implements DialogInterface.OnClickListener {
  private BaseActivity activity;
  private boolean allowSettings;

  public NoInternetDialogListener(BaseActivity activity, boolean allowSettings) {
    this.activity = activity;
    this.allowSettings = allowSettings;
  }

  public void show() {
    if (allowSettings) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(R.string.no_internet_title);
      builder.setMessage(R.string.no_internet);
      builder.setPositiveButton(R.string.yes, this);
      builder.setNegativeButton(R.string.no, this);
      builder.show();
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(R.string.no_internet_title);
      builder.setMessage(R.string.no_internet_warn);
      builder.setNeutralButton(android.R.string.ok, this);
      // Back presses and taps outside do not close it, so the user leaves through OK, which
      // reaches onClick.
      builder.setCancelable(false);
      builder.show();
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
      activity.startActivity(intent);
    } else {
      // Any button other than positive, meaning no or the neutral OK, starts LogRegActivity unless
      // the host activity already is one.
      if (!(activity instanceof LogRegActivity)) {
        LogRegActivity.start(activity);
      }
    }
  }
}
