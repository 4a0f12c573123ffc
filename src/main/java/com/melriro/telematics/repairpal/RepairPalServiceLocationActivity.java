/*
 * Shows one service location on its own screen: a map marker, name, rating, formatted phone number
 * and address, plus call and directions buttons. The location arrives as a parcelable extra
 * written by start and read back in onCreate before anything else uses it. onCreate creates and
 * initializes the map with mapCallback and then fills the views. When the map reports ready, the
 * callback places a single marker on the location and zooms to it. The buttons dial the stored
 * number or hand the coordinates to the Google Maps app, and each tap is also reported to
 * analytics.
 */
package com.melriro.telematics.repairpal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.melriro.maps4.ImsMapManager;
import com.melriro.maps4.MapController;
import com.melriro.maps4.MapListener;
import com.melriro.maps4.MapMarker;
import com.melriro.maps4.MapTarget;
import com.melriro.telematics.DimenResources;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.settings.IntentHelper;

import lib.common.geo.GeoPoint;

public class RepairPalServiceLocationActivity extends ImsFragmentActivity {
    /**
     * Only onMapReady does any work; the other callbacks do nothing or return false or null.
     * onMapReady reads serviceLocation, so it depends on onCreate having read the extra before
     * map.initialize is called.
     */
    protected final MapListener mapCallback = new MapListener(){

        @Override
        public boolean onTargetClick(MapTarget tgt) {
            return false;
        }

        @Override
        public boolean onMarkerClick(MapMarker mp) {
            return false;
        }

        @Override
        public void onTargetInfoClick(MapTarget tgt) {
        }

        @Override
        public View getInfoView(Context context, MapTarget tgt, View inflated) {
            return null;
        }

        @Override
        public void onCameraMove(GeoPoint centerPoint, float latitudeAmmount, float longitudeAmmount) {
        }

        @Override
        public void onMapReady() {
            // The user's own position is turned off, so the service-location target added below is
            // the only marker this screen places.
            map.setShowUserLocation(false);

            final double latitude = serviceLocation.location.getLatitude();
            final double longitude = serviceLocation.location.getLongitude();
            GeoPoint poiLocation = new GeoPoint(latitude, longitude);
            MapTarget poiTarget = new MapTarget();
            poiTarget.setPosition(poiLocation);
            // ResourcesCompat loads the marker drawable with a null theme, which also works on
            // older platform versions.
            poiTarget.setIcon(ResourcesCompat.getDrawable(getResources(), DrawableResources.poimarker, null));
            poiTarget.setTitle(serviceLocation.name);
            poiTarget.setZIndex(100);
            map.addTarget(poiTarget);
            // The camera centres on the shop at zoom level 17, and the map is refreshed after the
            // target has been added.
            map.moveCamera(poiLocation, 17f);
            map.refresh();
        }
    };

    private MapController map;

	/**
	 * The same key is used by start to write the extra and by onCreate to read it, so both must
	 * keep using this field.
	 */
	public static String LOCATION_EXTRA = "LOCATION_DETAILS";

	public ServiceLocation serviceLocation;

	/**
	 * The ServiceLocation goes into the intent as a parcelable extra, so the new activity gets its
	 * own unparcelled instance rather than the caller's object.
	 */
	public static void start(Context context, ServiceLocation serviceLocation) {
		Intent serviceLocationIntent = new Intent(context, RepairPalServiceLocationActivity.class);
		serviceLocationIntent.putExtra(LOCATION_EXTRA, serviceLocation);

        context.startActivity(serviceLocationIntent);
	}

	private void openDirections(String lat, String lon) {
        // The destination is "lat,lon" passed through Uri.encode, so the comma becomes %2C; for
        // example, 37.5 and -122.1 give daddr=37.5%2C-122.1.
        Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?f=d&daddr=" + Uri.encode(lat + "," + lon));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Limiting the intent to the Google Maps package means resolveActivity returns null when
        // that app is missing, and a toast is shown instead of starting an activity nobody can
        // handle.
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        } else {
            Toast.makeText(getApplicationContext(), "DEBUG MESSAGE: Unable to find map application", Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Needs serviceLocation to be non-null and the content view already set, because every view is
	 * looked up with findViewById.
	 */
	private void populateViews() {
		setTitle(serviceLocation.name);

		findViewById(ViewIds.location_call_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentHelper.dialNumber(RepairPalServiceLocationActivity.this, serviceLocation.phoneNumber);

                        AnalyticsFactory.create(getApplicationContext()).trackCallTapped();
                    }
                });

        findViewById(ViewIds.location_directions_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The coordinates become strings with String.valueOf, which keeps the full
                        // double precision in the directions URL.
                        String lat = String.valueOf(serviceLocation.location.getLatitude());
                        String lon = String.valueOf(serviceLocation.location.getLongitude());
                        openDirections(lat, lon);

                        AnalyticsFactory.create(getApplicationContext()).trackDirectionsTapped();
                    }
                });

        ((RatingBar) findViewById(ViewIds.location_rating)).setRating((float) serviceLocation.getRating());

        // For an uncertified location, the certified badge and the rating line are both hidden;
        // nothing in this method shows them again.
        if (!serviceLocation.isCertified()) {
            findViewById(ViewIds.certified_location).setVisibility(View.GONE);
            findViewById(ViewIds.rating_line).setVisibility(View.GONE);
        }

        TextView locationPhoneNumber = (TextView) findViewById(ViewIds.location_phone_number);
        PhoneNumberUtil _phoneUtil = PhoneNumberUtil.getInstance();
        PhoneNumber _phoneNumber;
        try {
            // Parsing with the "US" default region treats numbers without a country code as US
            // numbers, and NATIONAL formatting prints them without the country prefix. If parsing
            // fails, a toast is shown and the text view keeps whatever text the layout gave it.
            _phoneNumber = _phoneUtil.parse(serviceLocation.phoneNumber, "US");
            String formattedNumber = _phoneUtil.format(_phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            locationPhoneNumber.setText(formattedNumber);
        } catch (NumberParseException _e){
            Toast.makeText(this, "Number parsing error", Toast.LENGTH_LONG).show();
        }

        TextView locationAddress = (TextView) findViewById(ViewIds.service_location_address);
        // The address takes two lines: the street address, then "city, state zip".
        String addressText = serviceLocation.address + "\n" + serviceLocation.city + ", "
                + serviceLocation.state + " " + serviceLocation.zipCode;
        locationAddress.setText(addressText);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.repairpal_service_location_details);
        // The extra has to be read before map.initialize, because the map callback dereferences
        // serviceLocation.
        serviceLocation = (ServiceLocation) getIntent().getParcelableExtra(LOCATION_EXTRA);
        // Each activity instance gets its own map from the shared manager. initialize receives the
        // saved state and mapCallback so the map can report back through onMapReady.
        this.map = ImsMapManager.getInstance().createMap();
        this.map.initialize(
                this,
                (ViewGroup)this.findViewById(ViewIds.service_location_map),
                DimenResources.map_padding, 0, savedInstanceState, this.mapCallback);
        populateViews();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button closes this screen instead of navigating up to a parent.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected String getScreenName() {
        // Fixed screen name handed to the base activity.
        return "RepairPalServiceLocation";
    }
}
