/*
 * Drives a RecyclerView of permission and status rows, binding each PermissionItem into one shared
 * row layout and choosing icons, visibility and extra views by the item's type and granted state.
 * A LOCATION_SERVICES row hosts a nested instance of this same adapter fed with the item's
 * sub-items, while a DEVICE row hosts a DeviceListAdapter over the item's devices. The optional
 * view model is handed to every row's binding and supplies strings and the battery saver state.
 * Clicks on a row's info icon are reported through the callback interface, which the nested
 * adapter shares with its parent. setPermissionsModels pushes new lists, refreshing everything or
 * only the rows that changed.
 */
package com.melriro.telematics.screens.devicelist

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melriro.telematics.AppConfig
import com.melriro.telematics.ColorRes
import com.melriro.telematics.drawable.DrawableResources
import com.melriro.telematics.FAQActivity
import com.melriro.telematics.LayoutRes
import com.melriro.telematics.setup.StringResourceIds
import com.melriro.telematics.binding.DeviceItemBinding
import com.melriro.telematics.data.FeedbackUtils
import com.melriro.telematics.data.permission.PermissionItem
import com.melriro.telematics.data.permission.PermissionsViewModel

/**
 * host may be null, in which case string lookups yield null and the battery saver check does not
 * count as off; context is used for layout managers, colors and starting activities.
 */
class PermissionsRecyclerAdapter(
        private val host: PermissionsViewModel?, val context: Context, val permissionsRecyclerInterface: PermissionsRecyclerInterface)
    : RecyclerView.Adapter<PermissionsRecyclerAdapter.PermissionsViewHolder>() {

    /**
     * The list instance is kept and mutated in place by setPermissionsModels; outside code can
     * read it, but only this class can replace it, as the nested adapter setup for
     * LOCATION_SERVICES does.
     */
    var permissionsModels = ArrayList<PermissionItem>()
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionsViewHolder {
        // Every row uses the single item_permissions layout, so there is one view type; the
        // generic inflate result is cast to DeviceItemBinding, which that layout must generate.
        val binding: DeviceItemBinding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), LayoutRes.item_permissions, parent, false) as DeviceItemBinding
        return PermissionsViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PermissionsViewHolder, position: Int) {
        holder.itemPermissionsBinding.setViewModel(host)
        holder.itemPermissionsBinding.presenter = permissionsModels[position]
        // Returning true consumes every touch, so the user cannot flip the switch on the row
        // itself.
        holder.itemPermissionsBinding.itemPermissionsSwitch.setOnTouchListener { _, _ -> true }

        //Initialize the permission layout
        holder.itemPermissionsBinding.recyclerViewDevices.visibility = View.GONE
        // Because holders are recycled, these resets run before the type branch so a row does not
        // keep views that were shown for another type it displayed before.
        holder.itemPermissionsBinding.txtBatteryPercent.visibility = View.GONE
        holder.itemPermissionsBinding.linearLayoutInstructions.visibility = View.GONE
        holder.itemPermissionsBinding.btnGoToSettings.visibility = View.GONE
        holder.itemPermissionsBinding.bottomDivider.visibility = View.VISIBLE
        holder.itemPermissionsBinding.linearLayoutInfo.visibility = View.GONE

        // Each branch shows or hides per-type views and picks a green icon when isGranted() is
        // true and a red one otherwise; types not listed fall into the empty else and keep only
        // the defaults above.
        when (permissionsModels[position].type) {
            PermissionItem.PermissionType.LOCATION_SERVICES -> {
                holder.itemPermissionsBinding.bottomDivider.visibility = View.GONE
                holder.itemPermissionsBinding.recyclerViewDevices.visibility = View.VISIBLE

                //a layout manager to keep elements in one vertical scrollable list
                holder.itemPermissionsBinding.recyclerViewDevices.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                //Adapter
                val permissionsRecyclerAdapter = PermissionsRecyclerAdapter(this.host, context, permissionsRecyclerInterface)
                // The nested adapter receives the same list object held as subItems, not a copy,
                // so a change to one is a change to the other; the !! means a LOCATION_SERVICES
                // item must carry non-null subItems or binding throws.
                permissionsRecyclerAdapter.permissionsModels = permissionsModels[position].subItems!!
                holder.itemPermissionsBinding.recyclerViewDevices.adapter = permissionsRecyclerAdapter

                if (permissionsModels[position].isGranted()) {
                    holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.ic_icon_location_green)
                } else {
                    holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.ic_icon_location_red)
                }
            }
            // The three SUB_ types are rows inside the nested list: they hide the info icon and
            // both dividers, pin the switch to the end edge of the RelativeLayout and use a small
            // filled circle as icon.
            PermissionItem.PermissionType.SUB_LOCATION_PERMISSION -> {
                holder.itemPermissionsBinding.itemPermissionsSwitch.visibility = View.VISIBLE
                holder.itemPermissionsBinding.ivInfo.visibility = View.GONE
                holder.itemPermissionsBinding.topDivider.visibility = View.GONE
                holder.itemPermissionsBinding.bottomDivider.visibility = View.GONE
                val params:RelativeLayout.LayoutParams  = holder.itemPermissionsBinding.itemPermissionsSwitch.layoutParams as RelativeLayout.LayoutParams
                // addRule changes the existing params object; assigning it back on the next line
                // makes the view apply the new rule.
                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                holder.itemPermissionsBinding.itemPermissionsSwitch.layoutParams = params

                if (permissionsModels[position].isGranted()) {
                    holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.filled_circle_green)
                } else {
                    holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.filled_circle_red)
                }
            }
            PermissionItem.PermissionType.SUB_BACKGROUND_LOCATION -> {
                holder.itemPermissionsBinding.itemPermissionsSwitch.visibility = View.VISIBLE
                holder.itemPermissionsBinding.ivInfo.visibility = View.GONE
                holder.itemPermissionsBinding.topDivider.visibility = View.GONE
                holder.itemPermissionsBinding.bottomDivider.visibility = View.GONE
                val params:RelativeLayout.LayoutParams  = holder.itemPermissionsBinding.itemPermissionsSwitch.layoutParams as RelativeLayout.LayoutParams
                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                holder.itemPermissionsBinding.itemPermissionsSwitch.layoutParams = params

                if (permissionsModels[position].isGranted()) {
                    holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.filled_circle_green)
                } else {
                    holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.filled_circle_red)
                }
            }
            PermissionItem.PermissionType.SUB_LOCATION_SERVICE -> {
                holder.itemPermissionsBinding.ivInfo.visibility = View.GONE
                holder.itemPermissionsBinding.topDivider.visibility = View.GONE
                holder.itemPermissionsBinding.bottomDivider.visibility = View.GONE
                holder.itemPermissionsBinding.itemPermissionsSwitch.visibility = View.VISIBLE
                val params:RelativeLayout.LayoutParams  = holder.itemPermissionsBinding.itemPermissionsSwitch.layoutParams as RelativeLayout.LayoutParams
                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                holder.itemPermissionsBinding.itemPermissionsSwitch.layoutParams = params

                if (permissionsModels[position].isGranted()) {
                    holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.filled_circle_green)
                } else {
                    holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.filled_circle_red)
                }
            }
            PermissionItem.PermissionType.LOCATION_PERMISSIONS -> {
                holder.itemPermissionsBinding.itemPermissionsSwitch.visibility = View.VISIBLE
                if (permissionsModels[position].isGranted()) {
                    holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.ic_icon_location_green)
                } else {
                    holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.ic_icon_location_red)
                }
            }
            PermissionItem.PermissionType.BLUETOOTH -> {
                holder.itemPermissionsBinding.itemPermissionsSwitch.visibility = View.VISIBLE
                if (permissionsModels[position].isGranted()) {
                    holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.ic_icon_bluetooth_green)
                } else {
                    holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.ic_icon_bluetooth_red)
                }
            }
            PermissionItem.PermissionType.DEVICE -> {
                holder.itemPermissionsBinding.itemPermissionsSwitch.visibility = View.GONE

                val externalDevices = permissionsModels[position].devices
                // With null or empty devices the row keeps the defaults: no device list is shown
                // and no icon is set here.
                if (externalDevices != null && externalDevices.devicesList.size > 0) {
                    if (permissionsModels[position].isGranted()) {
                        // Only the first device decides the icon: if it is of type WedgeDevice the
                        // wedge icon is used, otherwise the car connection icon, whatever the
                        // other entries are.
                        if (externalDevices.devicesList.get(0).isOfType("WedgeDevice")) {
                            holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.ic_icon_wedge_green)
                        } else {
                            holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.ic_icon_car_connection_green)
                        }
                    } else {
                        if (externalDevices.devicesList.get(0).isOfType("WedgeDevice")) {
                            holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.ic_icon_wedge_red)
                        } else {
                            holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.ic_icon_car_connection_red)
                        }
                        // The button appears only when the device row is not granted; its click
                        // handler below acts only for DEVICE rows.
                        holder.itemPermissionsBinding.btnGoToSettings.visibility = View.VISIBLE
                        holder.itemPermissionsBinding.btnGoToSettings.text = host?.getString(StringResourceIds.go_to_instructions)
                    }

                    holder.itemPermissionsBinding.recyclerViewDevices.visibility = View.VISIBLE
                    //a layout manager to keep elements in one vertical scrollable list
                    holder.itemPermissionsBinding.recyclerViewDevices.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                    //Adapter
                    holder.itemPermissionsBinding.recyclerViewDevices.adapter = DeviceListAdapter(host, externalDevices.devicesList)
                }
            }
            PermissionItem.PermissionType.PHONE_BATTERY -> {
                holder.itemPermissionsBinding.itemPermissionsSwitch.visibility = View.GONE
                holder.itemPermissionsBinding.txtBatteryPercent.visibility = View.VISIBLE
                // details.extra is shown with a space and a percent sign, so an extra of 80 reads
                // "80 %"; the text color follows the granted state.
                holder.itemPermissionsBinding.txtBatteryPercent.text = "${permissionsModels[position].details.extra} %"
                holder.itemPermissionsBinding.btnGoToSettings.visibility = View.GONE
                if (permissionsModels[position].isGranted()) {
                    holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.ic_icon_battery_charge_green)
                    holder.itemPermissionsBinding.txtBatteryPercent.setTextColor(ContextCompat.getColor(context, ColorRes.permissions_green))
                } else {
                    holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.ic_icon_battery_charge_red)
                    holder.itemPermissionsBinding.txtBatteryPercent.setTextColor(ContextCompat.getColor(context, ColorRes.permissions_red))
                }
            }
            PermissionItem.PermissionType.OPTIMIZE_BATTERY -> {
                holder.itemPermissionsBinding.itemPermissionsSwitch.visibility = View.VISIBLE
                holder.itemPermissionsBinding.txtBatteryPercent.visibility = View.GONE
                if (permissionsModels[position].isGranted()) {
                    holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.ic_icon_battery_optimize_green)
                } else {
                    holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.ic_icon_battery_optimize_red)
                    // The warning shows only when the item is not granted and the battery saver is
                    // not reported off; with a null host the comparison is false, so the warning
                    // branch runs in that case too.
                    if (host?.isBatterySaverOff() == true) {
                        // do nothing
                    } else {
                        holder.itemPermissionsBinding.txtHelpHeader.visibility = View.VISIBLE
                        holder.itemPermissionsBinding.txtWarning.visibility = View.VISIBLE
                        val warningText = host?.getString(StringResourceIds.optimize_battery_power_saver_warning)
                        // This writes into the model during binding. With a null host, an empty
                        // text is stored.
                        permissionsModels[position].details.warning = warningText?.toString() ?: ""
                    }
                }
            }
            PermissionItem.PermissionType.PHYSICAL_ACTIVITY -> {
                holder.itemPermissionsBinding.itemPermissionsSwitch.visibility = View.VISIBLE
                if (permissionsModels[position].isGranted()) {
                    holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.ic_icon_motion_green)
                } else {
                    holder.itemPermissionsBinding.permissionIcon.setImageResource(DrawableResources.ic_icon_motion_red)
                }
            }
            else ->{
            }
        }

        // The listener captures the position value passed to this bind call.
        holder.itemPermissionsBinding.ivInfo.setOnClickListener {

            // A LOCATION_SERVICES row forwards a click to the info icon of each child row
            // currently laid out in the nested list; findViewHolderForAdapterPosition returns null
            // for rows that are not laid out, and the is check skips those.
            if (permissionsModels[position].type == PermissionItem.PermissionType.LOCATION_SERVICES) {
                val childCount: Int = holder.itemPermissionsBinding.recyclerViewDevices.adapter?.itemCount ?: 0
                for (idx in 0..childCount) {
                    if (holder.itemPermissionsBinding.recyclerViewDevices.findViewHolderForAdapterPosition(idx) is PermissionsViewHolder) {
                        val childHolder: PermissionsViewHolder = holder.itemPermissionsBinding.recyclerViewDevices.findViewHolderForAdapterPosition(idx) as PermissionsViewHolder
                        // Each child click toggles that child's info panel and calls
                        // onPermissionClicked with the child's index in the sub-item list, since
                        // the nested adapter shares the same callback. Example: with sub-rows at
                        // positions 0 and 1 under a parent at position 0, the callback receives 0,
                        // 1, then 0 from the parent.
                        childHolder.itemPermissionsBinding.ivInfo.performClick()
                    }
                }
            } else {
                // Every other type simply toggles its own info panel between visible and gone.
                if (holder.itemPermissionsBinding.linearLayoutInfo.visibility == View.VISIBLE) {
                    holder.itemPermissionsBinding.linearLayoutInfo.visibility = View.GONE
                } else {
                    holder.itemPermissionsBinding.linearLayoutInfo.visibility = View.VISIBLE
                }
            }
            // Called on every info click, whatever the type, after the branch above has run.
            permissionsRecyclerInterface.onPermissionClicked(position)
        }
        holder.itemPermissionsBinding.btnGoToSettings.setOnClickListener {
            when (permissionsModels[position].type) {
                PermissionItem.PermissionType.DEVICE -> {
                    // AppConfig decides whether help opens as browser feedback through
                    // FeedbackUtils or as the in-app FAQActivity.
                    val appConfig = AppConfig.getInstance(context)
                    if (appConfig.isFeedbackOpenedInBrowser) {
                        FeedbackUtils.sendFeedback(context)
                    } else {
                        val intent = Intent(context, FAQActivity::class.java)
                        context.startActivity(intent)
                    }
                }
                else ->{
                }
            }
        }
    }

    /**
     * Counts only this adapter's own list; nested rows are counted by their own adapter.
     */
    override fun getItemCount(): Int {
        return permissionsModels.size
    }

    /**
     * When the size differs, the existing list is emptied and refilled and the whole adapter
     * refreshes; when the size matches, items are compared by index with != (equals) and only
     * changed positions are replaced and rebound. Example: old [A,B,C] and new [A,X,C] trigger
     * only notifyItemChanged(1); new [A,B] clears, refills with two items and calls
     * notifyDataSetChanged.
     */
    fun setPermissionsModels(permissionsModelList: ArrayList<PermissionItem>) {
        // if the permissions list size has changed, so we're going to need a full refresh
        if (this.permissionsModels.size != permissionsModelList.size) {
            this.permissionsModels.clear()
            this.permissionsModels.addAll(permissionsModelList)
            this.notifyDataSetChanged()
        } else {
            permissionsModelList.indices.forEach {
                if (permissionsModelList[it] != this.permissionsModels[it]) {
                    this.permissionsModels[it] = permissionsModelList[it]
                    this.notifyItemChanged(it)
                }
            }
        }
    }

    /**
     * Keeps the row binding so onBindViewHolder can reach its views directly; the item view is the
     * binding's root.
     */
    class PermissionsViewHolder(val itemPermissionsBinding: DeviceItemBinding) : RecyclerView.ViewHolder(itemPermissionsBinding.root)

    interface PermissionsRecyclerInterface {
        /**
         * Receives the clicked row's position within the adapter that bound it, which for sub-rows
         * is an index into the parent item's sub-items.
         */
        fun onPermissionClicked(permissionNumber: Int)
    }
}
