package com.tordelio.app.utils.base64code;

import java.io.IOException;

/**
 * A class to represent that an encoded block of data cannot be decoded.
 */
public class CEFormatException extends IOException {
  /**
   * Constructs an <code>CEFormatException</code> with a detail message.
   * 
   * @param s the detail message.
   */
  public CEFormatException (String s) {
    // As an IOException, it reaches any IOException handler, carrying message s.
    super (s);
  }
}
