/*
 * Checked exception carrying a message with the underlying exception as its cause.
 */
package com.prinetia.horn.utils.serializer;

public class SerializationException extends Exception {
    private static final long serialVersionUID = -3667870103574468314L;

    public SerializationException(String message, Exception e) {
        super(message,e);
    }

}
