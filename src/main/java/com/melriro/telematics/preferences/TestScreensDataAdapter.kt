/*
 * Shows TestScreensElement entries as text rows, where each row shows its element's text and uses
 * its element's click listener.
 */
package com.melriro.telematics.preferences

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melriro.telematics.LayoutRes

class TestScreensDataAdapter : RecyclerView.Adapter<TestScreensViewHolder>() {
    var dataSet: List<TestScreensElement> = emptyList()

    // Creates the view holder for the recycler view.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TestScreensViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                LayoutRes.view_recycler_textview,
                parent, false
            )
        // This cast requires the layout root to be a TextView.
        return TestScreensViewHolder(view as TextView)
    }

    override fun onBindViewHolder(viewHolder: TestScreensViewHolder, position: Int) {
        val view = viewHolder.itemView
        if (view is TextView) {

            val element: TestScreensElement = dataSet[position]

            view.text = element.text

            // Rebinding replaces the listener of the view's previous element, so recycled rows
            // never keep a stale action.
            viewHolder.itemView.setOnClickListener(element.listener)
        }
    }

    override fun getItemCount() = dataSet.size
}
