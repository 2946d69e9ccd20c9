/*
 * Sends a get-content request for any image type when the pick button's handler runs. When that
 * request comes back with RESULT_OK, it opens ObjectRemoveActivity with the picked image's URI as
 * the intent data.
 */
package com.elmemex.touchretouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Home screen: picks a photo from the gallery and opens it in the object remover.
 */
public class MainActivity extends Activity {
    static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void pickClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for PICK_IMAGE goes on, so a cancelled pick or another request code
        // starts nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            startActivity(new Intent(this, ObjectRemoveActivity.class).setData(data.getData()));
        }
    }
}
