/*
 * Eagerly created singleton that turns bitmaps and files into shareable content URIs through the
 * AndroidX FileProvider, under the authority "<package>.fileprovider".
 */
package com.melriro.telematics;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageShareHelper {
    private ImageShareHelper() {

    }

    private static ImageShareHelper instance = new ImageShareHelper();

    public static ImageShareHelper getInstance(){
        return  instance;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into the external cache directory, replacing any
     * file of that name, then maps it to a content URI. Returns null if writing fails.
     */
    public Uri saveBitmapToUri(Context context, Bitmap bitmapToSave, String fileName){
        File file = new File(context.getExternalCacheDir(), fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
    }

    public Uri getUriForFile(Context context , File file){
        return  FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
    }
}
