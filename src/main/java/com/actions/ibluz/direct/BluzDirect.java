/*
 * Passes bytes to and from a device's IO through a BluzWriter. fetch caps length at the buffer
 * size and turns any failure into 0, restoring the thread's interrupt flag when the read was
 * interrupted.
 */
package com.actions.ibluz.direct;

import android.content.Context;
import android.util.Log;

import bluz.transport.BluzWriter;

import com.actions.ibluz.factory.IBluzDevice;

public class BluzDirect implements IBluzDirect {

  private BluzWriter channel;

  public BluzDirect(Context context, IBluzDevice device)
  {
    Log.v("BluzDirect","create");
    channel=new BluzWriter(device.getIO());
  }

  @Override
  public int fetch(byte[] buffer, int length)
  {
    if (buffer.length <= length) {
      length = buffer.length;
    }
    try {
      return channel.readBytes(buffer, length);
    } catch (Exception e) {
      e.printStackTrace();
      if (e instanceof InterruptedException) Thread.currentThread().interrupt();
      return 0;
    }
  }

  @Override
  public void send(byte[] data)
  {
    channel.send(data);
  }

}
