/*
 * Starts the Google sign-in screen for a result and relays that result as a broadcast limited to
 * this package, carrying the returned extras, then finishes.
 */
package com.nortetia.roav.auth.google;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

public class TranslucentGoogleLaunchActivity extends Activity {

    public static final String ACTION_RESULT = "com.nortetia.roav.auth.google.ACTION_RESULT";

    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_COMPONENT_NAME = "componentName";

    private static final int RC_SIGN_IN = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();

        Intent signInIntent = new Intent();
        signInIntent.setAction(i.getStringExtra(EXTRA_ACTION));
        signInIntent.setComponent((ComponentName) i.getParcelableExtra(EXTRA_COMPONENT_NAME));
        // All incoming extras are copied, so the action and component-name extras also travel into
        // the sign-in intent.
        signInIntent.putExtras(i.getExtras());
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A null result intent ends processing here: nothing is broadcast and finish is not
        // called.
        if (intent == null) return;
        if (requestCode == RC_SIGN_IN) {
            Bundle extras = intent.getExtras();
            Intent i = new Intent(ACTION_RESULT);
            // The receiver registered by GoogleAuthLauncher reads only the extras; resultCode is
            // not forwarded.
            i.setPackage(getPackageName());
            if (extras != null) {
                i.putExtras(extras);
            }
            sendBroadcast(i);
            finish();
        }

    }


}
