/*
 * Exposes a single integer rank that callers can use for ordering.
 */
package com.prinetia.horn.utils;

public interface Order {
    int getOrder();
}
