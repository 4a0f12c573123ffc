/*
 * Shows each string of titles as one TextView row in a RecyclerView, putting the drawable at the
 * same index of resIds at the start of the row; rows past the end of resIds get no drawable, so
 * resIds may be shorter than titles.
 */
package com.melriro.telematics.data.text

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melriro.telematics.LayoutRes

open class TextListAdapter (private val titles: Array<String>, private val resIds : Array<Int>) :
    RecyclerView.Adapter<TextListAdapter.TextViewHolder>() {
      override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
        holder.textView.text = titles[position]

        if ( resIds.size > position ) {
            holder.textView.setCompoundDrawablesRelativeWithIntrinsicBounds(resIds[position], 0, 0, 0)
            holder.textView.compoundDrawablePadding = 20
        } else {
            // Clearing is needed because a recycled holder may still carry the drawable of an
            // earlier row.
            holder.textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : TextListAdapter.TextViewHolder {
        val view = TextViewHolder(LayoutInflater.from(parent.context).inflate(LayoutRes.view_simple_text_1, parent, false) as TextView)
        return view
    }
    override fun getItemCount(): Int = titles.size
    class TextViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)


}
