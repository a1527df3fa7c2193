package com.zerog.util.jvm;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Thread that copies an input stream to a print stream until the input ends.
 */
public class StreamRedirector extends Thread {
  private PrintStream out;
  private InputStream in;

  public StreamRedirector(PrintStream out, InputStream in) {
    this.out = out;
    this.in  = in;
  }

  public void run() {
    byte[] buffer = new byte[1024];
    int    count;

    try {
      // Runs until the input reports end of stream or throws.
      while( (count = in.read(buffer)) != -1 ) {
        out.write(buffer, 0, count);
        // Flushed after every chunk so copied output shows up while the source is still open.
        out.flush();
      }
    } catch( IOException ioe ) {
      // the stream was closed: nothing more to copy
    }
  }
}
