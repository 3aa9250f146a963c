/*
 * Reports whether the app runs in production; as shown it always answers false.
 */
package com.nortetia.roav.base;

public class Config {
    public boolean isProduction() {
        return false;
    }
}
