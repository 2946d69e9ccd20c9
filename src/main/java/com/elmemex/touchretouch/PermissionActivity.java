/*
 * Gatekeeper screen shown before the main screen. On creation it asks
 * PermissionHelper.checkPermissions, and when that returns true it starts MainActivity and
 * finishes itself, so back does not return here. A later permission result for request code 123
 * either moves on the same way or calls checkPermissions again.
 */
package com.elmemex.touchretouch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.elmemex.touchretouch.util.PermissionHelper;

public class PermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, or Android throws when the feature
        // is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_permission);
        if (PermissionHelper.checkPermissions(PermissionActivity.this, PermissionActivity.this, true)){
            Intent i = new Intent(PermissionActivity.this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(PermissionActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    // Passes false where onCreate passes true; the return value is ignored here,
                    // so this screen stays open.
                    PermissionHelper.checkPermissions(getApplicationContext(), PermissionActivity.this, false);
                }
                return;
            }
        }
    }
}
