/*
 * Converts objects to strings and back, and either direction can fail with SerializationException.
 */
package com.prinetia.horn.request.session.utils;

import com.prinetia.horn.utils.serializer.SerializationException;

public interface Encode {

    String encode(Object input) throws SerializationException;
    
    Object decode(String data) throws SerializationException;
}
