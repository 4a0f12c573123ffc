/*
 * Lets the signed-in owner pick which of their vehicles a given guest driver should be removed
 * from, then sends the removals and updates locally cached guest data. onCreate reads the guest
 * and user profiles from the intent, and populateVehicleList fills the list from the Automobiles
 * singleton. That list keeps only vehicles owned by the signed-in user whose guest drivers include
 * the guest. Checkbox state lives in the adapter's checkedStates map, keyed by row position, which
 * lines up with itemsData and selectedVehicles. The remove button turns checked rows into vehicle
 * ids and runs RemoveGuestTask, which sends one request per vehicle. On success it records the
 * change in shared preferences and returns to TelematicsActivity.
 */
package com.melriro.telematics.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.guests.GuestRequest;
import com.melriro.telematics.guests.GuestRequest.GuestRequestParams;
import com.melriro.telematics.utils.NetworkException;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoveGuestDriver extends ImsFragmentActivity {

    /**
     * guestProfile is the guest being removed and supplies the id sent to the server; userProfile
     * is passed to filterVehicles so that its own entries in a vehicle's guest list are skipped.
     */
    private UserProfile guestProfile, userProfile;
    private TextView selectVehicleText;
    private GuestDriverAdapter adapter;
    private ListView guestListView;
    private Button removeButton;
    /**
     * Each row holds check_to_remove, guestdriver_vehicle and vehicle_id; row i matches
     * selectedVehicles[i] and adapter position i, which getCheckedVehicleIds relies on to map
     * checked positions back to ids.
     */
    private ArrayList<HashMap<String, Object>> itemsData;
    private Automobiles.Vehicle[] userVehicles;
    private Automobiles.Vehicle[] selectedVehicles;
    /**
     * Set by the remove button handler and read in onPostExecute to drop this guest from the
     * cached guestsList.
     */
    private String guestIdToRemove;


    /**
     * To return list with host only vehicle which has guest as given
     */
    private Automobiles.Vehicle[] filterVehicles(Automobiles.Vehicle[] vehicles, UserProfile profile) {
        ArrayList<Automobiles.Vehicle> arrayList = null;
        // hasUserVehicles checks the userVehicles field, not the vehicles argument, so
        // populateVehicleList must assign that field first; a null result here is turned into an
        // empty array by the caller.
        if (hasUserVehicles() && profile != null) {
            arrayList = new ArrayList<Automobiles.Vehicle>();
            for (Automobiles.Vehicle automobile : vehicles) {
                if(automobile.getGuestDrivers() != null){
                    // Vehicles not owned by the user id stored by SessionManager are skipped even
                    // if the guest drives them.
                    if(!automobile.isOwnedBy(SessionManager.loadUserId(getBaseContext()))){
                        continue;
                    }
                    // Example: with guest drivers [A, B], profile A and guest B, A is skipped and
                    // B adds the vehicle; the break keeps a vehicle from being added twice.
                    for (final UserProfile userProfile : automobile.getGuestDrivers()) {
                        if (profile.getUserId().equals(userProfile.getUserId())) {
                            continue;
                        } else if (userProfile.getUserId().equals(guestProfile.getUserId())) {
                            arrayList.add(automobile);
                            break;
                        }
                    }
                }
            }

            return arrayList.toArray(new Automobiles.Vehicle[arrayList.size()]);
        }

        return null;
    }

    /**
     * To check if user has user vehicles
     */
    private boolean hasUserVehicles() {
        // Returns at the first owned vehicle; a null or empty array gives false.
        if (userVehicles != null) {
            for (int i = 0; i < userVehicles.length; i++) {
                if(userVehicles[i].isOwnedBy(SessionManager.loadUserId(getBaseContext()))){
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * To populate and set list in view with the host's vehicles shared with the guest
     */
    public void populateVehicleList() {
        HashMap<String, Object> item;

        Automobiles vehicles = Automobiles.getInstance();

        // Must run before filterVehicles, because hasUserVehicles reads this field.
        userVehicles = vehicles.getVehicles();

        selectedVehicles = filterVehicles(userVehicles, userProfile);
        if (selectedVehicles == null) {
            selectedVehicles = new Automobiles.Vehicle[0];
        }

        itemsData = new ArrayList<HashMap<String, Object>>();

        // vehicle_id is stored alongside the display name so that a checked position can later be
        // turned back into an id.
        for (int i = 0; i < selectedVehicles.length; i++) {
            item = new HashMap<String, Object>();
            item.put("check_to_remove", false);
            item.put("guestdriver_vehicle", selectedVehicles[i].getName());
            item.put("vehicle_id", selectedVehicles[i].getVehicleId());
            itemsData.add(item);
        }

        // The adapter copies the key and view-id arrays; getView reads only keys[1] for the label
        // text.
        adapter = new GuestDriverAdapter(this,itemsData,LayoutRes.view_remove_guestdriver,
                new String[]{"check_to_remove", "guestdriver_vehicle"}, new int[]{ViewIds.check_to_remove, ViewIds.guestdriver_vehicle});

        guestListView.setAdapter(adapter);
        guestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The holder was attached in getView; storing the toggled state by position keeps
                // checkedStates in step, so row taps and direct checkbox taps end in the same map.
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.checkBox.toggle();
                adapter.checkedStates.put(i, holder.checkBox.isChecked());

            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_remove_guestdriver);

        // Both extras are read as serialized UserProfile objects; guestProfile is dereferenced for
        // the title right away, so the GUEST_PROFILE extra must be present.
        guestProfile = (UserProfile) getIntent().getSerializableExtra("GUEST_PROFILE");
        userProfile = (UserProfile) getIntent().getSerializableExtra("USER_PROFILE");

        setTitle(String.format(getString(StringResourceIds.remove_this_guest), guestProfile.getFullName()));

        selectVehicleText = (TextView) findViewById(ViewIds.select_vehicle_guest);
        guestListView = (ListView) findViewById(ViewIds.lv_remove_guestdriver);
        removeButton = (Button)findViewById(ViewIds.btn_remove);
        selectVehicleText.setText(String.format(getString(StringResourceIds.uninvite_helper), guestProfile.getFullName()));

        // Must come after guestListView is looked up, since it sets the adapter and click listener
        // on it.
        populateVehicleList();

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String[] vehicleIds = adapter.getCheckedVehicleIds();
                    // With nothing checked the ids array is empty and only a toast is shown; no
                    // request is sent.
                    if(vehicleIds.length > 0){
                    String userId = guestProfile.getUserId();

                    GuestRequestParams parms = new GuestRequestParams();
                    parms.setUserId(userId);

                    // One task carries every selected id; the guest's user id is set once here,
                    // and the task sets the vehicle id per request.
                    new RemoveGuestTask(getBaseContext(), vehicleIds).execute(parms);

                    guestIdToRemove = userId;
                    }else{
                        Toast.makeText(getBaseContext(), StringResourceIds.error_select_vehicle, Toast.LENGTH_LONG).show();
                    }
                } catch (IllegalArgumentException e) {
                    Toast.makeText(getBaseContext(), "Not Succeed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "RemoveGuestDriver";
    }

    /**
     * Class for sending remote request
     */
    protected class RemoveGuestTask extends CoroutineAsync<GuestRequestParams, Void, NetworkException.ErrorType> {

        private String[] ids;
        private Context context;

        RemoveGuestTask(Context context, String[] ids) {
            super();
            this.ids = ids;
            this.context = context;
        }

        @Override
        public NetworkException.ErrorType doInBackground(GuestRequestParams... params) {
            // The same params object is reused, so its vehicle id is overwritten before each
            // build.
            GuestRequestParams param = params[0];

            for (String vehicleId : ids) {
                param.setVehicleId(vehicleId);
                GuestRequest guestRequest = param.build(this.context);

                try {
                    int code = guestRequest.send(getBaseContext());

                    // Only 404, 500 and 501 stop the loop; any other code moves on to the next
                    // vehicle. Example: for ids [v1, v2], if v1 gets 404 the result is
                    // RESOURCE_NOT_FOUND and v2 is never sent.
                    switch (code) {
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            return NetworkException.ErrorType.RESOURCE_NOT_FOUND;
                        case HttpURLConnection.HTTP_INTERNAL_ERROR:
                            return NetworkException.ErrorType.INTERNAL_SERVER_ERROR;
                        case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                            return NetworkException.ErrorType.SERVER_FEATURE_NOT_IMPLEMENTED;
                    }
                } catch (NetworkException e) {
                    e.printStackTrace();
                    // A NetworkException also ends the loop, so vehicles after the failing one are
                    // not processed.
                    return e.getErrorType();
                }
            }

            // NA is returned only when every vehicle's request finished without one of the three
            // codes or an exception; onPostExecute treats NA as success.
            return NetworkException.ErrorType.NA;
        }

        @Override
        public void onPostExecute(NetworkException.ErrorType errorType) {
            super.onPostExecute(errorType);

            if (errorType != NetworkException.ErrorType.NA) {
                Toast.makeText(getBaseContext(), getString(StringResourceIds.error_occurred), Toast.LENGTH_LONG).show();
            } else {
                SharedPreferences preferences = getApplicationContext().getSharedPreferences("RemoveGuestDriver", Context.MODE_PRIVATE);

                if (preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // The GuestChange flag is written through the same editor as the list, so both
                    // are committed together by apply.
                    editor.putBoolean("GuestChange", true);

                    // "web" is the default when no guestsList is stored; in that case only the
                    // flag is written.
                    if (!preferences.getString("guestsList", "web").equals("web")) {
                        Gson gson = new Gson();
                        List<UserProfile> list = (List<UserProfile>) gson.fromJson(preferences.getString("guestsList", null), new TypeToken<List<UserProfile>>() {
                        }.getType());

                            // Removes the first entry whose id matches guestIdToRemove; the break
                            // stops after that one removal.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getUserId().equals(guestIdToRemove)) {
                                    list.remove(i);
                                    break;
                                }
                            }

                        editor.putString("guestsList", gson.toJson(list));
                    }
                    // apply writes the preferences asynchronously, without blocking the UI thread.
                    editor.apply();
                }

                // Only on success does the screen hand back to TelematicsActivity and close; on
                // error it stays open after the toast.
                Intent intent = new Intent(RemoveGuestDriver.this, TelematicsActivity.class);
                startActivity(intent);
                finish();
            }
        }

    }

    /**
     * Class for Holding View
     */
    class ViewHolder {

        public TextView label;
        public CheckBox checkBox;
    }

    /**
     * Class for managing selected vehicle data of guest driver
     */
    class GuestDriverAdapter extends BaseAdapter {

        private List<HashMap<String, Object>> rows;
        private String[] keys;
        private int viewIds[];
        private LayoutInflater inflater;
        private String currentLabel;

        /**
         * Keyed by row position from 0 to rows.size() - 1, all false after resetCheckedStates.
         */
        public HashMap<Integer, Boolean> checkedStates;

        public GuestDriverAdapter(Context context, List<HashMap<String, Object>> values, int resId, String[] from, int[] to) {

            this.rows = values;
            this.keys = new String[from.length];
            this.viewIds = new int[to.length];
            System.arraycopy(from, 0, this.keys, 0, from.length);
            System.arraycopy(to, 0, this.viewIds, 0, to.length);
            inflater = LayoutInflater.from(context);
            resetCheckedStates();

        }

        public String[] getCheckedVehicleIds() {
            // Reads through the outer adapter field and iterates positions from 0 to size - 1,
            // looking each up in itemsData. Example: states {0: false, 1: true} yield only
            // itemsData[1]'s vehicle_id.
            if(adapter.checkedStates != null){
                ArrayList<String> arrayList;
                arrayList = new ArrayList<String>();
                for (int i = 0; i <adapter.checkedStates.size() ; i++) {
                    if(adapter.checkedStates.get(i))
                    arrayList.add(itemsData.get(i).get("vehicle_id").toString());
                }
                return arrayList.toArray(new String[arrayList.size()]);
            }

            return null;
        }

        public void resetCheckedStates() {
            checkedStates = new HashMap<Integer, Boolean>();
            for (int i = 0; i < rows.size(); i++) {
                checkedStates.put(i, new Boolean(false));
            }
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int i) {
            return rows.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so the listeners identify rows only by position.
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A fresh holder is built on every call, so a recycled view gets tags and listeners
            // bound to its new position.
            ViewHolder holder = new ViewHolder();
            if (view == null) {
                view = inflater.inflate(LayoutRes.view_remove_guestdriver, null);
            }
            holder.checkBox = (CheckBox) view.findViewById(ViewIds.check_to_remove);
            // The position tag lets the checkbox listener below know which map entry to update.
            holder.checkBox.setTag(i);
            holder.label = (TextView) view.findViewById(ViewIds.guestdriver_vehicle);
            view.setTag(holder);
            holder.checkBox.setTag(i);

            HashMap<String, Object> row = rows.get(i);
            if (row != null) {
                currentLabel = (String) row.get(keys[1]);
                holder.label.setText(currentLabel);
            }
            // Restores the stored state so a recycled view does not show the previous row's check.
            holder.checkBox.setChecked(checkedStates.get(i).booleanValue());

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox) view;
                    // A direct tap on the checkbox records the new state under the position from
                    // its tag.
                    adapter.checkedStates.put((Integer) checkBox.getTag(), checkBox.isChecked());
                }
            });


            return view;
        }
    }
}
