/*
 * Event carrying a list of ConnectedBluetoothDevice entries, stored by reference in a public
 * field.
 */
package com.nortetia.roav.spectrum.ui.connection.model;

import com.nortetia.roav.base.event.BaseEvent;

import java.util.List;

public class SaveDeviceChangeEvent extends BaseEvent {
    public List<ConnectedBluetoothDevice> list;

    public SaveDeviceChangeEvent(List<ConnectedBluetoothDevice> list) {
        this.list = list;
    }
}
