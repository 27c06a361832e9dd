/*
 * Sorts Order items ascending by getOrder, using Integer.compare so no subtraction can overflow.
 */
package com.prinetia.horn.utils;

import java.util.Comparator;

public class DefaultComparator<T extends Order> implements Comparator<T> {
    @Override
    public int compare(T o1, T o2) {
        return Integer.compare(o1.getOrder(), o2.getOrder());
    }
}
