/*
 * Lets the user pick which vehicles to include in an invitation, choosing from the vehicles in the
 * Automobiles singleton that the logged-in user owns, and offers an Invite button that calls
 * invitationListener. Each row is a CheckedTextView built by the inner VehicleListAdapter and
 * added straight to a LinearLayout. The tag of each row holds its position, and its clicks come
 * back to the fragment's onClick. Selection lives in the adapter's selectedStates array, which
 * onSaveInstanceState stores and onCreateView restores. After creation and after every toggle, the
 * selected ids are pushed into the activity-scoped InvitationViewModel.
 */
package com.melriro.telematics.invitations

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.melriro.telematics.AppConfig
import com.melriro.telematics.ColorRes
import com.melriro.telematics.InvitationActivity
import com.melriro.telematics.LayoutRes
import com.melriro.telematics.setup.StringResourceIds
import com.melriro.telematics.drawable.ViewIds
import com.melriro.telematics.data.Automobiles
import com.melriro.telematics.data.activation.SessionManager
import com.melriro.telematics.utils.ViewUtils

class VehicleSelectFragment : Fragment(), View.OnClickListener {
    /**
     * Built only while null, so it survives later onCreateView calls, and its vehicle list stays
     * the one from the first creation.
     */
    private var vehicleAdapter: VehicleListAdapter? = null
    /**
     * Obtained in onAttach from the host activity, so it is shared with other fragments of that
     * activity.
     */
    private var viewModel: InvitationViewModel? = null

    /**
     * Holds the requested visibility, so setInviteButtonVisible can be called before the view
     * exists and still takes effect in onCreateView.
     */
    private var buttonVisibility: Int = View.GONE

    private var guestNameView: TextView? = null

    /**
     * Called when the Invite button is clicked; a click does nothing while this is null.
     */
    var invitationListener: InvitationActivity.Action? = null

    private var inviteButton : Button? = null

    /**
     * Whether the Invite button should be enabled or not.
     *
     * @param enabled A boolean to tell the button to be enabled or disabled
     */
    fun setInviteButtonEnabled(enabled: Boolean) {
        // Does nothing before onCreateView has found the button, and onCreateView disables the
        // button again each time it runs.
        inviteButton?.let {
            ViewUtils.setEnabled(it, enabled)
        }
    }

    fun setInviteButtonVisible( setVisible: Boolean ) {
        buttonVisibility = if (setVisible) View.VISIBLE else View.GONE
        inviteButton?.visibility = buttonVisibility
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(InvitationViewModel::class.java)
        }
    }

    override fun onClick(view: View) {
        // The tag is the row position set in getView, so this handler expects only rows made by
        // VehicleListAdapter.
        val position = view.tag as Int
        val cb = view as CheckedTextView
        if (cb.isChecked) {
            cb.isChecked = false
            vehicleAdapter?.deselect(position)
        } else {
            cb.isChecked = true
            vehicleAdapter?.select(position)
        }
        // The selected vehicle ids go to the view model after every toggle.
        viewModel?.let { viewModel ->
            viewModel.vehicles.setValue(vehicleAdapter?.getSelectedVehicleIds())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(
            LayoutRes.view_vehicle_selectable_list,
            container,
            false
        )
        val guestVesselsLV = rootView.findViewById<View>(
            ViewIds.invite_guest_lv_vehicles
        ) as LinearLayout
        val selectVesselsLV = rootView.findViewById<View>(
            ViewIds.select_vehicles
        ) as LinearLayout
        val userId = SessionManager.loadUserId(context)
        val automobiles = Automobiles.getInstance()
        val allVesselArray = automobiles.vehicles
        val config = AppConfig.getInstance(context)
        // The toast shows only when there are no vehicles at all and the config shows guest invite
        // vehicles; the screen is still built, with no rows.
        if((allVesselArray == null || allVesselArray.isEmpty()) && config.isGuestInviteVehiclesShown) {
            Toast.makeText(context, getString(StringResourceIds.error_occurred), Toast.LENGTH_LONG).show()
        }
        //user can only invite based on his belonging to the vessel
        val belongingUserVesselArray = ArrayList<Automobiles.Vehicle>()

        allVesselArray?.forEach { symbol:Automobiles.Vehicle ->
            if (symbol.isOwnedBy(userId)) {
                belongingUserVesselArray.add(symbol)
            }
        }

        val belongingUserVesselForView = belongingUserVesselArray.toTypedArray()

        if (vehicleAdapter == null) {
            vehicleAdapter = VehicleListAdapter(
                requireContext(),
                LayoutRes.simple_list_item_multiple_choice,
                belongingUserVesselForView
            )
        }
        if (savedInstanceState != null) {
            // The restored array must have one entry per listed vehicle, since positions index
            // into it. It is restored before the rows are drawn, so they show it.
            vehicleAdapter?.selectedStates = savedInstanceState
                .getBooleanArray("selectedVehicles")
        }
        var view: View?
        for (i in belongingUserVesselForView.indices) {
            // Every row is created up front with no view to reuse, so the layout holds one child
            // for each owned vehicle.
            view = vehicleAdapter?.getView(i, null, guestVesselsLV)
            guestVesselsLV.addView(view)
        }
        val arguments = arguments
        arguments?.let {
            // The guest name view is shown only when a username argument is present; otherwise it
            // keeps the visibility set in the layout.
            val userName = it.getString("username", null)
            if(userName != null) {
                guestNameView = rootView.findViewById(
                    ViewIds.vehicle_list_tv_guest_name)
                guestNameView?.visibility = View.VISIBLE
                guestNameView?.text = userName
            }
        }
        inviteButton = rootView.findViewById<View>(ViewIds.vehicle_invite_btn_invite ) as Button
        inviteButton?.let {
            // Starts disabled on every creation, whatever is selected, so a caller must enable it
            // through setInviteButtonEnabled.
            ViewUtils.setEnabled(it, false)
            it.setOnClickListener {
                invitationListener?.execute()
            }
        }
        // Publishes the restored or empty selection at once, so the view model matches the rows
        // just drawn.
        viewModel?.let { viewModel ->
            viewModel.vehicles.setValue(vehicleAdapter?.getSelectedVehicleIds())
        }
        inviteButton?.visibility = buttonVisibility
        return rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        vehicleAdapter?.let {
            outState.putBooleanArray("selectedVehicles", it.selectedStates)
        }
    }

    inner class VehicleListAdapter(
        context: Context,
        resource: Int,
        vehicles: Array<Automobiles.Vehicle>
    ) : ArrayAdapter<Automobiles.Vehicle>(context, resource, vehicles) {

        /**
         * Holds one flag for each adapter position. It is null until the first select or a
         * restore, and getSelectedVehicleIds treats null as nothing selected while deselect
         * ignores it.
         */
        var selectedStates: BooleanArray? = null

        /**
         * Walks selectedStates and collects the vehicleId of each checked position, in position
         * order; for example, states true, false, true give the ids of items 0 and 2.
         */
        fun getSelectedVehicleIds(): List<String> {
            val vehicleStates = selectedStates
            if (vehicleStates != null) {
                val selectedVehicleNames = ArrayList<String>()
                for (i in vehicleStates.indices) {
                    if (vehicleStates[i]) {
                        selectedVehicleNames.add(getItem(i)!!.vehicleId)
                    }
                }
                val ret = arrayOfNulls<String>(selectedVehicleNames.size)
                return selectedVehicleNames.toList()
            } else {
                return ArrayList<String>(0)
            }
        }

        fun deselect(position: Int) {
            selectedStates?.set(position, false)
        }

        fun select(position: Int) {
            if (selectedStates == null) {
                // Sized to the adapter count on the first selection, so every position has a slot.
                selectedStates = BooleanArray(count)
            }
            selectedStates?.set(position, true)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent)
            val cb = view as CheckedTextView
            cb.tag = position
            cb.setOnClickListener(this@VehicleSelectFragment)
            // The check mark comes from selectedStates and not from any earlier state of the
            // reused view.
            cb.isChecked = selectedStates != null && selectedStates!![position]
            // With view state saving turned off, restoring the check marks is left to
            // selectedStates and the fragment's bundle.
            cb.isSaveFromParentEnabled = false
            cb.isSaveEnabled = false
            val tv = view.findViewById<View>(android.R.id.text1) as TextView
            tv.setTextColor(
                ContextCompat.getColor(
                    context, ColorRes.primary_textColor
                )
            )
            return cb
        }
    }
}
