/*
 * Byte-level device I/O: writes with flush, and blocking reads of a byte, short, int or byte
 * range.
 */
package com.actions.ibluz.factory;

import java.io.IOException;

public interface IBluzIO {

  void write(byte[] data) throws IOException;

  void flush() throws IOException;

  int read() throws IOException, InterruptedException;

  short readShort() throws IOException, InterruptedException;

  int readInt() throws IOException, InterruptedException;

  int read(byte[] b, int off, int len) throws IOException, InterruptedException;
}
