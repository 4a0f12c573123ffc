/*
 * Shows a screen where the user photographs a vehicle's odometer, types the reading and uploads
 * both. onCreateView starts a vehicle loader. onLoadFinished fills the spinner, picks the current
 * vehicle and calls refreshForVehicle, which either asks for a photo or shows that none is needed.
 * A picked photo arrives in onActivityResult and is accepted through the click listener;
 * uploadPhoto then saves it to a temp file and passes it to OdometerPhotoProvider with the reading
 * and the last location from onResume's listener. Every screen change goes through
 * updateViewState, while mIsPhotoFetched and mIsPhotoAccepted decide what clearing and the send
 * button do.
 */
package com.melriro.telematics.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melriro.telematics.ImageShareHelper;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.incident.IncidentPhotoAdapter;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.navigation.Navigator;
import com.melriro.telematics.network.NetworkCallbacks;
import com.melriro.telematics.profile.VehicleDataLoader;
import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.utils.ImageUtils;
import com.melriro.telematics.view.utilities.SpinnerArrayAdapter;
import com.melriro.telematics.views.EditAvatarImageView;
import com.melriro.telematics.views.LoadingDialog;
import com.melriro.telematics.views.widgets.TooltipHelper;

import location.services.core.LocationListener2;
import lib.common.location.LocationPriority;

import java.io.File;

public class OdometerPhotoFragment extends BaseFragment implements    LoaderManager.LoaderCallbacks<Automobiles> {

    private static final String                 TAG                             = OdometerPhotoFragment.class.getSimpleName();
    /**
     * Id under which loadVehicles registers the vehicle loader with the activity's loader manager.
     */
    private static final int                    VEHICLE_LOADER_ID               = 100001;
    /**
     * Name the bitmap is saved under and the name uploadPhoto reopens from the external cache dir,
     * so both uses must agree.
     */
    private static final String                 tempFileName                    = "odometer_temp_photo.jpg";

    /**
     * Key of the intent extra that setupVehicles reads to preselect a vehicle; when the extra is
     * missing or matches no vehicle, the list's selected vehicle is used instead.
     */
    public static String                        VEHICLE_ID                      = "odometer_photo_activity_vehicleId";

    private Button                              mAcceptBtn;
    /**
     * Current photo; null means there is none yet, which is what the add-photo, retake and accept
     * clicks test.
     */
    private Bitmap                              mOdometerPhoto;
    /**
     * Set when the picker returns RESULT_OK and cleared only when another vehicle is selected.
     * While set, clearUnfetchedPhoto leaves the photo, reading and acceptance as they are.
     */
    private boolean                             mIsPhotoFetched;
    /**
     * Set by the accept click and cleared along with an unfetched photo; send is enabled only
     * while this is true and the reading is non-empty.
     */
    private boolean                             mIsPhotoAccepted;
    private Dialog                              mProgressDialog;
    private Spinner                             mVehicleSpinner;
    private TextView                            mInfoTV;
    private TextView                            mDistanceTextView;
    private ImageView                           mCheckIcon;
    private Button                              mRetakeBtn;
    private Button                              mSendBtn;
    private EditText                            mOdometerNumberET;
    /**
     * Reading as typed, captured when the upload starts so that both callbacks and the PHOTO_SENT
     * state use the same value even if the field changes.
     */
    private String                              mDistance;
    private View                                mProgressBar;
    private EditAvatarImageView                 mAddPhotoContainer;
    /**
     * Latest fix from the listener registered in onResume; it stays null until the first update,
     * and the provider then leaves out latitude and longitude.
     */
    private Location                            lastLocation;
    private View                                mDataContainer;
    private View                                mDistanceContainer;
    private View                                mUploadActionsContainer;
    private View                                mPhotoBtnContainer;
    private Automobiles.Vehicle[]               mVehicles;
    /**
     * Vehicle the photo is for; when it is null, refreshForVehicle shows NO_CHANGES_REQUIRED.
     */
    private Automobiles.Vehicle                 mCurrentVehicle;

    public OdometerPhotoFragment() {
        super("OdometerPhoto",
            StringResourceIds.odometer_photo,
            0,
            LayoutRes.activity_odometer_photo,
            0,
            LocationPriority.FINE);
    }

    /**
     * One listener handles every click by view id. Add-photo opens the chooser only when there is
     * no photo, while retake and accept act only when there is one.
     */
    private View.OnClickListener mOnClickListener                                   = new View.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(View v) {
                                                                                            final int id = v.getId();
                                                                                            if (id == ViewIds.add_photo) {
                                                                                                if (mOdometerPhoto == null)
                                                                                                    showPhotoChooser();
                                                                                            } else if (id == ViewIds.retake_btn) {
                                                                                                if (mOdometerPhoto != null) {
                                                                                                    // Clearing first drops an unfetched photo and
                                                                                                    // reading before the chooser opens; after a
                                                                                                    // successful pick the flag keeps them.
                                                                                                    clearUnfetchedPhoto();
                                                                                                    showPhotoChooser();
                                                                                                }
                                                                                            } else if (id == ViewIds.accept_btn) {
                                                                                                if (mOdometerPhoto != null) {
                                                                                                    updateViewState(ViewState.PHOTO_ACCEPTED);
                                                                                                    mIsPhotoAccepted = true;
                                                                                                    mRetakeBtn.setVisibility(View.GONE);
                                                                                                    // Accepting with an empty reading leaves send
                                                                                                    // disabled; the text watcher enables it as soon as a
                                                                                                    // character is typed, for example "1" after accept.
                                                                                                    mSendBtn.setEnabled(mOdometerNumberET.getText().length() > 0);
                                                                                                }
                                                                                            } else if (id == ViewIds.send_btn) {
                                                                                                uploadPhoto();
                                                                                            } else if (id == ViewIds.info_what_is_btn) {
                                                                                                showToast(getString(StringResourceIds.odometer_what_is_this_msg));
                                                                                            }
                                                                                        }
                                                                                    };

    /**
     * Fills the spinner from the loaded list and picks mCurrentVehicle. Its caller onLoadFinished
     * runs refreshForVehicle right afterwards, so the chosen vehicle's state is shown even when
     * the spinner has no selection listener.
     */
    private void setupVehicles(Automobiles mVehicleList) {

        mVehicles = mVehicleList.getVehicles();
        if(mVehicles != null) {
            if(mVehicles.length == 0){
                mVehicleSpinner.setVisibility(View.GONE);
            }
            else {
                mVehicleSpinner.setVisibility(View.VISIBLE);
            }

            final Context context = getActivity();
            if (context != null) {
                // The adapter is built only while the fragment is attached to an activity;
                // otherwise the spinner gets no new adapter here.
                final SpinnerArrayAdapter<Automobiles.Vehicle> adapter;
                adapter = new SpinnerArrayAdapter<>(context.getApplicationContext(), mVehicles);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Apply the adapter to the spinner
                mVehicleSpinner.setAdapter(adapter);
            }

            // With exactly one vehicle the spinner is frozen and gets no selection listener, since
            // there is nothing to switch to.
            if(mVehicles.length == 1){
                mVehicleSpinner.setBackground(null);
                mVehicleSpinner.setEnabled(false);
            }
            else {
                mVehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Ids are compared as strings through String.valueOf, which turns a null
                        // id into "null" instead of throwing. Only a real change of vehicle clears
                        // mIsPhotoFetched, so reselecting the same vehicle keeps a picked photo.
                        if (mCurrentVehicle == null || !String.valueOf(mCurrentVehicle.getVehicleId()).equals(String.valueOf(mVehicles[position].getVehicleId()))) {
                            mIsPhotoFetched = false;
                        }
                        mCurrentVehicle = mVehicles[position];
                        // refreshForVehicle runs clearUnfetchedPhoto, so the flag reset above lets
                        // a newly chosen vehicle start without a photo.
                        refreshForVehicle();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }

        final Activity activity = getActivity();
        Intent intent = null;
        if (activity != null) {
            intent = activity.getIntent();
        }
        // With no activity there is no intent, and mCurrentVehicle stays as the spinner listener
        // last set it.
        if (intent != null) {
            mCurrentVehicle = mVehicleList.getVehicle(intent.getStringExtra(VEHICLE_ID));
            if(mCurrentVehicle != null){
                mVehicleSpinner.setSelection(mVehicleList.indexOf(mCurrentVehicle));
            }
            else {
                // Fallback used when the extra names no known vehicle.
                mCurrentVehicle = mVehicleList.getSelectedVehicle();
                if (mCurrentVehicle != null) {
                    mVehicleSpinner.setSelection(mVehicleList.indexOf(mCurrentVehicle));
                }
            }
        }
    }

    /**
     * Sets view visibility for one screen state. The add-photo click listener is attached only in
     * ADD_NEW_PHOTO and removed in PHOTO_ACCEPTED and PHOTO_SENT, so tapping the photo opens the
     * chooser only before acceptance.
     */
    private void updateViewState(ViewState state) {
        switch (state) {
            // LOADING changes just the two top-level views and leaves the inner views as the
            // previous state left them.
            case LOADING:
				mDataContainer.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				break;
            case NO_CHANGES_REQUIRED:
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
            // PHOTO_SENT shows mDistance, which uploadPhoto captured before sending the request.
            case PHOTO_SENT:
                mVehicleSpinner.setVisibility(View.VISIBLE);
                mDataContainer.setVisibility(View.VISIBLE);
                mInfoTV.setVisibility(View.VISIBLE);
                mInfoTV.setText(StringResourceIds.odometer_sent_msg);
                mAddPhotoContainer.setVisibility(View.VISIBLE);
                mAddPhotoContainer.setOnClickListener(null);
                mDistanceContainer.setVisibility(View.VISIBLE);
                mDistanceTextView.setText(mDistance);
                mCheckIcon.setVisibility(View.VISIBLE);
                mUploadActionsContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only an AppCompatActivity host gets the layout's toolbar as its action bar; any other host
     * keeps its own.
     */
    private void setupToolbar(View v){
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            final Toolbar toolbar = v.findViewById(ViewIds.toolbar);
            toolbar.setTitle(getResources().getString(StringResourceIds.odometer_title));
            activity.setSupportActionBar(toolbar);
        }
    }

    /**
     * Chooses the state for mCurrentVehicle: ADD_NEW_PHOTO when it still needs a photo, and
     * NO_CHANGES_REQUIRED when it does not or when there is no vehicle.
     */
    private void refreshForVehicle(){
        clearUnfetchedPhoto();
        if (mCurrentVehicle != null) {
            if (mCurrentVehicle.isOdometerPhotoRequired()) {
                updateViewState(ViewState.ADD_NEW_PHOTO);
            } else {
                updateViewState(ViewState.NO_CHANGES_REQUIRED);
            }
        }
        else{
            updateViewState(ViewState.NO_CHANGES_REQUIRED);
        }
    }

    /**
     * Keeps the field and the view in step; passing null clears both.
     */
    private void setOdometerPhoto(Bitmap bitmap) {
        mOdometerPhoto = bitmap;
        mAddPhotoContainer.setAvatarAddPhoto(bitmap);
    }

    /**
     * Resets the photo, reading and acceptance unless a photo has been picked since the last
     * change of vehicle.
     */
    private void clearUnfetchedPhoto(){
        if (!mIsPhotoFetched){
            setOdometerPhoto(null);
            mDistance = null;
            mOdometerNumberET.setText("");
            mIsPhotoAccepted = false;
        }
    }

    private void showPhotoChooser(){
        Intent intent = ImageUtils.createImagePickerIntent(getActivity(), getString(StringResourceIds.action_sheet_description));
        // The result comes back in onActivityResult under REQUEST_PICK_PHOTO.
        startActivityForResult(intent, IncidentPhotoAdapter.REQUEST_PICK_PHOTO);
    }

    /**
     * Shows the progress state and then starts the loader; onCreateLoader builds it, and
     * onLoadFinished replaces the progress state.
     */
    private void loadVehicles() {
        updateViewState(ViewState.LOADING);
        NetworkCallbacks
            .CallbacksFactory
            .create(this, getActivity())
            .initLoader(getActivity().getSupportLoaderManager(), VEHICLE_LOADER_ID);
    }

    /**
     * Runs from the send button, which is enabled only after acceptance with a non-empty reading,
     * so mOdometerPhoto is set. The bitmap is written to a temp file and the reading is captured;
     * the provider then posts both with the last location and the current time.
     */
    private void uploadPhoto() {
        // The dialog stays up until one of the callbacks dismisses it; cancelling it finishes the
        // activity.
        mProgressDialog.show();

        final ImageShareHelper imageShareHelper = ImageShareHelper.getInstance();
        imageShareHelper.saveBitmapToUri(getActivity().getApplicationContext(), mOdometerPhoto, tempFileName);

        // The upload file is the one the helper just wrote, under its name in the external cache
        // dir (the Uri's path is the file provider's, not the file's).
        File file = new File(
            getActivity().getExternalCacheDir(),
            tempFileName
        );

        mDistance = mOdometerNumberET.getText().toString();

        OdometerPhotoProvider photoProvider = new OdometerPhotoProvider(getActivity());
        photoProvider.uploadOdometerPhoto(getActivity(),
                mCurrentVehicle.getVehicleId(),
                mDistance,
                lastLocation,
                System.currentTimeMillis(),
                file,
                new ProviderRequest.ProviderCallback() {
                    // Created when the callback object is built, which happens before the request
                    // starts.
                    Navigator analyticsProvider = AnalyticsFactory.create(getActivity().getApplicationContext());

                    @Override
                    public void onSuccess(Object response) {
                        mProgressDialog.dismiss();
                        // Marking the vehicle as done in memory means a later refreshForVehicle
                        // shows NO_CHANGES_REQUIRED for it.
                        mCurrentVehicle.setOdometerPhotoRequired(false);
                        updateViewState(ViewState.PHOTO_SENT);
                        try {
                            // The reading is passed as an int: "48210" gives 48210, while
                            // "48210.5" throws and the event is skipped.
                            analyticsProvider.setMenuState(true,Integer.parseInt(mDistance));
                        } catch (NumberFormatException e) {
                            // The reading is not an int, so no analytics event is sent.
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage,String moreInfoUrl) {
                        mProgressDialog.dismiss();
                        showToast(getString(StringResourceIds.odometer_upload_error));
                        try {
                            // Same parse as on success, with false as the first argument.
                            analyticsProvider.setMenuState(false,Integer.parseInt(mDistance));
                        } catch (NumberFormatException e) {
                            // The reading is not an int, so no analytics event is sent.
                        }
                    }
                }
        );
    }

    @Override
    public Loader<Automobiles> onCreateLoader(int id, Bundle args) {
        // Loads the vehicles for the stored user id, and forceLoad starts a fresh load right away.
        VehicleDataLoader loader = new VehicleDataLoader(getActivity(), SessionManager.loadUserId(getActivity()), true);
        loader.forceLoad();
        return loader;
    }

    /**
     * Messages are shown through TooltipHelper.
     */
    public void showToast(String message) {
        TooltipHelper.show(getActivity(),message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == IncidentPhotoAdapter.REQUEST_PICK_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                // The flag is set before decoding, so a later clearUnfetchedPhoto keeps this photo
                // even when retake is pressed.
                mIsPhotoFetched = true;
                Bitmap photo = ImageUtils.getBitmapFromResult(getActivity(), resultCode, data);
                setOdometerPhoto(photo);
            }
        } else if (requestCode == IncidentPhotoAdapter.REQUEST_VIEW_IMAGE) {
            // Result code 1 reopens the chooser and 2 removes the current photo; any other code
            // changes nothing.
            if (resultCode == 1) {
                showPhotoChooser();
            } else if (resultCode == 2) {
                setOdometerPhoto(null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here rather than taken from the base call's return value.
        super.onCreateView(inflater, container, savedInstanceState);

        final View v = inflater.inflate(LayoutRes.activity_odometer_photo, container, false);

        setupToolbar(v);

        mDataContainer = v.findViewById(ViewIds.data_container);
        mProgressBar = v.findViewById(ViewIds.progress_bar);
        mVehicleSpinner = v.findViewById(ViewIds.spinner_vehicle);
        mInfoTV = v.findViewById(ViewIds.info);
        mAddPhotoContainer = v.findViewById(ViewIds.add_photo);
        mDistanceContainer = v.findViewById(ViewIds.distance_container);
        mDistanceTextView = v.findViewById(ViewIds.distance_tv);
        mCheckIcon = v.findViewById(ViewIds.check_icon);
        mUploadActionsContainer = v.findViewById(ViewIds.upload_actions_container);
        mPhotoBtnContainer = v.findViewById(ViewIds.photo_btn_container);
        mRetakeBtn = v.findViewById(ViewIds.retake_btn);
        mAcceptBtn = v.findViewById(ViewIds.accept_btn);
        mSendBtn = v.findViewById(ViewIds.send_btn);
        mOdometerNumberET = v.findViewById(ViewIds.odometer_num_et);

        mAddPhotoContainer.setOnClickListener(mOnClickListener);
        mRetakeBtn.setOnClickListener(mOnClickListener);
        mAcceptBtn.setOnClickListener(mOnClickListener);
        mSendBtn.setOnClickListener(mOnClickListener);

        final View whatIsBtn = v.findViewById(ViewIds.info_what_is_btn);
        whatIsBtn.setOnClickListener(mOnClickListener);

        mCheckIcon.setColorFilter(  getResources().getColor(android.R.color.holo_green_dark));

        mOdometerNumberET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send needs both a reading and an accepted photo; the accept click applies the
                // same rule.
                mSendBtn.setEnabled((s.length() > 0) && mIsPhotoAccepted);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mProgressDialog = new LoadingDialog(getActivity());

        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });

        // Loading starts only after all views are bound, since updateViewState and the loader
        // callbacks use them.
        loadVehicles();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Updates are requested on every resume, and each fix replaces lastLocation.
        requestLocationUpdates(new LocationListener2() {
            @Override
            public void onLocationChanged(Location location) {
                lastLocation = location;
            }
        });
    }

    private enum ViewState {
		LOADING,
        NO_CHANGES_REQUIRED,
        ADD_NEW_PHOTO,
        PHOTO_ACCEPTED,
        PHOTO_SENT
    }

    @Override
    public void onLoadFinished(Loader<Automobiles> loader, Automobiles data) {
        // A failed load shows the no-changes state with an error tooltip and leaves the spinner
        // empty.
        if(data == null) {
            updateViewState(ViewState.NO_CHANGES_REQUIRED);
            showToast(getString(StringResourceIds.vehicle_download_error));
            return;
        }

        setupVehicles(data);
        refreshForVehicle();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onLoaderReset(Loader<Automobiles> loader) {

    }
}
