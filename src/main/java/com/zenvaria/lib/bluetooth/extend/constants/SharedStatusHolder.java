/*
 * Holds one static int, shared process-wide, that starts at zero.
 */
package com.zenvaria.lib.bluetooth.extend.constants;

public class SharedStatusHolder {
    public static int lastStatus;
}
