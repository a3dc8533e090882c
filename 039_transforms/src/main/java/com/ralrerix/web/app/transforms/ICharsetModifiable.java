/*
 * Contract for encoding a special character given as two bytes into a ByteBuffer, with an
 * IFlushable callback.
 */
package com.ralrerix.web.app.transforms;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public interface ICharsetModifiable {

  public boolean encodeSpecialCharacter(byte b1, byte b2, ByteBuffer result, IFlushable flush)
      throws IOException, UnsupportedEncodingException;
}
