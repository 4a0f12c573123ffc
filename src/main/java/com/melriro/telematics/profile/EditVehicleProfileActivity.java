/*
 * Edits one vehicle's profile (nickname, license plate, policy number, background flag and avatar)
 * and posts the changes to the server. onCreate reads the vehicle and policy number from the
 * launching intent and binds the views. It then runs the setup steps, which fill fields from the
 * vehicle and hide parts the app configuration turns off. Avatar changes pass through picker, crop
 * and viewer screens via onActivityResult, which keeps a local cropped file in tempImagePath and
 * the avatarCleared flag. The save menu item builds a VehicleRequest from these fields and runs
 * SaveVehicleTask. handleUpdateResponse then either shows an error tooltip or returns the updated
 * vehicle to the caller and closes.
 */
package com.melriro.telematics.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.MenuResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.Automobiles.Vehicle;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.carriage.vehicle.VehicleRequest;
import com.melriro.telematics.network.ImageRequestManager;
import com.melriro.telematics.utils.ImageUtils;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.utils.TextHelper;
import com.melriro.telematics.views.EditAvatarImageView;
import com.melriro.telematics.views.widgets.TooltipHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class EditVehicleProfileActivity extends ImsFragmentActivity {

    private static final String TAG = "EditVehicleProfile";
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell which
     * screen is answering.
     */
    private static final int SELECT_IMAGE = 0;
    private static final int CROP_IMAGE = 1;
    private static final int ZOOM_IMAGE = 10;
    /**
     * COPY_IMAGE and CLEAR_IMAGE are result codes expected under ZOOM_IMAGE, not request codes;
     * COPY_IMAGE shares the value 1 with CROP_IMAGE, but the two are compared against different
     * arguments.
     */
    private static final int COPY_IMAGE = 1;
    private static final int CLEAR_IMAGE = 2;

    private Vehicle vehicle;
    /**
     * Read from the "policyNumber" intent extra and only displayed in vsnrEdit; the save request
     * does not use it.
     */
    String policyNumber;
    private EditAvatarImageView avatarView;
    private EditText nicknameField;
    private SwitchCompat backgroundSwitch;
    private View vsnrContainer;
    private EditText vsnrEdit;
    private Button whatIsThisButton;
    private LicensePlateEditor licensePlateField;
    private RelativeLayout licensePlateContainer;
    private TextView makeText;
    private TextView modelText;

    /**
     * Local path of the latest cropped avatar, or null; a successful crop sets it, deleteTempImage
     * clears it, and on save it decides whether a new image is uploaded.
     */
    private String tempImagePath;
    /**
     * Set when the viewer asks to clear the avatar and reset by a later successful crop; on save
     * it suppresses the upload and requests deletion of the server image.
     */
    private boolean avatarCleared;
    /**
     * backgroundChanged records whether the switch was toggled after setup, and backgroundEnabled
     * holds its last value for the save request.
     */
    private boolean backgroundChanged = false;
    private boolean backgroundEnabled;

    /**
     * Must run before the setup methods, which use the fields bound here. The policy-number row
     * follows the policy-number flag here, but setupVsnr may hide the container again, so it is
     * visible only when both checks allow it.
     */
    private void initViews() {
        nicknameField = findViewById(ViewIds.vehicle_nickname_et);
        vsnrContainer = findViewById(ViewIds.vehicle_vsnr);
        vsnrEdit = findViewById(ViewIds.vehicle_vsnr_edit_text);
        avatarView = findViewById(ViewIds.view_profile_avatar);
        backgroundSwitch = findViewById(ViewIds.switchChangeBackground);
        whatIsThisButton = findViewById(ViewIds.what_is_this_btn);
        makeText = findViewById(ViewIds.vehicle_make);
        modelText = findViewById(ViewIds.vehicle_model);
        licensePlateContainer = findViewById(ViewIds.license_plate_container);
        final boolean showPolicyNumber = AppConfig.getInstance(this).isVehiclePolicyNumberShown();
        if (!showPolicyNumber) {
            vsnrContainer.setVisibility(View.GONE);
            vsnrEdit.setVisibility(View.GONE);
        } else {
            vsnrContainer.setVisibility(View.VISIBLE);
            vsnrEdit.setVisibility(View.VISIBLE);
        }
    }

    private void deleteTempImage() {
        if (tempImagePath != null) {
            // The path is dropped even when deletion fails, so a failed delete is only logged and
            // never retried.
            if (!new File(tempImagePath).delete()) {
                Log.w(TAG, "Failed to delete temporary profile image " + tempImagePath);
            }
            tempImagePath = null;
        }
    }

    /**
     * Posts the built request asynchronously and hands the raw response string to
     * handleUpdateResponse.
     */
    private class SaveVehicleTask extends CoroutineAsync<Void, Void, String> {

        private VehicleRequest mRequest;

        public SaveVehicleTask(VehicleRequest request) {
            super();
            mRequest = request;
        }

        @Override
        public String doInBackground(Void... voids) {
            try {
                // lets the checked NetworkException be caught below
                if (false) {throw (NetworkException) null;}
                ImageRequestManager.getInstance(EditVehicleProfileActivity.this.getBaseContext()).prepare();

                return mRequest.postVehicle(EditVehicleProfileActivity.this);
            } catch (NetworkException ex) {
                Log.e(TAG, "couldn't update vehicle info", ex);
                // A null result tells handleUpdateResponse the request failed, which it reports as
                // a connectivity message.
                return null;
            }
        }

        @Override
        public void onPostExecute(String json) {
            EditVehicleProfileActivity.this.handleUpdateResponse(json);
        }
    }

    /**
     * Tapping the avatar opens the viewer when there is an image to show and the picker otherwise.
     * A pending cropped file takes precedence over the stored URL, so the viewer shows the unsaved
     * image.
     */
    private void setupAvatar() {
        avatarView.bindAvatar(this, vehicle);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Groups as (vehicle with an image URL) or (temp file present); a vehicle with no
                // image but with a fresh crop still opens the viewer.
                if ((vehicle != null) && (vehicle.getImageUrl() != null) || (tempImagePath) != null) {
                    Intent i = new Intent(EditVehicleProfileActivity.this, ViewImageActivity.class);
                    if (tempImagePath != null) {
                        i.putExtra("IMAGE_URL", tempImagePath);
                    } else {
                        i.putExtra("IMAGE_URL", vehicle.getImageUrl());
                    }
                    startActivityForResult(i, ZOOM_IMAGE);
                } else {
                    pickImage();
                }
            }
        });
    }

    /**
     * Runs before onCreate attaches the change listener, so this initial setChecked does not set
     * backgroundChanged.
     */
    private void setupBackgroundSwitch() {
        backgroundSwitch.setChecked(vehicle.isUsedAsBackground());
    }

    /**
     * The plate is prefilled even when the config hides the container; a null plate leaves the
     * editor untouched.
     */
    private void setupLicensePlate() {
        if (vehicle.getLicensePlate() != null) {
            licensePlateField.setPlateNumber(vehicle.getLicensePlate());
        }
        if (!AppConfig.getInstance(this).isEditLicensePlateEnabled()) {
            licensePlateContainer.setVisibility(View.GONE);
        }

    }

    /**
     * The help button reuses the error tooltip to show the nickname title and description on two
     * lines.
     */
    private void setupNickname() {
        if (vehicle.getNickname() != null) {
            nicknameField.setText(vehicle.getNickname());
        }

        whatIsThisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showError(getString(StringResourceIds.edit_vh_about_nickname_title) + "\n"
                        + getString(StringResourceIds.edit_vh_about_nickname_desc));
            }
        });
    }

    /**
     * The number is filled only when the account-number flag is on and either empty numbers are
     * not hidden or the vehicle has an identifier. With hiding enabled and getVehicleIdentifier
     * returning null, the container is hidden instead.
     */
    private void setupVsnr() {

        final boolean showPolicyNumber = AppConfig.getInstance(this).isVehicleAccountNumberShown();

        if (showPolicyNumber && (!AppConfig.getInstance(this).isEmptyPolicyNumberHidden()
                || VehicleProfileActivity.getVehicleIdentifier(this, vehicle) != null)) {
            vsnrEdit.setText(policyNumber);
        } else {
            vsnrContainer.setVisibility(View.GONE);
        }
    }

    /**
     * There are three outcomes: null means the network call failed; a JSON object with a non-null
     * errorCode is a server rejection; anything else is parsed as the updated vehicle. Malformed
     * JSON shows a generic error.
     */
    private void handleUpdateResponse(String result) {
        Log.d(TAG, "update vehicle response " + result);
        if (result != null) {
            Intent i = new Intent();
            try {
                JSONObject jobj = new JSONObject(result);
                if (!jobj.isNull("errorCode")) {
                    final String errorCode = jobj.getString("errorCode");
                    Log.e(TAG, "Unable to update vehicle profile: " + jobj.getString("errorMessage"));

                    // Only the license-plate validation code reaches the user; other error codes
                    // are just logged and the screen stays open.
                    if (TextUtils.equals(errorCode, this.getResources().getString(StringResourceIds.license_plate_validation_key))) {
                        showError(this.getResources().getString(StringResourceIds.license_plate_validation_error));
                    }
                } else {
                    // On success the new vehicle goes back to the caller with RESULT_OK, and the
                    // local crop and request cache are dropped. The old image URL is evicted from
                    // Picasso's cache, and the stored vehicle list is updated before the screen
                    // finishes.
                    Vehicle v = new Vehicle(new JSONObject(result));
                    i.putExtra(Vehicle.EXTRA_VEHICLE, (Parcelable) v);

                    setResult(RESULT_OK, i);
                    deleteTempImage();
                    VehicleRequest.clearCache();
                    if (vehicle.getImageUrl() != null) {
                        com.squareup.picasso.Picasso.with(getBaseContext()).invalidate(vehicle.getImageUrl());
                    }
                    Automobiles.updateVehicle(v, getBaseContext());
                    finish();
                }
            } catch (JSONException jex) {
                Log.e(TAG, "Error parsing vehicle " + result);
                showError(getString(StringResourceIds.error_occurred));
            }
        } else {
            showError(getString(StringResourceIds.connect_to_internet));
        }
    }

    /**
     * All messages appear as a tooltip anchored on the nickname help button.
     */
    private void showError(String message) {
        TooltipHelper.show(whatIsThisButton, message);
    }

    private void pickImage() {
        Intent intent = ImageUtils.createImagePickerIntent(getApplicationContext(), getString(StringResourceIds.action_sheet_description));
        startActivityForResult(intent, SELECT_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker answers go to the crop screen. Crop and viewer answers update the pending avatar
        // state read by the save path.
        switch (requestCode) {
            case SELECT_IMAGE:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(EditVehicleProfileActivity.this, EditPhotoActivity.class);
                    // The picker's result Intent is forwarded unchanged as the BITMAP_INTENT
                    // extra.
                    intent.putExtra("BITMAP_INTENT", data);
                    startActivityForResult(intent, CROP_IMAGE);
                }
                // This return skips the super call that the other cases reach.
                return;
            case CROP_IMAGE:
                if (resultCode == RESULT_OK) {
                    Uri croppedImageUri = data.getParcelableExtra("CROPPED_URI");
                    // A successful crop undoes a pending clear and makes the cropped file the
                    // pending avatar.
                    avatarCleared = false;
                    tempImagePath = croppedImageUri.getPath();
                    avatarView.setAvatarFromFile(tempImagePath);
                }
                // fall through: the remaining result codes are handled like the viewer's
            case ZOOM_IMAGE:
                // A crop ending with RESULT_OK (-1) or RESULT_CANCELED (0) matches neither branch.
                // COPY_IMAGE reopens the picker; CLEAR_IMAGE marks the avatar cleared, drops the
                // temp file and shows the empty avatar.
                if (resultCode == COPY_IMAGE) {
                    pickImage();
                } else if (resultCode == CLEAR_IMAGE) {
                    avatarCleared = true;
                    deleteTempImage();
                    avatarView.bindAvatar(this, null);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The temp file is deleted on a background task while the activity closes at once, so
        // unsaved edits are discarded.
        new CoroutineAsync(){
            @Override
            public Object doInBackground(Object[] objects) {
                deleteTempImage();
                return null;
            }
        }.execute();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_edit_vehicle_profile);

        // Both extras are required: the vehicle is dereferenced below, and getExtras() is used
        // without a null check.
        vehicle = (Vehicle) getIntent().getParcelableExtra(Vehicle.EXTRA_VEHICLE);
        policyNumber = getIntent().getExtras().getString("policyNumber");
        View rootView = this.getWindow().getDecorView();
        // The plate editor is built from the decor view and must exist before setupLicensePlate
        // runs.
        licensePlateField = new LicensePlateEditor(rootView);

        initViews();

        modelText.setText(vehicle.getModel());
        makeText.setText(vehicle.getMake());

        setupNickname();
        setupLicensePlate();
        setupVsnr();
        // setupBackgroundSwitch must run before the listener below is attached.
        setupBackgroundSwitch();

        avatarView = findViewById(ViewIds.view_profile_avatar);

        LinearLayout background = findViewById(ViewIds.ll_set_background);

        // The background row is shown if either the in-app or the profile background option is
        // enabled.
        boolean isShowInAppBackground = AppConfig.getInstance(this).isSetVehicleAsBackground();
        boolean isShowInProfileBackground = AppConfig.getInstance(this).isVehicleProfileBackgroundShown();
        if (!isShowInAppBackground && !isShowInProfileBackground) {
            background.setVisibility(View.GONE);
        } else {
            background.setVisibility(View.VISIBLE);
        }
        backgroundSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The vehicle object is updated too, so on save useAsBackground already reflects
                // the switch.
                vehicle.setUsedAsBackground(isChecked);
                backgroundChanged = true;
                backgroundEnabled = isChecked;
            }
        });

        setupAvatar();

        nicknameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Invalid text only marks the field; the save path checks it again and refuses to
                // send.
                if (!TextHelper.isValidText(editable)) {
                    nicknameField.setError(EditVehicleProfileActivity.this.getString(StringResourceIds.edit_profile_invalid));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        MenuInflater inf = getMenuInflater();
        inf.inflate(MenuResources.save_menu, m);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts like back and discards edits. Save validates the plate and then the nickname
        // before anything is sent, and each failure still returns true so the event counts as
        // handled.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == ViewIds.save_option) {
            boolean useAsBackground = vehicle.isUsedAsBackground();
            VehicleRequest.Builder request = new VehicleRequest.Builder();
            request.setVehicleId(vehicle.getVehicleId());

            String userId = SessionManager.loadUserId(this);
            request.setUserId(userId);

            final String nickname = nicknameField.getText().toString().trim();
            // Nicknames of 50 characters or more are cut to 50: a 63-character name sends its
            // first 50, and one of exactly 50 is unchanged.
            request.setNickName(nickname.length() >= 50 ? nickname.substring(0, 50) : nickname);

            // A partly filled plate aborts the save with a toast; an empty one is sent as "".
            // Nothing is sent and nicknames are not checked yet.
            if (licensePlateField.isFilledOrEmpty()) {
                request.setPlate(licensePlateField.getPlateNumber());
            } else {
                Toast.makeText(getApplicationContext(), getString(StringResourceIds.license_plate_not_filled_error), Toast.LENGTH_LONG).show();
                return true;
            }
            if (nicknameField != null) {
                if (!TextHelper.isValidText(nicknameField.getText())) {
                    nicknameField.setError(getString(StringResourceIds.edit_profile_invalid));
                    return true;
                }
            }

            // Sends the switch's last value if it was toggled, otherwise the vehicle's stored
            // flag.
            if (backgroundChanged) {
                request.setBackgroundImageEnabled(backgroundEnabled);
            } else {
                request.setBackgroundImageEnabled(useAsBackground);
            }

            // A pending crop is uploaded unless the avatar was cleared. A clear instead asks the
            // server to delete a non-empty image URL. Clearing also nulls tempImagePath, so both
            // are never sent together.
            String imagePath = tempImagePath;
            if (imagePath != null && !avatarCleared) {
                request.setAvatarPath(imagePath);
            }
            if (avatarCleared && vehicle.getImageUrl() != null && vehicle.getImageUrl().length() > 0) {
                request.setDeletedImageUrl(vehicle.getImageUrl());
            }

            // The request is posted asynchronously; the screen stays open until
            // handleUpdateResponse finishes it.
            SaveVehicleTask task = new SaveVehicleTask(request.build(getBaseContext()));
            task.execute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "VehicleProfileEdit";
    }
}
