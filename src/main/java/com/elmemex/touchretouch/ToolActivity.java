/*
 * Runs the photo editing screen. A background task turns the shared image path into a bitmap with
 * a bounded size, rotated to match its EXIF data. The user can then layer drawable stickers, text
 * stickers and one overlay effect on top, and the composed layout is handed to the save screen as
 * a snapshot. One shared horizontal list is refilled with the sticker, effect, font or color
 * adapter and flipped into view, and onItemClick acts according to which adapter raised the click.
 * The field selectedSticker, kept current by the sticker view's listener, is the target of each
 * text, font, color and alignment change. The flag editingText tells the Done button whether to
 * rewrite that sticker or add a new one.
 */
package com.elmemex.touchretouch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.elmemex.touchretouch.adapter.ColorAdapter;
import com.elmemex.touchretouch.adapter.EffectAdapter;
import com.elmemex.touchretouch.adapter.FontAdapter;
import com.elmemex.touchretouch.adapter.ResourceAdapter;
import com.elmemex.touchretouch.util.BitmapSampler;
import com.elmemex.touchretouch.listener.ItemClickListener;
import com.elmemex.touchretouch.sticker.StickerFactory;
import com.elmemex.touchretouch.util.SharedImages;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements ItemClickListener so that all four adapters report taps back to onItemClick, which
 * identifies the source by object identity.
 */
public class ToolActivity extends Activity implements ItemClickListener {

    /**
     * Square container that holds the photo, the effect overlay and the stickers; its drawing
     * cache becomes the saved image.
     */
    RelativeLayout baseLayout;
    ImageView toolImage, effectImage;
    /**
     * Second mutable copy of the decoded photo, kept apart from the bitmap shown in toolImage.
     * When no image path is shared, it holds the launcher icon instead.
     */
    Bitmap originalBitmap;
    EditText editText;
    private StickerView stickerView;
    /**
     * The sticker that text, font, color and alignment actions apply to. It is null until a
     * sticker is added or touched, and again after a deletion. Every caller checks instanceof
     * TextSticker first, so a null value or a drawable sticker leads to the hint dialog.
     */
    Sticker selectedSticker;
    private final String tag = MainActivity.class.getSimpleName();
    RecyclerView horizontalList;
    ViewFlipper viewFlipper;
    /**
     * Drawable ids for the sticker picker; the position reported by stickerAdapter indexes
     * directly into this array.
     */
    int[] stickerIcons = new int[]{
            R.drawable.sticker1, R.drawable.sticker2, R.drawable.sticker3, R.drawable.sticker4,
            R.drawable.sticker5, R.drawable.sticker6, R.drawable.sticker7, R.drawable.sticker8,
            R.drawable.sticker9, R.drawable.sticker10, R.drawable.sticker11, R.drawable.sticker12,
            R.drawable.sticker13, R.drawable.sticker14, R.drawable.sticker15, R.drawable.sticker16,
            R.drawable.sticker17, R.drawable.sticker18, R.drawable.sticker19, R.drawable.sticker20,
            R.drawable.sticker21, R.drawable.sticker22, R.drawable.sticker23, R.drawable.sticker24,
            R.drawable.sticker25, R.drawable.sticker26, R.drawable.sticker27, R.drawable.sticker28,
            R.drawable.sticker29, R.drawable.sticker30, R.drawable.sticker31, R.drawable.sticker32
    };
    /**
     * Overlay images for the effect picker, indexed by the position onItemClick receives from
     * effectAdapter.
     */
    int[] effectIcons = new int[]{
            R.drawable.effect0, R.drawable.effect1, R.drawable.effect2, R.drawable.effect3,
            R.drawable.effect4, R.drawable.effect5, R.drawable.effect6, R.drawable.effect7,
            R.drawable.effect8, R.drawable.effect9, R.drawable.effect10, R.drawable.effect11,
            R.drawable.effect12, R.drawable.effect13, R.drawable.effect14, R.drawable.effect15,
            R.drawable.effect16, R.drawable.effect17, R.drawable.effect18, R.drawable.effect19
    };
    /**
     * Hex strings for the color picker, passed to Color.parseColor at click time. colorAdapter is
     * built from this array, so list positions map one to one onto it.
     */
    String[] colors = new String[]{"#2B2525", "#F7F9F8", "#C85024", "#2E358C", "#4A3F8A", "#832715", "#737397",
            "#099FE7", "#04AFEE", "#AC5389", "#029B5B", "#FEDD59", "#08A15B", "#07A69A",
            "#83C650", "#B03624", "#FF9E7B", "#FD8D3E", "#FF9E7B", "#B63B92", "#27833D",
            "#FF0261", "#FE9460", "#048B73", "#07B0EA", "#A2411C", "#C82C2B", "#FF5942",
            "#FC539A", "#61468D", "#FF8F89", "#711C0F", "#C4DA79", "#02AEB2", "#02B6D0",
            "#02B5B8", "#FA57A0", "#FD1D68", "#8CCB7E", "#FF9E39", "#FFF23F", "#FFB582",
            "#5B4693", "#E281B4", "#FE7EB4", "#E8987A", "#E5997B", "#07C0DF", "#02BF9C",
            "#FA047B", "#0273BE", "#AF2269", "#FF022E", "#A1489C", "#982B8B", "#7B77B4",
            "#B371AF", "#FF7E3E", "#0770AE", "#056A92", "#BE2F40", "#02B1DF", "#FFB953",
            "#FC028A", "#F99EC2", "#DFE47F", "#929793", "#923B88", "#02AC9D"};
    ResourceAdapter stickerAdapter;
    EffectAdapter effectAdapter;
    ColorAdapter colorAdapter;
    FontAdapter fontAdapter;
    /**
     * Public, ordered list of loaded typefaces. fontAdapter is built from it, and a font tap uses
     * fonts.get(position), so insertion order in loadFonts defines which typeface each list cell
     * applies.
     */
    public ArrayList<Typeface> fonts = new ArrayList<Typeface>();
    Typeface fontAbrilFatface, fontAlegreyaSC, fontAparaji, fontBodoniBold, fontBodoniRoman, fontCinzelBold, fontCinzelRegular, fontEconomica,
            fontFredokaOne, fontGreatVibes, fontJosefinSans, fontJuice, fontLeagueSpartanBold, fontLibreBaskervilleBold, fontLobsterTwoBold, fontMerriweather,
            fontMontserratRegular, fontOswald, fontOverTheRainbow, fontParisienne, fontPinyonScript, fontPirou, fontPlayfairDisplaySC, fontPrincessSofia,
            fontPristina, fontQuattrocentoBold, fontRalewayBold, fontRobotoThin, fontRosarioBold, fontRubikOne, fontSatisfy, fontTimesBoldItalic,
            fontTrocchi, fontVijaya, fontVogaBold, fontMontserratBold, fontMontserratRegularAlt, fontNorwester, fontPoorich, fontSacramento, fontYellowtail,
            fontAileron, fontBrushScript, fontComicBold, fontQuattrocentoRegular, fontTimeRomanBold, fontTimesRegular, fontLeagueGothic, fontHind,
            fontNixieOne;
    /**
     * True only while the editor was opened for an existing text sticker through showTextEditor.
     * editWork's Done branch reads it to choose between updating selectedSticker and adding a new
     * sticker.
     */
    Boolean editingText = false;
    AdView adView;

    /**
     * Builds every typeface from the app's assets folder and fills the fonts list. It must run
     * before fontAdapter is constructed in onCreate, because that adapter receives the same list.
     * Calling it twice would append a second full set of typefaces.
     */
    private void loadFonts(Context context) {

        fontAbrilFatface = Typeface.createFromAsset(context.getAssets(), "fonts/AbrilFatface-Regular.ttf");
        fontAlegreyaSC = Typeface.createFromAsset(context.getAssets(), "fonts/AlegreyaSC-Regular.otf");
        fontAparaji = Typeface.createFromAsset(context.getAssets(), "fonts/aparaji.ttf");
        fontBodoniBold = Typeface.createFromAsset(context.getAssets(), "fonts/BodoniFLF-Bold.ttf");
        fontBodoniRoman = Typeface.createFromAsset(context.getAssets(), "fonts/BodoniFLF-Roman.ttf");
        fontCinzelBold = Typeface.createFromAsset(context.getAssets(), "fonts/Cinzel-Bold.ttf");
        fontCinzelRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Cinzel-Regular.ttf");
        fontEconomica = Typeface.createFromAsset(context.getAssets(), "fonts/Economica-Regular-OTF.otf");
        fontFredokaOne = Typeface.createFromAsset(context.getAssets(), "fonts/FredokaOne-Regular.ttf");
        fontGreatVibes = Typeface.createFromAsset(context.getAssets(), "fonts/GreatVibes-Regular.ttf");
        fontJosefinSans = Typeface.createFromAsset(context.getAssets(), "fonts/JosefinSans-Regular.ttf");
        fontJuice = Typeface.createFromAsset(context.getAssets(), "fonts/JUICE.TTF");
        fontLeagueSpartanBold = Typeface.createFromAsset(context.getAssets(), "fonts/LeagueSpartan-Bold.otf");
        fontLibreBaskervilleBold = Typeface.createFromAsset(context.getAssets(), "fonts/LibreBaskerville-Bold.otf");
        fontLobsterTwoBold = Typeface.createFromAsset(context.getAssets(), "fonts/LobsterTwo-Bold.ttf");
        fontMerriweather = Typeface.createFromAsset(context.getAssets(), "fonts/Merriweather-Regular.ttf");
        fontMontserratRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.ttf");
        fontOswald = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
        fontOverTheRainbow = Typeface.createFromAsset(context.getAssets(), "fonts/OvertheRainbow.ttf");
        fontParisienne = Typeface.createFromAsset(context.getAssets(), "fonts/Parisienne-Regular.ttf");
        fontPinyonScript = Typeface.createFromAsset(context.getAssets(), "fonts/PinyonScript-Regular_0.ttf");
        fontPirou = Typeface.createFromAsset(context.getAssets(), "fonts/Pirou-Regular.otf");
        fontPlayfairDisplaySC = Typeface.createFromAsset(context.getAssets(), "fonts/PlayfairDisplaySC-Bold.ttf");
        fontPrincessSofia = Typeface.createFromAsset(context.getAssets(), "fonts/PrincessSofia-Regular.ttf");
        fontPristina = Typeface.createFromAsset(context.getAssets(), "fonts/PRISTINA.TTF");
        fontQuattrocentoBold = Typeface.createFromAsset(context.getAssets(), "fonts/Quattrocento-Bold.ttf");
        fontRalewayBold = Typeface.createFromAsset(context.getAssets(), "fonts/Raleway-Bold.ttf");
        fontRobotoThin = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
        fontRosarioBold = Typeface.createFromAsset(context.getAssets(), "fonts/Rosario-Bold.otf");
        fontRubikOne = Typeface.createFromAsset(context.getAssets(), "fonts/RubikOne-Regular.ttf");
        fontSatisfy = Typeface.createFromAsset(context.getAssets(), "fonts/Satisfy-Regular.ttf");
        fontTimesBoldItalic = Typeface.createFromAsset(context.getAssets(), "fonts/timesbi.ttf");
        fontTrocchi = Typeface.createFromAsset(context.getAssets(), "fonts/Trocchi-Regular.ttf");
        fontVijaya = Typeface.createFromAsset(context.getAssets(), "fonts/vijaya.ttf");
        fontVogaBold = Typeface.createFromAsset(context.getAssets(), "fonts/Voga Bold.ttf");
        fontMontserratBold = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Bold_0.ttf");
        fontMontserratRegularAlt = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular_0.ttf");
        fontNorwester = Typeface.createFromAsset(context.getAssets(), "fonts/norwester.otf");
        fontPoorich = Typeface.createFromAsset(context.getAssets(), "fonts/POORICH.TTF");
        fontSacramento = Typeface.createFromAsset(context.getAssets(), "fonts/Sacramento-Regular.ttf");
        fontYellowtail = Typeface.createFromAsset(context.getAssets(), "fonts/Yellowtail-Regular.ttf");
        fontAileron = Typeface.createFromAsset(context.getAssets(), "fonts/Aileron-Heavy.otf");
        fontBrushScript = Typeface.createFromAsset(context.getAssets(), "fonts/BrushScriptStd.otf");
        fontComicBold = Typeface.createFromAsset(context.getAssets(), "fonts/comicbdttf_ja1zLa4f.ttf");
        fontQuattrocentoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Quattrocento-Regular.otf");
        fontTimeRomanBold = Typeface.createFromAsset(context.getAssets(), "fonts/Time Roman Bold.ttf");
        fontTimesRegular = Typeface.createFromAsset(context.getAssets(), "fonts/TimesRegular.ttf");
        fontLeagueGothic = Typeface.createFromAsset(context.getAssets(), "fonts/LeagueGothic-Regular.otf");
        fontHind = Typeface.createFromAsset(context.getAssets(), "fonts/hind.regular.ttf");
        fontNixieOne = Typeface.createFromAsset(context.getAssets(), "fonts/NixieOne-Regular.otf");

        // The order of these adds is the order shown in the font picker and the order
        // fonts.get(position) resolves, so reordering them changes which font each cell applies.
        fonts.add(fontAbrilFatface);
        fonts.add(fontAlegreyaSC);
        fonts.add(fontAparaji);
        fonts.add(fontBodoniBold);
        fonts.add(fontBodoniRoman);
        fonts.add(fontCinzelBold);
        fonts.add(fontCinzelRegular);
        fonts.add(fontEconomica);
        fonts.add(fontFredokaOne);
        fonts.add(fontGreatVibes);
        fonts.add(fontJosefinSans);
        fonts.add(fontJuice);
        fonts.add(fontLeagueSpartanBold);
        fonts.add(fontLibreBaskervilleBold);
        fonts.add(fontLobsterTwoBold);
        fonts.add(fontMerriweather);
        fonts.add(fontMontserratRegular);
        fonts.add(fontOswald);
        fonts.add(fontOverTheRainbow);
        fonts.add(fontParisienne);
        fonts.add(fontPinyonScript);
        fonts.add(fontPirou);
        fonts.add(fontPlayfairDisplaySC);
        fonts.add(fontPrincessSofia);
        fonts.add(fontPristina);
        fonts.add(fontQuattrocentoBold);
        fonts.add(fontRalewayBold);
        fonts.add(fontRobotoThin);
        fonts.add(fontRosarioBold);
        fonts.add(fontRubikOne);
        fonts.add(fontSatisfy);
        fonts.add(fontTimesBoldItalic);
        fonts.add(fontTrocchi);
        fonts.add(fontVijaya);
        fonts.add(fontVogaBold);
        fonts.add(fontMontserratBold);
        fonts.add(fontMontserratRegularAlt);
        fonts.add(fontNorwester);
        fonts.add(fontPoorich);
        fonts.add(fontSacramento);
        fonts.add(fontAileron);
        fonts.add(fontBrushScript);
        fonts.add(fontComicBold);
        fonts.add(fontQuattrocentoRegular);
        fonts.add(fontTimeRomanBold);
        fonts.add(fontTimesRegular);
        fonts.add(fontLeagueGothic);
        fonts.add(fontHind);
        fonts.add(fontNixieOne);

    }

    /**
     * Decodes the image at a given URI string off the main thread. It then installs the result as
     * both the displayed bitmap and originalBitmap.
     */
    class BitmapLoader extends AsyncTask<String, Void, Bitmap> {
        private boolean fromCamera;

        public BitmapLoader(boolean fromCamera) {
            this.fromCamera = fromCamera;
        }

        /**
         * Turns a content URI into a file path by reading the MediaStore DATA column of the first
         * row. If the resolver returns no cursor, it falls back to the path part of the parsed
         * URI.
         */
        private String resolvePath(String pathName) {
            Uri uri = Uri.parse(pathName);
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            String filePath = null;
            if (cursor == null) {
                filePath = uri.getPath();
            } else {
                // Only the first row is read, because a single image URI identifies one record.
                // The cursor is closed here since it is opened only inside this method.
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                filePath = cursor.getString(idx);
                cursor.close();
            }
            return filePath;
        }

        /**
         * Produces an ARGB_8888 bitmap that fits inside 630 by 812 while keeping the source aspect
         * ratio. It first reads only the bounds, then decodes with a sample size from
         * BitmapSampler, then stretches the decoded pixels onto a canvas of the exact target size.
         * Finally it applies any EXIF rotation. Images already within the box keep their own size.
         */
        public Bitmap decodeScaledBitmap(final String pathName) {

            String resolvePath = resolvePath(pathName);
            Log.e("FILE_PATH", resolvePath);
            // With inJustDecodeBounds set, this first decode fills only outWidth and outHeight and
            // allocates no pixels, so the returned bitmap is not used.
            final BitmapFactory.Options dimensionDecodeOptions = new BitmapFactory.Options();
            dimensionDecodeOptions.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(resolvePath, dimensionDecodeOptions);

            int preferredWidth = 630;
            int preferredHeight = 812;
            int scaledHeight = dimensionDecodeOptions.outHeight;
            int scaledWidth = dimensionDecodeOptions.outWidth;
            // The source ratio is compared with the box ratio 630/812, about 0.776, to decide
            // whether height or width is the limiting side.
            float aspectRatio = (float) scaledWidth / (float) scaledHeight;
            float preferredTargetRatio = (float) preferredWidth / preferredHeight;

            // Example of a 3000x4000 portrait: the ratio is 0.75, below 0.776, so the height
            // becomes 812 and the width becomes 3000*812/4000 = 609. A 4000x3000 landscape has
            // ratio 1.333, so the width becomes 630 and the height becomes (int)(630/4000*3000) =
            // 472. A 500x600 image exceeds neither limit and keeps 500x600.
            if (scaledHeight > preferredHeight || scaledWidth > preferredWidth) {
                if (aspectRatio < preferredTargetRatio) {
                    scaledHeight = preferredHeight;
                    scaledWidth = (int) (scaledWidth * (preferredHeight / (float) dimensionDecodeOptions.outHeight));
                } else if (aspectRatio > preferredTargetRatio) {
                    scaledHeight = (int) (preferredWidth / (float) dimensionDecodeOptions.outWidth * scaledHeight);
                    scaledWidth = preferredWidth;
                } else {
                    scaledHeight = preferredHeight;
                    scaledWidth = preferredWidth;
                }
            } else {
                scaledHeight = dimensionDecodeOptions.outHeight;
                scaledWidth = dimensionDecodeOptions.outWidth;
            }

            // the same options object is reused, so outWidth/outHeight below hold the sampled size
            dimensionDecodeOptions.inSampleSize = BitmapSampler.calculateInSampleSize(dimensionDecodeOptions, scaledWidth, scaledHeight);
            // From here on, the options perform the real pixel decode at the reduced sample size,
            // with dithering off and a 16 KB temporary buffer for the decoder.
            dimensionDecodeOptions.inJustDecodeBounds = false;
            dimensionDecodeOptions.inDither = false;
            dimensionDecodeOptions.inPurgeable = true;
            dimensionDecodeOptions.inInputShareable = true;
            dimensionDecodeOptions.inTempStorage = new byte[16 * 1024];

            // An OutOfMemoryError is caught and printed only, so the decode does not throw out of
            // this method when memory runs short.
            try {
                bitmap = BitmapFactory.decodeFile(resolvePath, dimensionDecodeOptions);
            } catch (final OutOfMemoryError oom) {
                oom.printStackTrace();
            }

            Bitmap scaledBitmap = null;
            try {
                // The target canvas is created at the exact computed size.
                scaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
            }
            // Scale factors map the sampled decode onto the target size. Say the sample size is 2,
            // so a 3000x4000 source decodes to 1500x2000: for a 609x812 target, both factors come
            // out at about 0.406.
            float scaleX = (float) scaledWidth / dimensionDecodeOptions.outWidth;
            float scaleY = (float) scaledHeight / dimensionDecodeOptions.outHeight;
            // The pivot is the centre of the target bitmap. Scaling about it keeps the drawn image
            // centred as it shrinks or grows.
            float pivotX = scaledWidth / 2.0f;
            float pivotY = scaledHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(scaleX, scaleY, pivotX, pivotY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            // The bitmap is drawn so that its centre sits on the pivot, and the matrix then scales
            // it about that point. With the numbers above, the left edge lands at 304.5 -
            // 750*0.406, which is about 0. The result exactly fills the target.
            canvas.drawBitmap(bitmap, (pivotX - bitmap.getWidth() / 2), (pivotY - bitmap.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));

            try {
                // Orientation is read from the original file rather than from the decoded pixels.
                // Values other than 90, 180 or 270 leave the matrix as identity, so the copy below
                // has the same content as its source.
                ExifInterface exif = new ExifInterface(resolvePath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                // Creates a filtered copy through the rotation matrix; for 90 or 270, width and
                // height swap in the result. If the EXIF read throws IOException, this step is
                // skipped and the unrotated bitmap is returned.
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true); // rotating bitmap
            } catch (IOException e) {
                e.printStackTrace();
            }
            return scaledBitmap;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                // Only the first parameter is used as the image URI string. Any Exception during
                // decoding yields null, which onPostExecute ignores.
                bitmap = decodeScaledBitmap(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                // Two independent mutable copies are made, so later changes to the displayed
                // bitmap do not alter originalBitmap, and the reverse.
                toolImage.setImageBitmap(result.copy(Bitmap.Config.ARGB_8888, true));
                originalBitmap = result.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through its OK button. Every text-only
     * action shows it when no text sticker is selected.
     */
    private void showSelectStickerHint() {
        new AlertDialog.Builder(this)
                .setMessage("Please \"Add\" or select \"Text Sticker\".")
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Opens the text editor pre-filled with the selected text sticker's content and sets
     * editingText. Done will then rewrite that sticker instead of adding a new one. Any other
     * selection, including null, shows the hint instead.
     */
    public void showTextEditor() {
        if (selectedSticker instanceof TextSticker) {
            editingText = true;
            editText.setText(((TextSticker) selectedSticker).getText());
            ((LinearLayout) findViewById(R.id.editTextLayout)).setVisibility(View.VISIBLE);
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the soft keyboard only as a hint. The request follows
            // requestFocus so that the keyboard attaches to the edit field.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            showSelectStickerHint();
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter Adapter, View view, int position) {
        // Adapters are compared by reference to the fields created in onCreate. A click from any
        // other adapter instance falls through every branch and does nothing.
        if (Adapter == stickerAdapter) {
            Log.d(tag, "Sticker Click");
            // Each tap adds a new drawable sticker built from stickerIcons[position]. The view's
            // added callback then makes it selectedSticker.
            final Drawable drawable = ContextCompat.getDrawable(this, stickerIcons[position]);
            stickerView.addSticker(new DrawableSticker(drawable));
        } else if (Adapter == effectAdapter) {
            Log.d(tag, "Effect Click");
            // The effect is a single overlay image, so choosing another one replaces the previous
            // effect rather than stacking on it.
            effectImage.setImageResource(effectIcons[position]);
        } else if (Adapter == colorAdapter) {
            Log.d(tag, "Color Click");
            // Color and font changes mutate the selected text sticker in place. replace and
            // invalidate are called afterwards so the sticker view redraws it with the new style.
            if (selectedSticker instanceof TextSticker) {
                ((TextSticker) selectedSticker).setTextColor(Color.parseColor(colors[position]));
                stickerView.replace(selectedSticker);
                stickerView.invalidate();
            } else {
                showSelectStickerHint();
            }
        } else if (Adapter == fontAdapter) {
            Log.d(tag, "Font Click");
            if (selectedSticker instanceof TextSticker) {
                ((TextSticker) selectedSticker).setTypeface(fonts.get(position));
                stickerView.replace(selectedSticker);
                stickerView.invalidate();
            } else {
                showSelectStickerHint();
            }
        }
    }

    /**
     * Handles the clear and Done buttons of the text editor. Whatever the button, the editor
     * layout is hidden and the soft keyboard dismissed afterwards.
     */
    public void editWork(View view) {
        switch (view.getId()) {
            case R.id.crossIV:
                editText.setText("");
                break;
            case R.id.doneIV:
                // The empty check comes before editingText. Pressing Done with no text therefore
                // always adds a new placeholder sticker reading Text, even when the editor was
                // opened to change an existing sticker. Non-empty text either rewrites the
                // selected sticker, when editingText is set, or becomes a new centred sticker with
                // a maximum size of 25.
                if (editText.getText().toString().equals("")) {
                    stickerView.addSticker(new TextSticker(getApplicationContext())
                            .setText("Text")
                            .setTextAlign(Layout.Alignment.ALIGN_CENTER)
                            .setMaxTextSize(25.0F)
                            .resizeText());
                } else if (editingText) {
                    // The flag is cleared before the update so that the next Done, after an
                    // add-text open, creates a sticker instead of editing this one.
                    editingText = false;
                    if (selectedSticker instanceof TextSticker) {
                        // setText returns the sticker, so the assignment keeps selectedSticker
                        // pointing at it. resizeText then refits the size to the new text before
                        // the redraw.
                        selectedSticker = ((TextSticker) selectedSticker).setText(editText.getText().toString());
                        ((TextSticker) selectedSticker).resizeText();
                        stickerView.invalidate();
                    }
                } else
                    stickerView.addSticker(new TextSticker(getApplicationContext()).setText(editText.getText().toString()).setTextAlign(Layout.Alignment.ALIGN_CENTER).setMaxTextSize(25.0F).resizeText());
                // Runs on every Done path, so the next time the editor opens it starts empty
                // unless showTextEditor fills it.
                editText.setText("");
                break;
        }

        ((LinearLayout) findViewById(R.id.editTextLayout)).setVisibility(View.GONE);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

    }

    /**
     * Opens the footer tools. Text reveals its panel, while sticker and effect load their adapter
     * into the shared list and flip it into view. Each case also shows the apply button, which
     * onBackPressed hides again.
     */
    public void footerClick(View view) {
        switch (view.getId()) {
            case R.id.textLL:
                ((LinearLayout) findViewById(R.id.textWork)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.applyClick)).setVisibility(View.VISIBLE);
                break;
            case R.id.stickerLL:
                // The list is shared by all four pickers, so the adapter is swapped in and
                // refreshed before the flipper moves forward. onBackPressed assumes the list is
                // then child index 1.
                horizontalList.setAdapter(stickerAdapter);
                stickerAdapter.notifyDataSetChanged();
                viewFlipper.showNext();
                ((RelativeLayout) findViewById(R.id.applyClick)).setVisibility(View.VISIBLE);
                break;
            case R.id.effectLL:
                horizontalList.setAdapter(effectAdapter);
                effectAdapter.notifyDataSetChanged();
                viewFlipper.showNext();
                ((RelativeLayout) findViewById(R.id.applyClick)).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Sets the alignment of the selected text sticker. ALIGN_NORMAL and ALIGN_OPPOSITE are start
     * and end alignment, which read as left and right for left-to-right text. resizeText and
     * invalidate follow each change so the layout is refitted and redrawn.
     */
    public void formatWorkClick(View view) {
        switch (view.getId()) {
            case R.id.leftAlignLL:
                if (selectedSticker instanceof TextSticker) {
                    selectedSticker = ((TextSticker) selectedSticker).setTextAlign(Layout.Alignment.ALIGN_NORMAL);
                    ((TextSticker) selectedSticker).resizeText();
                    stickerView.invalidate();
                } else {
                    showSelectStickerHint();
                }
                break;
            case R.id.centerAlignLL:
                if (selectedSticker instanceof TextSticker) {
                    selectedSticker = ((TextSticker) selectedSticker).setTextAlign(Layout.Alignment.ALIGN_CENTER);
                    ((TextSticker) selectedSticker).resizeText();
                    stickerView.invalidate();
                } else {
                    showSelectStickerHint();
                }
                break;
            case R.id.rightAlignLL:
                if (selectedSticker instanceof TextSticker) {
                    selectedSticker = ((TextSticker) selectedSticker).setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
                    ((TextSticker) selectedSticker).resizeText();
                    stickerView.invalidate();
                } else {
                    showSelectStickerHint();
                }
                break;
        }
    }

    /**
     * Header actions: back and apply both run the same unwinding logic as the system back key, and
     * next captures the edited image and opens the save screen.
     */
    public void headerClick(View view) {
        switch (view.getId()) {
            case R.id.backClick:
                onBackPressed();
                break;
            case R.id.nextClick:
                Toast.makeText(ToolActivity.this, "Saving...", Toast.LENGTH_SHORT).show();
                final Drawable drawable = ContextCompat.getDrawable(this, stickerIcons[0]);
                stickerView.addSticker(new DrawableSticker(drawable));

                stickerView.createBitmap();
                // The drawing cache is enabled just long enough to render baseLayout. That render
                // includes the photo, the overlay and the stickers, all clipped to the square set
                // in onCreate.
                baseLayout.setDrawingCacheEnabled(true);
                baseLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                // The cache bitmap is copied before the cache is disabled on the next line,
                // because disabling it can release the cached bitmap. SharedImages.bitmap is the
                // static field through which the save screen receives the image.
                SharedImages.bitmap = baseLayout.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                baseLayout.setDrawingCacheEnabled(false);
                startActivity(new Intent(this, SaveActivity.class));
                break;
            case R.id.applyClick:
                onBackPressed();
                break;
        }
    }

    /**
     * Closes one layer per press in a fixed order: the text editor, then the picker list, then the
     * format panel, then the text panel. Only when none is open does it ask whether to finish the
     * activity.
     */
    @Override
    public void onBackPressed() {
        // Closing the editor this way also clears its text. editingText is left as it is, and a
        // later add-text open resets it.
        if (((LinearLayout) findViewById(R.id.editTextLayout)).getVisibility() == View.VISIBLE) {
            editText.setText("");
            ((LinearLayout) findViewById(R.id.editTextLayout)).setVisibility(View.GONE);
        } else if (viewFlipper.getDisplayedChild() == 1) {
            // Child 1 of the flipper is the picker list, so stepping back returns to the footer
            // and hides the apply button that was shown with it.
            viewFlipper.showPrevious();
            ((RelativeLayout) findViewById(R.id.applyClick)).setVisibility(View.GONE);
        } else if (((LinearLayout) findViewById(R.id.formatWork)).getVisibility() == View.VISIBLE) {
            ((LinearLayout) findViewById(R.id.formatWork)).setVisibility(View.GONE);
        } else if (((LinearLayout) findViewById(R.id.textWork)).getVisibility() == View.VISIBLE) {
            ((LinearLayout) findViewById(R.id.textWork)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.applyClick)).setVisibility(View.GONE);
        } else {
            // Finishing happens only through the Yes button; No dismisses the dialog and keeps the
            // editing state.
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.exit_warning))
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage("Do you want to stop editing?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //for full screen activity
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must be called before setContentView, otherwise the platform throws
        // an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tool);

        // Loads a banner ad into the layout's ad view; onPause and onResume forward lifecycle
        // changes to it.
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // Fonts are loaded synchronously on the main thread, before fontAdapter is constructed
        // from the fonts list further down.
        loadFonts(this);

        baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        toolImage = (ImageView) findViewById(R.id.toolIV);
        effectImage = (ImageView) findViewById(R.id.effectIV);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        int width = 0;
        int height = 0;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        // Width and height of baseLayout are both set to the display width, making the editing
        // area a square as wide as the screen. That square is the area captured when saving.
        final RelativeLayout.LayoutParams baseLayoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        baseLayoutParams.width = width;
        baseLayoutParams.height = width;
        baseLayout.setLayoutParams(baseLayoutParams);

        // A shared path starts the asynchronous decode, and the image appears when it finishes.
        // Without a path, only originalBitmap gets the launcher icon; toolImage is left as the
        // layout defines it.
        if (SharedImages.imagePath != null) {
            new BitmapLoader(true).execute(SharedImages.imagePath);
        } else {
            originalBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }

        editText = (EditText) findViewById(R.id.editText);

        stickerView = (StickerView) findViewById(R.id.sticker_view);
        // Unlocked, the sticker view lets the user move and scale stickers. Constrained, it keeps
        // them within the view's bounds.
        stickerView.setIcons(new StickerFactory(this).createStickers());
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        // Every callback except deletion stores the sticker it receives, so selectedSticker tracks
        // the last one added, tapped, dragged, zoomed, flipped or double-tapped; deletion clears it.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(com.xiaopo.flying.sticker.Sticker sticker) {
                Log.d(tag, "onStickerAdded");
                selectedSticker = sticker;
            }

            @Override
            public void onStickerClicked(com.xiaopo.flying.sticker.Sticker sticker) {
                selectedSticker = sticker;
                Log.d(tag, "onStickerClicked");
            }

            @Override
            public void onStickerDeleted(com.xiaopo.flying.sticker.Sticker sticker) {
                Log.d(tag, "onStickerDeleted");
                selectedSticker = null;
            }

            @Override
            public void onStickerDragFinished(com.xiaopo.flying.sticker.Sticker sticker) {
                Log.d(tag, "onStickerDragFinished");
                selectedSticker = sticker;
            }

            @Override
            public void onStickerZoomFinished(com.xiaopo.flying.sticker.Sticker sticker) {
                Log.d(tag, "onStickerZoomFinished");
                selectedSticker = sticker;
            }

            @Override
            public void onStickerFlipped(com.xiaopo.flying.sticker.Sticker sticker) {
                Log.d(tag, "onStickerFlipped");
                selectedSticker = sticker;
            }

            @Override
            public void onStickerDoubleTapped(com.xiaopo.flying.sticker.Sticker sticker) {
                Log.d(tag, "onDoubleTapped: double tap will be with two click");
                selectedSticker = sticker;
            }
        });


        // One horizontally scrolling list serves every picker; only its adapter changes between
        // sticker, effect, font and color.
        horizontalList = (RecyclerView) findViewById(R.id.horizontal_recyclerView);
        final LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(ToolActivity.this, LinearLayoutManager.HORIZONTAL, false);
        horizontalList.setLayoutManager(horizontalLayoutManagaer);

        // Each adapter receives this activity as its click listener, and the same array or list
        // onItemClick later indexes into.
        stickerAdapter = new ResourceAdapter(this, stickerIcons);
        effectAdapter = new EffectAdapter(this);
        colorAdapter = new ColorAdapter(this, colors);
        fontAdapter = new FontAdapter(this, fonts);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause the AdView.
        adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resume the AdView.
        adView.resume();
    }


    /**
     * Handles the text panel buttons: add text, the format panel, the font picker and the color
     * picker.
     */
    public void textWorkClick(View view) {

        switch (view.getId()) {
            case R.id.addTextLL:
                // Clearing editingText makes this editor session create a new sticker on Done,
                // even if showTextEditor had set the flag earlier.
                editingText = false;
                ((LinearLayout) findViewById(R.id.editTextLayout)).setVisibility(View.VISIBLE);
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                break;
            case R.id.formatLL:
                ((LinearLayout) findViewById(R.id.formatWork)).setVisibility(View.VISIBLE);
                break;
            case R.id.fontLL:
                // Font and color reuse the flipper step used by the footer pickers, so back
                // returns from them the same way.
                horizontalList.setAdapter(fontAdapter);
                fontAdapter.notifyDataSetChanged();
                viewFlipper.showNext();
                break;
            case R.id.colorLL:
                horizontalList.setAdapter(colorAdapter);
                colorAdapter.notifyDataSetChanged();
                viewFlipper.showNext();
                break;
        }
    }
}
