package com.melriro.telematics.recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Pairs a type test with a bind step, so several binders can share one list of T and each binds
 * only the objects it accepts.
 */
public interface RecyclerItemBinder<T, VH extends RecyclerView.ViewHolder> {

    /**
     * Bind view holder to given object
     * @param holder a target {@link RecyclerView.ViewHolder}
     * @param position a position of view holder in recycler view
     * @param object an object to bind to
     */
    void bindViewHolder(VH holder, int position, T object);

    /**
     * Determine if this binder accepts the object by its type
     * @param object T object
     * @return true if accept, false - otherwise
     */
    boolean accepts(T object);
}
