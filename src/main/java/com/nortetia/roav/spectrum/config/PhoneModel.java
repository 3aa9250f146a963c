/*
 * Holds one phone model constant, a short manufacturer string.
 */
package com.nortetia.roav.spectrum.config;

public class PhoneModel {

    /**
     * <p>ZTE_AXON_7_B2017G</p>
     */
    public static final String ZTE_AXON_B2017G = "ZTE";
}
