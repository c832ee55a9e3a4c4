/*
 * Asks for an email, checks it with the same pattern as registration, and sends a password-restore
 * request built by createAuthData with no password. On success a dialog that cannot be cancelled
 * tells the user to check their mail, and its OK button tries to open the Gmail app's conversation
 * list. The field is filled in with the app's last login.
 */
package com.zennerel.dating;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import api.Request;
import api.Response;
import app.attrs.ActionClickListener;
import app.signup.request.SignupRequest;
import util.ViewFinder;

public class RestorePasswordActivity
    extends BaseActivity
{
    // UI references.
    private EditText emailField;

    public RestorePasswordActivity()
    {
        super(false);
    }

    private void sendPasswordReset(String login)
    {
        // Built with false and a null password, since only the login is needed to restore.
        SignupRequest request = createAuthData(false, login, null);
        api.restorePassword(request, new ActivityCallback(this) {
            @Override
            protected void onSuccess(Request req, Response resp)
            {
                AlertDialog.Builder dialogBuilder;

                dialogBuilder = new AlertDialog.Builder(RestorePasswordActivity.this);
                // Not cancellable, so only OK closes it.
                dialogBuilder.setCancelable(false);
                dialogBuilder.setMessage(R.string.check_email_passw);
                dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent emailIntent;
                        emailIntent = new Intent(Intent.ACTION_VIEW);
                        // Names one mail app's activity directly; if it is not installed, the
                        // exception below is caught and the dialog just closes.
                        emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ConversationListActivity");
                        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            RestorePasswordActivity.this.startActivity(emailIntent);
                        }
                        catch (ActivityNotFoundException ex) {
                        }
                    }
                });
                dialogBuilder.show();
            }
        });
    }


    public static void start(Context context)
    {
        startActivityClass(context, RestorePasswordActivity.class);
    }

    private boolean isValidEmail(String target)
    {
        return target.matches("[^@]+@[^\\.]+\\..+");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_password_activity);

        emailField = (EditText) ViewFinder.find(this, R.id.email_edit);

        Button next = (Button) ViewFinder.find(this, R.id.restore_btn);
        next.setOnClickListener(
            new ActionClickListener(busy)
            {
                @Override
                public void onGuardedClick(View v)
                {
                    String email;
                    // read data to instance variables
                    email = emailField.getText().toString();
                    // An invalid address shows a message, and reenable lets the button be used
                    // again.
                    if (!isValidEmail(email)) {
                        AppUtils.showSnackbarResIdOnView(v, R.string.not_email);
                        reenable();
                        return;
                    }
                    sendPasswordReset(email);
                }
            }
        );
        // Prefilled from the saved login when there is one.
        String lastEmail = app.getLogin();
        if (lastEmail != null) {
            emailField.append(lastEmail);
        }
    }
}
