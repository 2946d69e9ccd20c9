/*
 * Preview screen that shows the image at SharedImages.imagePath under a toolbar with an up arrow.
 * On the share menu action it captures what the ImageView currently draws, stores it as a JPEG in
 * MediaStore and offers it through a share chooser.
 */
package com.elmemex.touchretouch;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.elmemex.touchretouch.util.SharedImages;

import java.io.OutputStream;

public class ShareActivity extends AppCompatActivity{

    ImageView imageView;

    /**
     * The up arrow behaves like back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void shareImage(){
        // The capture runs 350 ms after the menu tap, on the main thread that created the Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                imageView.setDrawingCacheEnabled(true);
                imageView.setDrawingCacheQuality(imageView.DRAWING_CACHE_QUALITY_HIGH);
                // Copies the rendered view, so the shared image has the view's size rather than
                // the file's. The copy is taken before the cache is turned off, because disabling
                // the cache releases the cache bitmap.
                Bitmap bitmap = imageView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                imageView.setDrawingCacheEnabled(false);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                // The share text is a fixed prefix followed by this app's store page link, built
                // from the package name.
                String shareBody = "Created By: " +
                        "\nhttp://play.google.com/store/apps/details?id=" + getPackageName();
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "title");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                OutputStream outStream = null;
                try {
                    outStream = getContentResolver().openOutputStream(uri);
                    // Each share inserts a new MediaStore row; a failed write is only printed, and
                    // the chooser still opens with the uri.
                    bitmap.copy(Bitmap.Config.ARGB_8888, true).compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.close();
                } catch (Exception e) {
                    System.err.println(e.toString());
                }

                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share Image"));
            }
        },350);
    }//shareImage

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageView = (ImageView)findViewById(R.id.share_ImageView);
        // The preview is loaded from the shared path once, at creation.
        imageView.setImageURI(Uri.parse(SharedImages.imagePath));

    }//onCreate

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }//onCreateOptionsMenu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_share:
                shareImage();
                break;
        }
        // Other items, including the toolbar's home, go to the superclass.
        return super.onOptionsItemSelected(item);
    }//onOptionsItemSelected
}//class
