package com.nortetia.roav.base.netnew.converter;

/**
 * Turns the text of a server answer into an object of the given class; null when it cannot.
 */
public interface DataConverter {

    <T> T convert(String text, Class<T> cls);
}
