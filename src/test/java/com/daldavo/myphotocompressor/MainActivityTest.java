/*
 * Launches MainActivity from the launcher intent under Robolectric with native graphics and builds
 * a 4000x3000 JPEG tagged with orientation 6. It then clicks the Small button and returns the
 * photo as the picker result. The test checks the saved file's size, one pixel's color and the
 * status line.
 */
package com.daldavo.myphotocompressor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.*;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

/** The launcher entry's screen saves a sideways photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @Test
    public void savesPickedPhotoSmallerAndUpright() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(app.getString(R.string.app_name), activity.getTitle());
        File photo = new File(app.getCacheDir(), "IMG.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            // Black above white: upright, black is on the right.
            int[] halves = {Color.BLACK, Color.WHITE};
            // Scaling the 1x2 bitmap without filtering makes the top half black and the bottom
            // half white. Turning it 90 degrees for orientation 6 moves the top to the right.
            Bitmap.createScaledBitmap(Bitmap.createBitmap(halves, 1, 2, Bitmap.Config.ARGB_8888),
                    4000, 3000, false).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        // Buttons are added in tier order from index 0, so the tier constant is also the child
        // index.
        layout.getChildAt(PhotoMath.TIER_SMALL).performClick();
        // Sending the started picker intent back carries its request code, the tier, into
        // onActivityResult.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "Small-IMG.jpg");
        byte[] bytes = Files.readAllBytes(saved.toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals("960x1280", bitmap.getWidth() + "x" + bitmap.getHeight());
        // This point lies in the lower right. A 270-degree turn would leave it white.
        assertEquals(Color.BLACK, bitmap.getPixel(900, 1200));
        assertEquals("Saved " + saved.getPath() + ", "
                + PhotoMath.savedPercent(photo.length(), bytes.length) + "% smaller",
                ((TextView) layout.getChildAt(PhotoMath.tierCount())).getText());
    }
}
