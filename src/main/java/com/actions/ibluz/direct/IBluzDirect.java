package com.actions.ibluz.direct;

/**
 * Raw byte access to a connected device, without the Bluz framing.
 */
public interface IBluzDirect {
    int fetch(byte[] buffer, int length);

    void send(byte[] data);
}
