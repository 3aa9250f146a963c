package com.qc.app.library.log;

/**
 * Text form of an object for logging: arrays element by element (through {@link ArrayUtil}),
 * anything else by its toString.
 */
public class SystemLogUtil {

    public static String objectToString(Object object) {
        if (object == null) {
            return "null";
        }
        if (object.getClass().isArray()) {
            // Two-dimensional arrays take their own path through ArrayUtil; every other array goes
            // through arrayToString.
            if (ArrayUtil.getArrayDimension(object) == 2) {
                return ArrayUtil.arrayToObject(object).second;
            }
            return (String) ArrayUtil.arrayToString(object).second;
        }
        return object.toString();
    }
}
