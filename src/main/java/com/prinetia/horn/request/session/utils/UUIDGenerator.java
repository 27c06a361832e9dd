/*
 * Produces session IDs by returning the nextID value inherited from UUID.
 */
package com.prinetia.horn.request.session.utils;

import com.prinetia.horn.utils.id.UUID;

class UUIDGenerator extends UUID implements SessionIDGenerator{

    public String generateSessionID() {
        return super.nextID();
    }

}
