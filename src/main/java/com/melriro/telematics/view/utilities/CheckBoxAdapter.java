/*
 * Shows labels with checkboxes and keeps each box's state in the Boolean list the caller passed,
 * writing each toggle back into that list by row.
 */
package com.melriro.telematics.view.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.views.TextCheckViewHolder;

import java.util.List;

public class CheckBoxAdapter extends RecyclerView.Adapter<TextCheckViewHolder> {

    protected Context context;
    /**
     * Package-private so that AvatarCheckBoxAdapter can count rows from it.
     */
    List<String> labels;
    /**
     * The same list the caller gave setItems; getCheckedStates returns it with the user's toggles
     * applied.
     */
    private List<Boolean> checkedStates;

    public CheckBoxAdapter(Context context) {
        this.context = context;
    }

    public List<Boolean> getCheckedStates() {
        return checkedStates;
    }

    @Override
    public void onBindViewHolder(final TextCheckViewHolder holder, int position) {
        holder.text.setText(labels.get(position));
        // Entries must be non-null because they are unboxed here, and the two lists must be
        // equally long.
        holder.checkBox.setChecked(checkedStates.get(position));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read when the box changes, not captured at bind, so it follows
                // the row if items move.
                checkedStates.set(holder.getAdapterPosition(), isChecked);
            }
        });
    }

    @Override
    public TextCheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextCheckViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_check_box, parent, false));
    }

    public void setItems(List<String> labels, List<Boolean> checkedStates) {
        this.labels = labels;
        this.checkedStates = checkedStates;
        // Rebinds every row with the new lists.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return labels != null ? labels.size() : 0;
    }
}
