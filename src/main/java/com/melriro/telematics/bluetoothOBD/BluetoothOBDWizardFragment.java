/*
 * Runs a four-page setup wizard that pairs a Bluetooth OBD dongle with one of the user's unpaired
 * vehicles. Selecting the last page starts a scan with a 30-second deadline. The scanner's
 * listener matches a found device's name to a supported vehicle's OBD device and asks OBDManager
 * to connect; connectionReceiver then waits for that device to be reported CONNECTED, stores the
 * pairing and moves to the success screen. When the deadline passes, a dialog offers a retry,
 * which either rescans or turns the Bluetooth adapter off and on again. A dialog that cannot be
 * shown is recorded in pendingError and shown on the next onResume.
 */
package com.melriro.telematics.bluetoothOBD;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.OnBoardingInterface;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.authentication.onboarding.OnboardingNavigator;
import com.melriro.telematics.bluetoothOBD.service.BluetoothDeviceInfo;
import com.melriro.telematics.bluetoothOBD.service.ConnectionState;
import com.melriro.telematics.bluetoothOBD.connection.scanner.BluetoothScanner;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.OBDDevice;
import com.melriro.telematics.utils.SmallAlertDialog;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothOBDWizardFragment extends BaseFragment {
    public static final String TAG = BluetoothOBDWizardFragment.class.getSimpleName();

    /**
     * Failure dialogs that can be put off until later; onResume maps each value back to its show
     * method.
     */
    private enum WizardError {
        NO_DEVICES,
        NETWORK,
        COULD_NOT_CONNECT,
        INCORRECT_DEVICE,
        BLUETOOTH_DISABLED
    }

    private Button skipButton;
    private BluetoothScanner scanner;
    /**
     * Vehicles whose OBD device is not yet paired. startScan fills this before the scanner starts,
     * and both the scan listener and findVehicle search it.
     */
    private Automobiles.Vehicle[] supportedVehicles;
    private Automobiles.Vehicle[] otherVehicles;
    /**
     * Vehicles handed in through restoreVehicles, or else the singleton's list on the first scan;
     * both other vehicle lists are derived from it.
     */
    private Automobiles.Vehicle[] savedVehicles;
    /**
     * Deadline for the current scan; stopScan cancels it, and so does a successful connection.
     */
    private Timer scanTimer;
    /**
     * True from the moment a matching device is asked to connect until it connects or stopScan
     * runs; connectionReceiver ignores broadcasts while it is false.
     */
    private Boolean connecting = false;
    private BluetoothDeviceInfo selectedDevice;
    /**
     * Lets the last page start a scan only once, even if the user swipes away and back again.
     */
    private Boolean lastPageReached = false;
    /**
     * Set when a scanned device matched no supported vehicle. When the deadline passes it picks
     * the incorrect-device dialog over the disconnect dialog, and stopScan clears it.
     */
    private Boolean showIncorrectDevice = false;
    OnBoardingInterface onBoardingInterface;
    private OnboardingNavigator onBoardingListener;
    /**
     * A dialog whose show threw IllegalStateException; onResume shows it and then clears it.
     */
    private WizardError pendingError = null;
    private BroadcastReceiver adapterStateReceiver = null;
    /**
     * Counts restartBluetooth calls; the first call only rescans and later calls turn the adapter
     * off and on. Nothing resets it.
     */
    private int enableAttempts = 0;

    public BluetoothOBDWizardFragment() { }

    public void setOnBoardingListener(OnboardingNavigator listener){
        onBoardingListener = listener;
    }

    /**
     * Arrays.copyOf with the array class turns the Parcelable[] into a Vehicle[] and throws
     * ArrayStoreException if an element is not a Vehicle. This has an effect only if called before
     * the first scan, because startScan loads savedVehicles only while it is null.
     */
    public void restoreVehicles(Bundle savedInstanceState){
        Parcelable[] parcels = savedInstanceState.getParcelableArray("c.i.t.BluetoothOBDWizardFragment.Vehicles");
        savedVehicles = parcels == null ? null : Arrays.copyOf(parcels, parcels.length, Automobiles.Vehicle[].class);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Failing here lets onCreateView use onBoardingInterface to reset the toolbar.
        if (!(activity instanceof OnBoardingInterface)){
            throw new IllegalArgumentException("Containing activity must implement OnBoardingInterface");
        }
        onBoardingInterface = (OnBoardingInterface)activity;
    }

    @Override
    protected String getScreenName() {
        return  "BluetoothWizard";
    }

    /**
     * One wizard page. Its title, detail, image and progress-bar flag all come from the arguments,
     * so the page is rebuilt the same way when the fragment is recreated.
     */
    public static class WizardPageFragment extends Fragment{
        public static WizardPageFragment newInstance(String t, String d, int im, boolean s){
            // Stores t, d, im and s under the TITLE, DETAIL, IMAGE and SHOW_PROGRESS_BAR keys that
            // onCreateView reads back.
            WizardPageFragment f = new WizardPageFragment();
            Bundle args = new Bundle();
            args.putString("TITLE", t);
            args.putString("DETAIL", d);
            args.putInt("IMAGE", im);
            args.putBoolean("SHOW_PROGRESS_BAR", s);

            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            View view = inflater.inflate(LayoutRes.fragment_bluetooth_obd_wizard_page, container, false);

            TextView title = view.findViewById(ViewIds.title);
            title.setText(getArguments().getString("TITLE"));
            TextView detail = view.findViewById(ViewIds.detail);
            detail.setText(getArguments().getString("DETAIL"));
            ImageView image = view.findViewById(ViewIds.image);
            image.setImageResource(getArguments().getInt("IMAGE"));

            View pb = view.findViewById(ViewIds.progress_bar);
            if(getArguments().getBoolean("SHOW_PROGRESS_BAR")){
                pb.setVisibility(View.VISIBLE);
            }else{
                // GONE rather than INVISIBLE, so the bar takes no space on pages without a scan.
                pb.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Builds page i from the i-th entry of three parallel arrays. getCount uses the length of
     * pageTexts, so all three arrays must keep the same length (four).
     */
    public class WizardPagerAdapter extends FragmentPagerAdapter {
        private String[][] pageTexts;
        /**
         * Only index 3, the last page, shows a spinner, because selecting that page starts the
         * scan.
         */
        private boolean[] showProgressBar = {false, false, false, true};
        private int[] pageIcons = {DrawableResources.bt_obd_dashboard, DrawableResources.bt_obd_phone_bluetooth, DrawableResources.bt_obd_car_key, DrawableResources.bt_obd_phone_obd};

        /**
         * takes in a resource object to get the string resources and uses them to initialise the pageTexts
         */
        public WizardPagerAdapter(Resources res, FragmentManager fm){
            super(fm);

            pageTexts =  new String[][] {
                    {res.getString(StringResourceIds.bt_obd_wizard_title_1), res.getString(StringResourceIds.bt_obd_wizard_detail_1)},
                    {res.getString(StringResourceIds.bt_obd_wizard_title_2), res.getString(StringResourceIds.bt_obd_wizard_detail_2)},
                    {res.getString(StringResourceIds.bt_obd_wizard_title_3), res.getString(StringResourceIds.bt_obd_wizard_detail_3)},
                    {res.getString(StringResourceIds.bt_obd_wizard_title_4), res.getString(StringResourceIds.bt_obd_wizard_detail_4)}};
        }

        @Override
        public Fragment getItem(int position) {
            // Example: position 3 gives title_4 and detail_4, the bt_obd_phone_obd image, and a
            // visible progress bar.
            return WizardPageFragment.newInstance(pageTexts[position][0], pageTexts[position][1], pageIcons[position], showProgressBar[position]);
        }

        @Override
        public int getCount() {
            return pageTexts.length;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(LayoutRes.fragment_bluetooth_obd_wizard, container, false);

        final WizardPagerAdapter pagerAdapter = new WizardPagerAdapter(getResources(), getChildFragmentManager());

        ViewPager pager = view.findViewById(ViewIds.pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Start the scan on final page
                if(position == pagerAdapter.getCount() - 1 && !lastPageReached){
                    // The flag is set before the scan starts, so coming back to the last page
                    // never rescans; retries come only from the dialog buttons.
                    lastPageReached = true;
                    startScan();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        CirclePageIndicator pageIndicator = view.findViewById(ViewIds.page_indicator);
        pageIndicator.setViewPager(pager);
        // Returning true consumes every touch, so the indicator only displays the position and
        // pages change only by swiping the pager.
        pageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        if (onBoardingInterface != null){
            onBoardingInterface.updateToolbar(null, false);
        }

        skipButton = view.findViewById(ViewIds.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the next onboarding step when a navigator was set, otherwise to the OBD
                // screen. A running scan is not stopped here; onDestroy does that.
                if (onBoardingListener != null) {
                    onBoardingListener.continueOnboarding();
                } else {
                    ((TelematicsActivity) getHostActivity()).navigateToScreen(ViewIds.screen_obd);
                }
            }
        });

        // The scanner is only built here; startScan starts it after the vehicle lists are loaded.
        scanner = new BluetoothScanner(new BluetoothScanner.ScanListener() {
            /**
             * A dongle named like a supported vehicle's OBD device becomes the one to connect: the
             * wizard then waits for the service to report it connected.
             */
            @Override
            public void onDeviceFound(BluetoothDeviceInfo device) {
                for (Automobiles.Vehicle vehicle : supportedVehicles) {
                    OBDDevice obd = vehicle.getObdDevice();
                    // String.equals makes the name match exact and case-sensitive, and a device
                    // without a name never matches. Copying the OBD device's id into deviceId is
                    // what later lets connectionReceiver find the vehicle through findVehicle.
                    if (obd != null && device.name != null && device.name.equals(obd.getName())) {
                        device.deviceId = obd.getId();
                        selectedDevice = device;
                        connecting = true;
                        // The receiver is registered only once a match is found. It is
                        // unregistered on connection, in unregisterReceivers, or in onDestroy.
                        ContextCompat.registerReceiver(getContext(), connectionReceiver, new IntentFilter(""), ContextCompat.RECEIVER_NOT_EXPORTED);
                        OBDManager.requestConnect(getContext(), device);
                        return;
                    }
                }
                // A non-matching device does not end the scan; a later match can still connect.
                // The flag only changes which dialog is shown when the deadline passes.
                showIncorrectDevice = true;
            }
        });

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // When there is no adapter or Bluetooth is off, the settings dialog is offered right away;
        // startScan checks the adapter again before scanning.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            BluetoothSettingsDialog dialog = new BluetoothSettingsDialog(this.getContext());
            dialog.show(this.getFragmentManager(), TAG);
        }

        return view;
    }

    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts that arrive during a connect attempt count, and only the state
            // reported for selectedDevice. A missing state is ignored, so broadcasts about other
            // devices have no effect.
            if (connecting && selectedDevice != null) {
                // A missing host activity means the fragment is detached, so nothing is saved and
                // no navigation happens.
                if (getHostActivity() == null) {
                    return;
                }

                Map<BluetoothDeviceInfo, ConnectionState> stateMap = OBDManager.getDeviceStates(intent);
                ConnectionState state = stateMap.get(selectedDevice);
                if (state == null) {
                    return;
                }
                Log.d(TAG, "Received message from Samus: " + state.toString());
                if (state == ConnectionState.CONNECTED) {
                    // Cancelling the deadline and clearing connecting before unregistering stops
                    // the timeout dialog and keeps a late broadcast from repeating the save.
                    if (scanTimer != null) {
                        scanTimer.cancel();
                    }
                    connecting = false;
                    getContext().unregisterReceiver(connectionReceiver);
                    // The pairing result is stored on the OBD device of the matching supported
                    // vehicle, then saved, keyed by its address like every stored device.
                    OBDDevice obdDevice = findVehicle(selectedDevice.deviceId).getObdDevice();
                    obdDevice.setAddress(selectedDevice.address);
                    obdDevice.setPaired(true);
                    obdDevice.setPairingDate(new Date());
                    // Read-modify-write of the stored device map: the entry for this address is
                    // added or replaced, and the other stored devices are kept.
                    HashMap<String, OBDDevice> map = OBDManager.getDevices(getHostActivity());
                    map.put(obdDevice.getAddress(), obdDevice);
                    OBDManager.storeDevices(getHostActivity(), map);
                    OBDManager.setConnectedDevice(getContext(), selectedDevice);
                    OBDManager.refreshConnections(getHostActivity());
                    onSetupComplete();
                }
            }
        }
    };

    /**
     * Looks only among supportedVehicles, which is where onDeviceFound took the id from.
     */
    private Automobiles.Vehicle findVehicle(String vehicleId) {
        return findVehicleById(vehicleId, supportedVehicles);
    }

    /**
     * The first call only rescans (enableAttempts 0→1, and 1 < 2). From the second call on (1→2),
     * it disables the adapter and listens for state changes. OFF triggers enable(); ON cancels the
     * fallback timer, unregisters the listener and rescans. If the adapter is not back ON within
     * 10 seconds, the timer shows the disconnect dialog if Bluetooth is on, or the Bluetooth-off
     * dialog if it is off.
     */
    private void restartBluetooth() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        enableAttempts++;
        if (enableAttempts < 2) {
            startScan();
            return;
        }

        // Fallback timer for when the adapter does not come back ON within 10 seconds.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final Activity activity = getHostActivity();
                if (activity == null) {
                    return;
                }
                // TimerTask runs on the timer's own thread, and dialogs must be shown on the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bluetoothAdapter.isEnabled()) {
                            showDisconnectDialog();
                        }
                        else {
                            showBluetoothOffDialog();
                        }
                        // Make sure we don't attempt scan again if the receiver is called afterwards
                        try {
                            getContext().unregisterReceiver(adapterStateReceiver);
                        }
                        catch (IllegalArgumentException ex) {
                            Log.v(TAG, "Trying to unregister a receiver that does not exist");
                        }
                    }
                });
            }
        }, 10000);

        // Assigned before it is registered and before disable(), so the OFF broadcast that
        // disable() causes finds the receiver in place.
        adapterStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    Log.d(TAG, "Received broadcast from BluetoothAdapter");
                    // OFF is the result of the disable() call below; enable() starts the way back
                    // to ON.
                    if (state == BluetoothAdapter.STATE_OFF) {
                        Log.d(TAG, "Re-enabling bluetooth");
                        bluetoothAdapter.enable();
                    }
                    else if (state == BluetoothAdapter.STATE_ON) {
                        Log.d(TAG, "Bluetooth restarted. Scanning again");
                        // Cancelling the timer keeps its fallback dialog from appearing after a
                        // successful restart.
                        timer.cancel();
                        if (adapterStateReceiver != null) {
                            try {
                                context.unregisterReceiver(adapterStateReceiver);
                            } catch (IllegalArgumentException ex) {
                                Log.v(TAG, "Trying to unregister a receiver that does not exist");
                            }
                        }
                        startScan();
                    }
                }
            }
        };

        // Registered before disable(), so the OFF transition cannot be missed.
        IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        getContext().registerReceiver(adapterStateReceiver, stateFilter);
        Log.d(TAG, "Disabling Bluetooth");
        bluetoothAdapter.disable();
    }

    @Override
    public void onDestroy() {
        // Either receiver may never have been registered or may already be unregistered;
        // unregisterReceiver reports that with IllegalArgumentException, which is logged and
        // ignored. stopScan then cancels the deadline and leaves pairing mode.
        try {
            getContext().unregisterReceiver(connectionReceiver);
        }
        catch (IllegalArgumentException ex) {
            Log.v(TAG, "Trying to unregister a receiver that does not exist");
        }

        try {
            getContext().unregisterReceiver(adapterStateReceiver);
        }
        catch (IllegalArgumentException ex) {
            Log.v(TAG, "Trying to unregister a receiver that does not exist");
        }
        stopScan();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays a dialog that could not be shown earlier, once only, because pendingError is
        // cleared afterwards.
        if (pendingError == null) {
            return;
        }
        switch (pendingError) {
            case NO_DEVICES:
                showNoDevicesDialog();
                break;
            case NETWORK:
                showNetworkErrorDialog();
                break;
            case COULD_NOT_CONNECT:
                showDisconnectDialog();
                break;
            case INCORRECT_DEVICE:
                showIncorrectDeviceDialog();
                break;
            case BLUETOOTH_DISABLED:
                showBluetoothOffDialog();
                break;
        }
        pendingError = null;
    }

    /**
     * Called when the deadline passes or the user gives up. It drops connectionReceiver and tells
     * OBDManager to stop connecting.
     */
    private void unregisterReceivers() {
        try {
            getContext().unregisterReceiver(connectionReceiver);
        } catch (IllegalArgumentException ex) {
            Log.v(TAG, "Trying to unregister a receiver that does not exist");
        } catch (NullPointerException e) {
            Log.e(TAG, "Too many pop up alerts were shown and a user pressed cancel on them.", e);

        }
        OBDManager.stopConnecting(getHostActivity());
    }

    /**
     * Linear search that returns the first vehicle whose OBD device id equals carId. Vehicles
     * without an OBD device are skipped, and null is returned when nothing matches.
     */
    private Automobiles.Vehicle findVehicleById(String carId, Automobiles.Vehicle[] vehicles) {
        for (Automobiles.Vehicle car : vehicles) {
            if (car.getObdDevice() != null && car.getObdDevice().getId().equals(carId)) {
                return car;
            }
        }
        return null;
    }

    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A scan needs an adapter that is on; otherwise the Bluetooth-off dialog appears and no
        // lists are loaded.
        if (adapter == null || !adapter.isEnabled()) {
            Log.e(TAG, "Bluetooth off or not supported on this device");
            showBluetoothOffDialog();
            return;
        }
        // The vehicle lists are loaded once, from the vehicles restored through restoreVehicles,
        // else the current list: unpaired ones are offered, paired ones are the others. Later
        // scans reuse them.
        if (savedVehicles == null) {
            savedVehicles = Automobiles.getInstance().getVehicles();
        }
        if (supportedVehicles == null) {
            supportedVehicles = Automobiles.getUnpairedVehicles(getContext(), savedVehicles);
        }
        if (otherVehicles == null) {
            otherVehicles = Automobiles.getPairedVehicles(getContext(), savedVehicles);
        }
        // With no unpaired vehicle there is nothing to match a dongle against, so the no-devices
        // dialog is shown instead of scanning.
        if (supportedVehicles.length == 0) {
            showNoDevicesDialog();
            return;
        }

        Log.d(TAG, "Starting scan");
        // Clears the state of any earlier scan (timer, scanner, flags) so a retry never leaves an
        // old deadline running. stopScan also leaves pairing mode, which the next line enters
        // again.
        stopScan();
        OBDManager.startPairingMode(getContext());
        // Deadline of 30000 ms. A connection cancels it, so when it fires no matching dongle has
        // connected: the receivers are dropped, a dialog is shown and pairing mode ends.
        scanTimer = new Timer();
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                final Activity activity = getHostActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unregisterReceivers();
                        if (showIncorrectDevice) {
                            showIncorrectDeviceDialog();
                        } else {
                            showDisconnectDialog();
                        }
                        OBDManager.stopPairingMode(getContext());
                        OBDManager.refreshConnections(getHostActivity());
                    }
                });
            }
        }, 30000);
        scanner.start();
    }

    /**
     * Each show method fills the title, message, positive and negative keys that SmallAlertDialog
     * reads. If show throws IllegalStateException, as a DialogFragment does after state is saved,
     * the matching WizardError is stored for onResume. This dialog reuses the page-2 text and the
     * incorrect-device buttons, and its positive button rescans.
     */
    public void showBluetoothOffDialog() {
        Bundle args = new Bundle();
        args.putString("title", getString(StringResourceIds.bt_obd_wizard_title_2));
        args.putString("message", getString(StringResourceIds.bt_obd_wizard_detail_2));
        args.putString("positive", getString(StringResourceIds.bt_obd_incorrect_device_action));
        args.putString("negative", getString(StringResourceIds.bt_obd_incorrect_device_cancel));

        BluetoothAlertDialog alert = new BluetoothAlertDialog(this, false);
        alert.setArguments(args);
        try {
            alert.show(getFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            Log.d(TAG, "Could not show alert. IllegalStateException");
            pendingError = WizardError.BLUETOOTH_DISABLED;
        }
    }

    /**
     * The only dialog built with restartBluetooth true, so its positive button goes through
     * restartBluetooth instead of a plain rescan.
     */
    public void showDisconnectDialog() {
        Bundle args = new Bundle();
        args.putString("title", getString(StringResourceIds.bt_obd_disconnect_title));
        args.putString("message", getString(StringResourceIds.bt_obd_disconnect_detail));
        args.putString("positive", getString(StringResourceIds.bt_obd_disconnect_action));
        args.putString("negative", getString(StringResourceIds.bt_obd_disconnect_cancel));

        BluetoothAlertDialog alert = new BluetoothAlertDialog(this, true);
        alert.setArguments(args);
        try {
            alert.show(getFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            Log.d(TAG, "Could not show alert. IllegalStateException");
            pendingError = WizardError.COULD_NOT_CONNECT;
        }
    }

    public void showIncorrectDeviceDialog() {
        Bundle args = new Bundle();
        args.putString("title", getString(StringResourceIds.bt_obd_incorrect_device_title));
        args.putString("message", getString(StringResourceIds.bt_obd_incorrect_device_detail));
        args.putString("positive", getString(StringResourceIds.bt_obd_incorrect_device_action));
        args.putString("negative", getString(StringResourceIds.bt_obd_incorrect_device_cancel));

        BluetoothAlertDialog alert = new BluetoothAlertDialog(this, false);
        alert.setArguments(args);
        try {
            alert.show(getFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            Log.d(TAG, "Could not show alert. IllegalStateException");
            pendingError = WizardError.INCORRECT_DEVICE;
        }
    }

    /**
     * Has no positive button, so the only way out is to leave the wizard.
     */
    public void showNoDevicesDialog() {
        Bundle args = new Bundle();
        args.putString("title", getString(StringResourceIds.bt_obd_no_devices_title));
        args.putString("message", getString(StringResourceIds.bt_obd_no_devices_detail));
        args.putString("negative", getString(StringResourceIds.bt_obd_no_devices_action));
        BluetoothAlertDialog alert = new BluetoothAlertDialog(this, false);
        alert.setArguments(args);
        try {
            alert.show(getFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            Log.d(TAG, "Could not show alert. IllegalStateException");
            pendingError = WizardError.NO_DEVICES;
        }
    }

    public void showNetworkErrorDialog() {
        Bundle args = new Bundle();
        args.putString("title", getString(StringResourceIds.bt_obd_network_error_title));
        args.putString("message", getString(StringResourceIds.bt_obd_network_error_detail));
        args.putString("positive", getString(StringResourceIds.bt_obd_network_error_action));
        args.putString("negative", getString(StringResourceIds.bt_obd_network_error_cancel));

        BluetoothAlertDialog alert = new BluetoothAlertDialog(this, false);
        alert.setArguments(args);
        try {
            alert.show(getFragmentManager(), TAG);
        } catch (IllegalStateException e) {
            Log.d(TAG, "Could not show alert. IllegalStateException");
            pendingError = WizardError.NETWORK;
        }
    }

    /**
     * Clearing pendingError keeps a queued failure dialog from appearing on resume after success.
     */
    public void onSetupComplete() {
        pendingError = null;
        if (onBoardingListener != null) {
            onBoardingListener.navigate(OnboardingNavigator.ActivationAction.BLUETOOTH_OBD_WIZARD_SUCCESS, null);

        } else {
            ((TelematicsActivity) getHostActivity()).navigateToScreen(ViewIds.screen_bt_success);
        }
    }

    /**
     * Positive retries, either by restarting Bluetooth or by rescanning, as chosen at
     * construction. Negative drops the connection receiver and leaves the wizard, going to
     * onboarding if a navigator is set or otherwise to the OBD screen. Cancel does nothing, so no
     * retry starts.
     */
    public static class BluetoothAlertDialog extends SmallAlertDialog {

        public BluetoothAlertDialog(
                final BluetoothOBDWizardFragment fragment,
                final boolean restartBluetooth) {
            super();
            setListener(new DialogListener() {
                @Override
                public void onPositive() {
                    if (restartBluetooth) {
                        fragment.restartBluetooth();
                    }
                    else {
                        fragment.startScan();
                    }
                }

                @Override
                public void onNegative() {
                    fragment.unregisterReceivers();
                    if (fragment.onBoardingListener != null) {
                        fragment.onBoardingListener.continueOnboarding();
                    } else {
                        ((TelematicsActivity) fragment.getHostActivity()).navigateToScreen(ViewIds.screen_obd);
                    }
                }

                @Override
                public void onCancel() { }
            });
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            showAlert(manager, tag);
        }

    }

    /**
     * Resets the flags, cancels the deadline, stops the scanner, leaves pairing mode and refreshes
     * connections. The null checks cover calls made before onCreateView or before the first scan.
     */
    public void stopScan() {
        showIncorrectDevice = false;
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        if (scanner != null) {
            scanner.stop();
        }
        connecting = false;
        OBDManager.stopPairingMode(getContext());
        OBDManager.refreshConnections(getContext());
    }
}
