/*
 * Shows one image from the "IMAGE_URL" extra, fetched with Volley for a valid URL or decoded from
 * a local file path otherwise. The image view is made visible once a picture is set. The screen
 * reports the user's choice through its result: 1 for changing the photo, 2 for deleting it, and
 * RESULT_CANCELED for the home button. The caller tells these apart by the result code.
 */
package com.melriro.telematics.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.MenuResources;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.network.ImageRequestManager;

public class ViewImageActivity extends ImsFragmentActivity implements ImageLoader.ImageListener
{

    private ImageView imageView;

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
    {
        // Volley's image loader can call back first with no bitmap while the request is pending.
        // Such responses are skipped until a bitmap arrives.
        if(response.getBitmap() != null) {
            imageView.setImageBitmap(response.getBitmap());
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_view_image);

        imageView = (ImageView) findViewById(ViewIds.image_view);

        Button addPhotoButton = (Button) findViewById(ViewIds.change_photo);
        addPhotoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Result 1 asks the caller to pick a new photo.
                setResult(1);
                finish();
            }
        });

        // The launching intent must carry extras; a missing or empty "IMAGE_URL" leaves the image
        // unset.
        loadImage(this, getIntent().getExtras().getString("IMAGE_URL"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuResources.menu_view_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        } else if (id == ViewIds.view_image_menu_delete) {
            // Result 2 asks the caller to delete the photo.
            setResult(2);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName()
    {
        return "EditProfilePicture";
    }

    /**
     * Loads the image.
     * A URL is requested with Volley; anything else is read as
     * the path of a local file. Null or empty sources are ignored.
     * @param context - app context
     * @param imageSource - URL address or absolute path of local file
     */
    protected void loadImage(Context context, String imageSource)
    {
        if (imageSource != null && imageSource.length() > 0) {
            // Any string that is not a valid URL is treated as a file path.
            if (URLUtil.isValidUrl(imageSource)) {
                //Load remote image URL with Volley
                ImageRequestManager.getInstance(context).getImageLoader().get(imageSource, this);
                Log.d("ViewImageActivity", "Volley starting request " + imageSource);
            } else {
                //Handle local picture file
                Drawable localDrawable = Drawable.createFromPath(imageSource);
                imageView.setImageDrawable(localDrawable);
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
