/*
 * Declares no members, so it has no behaviour.
 */
package com.nortetia.roav.spectrum.ui.connection;

public class ConnectTypeUtil {
}
