/*
 * Converts one typed value to and from JSON text, with one method for each direction.
 */
package com.nordetia.bluearty.simplejson.serializer;

/**
 * Turns one value to and from the text of a JSON object.
 */
public interface Serializer<T> {

    T deserialization(String json);

    String serialization(T value);
}
