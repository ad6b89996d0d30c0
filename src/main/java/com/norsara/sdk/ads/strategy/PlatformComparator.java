package com.norsara.sdk.ads.strategy;

import com.norsara.sdk.ads.model.AdItem;

import java.util.Comparator;

/**
 * Orders AdItems by priority id compared as decimal strings, so 10 sorts before 9 and -1 before 0.
 */
final class PlatformComparator implements Comparator {

    PlatformComparator() {}

    @Override
    public int compare(Object lhs, Object rhs) {
        AdItem p1 = (AdItem) lhs;
        AdItem p2 = (AdItem) rhs;

        String id1 = String.valueOf(p1.getId());
        String id2 = String.valueOf(p2.getId());

        return id1.compareTo(id2);
    }
}
