package com.melriro.telematics.awards;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter for the rows of the yearly medals screen. Each row draws itself: the adapter only
 * hands it the resources, an inflater and the list position.
 */
public class AwardsListAdapter extends BaseAdapter {

    /**
     * The kinds of row; each kind is one view type of the list.
     */
    public enum ItemType {
        LIST_ITEM
    }

    /**
     * One row of the list. getView may ignore the recycled view and return a new one.
     */
    public interface Item {
        ItemType getItemType();

        View getView(Resources resources, LayoutInflater layoutInflater, int position, View convertView, ViewGroup parent);
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final List<Item> items;

    public AwardsListAdapter(Context context, List<Item> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(context.getResources(), inflater, position, convertView, parent);
    }
}
