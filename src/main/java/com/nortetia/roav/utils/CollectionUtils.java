package com.nortetia.roav.utils;

import java.util.List;
import java.util.function.Consumer;

public class CollectionUtils {

    /**
     * Runs the action on each element in order; a null list does nothing.
     */
    public static <T> void forEach(List<T> list, Consumer<T> action) {
        if (list == null) {
            return;
        }
        for (T item : list) {
            action.accept(item);
        }
    }
}
