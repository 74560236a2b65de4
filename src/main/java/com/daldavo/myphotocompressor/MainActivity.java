/*
 * Shows one button per PhotoMath tier and saves a smaller, upright JPEG copy of a photo picked
 * with that button. Each button starts a content picker and passes its tier as the request code,
 * so onActivityResult gets the tier back with the picked URI. compress reads the whole image into
 * memory and takes its bounds and EXIF orientation. It then decodes a subsampled bitmap, rotates
 * or mirrors it upright, and scales it to the fitted size. It writes the result into the app's
 * external pictures folder and returns a line with the path and the percent saved, which the text
 * view shows.
 */
package com.daldavo.myphotocompressor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.*;
import java.io.*;

/** The launcher screen: a button per size tier, then the picked photo saved smaller. */
public class MainActivity extends Activity {
    // As PhotoMath's TIER_ constants name them.
    private static final String[] TIER_NAMES = {"WhatsApp-like", "Small", "Very small"};

    /**
     * Added after all the buttons, so its child index in the layout equals PhotoMath.tierCount().
     */
    private TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int tier = 0; tier < PhotoMath.tierCount(); tier++) {
            // The lambda needs an effectively final copy, because the loop variable keeps
            // changing.
            final int picked = tier;
            Button button = new Button(this);
            button.setText(TIER_NAMES[tier] + " (" + PhotoMath.maxDimension(tier) + " px)");
            // The request code keeps the tier through the picker.
            button.setOnClickListener(v -> startActivityForResult(
                    new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), picked));
            layout.addView(button);
        }
        result = new TextView(this);
        layout.addView(result);
        setContentView(layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or one with no data, leaves the previous text in place.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            result.setText(compress(data.getData(), requestCode));
        } catch (IOException e) {
            result.setText("Could not compress: " + e.getMessage());
        }
    }

    /** Saves a smaller upright copy of {@code uri}; returns the result line. */
    private String compress(Uri uri, int tier) throws IOException {
        // The picked stream is used three times (bounds, EXIF, pixels), and a content stream
        // cannot be rewound, so the bytes are kept in memory.
        byte[] bytes;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            bytes = buffer.toByteArray();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // A width below 1 means the bytes did not decode as an image.
        if (width < 1) {
            throw new IOException("not an image");
        }
        int orientation = new ExifInterface(new ByteArrayInputStream(bytes)).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        boolean swaps = PhotoMath.orientationSwaps(orientation);
        int maxSide = PhotoMath.maxDimension(tier);
        // The target is worked out in upright terms. A stored 4000x3000 photo with orientation 6
        // is fitted as 3000x4000, which the test expects to come out as 960x1280.
        int[] target =
                PhotoMath.fitWithin(swaps ? height : width, swaps ? width : height, maxSide);
        options.inJustDecodeBounds = false;
        // Sampling uses the stored dimensions, because decoding happens before rotation. The exact
        // size comes from the later scale.
        options.inSampleSize = PhotoMath.sampleSize(width, height, maxSide);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        Matrix matrix = new Matrix();
        if (swaps) {
            // Of the orientations that swap sides, those below 7 turn 90 degrees and the rest turn
            // 270.
            matrix.postRotate(orientation < 7 ? 90 : 270);
        } else if (orientation == 3 || orientation == 4) {
            matrix.postRotate(180);
        }
        // EXIF values 2, 4, 5 and 7 are the mirrored ones. The flip is applied after the rotation.
        if (orientation == 2 || orientation == 4 || orientation == 5 || orientation == 7) {
            matrix.postScale(-1, 1);
        }
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
        // Scaling after rotating lets target[0] and target[1] be used as upright width and height.
        bitmap = Bitmap.createScaledBitmap(bitmap, target[0], target[1], true);
        File out = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                PhotoMath.outputName(uri.getLastPathSegment()));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, PhotoMath.jpegQuality(tier), stream);
        }
        // The percent compares the picked file's byte count with the saved JPEG's length.
        return "Saved " + out.getPath() + ", "
                + PhotoMath.savedPercent(bytes.length, out.length()) + "% smaller";
    }
}
