package com.melriro.telematics.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the n most severe events (of equal severity, the earlier ones), in time order.
 */
public class TopNEventLimiter implements EventLimiter {
    private final int n;

    public TopNEventLimiter(int n) {
        this.n = n;
    }

    @Override
    public List<TripScore.TripEvent> limit(TripScore.TripEvent[] events) {
        List<TripScore.TripEvent> kept = new ArrayList<>(Arrays.asList(events));
        if (kept.size() > n) {
            // The sort is stable and the events arrive in time order, so ties keep the earlier.
            Collections.sort(kept, new Comparator<TripScore.TripEvent>() {
                @Override
                public int compare(TripScore.TripEvent a, TripScore.TripEvent b) {
                    return b.getSeverity() - a.getSeverity();
                }
            });
            kept = new ArrayList<>(kept.subList(0, n));
            Collections.sort(kept);
        }
        return kept;
    }
}
