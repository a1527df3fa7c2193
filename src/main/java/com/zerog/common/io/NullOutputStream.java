package com.zerog.common.io;

import java.io.OutputStream;

/**
 * An output stream that drops whatever is written to it.
 */
public class NullOutputStream extends OutputStream
{
  public void write(int b)
  {
  }

  /**
   * Bulk writes are dropped whole instead of going through write(int) byte by byte.
   */
  public void write(byte[] b, int off, int len)
  {
  }
}
