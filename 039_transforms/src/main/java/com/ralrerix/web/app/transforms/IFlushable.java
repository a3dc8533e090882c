/*
 * Callback contract for flushing pending output, which may fail with a coding or I/O error.
 */
package com.ralrerix.web.app.transforms;

import java.io.IOException;
import java.nio.charset.CharacterCodingException;

public interface IFlushable {
  public void flush() throws CharacterCodingException, IOException;
}
