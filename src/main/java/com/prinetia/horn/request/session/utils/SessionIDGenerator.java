/*
 * Supplies new session identifier strings, and each implementation decides how the values are
 * made.
 */
package com.prinetia.horn.request.session.utils;

public interface SessionIDGenerator {

    String generateSessionID();
}
