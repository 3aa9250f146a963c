/*
 * Lazily created singleton holding one Class reference that callers set and read back; it stays
 * null until setActivity is called.
 */
package com.qc.app.library.utils.other;

/**
 * 用于记录Activity的Class
 */
public class MainClassUtils {

    private static MainClassUtils instance;
    private Class<?> aClass;

    private MainClassUtils() {

    }

    public static MainClassUtils getInstance() {
        if (instance == null) {
            instance = new MainClassUtils();
        }
        return instance;
    }

    public void setActivity(Class<?> aClass) {
        this.aClass = aClass;
    }

    public Class<?> getActivity() {
        return aClass;
    }

}
