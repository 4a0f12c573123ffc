/*
 * Shows a list of integer keys as checkbox rows that display and toggle sensor settings held by
 * TripDetectionManager. Each row's label comes from getConfigValue and its checked state from
 * isSensorEnabled. A click sends the new checked state to setSensorEnabled. Callers replace
 * dataSet directly.
 */
package com.melriro.telematics.preferences

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.melriro.telematics.LayoutRes
import com.melriro.telematics.tripdetection.TripDetectionManager
import lib.common.util.log.Logger

class DataAdapter constructor(tripDetectionManager: TripDetectionManager) :
    RecyclerView.Adapter<ViewHolder>() {
    var dataSet: List<Int> = arrayListOf()
    val tdm: TripDetectionManager = tripDetectionManager

    // Creates the view holder for the recycler view.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                LayoutRes.view_recycler_checkbox, parent, false
            )
        // This cast requires the inflated layout root to be a CheckBox, and any other view throws
        // here.
        return ViewHolder(view as CheckBox)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val view = viewHolder.itemView
        if (view is CheckBox) {
            view.text = tdm.getConfigValue(dataSet[position])
            // Any checked-change listener left on a recycled view is cleared first, so setting
            // isChecked during binding does not fire it.
            view.setOnCheckedChangeListener(null)
            view.isChecked = tdm.isSensorEnabled(dataSet[position])
            // The key is read through adapterPosition at click time, so it matches the row's
            // current position rather than the one it was bound at.
            viewHolder.itemView.setOnClickListener { view ->
                if (view is CheckBox) {
                    Logger.debug(
                        "GTAPreferenceFragment",
                        "Toggling feature ${dataSet[viewHolder.adapterPosition]}"
                    )
                    tdm.setSensorEnabled(
                        view.context,
                        dataSet[viewHolder.adapterPosition], view.isChecked
                    )
                    // The box is re-read from the manager, so it shows the stored state even if
                    // the toggle was not applied.
                    view.isChecked = tdm.isSensorEnabled(dataSet[viewHolder.adapterPosition])
                }
            }
        }
    }

    override fun getItemCount() = dataSet.size
}
