/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenvaria.app.roav.bt.bean;

public class OpenBluetooth {
}
