/*
 * Shows a list of photo rows, each with a left and a right tile, and fills the tiles with photos
 * chosen or removed in other screens. Tapping a tile records that row and side in selectedSlot,
 * then either starts the image picker (empty tile) or writes the photo to a cache file and opens
 * ViewImageActivity (filled tile). The outcome comes back as a broadcast: ACTION_PHOTO_ADDED
 * stores the decoded bitmap on the selected side, and ACTION_VIEW_IMAGE either reopens the picker
 * or removes the photo. The constructor registers the receiver, so unregister() must be called
 * when the adapter is dropped, and updateSlots must run whenever the caller's slot list changes.
 */
package com.melriro.telematics.incident;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melriro.telematics.ImageShareHelper;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.profile.ViewImageActivity;
import com.melriro.telematics.utils.ImageUtils;
import com.melriro.telematics.views.EditAvatarImageView;

import java.io.File;
import java.util.ArrayList;

//Custom Array adapter class for holding photo of incident
public class IncidentPhotoAdapter extends ArrayAdapter<IncidentPhotoAdapter.PhotoSlot> {
    /**
     * One list row; side records which tile was last tapped and stays NA until selectSlot sets it.
     */
    public static class PhotoSlot {
        public enum Side {
            NA,
            LEFT,
            RIGHT
        }
        // Left and right photos, and the side selected for the next photo
        private Bitmap leftPhoto;
        private Bitmap rightPhoto;
        /**
         * Package-private so that selectSlot and the receiver can set and read it directly.
         */
        Side side;

        // Constructor for initializing photo
        public PhotoSlot(Bitmap leftPhoto, Bitmap rightPhoto) {
            this.leftPhoto = leftPhoto;
            this.rightPhoto = rightPhoto;
            this.side = Side.NA;
        }

        /**
         * A side of NA changes nothing; a null bitmap empties the chosen side.
         */
        public void setPhoto(Bitmap bitmap, Side side) {
            if (side == Side.LEFT) {
                this.leftPhoto = bitmap;
            } else if (side == Side.RIGHT) {
                this.rightPhoto = bitmap;
            }
        }
    }

    /**
     * Request codes for startActivityForResult, so the hosting TelematicsActivity receives the
     * picker and viewer results under these values.
     */
    public static int REQUEST_PICK_PHOTO = 401;
    public static int REQUEST_VIEW_IMAGE = 402;
    public static String ACTION_PHOTO_ADDED = "com.melriro.telematics.BROADCAST_PHOTO_ADDED";
    public static String ACTION_VIEW_IMAGE = "com.melriro.telematics.BROADCAST_VIEW_IMAGE";
    /**
     * Array copy of the list given to the constructor or updateSlots; getCount and getView read
     * this array instead of ArrayAdapter's own list, so the rows follow list changes only after
     * updateSlots.
     */
    public PhotoSlot[] slots;
    private Context context;
    private LayoutInflater inflater;

    // Slot selected for the next photo
    private PhotoSlot selectedSlot = null;

    public IncidentPhotoAdapter(Context context, int resource, int textViewResourceId, ArrayList<PhotoSlot> slots) {
        super(context, resource, textViewResourceId, slots);
        // Runs before anything else because getCount and getView index into slots.
        initSlots(slots);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PHOTO_ADDED);
        filter.addAction(ACTION_VIEW_IMAGE);
        // With RECEIVER_NOT_EXPORTED only broadcasts from within the app reach the receiver; it is
        // tied to this context, which unregister later uses as well.
        ContextCompat.registerReceiver(this.context, photoReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private BroadcastReceiver photoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(ACTION_PHOTO_ADDED)) {
                    // The "data" extra carries the Intent returned by the picker, and it is
                    // decoded as though the picker had returned RESULT_OK.
                    Bitmap bitmap = ImageUtils.getBitmapFromResult(context, Activity.RESULT_OK, (Intent) intent.getParcelableExtra("data"));
                    // The photo is dropped when decoding fails, no tile has been tapped yet, or
                    // the tapped side is still NA.
                    if (bitmap != null && selectedSlot != null && selectedSlot.side != PhotoSlot.Side.NA) {
                        selectedSlot.setPhoto(bitmap, selectedSlot.side);
                        notifyDataSetChanged();
                    }
                } else if (action.equals(ACTION_VIEW_IMAGE)) {
                    // A missing extra reads as 0, which matches neither branch, so nothing
                    // changes.
                    int resultCode = intent.getIntExtra("resultCode", 0);
                    if (resultCode == 1) {
                        // Replace the photo
                        launchPhotoPicker();
                    } else if (resultCode == 2) {
                        // Remove the photo
                        selectedSlot.setPhoto(null, selectedSlot.side);
                        notifyDataSetChanged();
                    }
                }
            }
        }
    };

    private void launchPhotoPicker() {
        // Other context types cannot start the picker, so the tap does nothing; the result goes to
        // the activity under REQUEST_PICK_PHOTO.
        if (context instanceof TelematicsActivity) {
            TelematicsActivity telematicsActivity = (TelematicsActivity) context;
            Intent imagePickerIntent = ImageUtils.createImagePickerIntent(telematicsActivity.getApplicationContext(), telematicsActivity.getString(StringResourceIds.action_sheet_description));
            telematicsActivity.startActivityForResult(imagePickerIntent, IncidentPhotoAdapter.REQUEST_PICK_PHOTO);
        }
    }

    /**
     * position must be below slots.length; the PhotoSlot is the same object held in the fragment's
     * list, so its side changes there too.
     */
    private void selectSlot(int position, PhotoSlot.Side side) {
        selectedSlot = slots[position];
        selectedSlot.side = side;
    }

    /**
     * The first call sizes the array to the list. Later calls reuse the current array only when
     * its length matches the list; otherwise a new array of the list's size is made.
     */
    private void initSlots(ArrayList<PhotoSlot> incudentPhoto) {
        // For example, a list of 2 with a current array of 2 reuses the array, while a list that
        // grows to 3 gets a new array of 3.
        if (slots == null || slots.length != incudentPhoto.size()) {
            slots = new PhotoSlot[incudentPhoto.size()];
        }
        // toArray copies references, so the array and the list hold the same PhotoSlot objects and
        // a photo set through one is seen through the other.
        slots = incudentPhoto.toArray(slots);
    }

    //Starting view image activity to view photo
    public static void viewPhoto(Context context, final Bitmap bitmap) {
        if (context instanceof TelematicsActivity) {
            // Every view writes to the same file name, so the viewer always opens the photo most
            // recently written under it.
            ImageShareHelper.getInstance().saveBitmapToUri(context, bitmap, "incident_temp_photo.jpg");
            String filePath = new File(context.getExternalCacheDir(), "incident_temp_photo.jpg").getPath();
            TelematicsActivity activity = (TelematicsActivity) context;
            Intent viewIntent = new Intent(activity, ViewImageActivity.class);
            if (filePath != null) {
                viewIntent.putExtra("IMAGE_URL", filePath);
                activity.startActivityForResult(viewIntent, REQUEST_VIEW_IMAGE);
            }
        }
    }

    @Override
    public void clear() {
        new ArrayList<PhotoSlot>();
        // Empties both sides of every slot but keeps the number of rows; no redraw is requested
        // here.
        for(PhotoSlot slot : slots) {
            slot.leftPhoto = null;
            slot.rightPhoto = null;
        }
    }

    /**
     * Collects the right photo and then the left photo of each slot, e.g. slot 0 with both and
     * slot 1 with only a left photo gives [right0, left0, left1]; returns null rather than an
     * empty array when no photo is set.
     */
    public Bitmap[] getBitmaps() {
        ArrayList<Bitmap> completedBitmaps = new ArrayList<>();
        for(PhotoSlot slot : slots) {
            // Fill in completed bitmaps
            if (slot.rightPhoto != null) {
                completedBitmaps.add(slot.rightPhoto);
            }
            if (slot.leftPhoto != null) {
                completedBitmaps.add(slot.leftPhoto);
            }
        }
        if (completedBitmaps.size() > 0) {
            Bitmap[] bitmaps = new Bitmap[completedBitmaps.size()];
            completedBitmaps.toArray(bitmaps);
            return bitmaps;
        }
        return null;
    }

    /**
     * Must be called on the same context the constructor registered with.
     */
    public void unregister() {
        // Unregister from intent receivers
        this.context.unregisterReceiver(photoReceiver);
    }

    @Override
    public int getCount() {
        // Counts from the slots array, so a list change shows only after updateSlots.
        return slots.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflate the view
        View photoView = inflater.inflate(LayoutRes.incident_photos_section_item, null);
        EditAvatarImageView rightAvatar = (EditAvatarImageView) photoView.findViewById(ViewIds.incident_photo_avatar_right);
        EditAvatarImageView leftAvatar = (EditAvatarImageView) photoView.findViewById(ViewIds.incident_photo_avatar_left);

        if (slots != null && slots.length > position) {
            final PhotoSlot slot = slots[position];

            rightAvatar.setAvatarAddPhoto(slot.rightPhoto);
            leftAvatar.setAvatarAddPhoto(slot.leftPhoto);

            // The listener captures position and reads slots[position] at tap time, so it sees
            // photos added after the row was bound.
            rightAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Select a slot
                    selectSlot(position, PhotoSlot.Side.RIGHT);
                    // If no photo present
                    if (slots[position].rightPhoto == null) {
                        // Launch photo picker for slot
                        launchPhotoPicker();
                    } else {
                        // Photo exists for slot, show option to view photo
                        viewPhoto(context, slots[position].rightPhoto);
                    }
                }
            });
            leftAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Select a slot
                    selectSlot(position, PhotoSlot.Side.LEFT);
                    // If no photo present
                    if (slots[position].leftPhoto == null) {
                        // Launch photo picker for slot
                        launchPhotoPicker();
                    } else {
                        // Photo exists for slot, show option to view photo
                        viewPhoto(context, slots[position].leftPhoto);
                    }
                }
            });
        }

        TextView leftName = (TextView) photoView.findViewById(ViewIds.incident_photo_left_name);
        TextView rightName = (TextView) photoView.findViewById(ViewIds.incident_photo_right_name);

        // Row 0 gets its own labels; every later row shows the "other" label on both tiles.
        if (position == 0) {
            // First slot is for the incident scene and the own vehicle
            leftName.setText(context.getString(StringResourceIds.incident_scene));
            rightName.setText(context.getString(StringResourceIds.your_vehicle));
        } else {
            // Other slots are labeled as other
            leftName.setText(context.getString(StringResourceIds.other));
            rightName.setText(context.getString(StringResourceIds.other));
        }
        return photoView;
    }

    public void updateSlots(ArrayList<PhotoSlot> slots) {
        initSlots(slots);
    }
}
