/*
 * Lets the user crop an image passed in through the BITMAP_INTENT extra and save the crop as a
 * JPEG in the external cache. The result intent carries its file URI as CROPPED_URI. On create, a
 * capability request starts to learn the largest allowed avatar size, which is kept in a static
 * field shared by every instance. On save, the crop's JPEG byte count is compared with that limit.
 * RESULT_OK is returned when the crop fits or no limit is known, and result code 1 when it is
 * larger.
 */
package com.melriro.telematics.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.toolbox.JsonArrayRequest;
import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.R;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.network.ImageRequestManager;
import com.melriro.telematics.utils.ImageUtils;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class EditPhotoActivity extends ImsFragmentActivity {

  protected CropImageView cropView;

  /**
   * JPEG byte count of the last crop at quality 100; it keeps its old value when the crop bitmap
   * is null.
   */
  public long croppedSize;

  //controlled by fetchImageCapabilities
  public static long maxImageSize;

  /**
   * Every call names the same file, so each save overwrites the previous crop; mkdirs makes sure
   * the cache directory exists.
   */
  protected static File getTempFile(Context context) {
    File file = new File(context.getExternalCacheDir(), "tempImage");
    file.getParentFile().mkdirs();
    return file;
  }

  /**
   * The crop is compressed twice: once into the file and once into memory, only to measure its
   * size. The stream is closed in the finally block even if compression throws. A null crop bitmap
   * still leaves an empty file behind.
   */
  protected File saveCroppedImage() throws IOException {
    File croppedFile = getTempFile(this);
    FileOutputStream fos = null;

    try {
      fos = new FileOutputStream(croppedFile);
      Bitmap croppedImage = cropView.getRectBitmap();
      if (croppedImage != null) {
        croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, buf);
        croppedSize = buf.toByteArray().length;
      }
    } finally {
      if (fos != null) {
        fos.close();
      }
    }
    return croppedFile;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_photo);

    cropView = findViewById(R.id.cropImageView);
    Intent bitmapIntent = getIntent().getParcelableExtra("BITMAP_INTENT");
    Bitmap origBitmap = ImageUtils.getBitmapFromResult(this, -1, bitmapIntent);

    // Triggers fetchImageCapabilities to start an async network call
    fetchImageCapabilities();
    cropView.setImageBitmap(origBitmap);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.save_menu, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    final int id = item.getItemId();
    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    } else if (id == R.id.save_option) {
      try {
        Intent intent = new Intent(this, EditPhotoActivity.class);
        intent.putExtra("CROPPED_URI", Uri.fromFile(saveCroppedImage()));
        // maxImageSize is 0 until a response with AVATAR_IMAGE_MAX_SIZE arrives; being static, it
        // keeps a value from an earlier instance. While it is 0 no limit is known, and the crop is
        // taken.
        if(maxImageSize > 0 && maxImageSize < croppedSize) {
          setResult(1, intent);
        } else {
          setResult(RESULT_OK, intent);
        }

        finish();
      } catch (IOException e) {
        e.printStackTrace();
        Toast.makeText(getApplicationContext(),
            getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Sends a GET to the base URL plus the capability path. The reply is an array of key/value
   * objects, and the first entry with key AVATAR_IMAGE_MAX_SIZE sets the limit. If that key is
   * missing, the limit keeps its previous value.
   */
  protected void fetchImageCapabilities() {
    final String imageCapabilitiesURL = ApiClient.getBaseUrl(getApplicationContext()) + "api/v2/system/capability";
    JsonArrayRequest jsonRequest =
        new JsonArrayRequest(0 /* GET */, imageCapabilitiesURL, null,
            new com.android.volley.Response.Listener<JSONArray>() {

              @Override public void onResponse(JSONArray response) {
                try {
                  for (int i = 0; i < response.length(); i++) {
                    if (response.getJSONObject(i).getString("key")
                        .equals("AVATAR_IMAGE_MAX_SIZE")) {
                      maxImageSize = Long.parseLong(response.getJSONObject(i).getString("value"));
                      return;
                    }
                  }
                } catch (JSONException ex) {
                  Log.e("EditPhotoActivity", "onResponse: " + ex.getMessage(), ex);
                }
              }
            }, new com.android.volley.Response.ErrorListener() {
          @Override public void onErrorResponse(com.android.volley.VolleyError error) {
            // Timeouts and missing connections get the network error message; any other failure
            // gets the generic one.
            if (error instanceof com.android.volley.TimeoutError || error instanceof com.android.volley.NoConnectionError) {
              Toast.makeText(getApplicationContext(),
                  getString(R.string.error_network), Toast.LENGTH_SHORT)
                  .show();
            } else {
              Toast.makeText(getApplicationContext(),
                  getString(R.string.error_occurred),
                  Toast.LENGTH_SHORT).show();
            }
          }
        }) {

        };
    // The request goes on the queue that ImageRequestManager builds from the application context,
    // not on a queue tied to this activity.
    ImageRequestManager.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);
  }

  @Override protected String getScreenName() {
    return "EditProfilePhoto";
  }
}
