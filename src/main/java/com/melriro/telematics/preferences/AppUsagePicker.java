/*
 * Lists the app-usage consent choices from the settings_appUsage_names and settings_appUsage_desc
 * arrays and highlights the stored one; tapping a row uploads a new choice. Two static tables,
 * each built once per process from the first context that reaches it, translate between
 * ConsentState indexes and row positions. indexForPreference maps a stored value to its row, and
 * getUsageValue maps a row to its ConsentState. The stored value is read through
 * AnalyticsFactory.create(...).getAppVersionCode. A tap passes the new value to
 * launchScreenForResult, shows a loading dialog and uploads through RemoteSettingsManager. Success
 * leaves the screen; failure passes back the previous value and shows a toast.
 */
package com.melriro.telematics.preferences;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.melriro.telematics.ArrayResourceIds;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.analytics.AnalyticsLoggerBase.ConsentState;
import com.melriro.telematics.navigation.Navigator;
import com.melriro.telematics.preferences.manager.RemoteSettingsManager;
import com.melriro.telematics.views.LoadingDialog;

public class AppUsagePicker extends ListFragment {

    private LoadingDialog mProgressDialog;
    private RemoteSettingsManager mRemoteSettingsManager;

    /**
     * Length of appUsageIndex; the getIndex() of On, Off and Anonymous must each be below it.
     */
    static int numOfPreference = 3;

    /**
     * Row position for each ConsentState index; stays null until indexForPreference first runs,
     * then is kept for the life of the process.
     */
    private static int[] appUsageIndex;

    /**
     * ConsentState for each row position, the same length as the names array; filled lazily by
     * getUsageValue.
     */
    private static ConsentState[] appUsageValue;

    private static int indexForPreference(Context context, int preference) {
        // A name equal to the app_usage_on string maps On to its row and one equal to
        // app_usage_off maps Off; every other name maps Anonymous, so with several other names the
        // last wins. For names [on text, other text, off text] the table gets On→0, Anonymous→1,
        // Off→2.
        if (appUsageIndex == null) {
            String [] appUsageNames = context.getResources().getStringArray(
                    ArrayResourceIds.settings_appUsage_names);
            appUsageIndex = new int[numOfPreference];
            for (int i = 0; i < appUsageNames.length; i++){

                if(appUsageNames[i].equals(context.getResources().getString(StringResourceIds.app_usage_on))){
                    appUsageIndex[ConsentState.On.getIndex()] = i;
                }else if(appUsageNames[i].equals(context.getResources().getString(StringResourceIds.app_usage_off))){
                    appUsageIndex[ConsentState.Off.getIndex()] = i;
                }else{
                    appUsageIndex[ConsentState.Anonymous.getIndex()] = i;
                }

            }
        }

        // preference must be a ConsentState index below numOfPreference; a state with no matching
        // name keeps the default row 0.
        return appUsageIndex[preference];
    }

    public static String getAppUsageDescription(Context context) {
        // The stored ConsentState index becomes a row, and the description array is read at that
        // row, so the names and description arrays must share positions.
        int crashesValue = AnalyticsFactory.create(context).getAppVersionCode(context);
        String [] appUsageDesc = context.getResources().getStringArray(
                ArrayResourceIds.settings_appUsage_desc);

        return appUsageDesc[indexForPreference(context, crashesValue)];
    }

    private static ConsentState getUsageValue(Context context, int index) {
        if (appUsageValue == null) {
            String [] appUsageNames = context.getResources().getStringArray(
                    ArrayResourceIds.settings_appUsage_names);
            appUsageValue = new ConsentState[appUsageNames.length];

            // Same matching rule as indexForPreference, but keyed by row; index must be a valid
            // row position.
            for (int i = 0; i < appUsageValue.length; i++){
                if(appUsageNames[i].equals(context.getResources().getString(StringResourceIds.app_usage_on))){
                    appUsageValue[i] = ConsentState.On;
                }else if(appUsageNames[i].equals(context.getResources().getString(StringResourceIds.app_usage_off))){
                    appUsageValue[i] = ConsentState.Off;
                }else{
                    appUsageValue[i] = ConsentState.Anonymous;
                }
            }
        }

        return appUsageValue[index];
    }

    public static String getAppUsageName(Context context) {
        int crashesValue = AnalyticsFactory.create(context).getAppVersionCode(context);
        String[] appUsageNames = context.getResources().getStringArray(
                ArrayResourceIds.settings_appUsage_names);

        return appUsageNames[indexForPreference(context, crashesValue)];
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity().getActionBar() != null)
            getActivity().getActionBar().setTitle(StringResourceIds.settings_app_usage_title);

        final String[] appUsageNames = getResources().getStringArray(
                ArrayResourceIds.settings_appUsage_names);
        final String[] appUsageDesc = getResources().getStringArray(
                ArrayResourceIds.settings_appUsage_desc);
        // simple_list_item_2 gives text1 and text2, which are both filled by hand from the
        // parallel names and description arrays.
        ArrayAdapter<String> listAdapter =  new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_2,
                android.R.id.text1, appUsageNames) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                TextView text2 = (TextView) view.findViewById(android.R.id.text2);
                text1.setText(appUsageNames[position]);
                text2.setText(appUsageDesc[position]);

                Activity activity = getActivity();
                // The stored value is read again for each row drawn; the matching row gets the
                // accent background and white text.
                int currentValue = AnalyticsFactory.create(activity).getAppVersionCode(activity);
                if (indexForPreference(activity, currentValue) == position) {
                    view.setBackgroundColor(ContextCompat.getColor(activity, ColorRes.primary_action_text_color));
                    text1.setTextColor(Color.WHITE);
                    text2.setTextColor(Color.WHITE);
                }

                return view;
            }
        };
        setListAdapter(listAdapter);
        getListView().setSelector(DrawableResources.sidenav_listitem_bg);

        mRemoteSettingsManager = new RemoteSettingsManager(getActivity());

        mProgressDialog = new LoadingDialog(getActivity());
        // Cancelling the loading dialog leaves the screen; the upload callbacks check
        // getActivity() for null because they may arrive after that.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // A loading dialog still on screen is dismissed before the view goes away.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
        // getUsageValue turns the row position into a ConsentState index; a row whose name is the
        // app_usage_off text gives Off's index.
        final int currentCrashesValue = getUsageValue(getActivity(), position).getIndex();
        Navigator navigator = AnalyticsFactory.create(getActivity());
        // The value before the tap, put back if the portal does not take the new one.
        final int previousValue = navigator.getAppVersionCode(getActivity());
        // The new value is passed to launchScreenForResult before the upload starts; onLoadFailed
        // later passes previousValue to the same call.
        navigator.launchScreenForResult(getActivity(),currentCrashesValue);


        mProgressDialog.show();


        // The value is sent under key_app_usage_pref as the toString() of the ConsentState rebuilt
        // from that index.
        mRemoteSettingsManager.uploadSetting(StringResourceIds.key_app_usage_pref,
                ConsentState.fromIndex(getUsageValue(getActivity(), position).getIndex()).toString(),
                new RemoteSettingsManager.OnSettingsLoadFinished() {

            @Override
            public void onLoaded() {
                // The callback may come after the fragment has left its activity, so the activity
                // is checked; the dialog is dismissed either way.
                if (getActivity() != null) {
                    AnalyticsFactory.create(getActivity()).selectItem(getUsageValue(getActivity(), position).getIndex());
                    getActivity().onBackPressed();
                }
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onLoadFailed(int errorCode) {
                if (getActivity() != null) {
                    Navigator navigator = AnalyticsFactory.create(getActivity());
                    // On failure the stored value goes back to what it was before the tap.
                    navigator.launchScreenForResult(getActivity(), previousValue);
                    Toast.makeText(getActivity(),
                            StringResourceIds.settings_upload_error,
                            Toast.LENGTH_LONG).show();
                }
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }
}
