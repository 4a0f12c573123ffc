/*
 * Shows the user's vehicles in a sectioned list grouped by the Bluetooth OBD state that OBDManager
 * keeps in storage, and lets the user forget a paired device or open the pairing wizard. Creating
 * the view builds the adapter over a shared item list, registers for device-changed broadcasts and
 * queues a vehicle load on the request manager. When the load succeeds, the vehicles are kept in a
 * field and the list is rebuilt from them. Stored devices missing from the server list then get a
 * connect request. Later broadcasts and forget actions rebuild the list from that same field, and
 * a network failure shows a dialog whose positive action retries the load.
 */
package com.melriro.telematics.bluetoothOBD;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melriro.telematics.AnimRes;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.bluetoothOBD.service.BluetoothDeviceInfo;
import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.OBDDevice;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.carriage.vehicle.VehicleRequest;
import com.melriro.telematics.network.ApiRequestLoader;
import com.melriro.telematics.network.RequestType;
import com.melriro.telematics.network.TelematicsRequestManager;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.utils.SmallAlertDialog;
import com.melriro.telematics.views.AvatarImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class BluetoothObdFragment extends BaseFragment {
    private static final String logTag = BluetoothObdFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private DeviceListAdapter adapter;
    /**
     * This is the same list object the adapter holds through setItems. rebuildItems clears and
     * refills it in place, so assigning a new list here without calling setItems again would leave
     * the adapter showing the old one.
     */
    ArrayList<ListItem> items;
    private FloatingActionButton addButton;
    /**
     * Stays null until the first successful load. The device-changed receiver skips rebuilding
     * while it is null.
     */
    private Automobiles automobiles;
    private ProgressBar progressBar;
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private BroadcastReceiver deviceChangedReceiver;
    /**
     * One list row: either a section header that carries only text, or a vehicle row. For a
     * vehicle row, isConnected decides in onBindViewHolder which click action the row gets: the
     * forget dialog when true, the pairing wizard when false.
     */
    private class ListItem {
        boolean isHeader;
        boolean isConnected;
        String text;
        Automobiles.Vehicle vehicle;

        ListItem(String headerText) {
            this.isHeader = true;
            this.isConnected = false;
            this.text = headerText;
            this.vehicle = null;
        }

        ListItem(Automobiles.Vehicle vehicle, boolean connected) {
            this.isHeader = false;
            this.isConnected = connected;
            this.text = null;
            this.vehicle = vehicle;
        }
    }

    /**
     * Looks up only the views of its own row kind, so a header holder leaves every vehicle field
     * null. bind must only get items of the matching kind, which getItemViewType ensures by
     * choosing the layout from the same isHeader flag.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;
        AvatarImageView avatar;
        TextView vehicleName;
        TextView deviceName;
        TextView lastConnectedLabel;
        TextView lastConnectedDate;
        Button pairButton;

        ViewHolder(View itemView, boolean isHeader) {
            super(itemView);
            if(isHeader) {
                headerText = itemView.findViewById(ViewIds.obd_header_text);
                return;
            }
            avatar = itemView.findViewById(ViewIds.vehicle_avatar);
            vehicleName = itemView.findViewById(ViewIds.vehicle_name);
            deviceName = itemView.findViewById(ViewIds.obd_device_name);
            lastConnectedLabel = itemView.findViewById(ViewIds.last_connected);
            lastConnectedDate = itemView.findViewById(ViewIds.last_connected_date);
            pairButton = itemView.findViewById(ViewIds.pair_now_btn);
        }

        /**
         * Header rows only set their text. Vehicle rows take the name and address from the
         * server-side vehicle, and take the visibility of the date and pair button from the
         * locally stored device with the same address.
         */
        void bind(ListItem item) {
            if(item.isHeader) {
                headerText.setText(item.text);
                return;
            }

            // Avatar and text labels
            Automobiles.Vehicle vehicle = item.vehicle;
            avatar.loadAvatar(getContext(), vehicle);
            OBDDevice obd = vehicle.getObdDevice();

            // Last connected date/time and button states
            OBDDevice storedOBD = OBDManager.getDevices(getContext()).get(obd.getAddress());
            // Only the stored copy carries the connection flag and the last connected date. With
            // no stored entry for this address, neither label nor date is shown and the pair
            // button appears instead.
            if (storedOBD != null) {
                Date last = storedOBD.getLastConnected();
                // Connected devices, and devices that never recorded a date, show neither the
                // label nor the date. Otherwise the date is formatted by formatLastConnected.
                if (storedOBD.isConnected() || last == null) {
                    lastConnectedLabel.setVisibility(View.GONE);
                    lastConnectedDate.setVisibility(View.GONE);
                } else {
                    lastConnectedLabel.setVisibility(View.VISIBLE);
                    lastConnectedDate.setText(formatLastConnected(last));
                    lastConnectedDate.setVisibility(View.VISIBLE);
                }

                pairButton.setVisibility(View.GONE);
            } else {
                lastConnectedLabel.setVisibility(View.GONE);
                lastConnectedDate.setVisibility(View.GONE);
                pairButton.setVisibility(View.VISIBLE);
            }

            vehicleName.setText(vehicle.getName());
            deviceName.setText(obd.getAddress());
        }
    }
    /**
     * Shows the fragment's item list with two row layouts. It stores a reference to the list
     * rather than a copy, so changes made by rebuildItems become visible after
     * notifyDataSetChanged.
     */
    private class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<ListItem> items;

        DeviceListAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
            // getItemViewType returns 1 for header rows. Any other type inflates the vehicle row
            // layout.
            if(viewType == 1) {
                View header = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(LayoutRes.bluetooth_obd_list_header, viewGroup, false);
                return new ViewHolder(header, true);
            }
            View itemView = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(LayoutRes.bluetooth_obd_list_item, viewGroup, false);
            return new ViewHolder(itemView, false);
        }

        void setItems(List<ListItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the adapter can be attached before setItems is
            // called.
            return null == items ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            ListItem item = items.get(position);
            holder.bind(item);

            if(item.isHeader) {
                return;
            }

            // The listener is set on every bind because holders are recycled across rows. Each
            // bind replaces whatever listener the holder's previous row left behind.
            if(item.isConnected) {
                final OBDDevice device = items.get(position).vehicle.getObdDevice();
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(device == null) return;
                        Bundle bundle = new Bundle();
                        bundle.putString("title", getString(StringResourceIds.bt_obd_cell_forget));
                        bundle.putString("message", String.format(getString(StringResourceIds.bt_obd_forget_message), device.getAddress()));
                        bundle.putString("positive", getString(StringResourceIds.bt_obd_forget));
                        bundle.putString("negative", getString(StringResourceIds.cancel));

                        final SmallAlertDialog dialog = new SmallAlertDialog();
                        dialog.setArguments(bundle);
                        dialog.setListener(new SmallAlertDialog.DialogListener() {
                            @Override
                            public void onPositive() {
                                // Disconnects first, then deletes the stored entry, so the rebuild
                                // and the add button update that follow both read storage without
                                // this device.
                                OBDManager.requestDisconnect(getContext());
                                OBDManager.removeDevice(getContext(), device.getAddress());
                                rebuildItems(automobiles.getVehicles());
                                updateAddButton();
                            }
                            public void onNegative() {
                            }
                            public void onCancel() {
                            }
                        });
                        dialog.show(getFragmentManager(), logTag);
                    }
                });
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((TelematicsActivity)getHostActivity()).navigateToScreen(ViewIds.screen_bt_wizard);
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Must stay in step with onCreateViewHolder, which inflates a header only for type 1.
            if(items.get(position).isHeader) {
                return 1;
            }
            return 2;
        }
    }

    /**
     * Loads the user's vehicles. errorType stays NA unless a NetworkException is caught; other
     * exceptions are not handled here. The request manager runs it without arguments, so the
     * context is taken when it is made.
     */
    private class AutomobilesLoadTask extends CoroutineAsync<Void, Void, Automobiles> {
        private VehicleRequest carriage;
        private Context context;
        private NetworkException.ErrorType errorType;

        AutomobilesLoadTask(VehicleRequest carriage) {
            this.carriage = carriage;
            this.errorType = NetworkException.ErrorType.NA;
            this.context = getContext().getApplicationContext();
        }

        @Override
        public Automobiles doInBackground(Void... params) {
            try {
                return this.carriage.loadVehicles(context);
            } catch (NetworkException e) {
                Log.e(logTag, "network exception", e);
                errorType = e.getErrorType();
            }

            return null;
        }

        @Override
        public void onPostExecute(Automobiles values) {
            // The fragment may have been detached while the request ran. Calling getString or
            // touching views then would fail, so the result is dropped.
            if (!isAdded()) {
                return;
            }
            super.onPostExecute(values);
            // A null errorType is treated like NA, as success. In that case the vehicles are kept
            // for later rebuilds before the list and the add button are refreshed.
            if (errorType == null || errorType == NetworkException.ErrorType.NA) {
                automobiles = values;
                updateAddButton();
                rebuildItems(values.getVehicles());
                syncDevices(values.getVehicles());
                OBDManager.requestDisconnect(getContext());
            } else {
                // Display error
                showNetworkErrorDialog();
            }

        }
    }

    /**
     * The date and time formats use the default locale as it stands when the fragment is
     * constructed. Broadcasts that arrive before the first load has filled automobiles are
     * ignored.
     */
    public BluetoothObdFragment() {
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        deviceChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(automobiles != null) {
                    rebuildItems(automobiles.getVehicles());
                }
            }
        };
    }

    /**
     * Hides the progress bar, then looks at the stored pairing state. When at least one vehicle is
     * unpaired, it shows the add button with a scale-in animation. Otherwise it only plays
     * scale-out without changing the button's visibility. It reads automobiles, so it needs a
     * completed load.
     */
    private void updateAddButton() {
        progressBar.setVisibility(View.GONE);
        Automobiles.Vehicle[] vehicles = automobiles.getVehicles();
        Automobiles.Vehicle[] unpairedVehicles = Automobiles.getUnpairedVehicles(getContext(), vehicles);
        int count = unpairedVehicles.length;
        if (count > 0) {
            addButton.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), AnimRes.scale_in);
            addButton.startAnimation(animation);
        } else {
            Animation animation = AnimationUtils.loadAnimation(getContext(), AnimRes.scale_out);
            addButton.startAnimation(animation);
        }
    }

    /**
     * Shows the progress bar and queues an AutomobilesLoadTask for the stored user id on the
     * shared request manager. The result comes back in the task's onPostExecute, which hides the
     * bar again through updateAddButton.
     */
    private void loadAutomobiles() {
        progressBar.setVisibility(View.VISIBLE);
        ApiRequest.ApiRequestBuilder builder = new VehicleRequest.Builder();
        builder.setUserId(SessionManager.loadUserId(getContext()));
        VehicleRequest carriage = (VehicleRequest) builder.build(getContext());
        BluetoothObdFragment.AutomobilesLoadTask task = new BluetoothObdFragment.AutomobilesLoadTask(carriage);
        ApiRequestLoader loader = new ApiRequestLoader(getContext(), task, RequestType.AsyncTask, null);
        TelematicsRequestManager.INSTANCE.addRequest(loader);
    }

    /**
     * When the long date-time format is enabled, the whole value comes from one pattern string
     * resource. Otherwise the medium date and the short time are formatted separately and fill the
     * two arguments of trip_startEnd_date_time.
     */
    private String formatLastConnected(Date date) {
        AppConfig config = AppConfig.getInstance(getContext());
        if (config.isLongDateTimeFormatEnabled()) {
            SimpleDateFormat output = new SimpleDateFormat(getContext().getString(StringResourceIds.long_date_time_format));
            return output.format(date);
        } else {
            return getString(StringResourceIds.trip_startEnd_date_time,
                    dateFormat.format(date),
                    timeFormat.format(date));
        }
    }

    private void setupToolbar(View view) {
        // Other hosts are skipped, since setSupportActionBar exists only on AppCompatActivity.
        if (getHostActivity() instanceof AppCompatActivity) {
            AppCompatActivity hostActivity = (AppCompatActivity) getHostActivity();
            Toolbar toolbar = view.findViewById(ViewIds.toolbar);
            toolbar.setTitle(getResources().getString(StringResourceIds.bt_obd_sidenav_title));

            hostActivity.setSupportActionBar(toolbar);
        }
    }

    private void showNetworkErrorDialog() {

        Bundle bundle = new Bundle();
        bundle.putString("title", getString(StringResourceIds.bt_obd_network_error_title));
        bundle.putString("message", getString(StringResourceIds.bt_obd_network_error_detail));
        bundle.putString("positive", getString(StringResourceIds.bt_obd_network_error_action));
        bundle.putString("negative", getString(StringResourceIds.bt_obd_network_error_cancel));

        final SmallAlertDialog dialog = new SmallAlertDialog();
        dialog.setArguments(bundle);
        dialog.setListener(new SmallAlertDialog.DialogListener() {
            @Override
            public void onPositive() {
                // Retrying shows the progress bar again and queues a fresh load task.
                loadAutomobiles();
            }
            public void onNegative() {
            }
            public void onCancel() {
            }

        });
        dialog.show(getFragmentManager(), logTag);
    }

    /**
     * Collects the addresses of the OBD devices the server lists on vehicles, skipping vehicles
     * without one. It returns early when every stored address is among them. Otherwise each stored
     * address missing from that list gets a connect request, which also starts the service if it
     * is not running.
     */
    private void syncDevices(Automobiles.Vehicle[] vehicles) {
        Set<String> storedDevices = OBDManager.getDevices(getContext()).keySet();
        List<String> serverDevices = new ArrayList<>();
        for(Automobiles.Vehicle vehicle: vehicles) {
            OBDDevice device = vehicle.getObdDevice();
            if(device != null) {
                serverDevices.add(device.getAddress());
            }
        }

        if (serverDevices.containsAll(storedDevices)) {
            return;
        }

        for(String address : storedDevices) {
            if (!serverDevices.contains(address)) {
                OBDDevice device = OBDManager.getDevices(getContext()).get(address);
                BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo(device.getName(), device.getAddress());
                OBDManager.requestConnect(getContext(), deviceInfo);
            }
        }
    }

    /**
     * Rebuilds up to three sections in a fixed order: connected, not connected, not paired. A
     * header is added only for a section that has vehicles. For example, with one connected
     * vehicle, one paired but disconnected vehicle and one unpaired vehicle, the list becomes
     * header, vehicle, header, vehicle, header, vehicle, six rows in all.
     */
    private void rebuildItems(Automobiles.Vehicle[] vehicles) {
        items.clear();

        Automobiles.Vehicle[] unknown_vehicles = Automobiles.getUnpairedVehicles(getContext(), vehicles);
        Automobiles.Vehicle[] known_vehicles = Automobiles.getPairedVehicles(getContext(), vehicles);
        ArrayList<String> connectedDevices = OBDManager.getConnectedDeviceAddresses(getContext());
        ArrayList<Automobiles.Vehicle> connected = new ArrayList<>();
        ArrayList<Automobiles.Vehicle> disconnected = new ArrayList<>();

        for(Automobiles.Vehicle vehicle : known_vehicles) {
            // The connected split uses the stored connection flags, not a live Bluetooth query.
            if (connectedDevices.contains(vehicle.getObdDevice().getAddress())) {
                connected.add(vehicle);
            } else {
                disconnected.add(vehicle);
            }
        }

        if(!connected.isEmpty()) {
            items.add(new ListItem(getString(StringResourceIds.bt_obd_connected_devices)));
            for (Automobiles.Vehicle vehicle : connected) {
                items.add(new ListItem(vehicle, true));
            }
        }

        if(!disconnected.isEmpty()) {
            items.add(new ListItem(getString(StringResourceIds.bt_obd_not_connected_devices)));
            for (Automobiles.Vehicle vehicle : disconnected) {
                items.add(new ListItem(vehicle, true));
            }
        }

        if(unknown_vehicles.length > 0) {
            items.add(new ListItem(getString(StringResourceIds.bt_obd_not_paired_devices)));
            for (int i = 0; i < unknown_vehicles.length; i++) {
                items.add(new ListItem(unknown_vehicles[i], false));
            }
        }

        // A single full refresh once all sections are rebuilt.
        adapter.notifyDataSetChanged();
    }

    /**
     * The adapter and item list are created before the load is queued, because the load's callback
     * and the device-changed receiver both call rebuildItems, which needs them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(LayoutRes.fragment_bluetooth_obd, container, false);
        recyclerView = view.findViewById(ViewIds.bt_obd_recycler_view);
        progressBar = view.findViewById(ViewIds.bt_obd_progress_bar);

        addButton = view.findViewById(ViewIds.bt_obd_add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TelematicsActivity)getHostActivity()).navigateToScreen(ViewIds.screen_bt_wizard);
            }
        });

        adapter = new DeviceListAdapter();
        items = new ArrayList<ListItem>();
        adapter.setItems(items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Registered for the same device-changed action that OBDManager sends after it saves new
        // connection states.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(deviceChangedReceiver, new IntentFilter("c.i.t.b.NOTIFY_DEVICE_CHANGED"));
        setupToolbar(view);

        // Loading starts each time the view is created. The progress bar stays visible until the
        // result arrives.
        loadAutomobiles();

        return view;
    }

    @Override
    public void onDestroy() {
        // An IllegalArgumentException is only logged, so destruction goes on.
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(deviceChangedReceiver);
        } catch (IllegalArgumentException e) {
            Log.d(logTag, "Failed to unregister local broadcast receiver");
        }
        super.onDestroy();
    }
}
