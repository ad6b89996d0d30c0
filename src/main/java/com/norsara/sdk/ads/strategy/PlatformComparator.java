package com.norsara.sdk.ads.strategy;

import com.norsara.sdk.ads.model.AdItem;

import java.util.Comparator;

/**
 * Orders AdItems by priority compared as numbers, so 9 sorts before 10 and -1 before 0.
 */
final class PlatformComparator implements Comparator {

    PlatformComparator() {}

    @Override
    public int compare(Object lhs, Object rhs) {
        AdItem p1 = (AdItem) lhs;
        AdItem p2 = (AdItem) rhs;

        int priority1 = p1.getPriority();
        int priority2 = p2.getPriority();

        return Integer.compare(priority1, priority2);
    }
}
