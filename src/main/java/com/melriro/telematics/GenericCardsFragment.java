/*
 * Fragment that shows a vertical list of logbook cards, or an error text when it gets no list.
 * onCreateView inflates the layout, binds the error view and the recycler, and gives the recycler
 * a LinearLayoutManager. A caller hands in the adapter with setCardsAdapter and then pushes data
 * through showCards.
 */
package com.melriro.telematics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.logbook.LogbookAdapter;

import java.util.List;

public class GenericCardsFragment extends BaseFragment {
    protected LogbookAdapter adapter;
    private TextView errorView;
    private RecyclerView cardsRecycler;

    public void setCardsAdapter(LogbookAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Must run after onCreateView, because both views are bound there. A null list shows the
     * error. A non-null list with no adapter set leaves the recycler visible but unfilled.
     */
    public void showCards(List<LogbookAdapter.LogbookItem> cardsList) {
        if (cardsList != null) {
            errorView.setVisibility(View.GONE);
            cardsRecycler.setVisibility(View.VISIBLE);

            if (adapter != null) {
                adapter.replaceItems(cardsList, true);
                // The adapter is set on the recycler again on every call that has one.
                cardsRecycler.setAdapter(adapter);
            }
        } else {
            errorView.setVisibility(View.VISIBLE);
            cardsRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View layoutView = inflater.inflate(LayoutRes.view_generic_cards, container, false);

        errorView = layoutView.findViewById(ViewIds.generic_cards_tv_error);
        errorView.setVisibility(View.GONE);

        cardsRecycler = layoutView.findViewById(ViewIds.generic_cards_recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        cardsRecycler.setLayoutManager(layoutManager);

        return layoutView;
    }
}
