/*
 * Holds one device model string constant, visible within the package.
 */
package com.nortetia.roav.bluetooth.ble;

class PhoneModel {
  static final String ZTE_AXON_B2017G = "ZTE C2016";
}
