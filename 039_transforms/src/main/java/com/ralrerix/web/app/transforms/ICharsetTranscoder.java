package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Converts a byte buffer between the given charsets and writes the result as markup.
 */
public interface ICharsetTranscoder {
  /**
   * Transcodes the input bytes from one charset to another and writes them to the output.
   */
  public void transcode(MarkupOutput js, String srcCharset, String targetCharset, byte[] inputCharsets)
      throws IllegalArgumentException, IllegalStateException, UnsupportedEncodingException,
      IOException;
}
