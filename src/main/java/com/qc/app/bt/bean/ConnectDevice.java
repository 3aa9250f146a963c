/*
 * Has no fields or methods, so an instance carries only its type.
 */
package com.qc.app.bt.bean;

public class ConnectDevice {
}
