/*
 * Offers a list of actions: photos opens the profile on the full photo grid, terms and privacy
 * open web pages, and logout and account removal each ask for confirmation first. Photos, terms
 * and privacy use ActionClickListener with the busy guard, while logout and removal use plain
 * click listeners that only open dialogs.
 */
package com.zennerel.dating;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.attrs.ActionClickListener;
import util.ViewFinder;

public class SettingsActivity
    extends BaseActivity
{
    public static void start(Context context)
    {
        startActivityClass(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        View photos = ViewFinder.find(this, R.id.photos);
        photos.setOnClickListener(new ActionClickListener(busy) {
            @Override
            public void onGuardedClick(View v)
            {
                // true opens the profile on the full photo grid instead of its usual first tab.
                ProfileActivity.startWithPhotosTab(SettingsActivity.this, true);
            }
        });
        View terms = ViewFinder.find(this, R.id.terms);
        terms.setOnClickListener(new ActionClickListener(busy) {
            @Override
            public void onGuardedClick(View v)
            {
                Intent intent;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/eula.xhtml"));
                startActivity(intent);
            }
        });
        View privacy = ViewFinder.find(this, R.id.privacy);
        privacy.setOnClickListener(new ActionClickListener(busy) {
            @Override
            public void onGuardedClick(View v)
            {
                Intent intent;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/privacy_policy.xhtml"));
                startActivity(intent);
            }
        });
        View logoff = ViewFinder.find(this, R.id.logoff);
        logoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                confirmLogout();
            }
        });
        View removeProfile = ViewFinder.find(this, R.id.remove_profile);
        removeProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Reuses the profile screen's confirmation, with this activity as host.
                ProfileActivity.showRemoveProfileDialog(SettingsActivity.this);
            }
        });
    }

    public void confirmLogout()
    {
        // ask user
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.logout_dialog_title);
        builder.setMessage(R.string.logout_dialog_message);
        builder.setPositiveButton(R.string.logout_dialog_yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // app.setFbLogout runs first, then the login screen starts with the same flags as
                // the profile screen's logoff menu item.
                app.setFbLogout();
                LogRegActivity.startWithFlags(SettingsActivity.this, true, false, false);
            }
        });
        // No just closes the dialog and leaves the user signed in.
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }
}
