/*
 * Result screen that takes the edited image from SharedImages.bitmap, shows it, and at once writes
 * it as a PNG into a folder named after the app on external storage. It then asks the media
 * scanner to index the file. It also loads an interstitial ad shown on back or home, a banner kept
 * hidden until it loads and a grid of promoted apps, and logs a screen view. shareClick writes a
 * separate JPEG copy into MediaStore and hands it to a chooser.
 */
package com.elmemex.touchretouch;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.elmemex.touchretouch.adapter.AppPromoAdapter;
import com.elmemex.touchretouch.util.SharedImages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class SaveActivity extends Activity {
	ImageView savedImageView;
	private String imagePath;
	private final String dateFormat = "yyyy-MM-dd-HH-mm-ss";
	GridView moreGridView;

	InterstitialAd interstitialAd;
	AdRequest adRequest;

	/**
	 * Working copy of the image; after onCreate, saving and sharing read only this field, not
	 * SharedImages.
	 */
	Bitmap bitmap;
	AdView adView;

	private void saveBitmap() {

		// The path comes out as <external storage>/<app_name>/<timestamp>.png, so two saves within
		// the same second share a name and the later file replaces the earlier.
		imagePath = createFilePath(getApplicationContext().getString(R.string.app_name), "png");
		try {
			OutputStream fOut = new FileOutputStream(imagePath);
			Bitmap canvasBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			canvasBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();

			// The scan broadcast lets gallery apps pick up the new file; the toast below appears
			// only if every write step succeeded, since both failures are only printed.
			this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(new File(imagePath))));

			Toast.makeText(getApplicationContext(), "Picture saved!", Toast.LENGTH_SHORT).show();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats the current time as year-month-day-hour-minute-second joined by dashes; if
	 * formatting throws, it falls back to the hex of a random UUID's hash, so a name is still
	 * returned.
	 */
	public String createTimestamp() {
		String timestamp = "";
		try {
			SimpleDateFormat

					sdf=new SimpleDateFormat(dateFormat);
			timestamp = sdf.format(Calendar.getInstance().getTime());
		}
		catch(Exception e) {
			timestamp = Integer.toHexString(UUID.randomUUID().hashCode());
		}
		return timestamp;
	}

	/**
	 * Returns the absolute path of the named folder under external storage, creating it and any
	 * missing parents; a null name gives null.
	 */
	public String getOrCreateDirectory(String directoryName) {
		if(directoryName == null) {
			return null;
		}
		File directory = null;
		directory = new File(Environment.getExternalStorageDirectory(), directoryName);

		if(!directory.exists()) {
			directory.mkdirs();
		}
		return directory.getAbsolutePath();
	}


	public String createFilePath(String folderName, String extension) {
		String path = getOrCreateDirectory(folderName);
		path += "/";
		path += createTimestamp();
		path += "." + extension;
		return path;
	}

	public void headerClick(View v) {
		switch (v.getId()) {
			case R.id.backClick:
				onBackPressed();
				break;
			case R.id.homeClick:
				// Clears the activities above MainActivity, then shows the interstitial over it if
				// loaded; an ad that has not finished loading is skipped, not awaited.
				startActivity(new Intent(SaveActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				// Show the interstitial ad if it has loaded.
				if(interstitialAd.isLoaded()){
					interstitialAd.show();
				}
				break;
			default:
				break;
		}
	}//headerClick

	/**
	 * The ad is shown before super finishes this screen; if it is not loaded yet, back just closes
	 * the screen.
	 */
	@Override
	public void onBackPressed() {
		// Show the interstitial ad if it has loaded.
		if(interstitialAd.isLoaded()){
			interstitialAd.show();
		}

		super.onBackPressed();
	}//onBackPressed

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_save);

		// Without a shared image the launcher icon is used, so the view and the saved file still
		// have content.
		if(SharedImages.bitmap!=null){
			bitmap = SharedImages.bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		else {
			bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
		}
		savedImageView = (ImageView) findViewById(R.id.savedIV);
		savedImageView.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));

		// Create the InterstitialAd and set the adUnitId.
		interstitialAd = new InterstitialAd(this);
		// Defined in res/values/strings.xml
		interstitialAd.setAdUnitId(getResources().getString(R.string.interstitialAds));

		// Create ad request for the interstitial ad.
		adRequest = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);

		// The save runs in onCreate on the main thread, so each new instance of this screen writes
		// another file.
		saveBitmap();
		moreGridView = (GridView) findViewById(R.id.moreGridView);
		AppPromoAdapter promoAdapter = new AppPromoAdapter(this);
		moreGridView.setAdapter(promoAdapter);

		adView = (AdView) findViewById(R.id.adView);
		// The banner starts hidden and takes no space; the listener below reveals it only after an
		// ad loads.
		adView.setVisibility(View.GONE);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
			}
		});

		// Get the app Tracker instance.
		Controller application = (Controller) getApplication();
		Tracker mTracker = application.getTracker(Controller.TrackerType.APP_TRACKER);

		mTracker.enableAdvertisingIdCollection(true);
		mTracker.setScreenName("Save Screen");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}//onCreate

	@Override
	protected void onPause() {
		super.onPause();
		adView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}

	/**
	 * Each tap inserts a new MediaStore image row, writes the bitmap into it as JPEG, and attaches
	 * its content uri plus a store-link text to the send intent.
	 */
	public void shareClick(View v){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");

		String shareBody = "Download the cool "+getApplicationContext().getString(R.string.app_name)+" app from the following link: \nhttp://play.google.com/store/apps/details?id="+getPackageName();
		intent.putExtra(Intent.EXTRA_TEXT, shareBody);

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "title");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

		Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		OutputStream outStream = null;
		try {
			outStream = getContentResolver().openOutputStream(uri);
			bitmap.copy(Bitmap.Config.ARGB_8888, false).compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.close();
		}catch (Exception e) {
			// A failed write is only printed; the intent is still sent with the uri.
			System.err.println(e.toString());
		}
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		
		// Each of the four share views pins the intent to one app's package; any other view leaves
		// the chooser open to every app that accepts image/jpeg.
		switch (v.getId()) {
		case R.id.fbShareLL: intent.setPackage("com.facebook.katana"); 			
			break;
		case R.id.instaShareLL: intent.setPackage("com.instagram.android"); 			
			break;
		case R.id.wapShareLL: intent.setPackage("com.whatsapp"); 				
			break;
		case R.id.hikeShareLL: intent.setPackage("com.bsb.hike"); 			
			break;

		}
		startActivity(Intent.createChooser(intent, "Share Image"));
	}//shareClick

}//class
