/*
 * Lets the user pick one of their vehicles, photograph its odometer, type the reading and upload
 * both with the latest known location. onCreate binds the views, routes every button tap through
 * one shared click listener and starts a loader for the user's vehicles. When loading ends,
 * populateVehicles fills the spinner and picks the current vehicle, and refreshVehicleState moves
 * the screen into a ViewState through updateViewState. A photo comes back from an external picker
 * in onActivityResult, is accepted, and is then sent by sendOdometerPhoto, which writes it to a
 * file and uploads it. Location fixes from onResume only overwrite lastLocation, which is read at
 * send time.
 */
package com.melriro.telematics.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melriro.telematics.ImageShareHelper;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.TelematicsToolbarActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.incident.IncidentPhotoAdapter;
import com.melriro.telematics.navigation.Navigator;
import com.melriro.telematics.network.NetworkCallbacks;
import com.melriro.telematics.profile.VehicleDataLoader;
import com.melriro.telematics.utils.ImageUtils;
import com.melriro.telematics.view.utilities.SpinnerArrayAdapter;
import com.melriro.telematics.views.EditAvatarImageView;
import com.melriro.telematics.views.LoadingDialog;
import com.melriro.telematics.views.widgets.TooltipHelper;

import location.services.core.LocationListener2;
import lib.common.location.LocationPriority;

import java.io.File;

/**
 * The activity is also the callbacks object for its own vehicle loader, which is why it is passed
 * twice to CallbacksFactory.create in loadVehicles.
 */
public class OdometerPhotoActivity extends TelematicsToolbarActivity implements androidx.loader.app.LoaderManager.LoaderCallbacks<Automobiles> {

    private static final String TAG = OdometerPhotoActivity.class.getSimpleName();

    /**
     * Intent extra key naming the vehicle to preselect; populateVehicles falls back to the
     * account's selected vehicle when the id matches no vehicle.
     */
    public static String VEHICLE_ID = "odometer_photo_activity_vehicleId";
    /**
     * Identifies the vehicle loader in the support loader manager; onCreateLoader builds the
     * loader under this id.
     */
    private static final int VEHICLE_LOADER_ID = 100001;
    /**
     * File name handed to ImageShareHelper when the bitmap is saved just before upload.
     */
    private static final String tempFileName = "odometer_temp_photo.jpg";

    private Automobiles.Vehicle[] mVehicles;
    private Automobiles.Vehicle mCurrentVehicle;
    private Spinner mVehicleSpinner;
    private Bitmap mOdometerPhoto;
    private EditAvatarImageView mAddPhotoContainer;
    private EditText mOdometerNumberET;
    private View mUploadActionsContainer;
    private TextView mInfoTV;
    private View mProgressBar;
    private View mDataContainer;
    private View mDistanceContainer;
    private View mPhotoBtnContainer;
    private TextView mDistanceTextView;
    private ImageView mCheckIcon;
    private Button mRetakeBtn;
    private Button mAcceptBtn;
    private Button mSendBtn;
    private Dialog mProgressDialog;
    /**
     * Stays null until the first fix arrives, and is passed to the upload as it stands at the
     * moment of sending.
     */
    private Location lastLocation;
    /**
     * Holds the reading as text, captured at send time; it is shown in PHOTO_SENT and parsed for
     * analytics.
     */
    private String mDistance;
    /**
     * Together with non-empty reading text, this decides whether the send button is enabled.
     */
    private boolean mIsPhotoAccepted;
    /**
     * Set when the picker returns RESULT_OK; while it is set, resetPhoto does nothing, so
     * refreshes triggered by the spinner don't discard the picked photo.
     */
    private boolean mIsPhotoFetched;


    public OdometerPhotoActivity() {
        super("OdometerPhoto",0, LayoutRes.activity_odometer_photo,0, LocationPriority.FINE);
    }

    /**
     * Screen modes applied by updateViewState, which toggles the visible sections for each one.
     */
    private enum ViewState{
        LOADING,
        NO_CHANGES_REQUIRED,
        ADD_NEW_PHOTO,
        PHOTO_ACCEPTED,
        PHOTO_SENT
    }

    /**
     * Keeps the field and the displayed view in step; passing null clears both, and a null field
     * is what lets a tap on add_photo open the picker again.
     */
    private void setOdometerPhoto(Bitmap bitmap){
        mOdometerPhoto = bitmap;
        mAddPhotoContainer.setAvatarAddPhoto(bitmap);
    }

    private void resetPhoto(){
        // Once the picker has returned a photo this flag stays set until the user switches vehicle
        // or retakes, so other calls to this method keep the current photo, reading and accepted
        // state.
        if(!mIsPhotoFetched) {
            setOdometerPhoto(null);
            mDistance = null;
            mOdometerNumberET.setText("");
            mIsPhotoAccepted = false;
        }
    }

    /**
     * The result is handled in onActivityResult under REQUEST_PICK_PHOTO.
     */
    private void pickPhoto(){
        startActivityForResult(
                ImageUtils.createImagePickerIntent(getApplicationContext(), getString(StringResourceIds.action_sheet_description)),
                IncidentPhotoAdapter.REQUEST_PICK_PHOTO
        );
    }

    /**
     * Shows LOADING first, so the form stays hidden until onLoadFinished picks a real state.
     */
    private void loadVehicles(){
        updateViewState(ViewState.LOADING);
        NetworkCallbacks.CallbacksFactory.create(this, this)
                .initLoader(getSupportLoaderManager(), VEHICLE_LOADER_ID);
    }

    private void sendOdometerPhoto(){
        //Save odometer photo to regular files
        mProgressDialog.show();
        File file;
        ImageShareHelper helper = ImageShareHelper.getInstance();
        // The path of the Uri returned by saveBitmapToUri is resolved under the external cache
        // directory to get the File that is uploaded.
        file=new File(getExternalCacheDir(),
                helper.saveBitmapToUri(getApplicationContext(), mOdometerPhoto, tempFileName).getPath());
        // Read from the field at tap time, not from the text watcher, so the uploaded value is
        // exactly what is typed when Send is pressed.
        mDistance = mOdometerNumberET.getText().toString();
        OdometerPhotoProvider mProvider = new OdometerPhotoProvider(this);
        mProvider.uploadOdometerPhoto(
                this,
                mCurrentVehicle.getVehicleId(),
                mDistance,
                lastLocation,
                System.currentTimeMillis(),
                file, new ProviderRequest.ProviderCallback() {

                    // Created once per upload callback and shared by both outcomes.
                    Navigator analyticsProvider = AnalyticsFactory.create(getApplicationContext());

                    @Override
                    public void onSuccess(Object response) {
                        mProgressDialog.dismiss();
                        // Updates the in-memory vehicle, so a later refreshVehicleState for it,
                        // for example after switching away and back, shows NO_CHANGES_REQUIRED.
                        mCurrentVehicle.setOdometerPhotoRequired(false);
                        updateViewState(ViewState.PHOTO_SENT);
                        try {
                            // A reading of "12345" reports 12345; text such as "12,345" or an
                            // empty string throws NumberFormatException and skips the event.
                            analyticsProvider.setMenuState(true, Integer.parseInt(mDistance));
                        } catch (NumberFormatException e) {
                            // The reading is not an int, so no analytics event is sent.
                        }
                    }

                    @Override
                    public void onError(int responseCode, String errorMessage, String requestAction) {
                        mProgressDialog.dismiss();
                        // The view state is left as it was, so the accepted photo and the reading
                        // stay in place for another send.
                        showMessage(getString(StringResourceIds.odometer_upload_error));
                        try {
                            analyticsProvider.setMenuState(false, Integer.parseInt(mDistance));
                        } catch (NumberFormatException e) {
                            // The reading is not an int, so no analytics event is sent.
                        }
                    }
                }
        );
    }

    /**
     * Fills the spinner and sets mCurrentVehicle; onLoadFinished calls refreshVehicleState right
     * after this to show the matching state.
     */
    private void populateVehicles(Automobiles automobiles) {
        mVehicles = automobiles.getVehicles();
        if (mVehicles != null){
            mVehicleSpinner.setVisibility(View.VISIBLE);
            ArrayAdapter<Automobiles.Vehicle> adapter = new SpinnerArrayAdapter<>(this, mVehicles);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mVehicleSpinner.setAdapter(adapter);
            // With a single vehicle the spinner is disabled and gets no listener, so the current
            // vehicle comes only from the intent or default lookup below.
            if (mVehicles.length == 1){
                mVehicleSpinner.setBackground(null);
                mVehicleSpinner.setEnabled(false);
            }else {
                mVehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Only a change to a different vehicle clears the fetched flag; a
                        // selection event for the same vehicle, such as the one setSelection can
                        // cause, keeps the photo.
                        if (!mVehicles[position].equals(mCurrentVehicle)) {
                            mIsPhotoFetched = false;
                        }
                        mCurrentVehicle = mVehicles[position];
                        refreshVehicleState();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) { }
                });
            }
        }
        Intent i = getIntent();
        if (i != null) {
            String vehicleId = i.getStringExtra(VEHICLE_ID);
            mCurrentVehicle = automobiles.getVehicle(vehicleId);
            // Set selected vehicle if possible or fall back to the default vehicle
            if (mCurrentVehicle != null) {
                // With several vehicles, setSelection can fire onItemSelected, which runs
                // refreshVehicleState again for the same vehicle.
                int position = automobiles.indexOf(mCurrentVehicle);
                mVehicleSpinner.setSelection(position);
            } else {
                mCurrentVehicle = automobiles.getSelectedVehicle();
                if (mCurrentVehicle != null) {
                    mVehicleSpinner.setSelection(automobiles.indexOf(mCurrentVehicle));
                }
            }
        }
    }

    /**
     * Most visibility changes go through here; ADD_NEW_PHOTO turns photo tapping on, while
     * PHOTO_ACCEPTED and PHOTO_SENT remove the listener so the accepted photo can't be replaced by
     * tapping it.
     */
    private void updateViewState(ViewState state){
        switch (state){
            case LOADING:
                mDataContainer.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            case NO_CHANGES_REQUIRED:
                mVehicleSpinner.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mDataContainer.setVisibility(View.VISIBLE);
                mInfoTV.setVisibility(View.VISIBLE);
                mInfoTV.setText(StringResourceIds.odometer_no_actions_required);
                mDistanceContainer.setVisibility(View.GONE);
                mAddPhotoContainer.setVisibility(View.GONE);
                mUploadActionsContainer.setVisibility(View.GONE);
                break;
            case ADD_NEW_PHOTO:
                mVehicleSpinner.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mDataContainer.setVisibility(View.VISIBLE);
                mInfoTV.setVisibility(View.GONE);
                mAddPhotoContainer.setVisibility(View.VISIBLE);
                mAddPhotoContainer.setOnClickListener(mOnClickListener);
                mDistanceContainer.setVisibility(View.GONE);
                mUploadActionsContainer.setVisibility(View.VISIBLE);
                mPhotoBtnContainer.setVisibility(View.VISIBLE);
                mRetakeBtn.setVisibility(View.VISIBLE);
                break;
            case PHOTO_ACCEPTED:
                mVehicleSpinner.setVisibility(View.VISIBLE);
                mDataContainer.setVisibility(View.VISIBLE);
                mInfoTV.setVisibility(View.GONE);
                mAddPhotoContainer.setVisibility(View.VISIBLE);
                mAddPhotoContainer.setOnClickListener(null);
                mDistanceContainer.setVisibility(View.GONE);
                mUploadActionsContainer.setVisibility(View.VISIBLE);
                mPhotoBtnContainer.setVisibility(View.GONE);
                break;
            case PHOTO_SENT:
                mVehicleSpinner.setVisibility(View.GONE);
                mDataContainer.setVisibility(View.VISIBLE);
                mInfoTV.setVisibility(View.VISIBLE);
                mInfoTV.setText(StringResourceIds.odometer_sent_msg);
                mAddPhotoContainer.setVisibility(View.VISIBLE);
                mAddPhotoContainer.setOnClickListener(null);
                mDistanceContainer.setVisibility(View.VISIBLE);
                // Shows the reading captured in sendOdometerPhoto, so this state must only be
                // entered after a send has set mDistance.
                mDistanceTextView.setText(mDistance);
                mCheckIcon.setVisibility(View.VISIBLE);
                mUploadActionsContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Clears the photo unless one was fetched, then shows the form only when the current vehicle
     * requires an odometer photo; a null vehicle counts as nothing required.
     */
    private void refreshVehicleState(){
        resetPhoto();
        if(mCurrentVehicle != null){
            if(!mCurrentVehicle.isOdometerPhotoRequired()){
                updateViewState(ViewState.NO_CHANGES_REQUIRED);
            }else{
                updateViewState(ViewState.ADD_NEW_PHOTO);
            }
        }else{
            updateViewState(ViewState.NO_CHANGES_REQUIRED);
        }
    }

    /**
     * One listener for every button on the screen, dispatched by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if(id == ViewIds.add_photo){
                // Once a photo is set, tapping it does nothing; Retake is the way to replace it.
                if(mOdometerPhoto == null){
                    pickPhoto();
                }
            }else if(id == ViewIds.retake_btn){
                if(mOdometerPhoto != null) {
                    // The flag must be cleared first, because resetPhoto is a no-op while it is
                    // set.
                    mIsPhotoFetched = false;
                    resetPhoto();
                    pickPhoto();
                }
            }else if(id == ViewIds.accept_btn){
                if(mOdometerPhoto != null) {
                    // The state change hides the photo buttons, and Retake is then hidden as well.
                    // Send is enabled here only if a reading was already typed, because the text
                    // watcher reacts only to later edits.
                    updateViewState(ViewState.PHOTO_ACCEPTED);
                    mIsPhotoAccepted = true;
                    mRetakeBtn.setVisibility(View.GONE);
                    mSendBtn.setEnabled(mOdometerNumberET.getText().length() >0);
                }
            }else if(id == ViewIds.send_btn){
                sendOdometerPhoto();
            }else if(id == ViewIds.info_what_is_btn){
                showMessage(getString(StringResourceIds.odometer_what_is_this_msg));
            }
        }
    };

    @Override
    public androidx.loader.content.Loader<Automobiles> onCreateLoader(int id, Bundle args) {
        // The loader is built for the stored user id, and forceLoad starts it right away instead
        // of waiting for a start call.
        androidx.loader.content.Loader<Automobiles> loader = new VehicleDataLoader(this,
                SessionManager.loadUserId(this), true);
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Automobiles> loader, Automobiles automobiles) {
        // A null result means the vehicles could not be fetched, so the form stays hidden and an
        // error tooltip is shown.
        if(automobiles == null){
            updateViewState(ViewState.NO_CHANGES_REQUIRED);
            showMessage(getString(StringResourceIds.vehicle_download_error));
            return;
        }
        populateVehicles(automobiles);
        refreshVehicleState();
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Automobiles> loader) {

    }

    public void showMessage(String message){
        TooltipHelper.show(this, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current photo and flags unchanged.
        if (requestCode == IncidentPhotoAdapter.REQUEST_PICK_PHOTO){
            if (resultCode == Activity.RESULT_OK) {
                mIsPhotoFetched = true;
                Bitmap bitmap = ImageUtils.getBitmapFromResult(this, resultCode, data);
                setOdometerPhoto(bitmap);
            }
        }else if (requestCode == IncidentPhotoAdapter.REQUEST_VIEW_IMAGE){
            // 1 picks a new photo, 2 removes the current one
            if (resultCode == 1) {
                pickPhoto();
            }else if(resultCode == 2){
                setOdometerPhoto(null);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataContainer = findViewById(ViewIds.data_container);
        mProgressBar = findViewById(ViewIds.progress_bar);
        mVehicleSpinner = findViewById(ViewIds.spinner_vehicle);
        mInfoTV = findViewById(ViewIds.info);
        mAddPhotoContainer = findViewById(ViewIds.add_photo);
        mDistanceContainer = findViewById(ViewIds.distance_container);
        mDistanceTextView = findViewById(ViewIds.distance_tv);
        mCheckIcon = findViewById(ViewIds.check_icon);
        mUploadActionsContainer = findViewById(ViewIds.upload_actions_container);
        mPhotoBtnContainer = findViewById(ViewIds.photo_btn_container);
        mRetakeBtn = findViewById(ViewIds.retake_btn);
        mAcceptBtn = findViewById(ViewIds.accept_btn);
        mSendBtn = findViewById(ViewIds.send_btn);
        mOdometerNumberET = findViewById(ViewIds.odometer_num_et);

        // Also attached again in ADD_NEW_PHOTO, because the accepted and sent states remove it.
        mAddPhotoContainer.setOnClickListener(mOnClickListener);
        mRetakeBtn.setOnClickListener(mOnClickListener);
        mAcceptBtn.setOnClickListener(mOnClickListener);
        mSendBtn.setOnClickListener(mOnClickListener);
        findViewById(ViewIds.info_what_is_btn).setOnClickListener(mOnClickListener);

        mCheckIcon.setColorFilter(getResources().getColor(android.R.color.holo_green_dark));

        mOdometerNumberET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Both conditions are needed: with text typed but no accepted photo, for example,
                // Send stays disabled.
                mSendBtn.setEnabled(charSequence.length() >0 && mIsPhotoAccepted);
            }
            @Override
            public void afterTextChanged(Editable editable) { }
        });
        mProgressDialog = new LoadingDialog(this);
        // Cancelling the loading dialog during an upload closes the screen instead of returning to
        // the form.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        loadVehicles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A listener is registered on every resume, and each fix overwrites lastLocation, so the
        // upload uses the most recent fix.
        requestLocationUpdates(new LocationListener2() {
            @Override
            public void onLocationChanged(Location location) {
                lastLocation = location;
            }
        });

    }
}
