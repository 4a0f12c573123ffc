/*
 * Feeds a RecyclerView in which each row pairs a title with a value of type T shown as an icon.
 * Integer values are used as drawable resource ids, String values as image URLs loaded through the
 * shared Volley ImageLoader, and a null value shows the title's initials in place of an image. The
 * row count comes from titles, so values is indexed by the same positions.
 */
package com.melriro.telematics.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.network.ImageRequestManager;

import java.util.List;

class ProfileDetailAdapter<T> extends RecyclerView.Adapter<ProfileDetailAdapter.DetailViewHolder> {

    private List<String> titles;
    private List<T> values;
    private Context context;

    public ProfileDetailAdapter(Context context, List<String> titles, List<T> values) {
        this.context = context;
        this.titles = titles;
        this.values = values;
    }

    /**
     * Skips null and empty URLs. The bitmap is checked because Volley's listener can be called
     * immediately with a null bitmap before the image arrives. Errors are ignored, so the view
     * keeps whatever it showed before.
     */
    private void loadImage(String imageUrl, final ImageView imageView) {

        if (imageUrl != null && imageUrl.length() > 0) {
            ImageRequestManager.getInstance(context)
                    .getImageLoader().get(
                    imageUrl,
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                imageView.setImageBitmap(response.getBitmap());
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
        }
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        if (titles != null) {
            holder.titleView.setText(titles.get(position));
        }
        if (values != null && !values.isEmpty()) {
            // The type of the first element decides how every value in the list is treated. The
            // initials view stays hidden unless the null-value branch below shows it.
            holder.valueView.setVisibility(View.INVISIBLE);
            if (values.get(0) instanceof Integer && values.get(position) != null) {
                holder.iconView.setImageResource((Integer) values.get(position));
            } else if (values.get(0) instanceof String) {
                loadImage((String) values.get(position), holder.iconView);
            }

        }
        // A null value falls back to text initials built from the title.
        if (values.get(position) == null && titles.get(position) != null) {
            String inits = toInitials(titles.get(position));
            holder.valueView.setText(inits);
            holder.valueView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_profile_detail, parent, false);
        return new DetailViewHolder(v);
    }

    /**
     * Returns the uppercased first character plus the uppercased character after the first
     * whitespace, for example "blue car" gives "BC" and "truck" gives "T". An empty string returns
     * null.
     */
    public String toInitials(String s) {
        if(!s.isEmpty()) {
            char[] chars = s.toCharArray();
            char[] res = new char[2];
            res[0] = Character.toUpperCase(chars[0]);
            for (int i = 1; i < chars.length; i++) {
                if (Character.isWhitespace(chars[i - 1])) {
                    res[1] = Character.toUpperCase(chars[i]);
                    return new String(res);
                }
            }
            return new String("" + res[0]);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // The item count comes from titles only.
        return titles != null ? titles.size() : 0;
    }

    public static class DetailViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView titleView;
        public TextView valueView;

        public DetailViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(ViewIds.image);
            titleView = (TextView) view.findViewById(ViewIds.text);
            valueView = (TextView) view.findViewById(ViewIds.image_text_view);
        }
    }
}
