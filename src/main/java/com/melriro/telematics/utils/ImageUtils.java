package com.melriro.telematics.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picking a photo: the chooser between the gallery and the camera, and the picture it returns.
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";
    /**
     * Pictures are scaled down by powers of two until neither side is longer than this.
     */
    private static final int MAX_SIDE = 2048;

    /**
     * Offers the apps that hand over an image, with the camera among them, under the given
     * title.
     */
    public static Intent createImagePickerIntent(Context context, String title) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(pick, title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        return chooser;
    }

    /**
     * The picture of a picker's result: the picked image, or the camera's picture (its "data"
     * extra). Null when the pick was cancelled or the image can't be read.
     */
    public static Bitmap getBitmapFromResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        Uri uri = data.getData();
        if (uri == null) {
            Object picture = data.getExtras() != null ? data.getExtras().get("data") : null;
            return picture instanceof Bitmap ? (Bitmap) picture : null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "couldn't read the picked image " + uri, e);
            return null;
        }
    }
}
