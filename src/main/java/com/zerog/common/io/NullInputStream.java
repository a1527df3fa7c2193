package com.zerog.common.io;

import java.io.InputStream;

/**
 * An input stream that is at its end from the first read.
 */
public class NullInputStream extends InputStream
{
  public int read()
  {
    // Every read reports end of stream, so readers stop at once.
    return -1;
  }
}
