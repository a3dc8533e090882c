/*
 * Renders a byte array as a hex-dump text block of fixed 74-character rows, one row per 16 input
 * bytes, joined by newlines. A single char buffer is pre-filled with spaces and each row's columns
 * are written at fixed offsets, so short rows keep their padding.
 */
package com.norrirex.util;

import java.util.Arrays;

public class Hex {

  private static final int CHAR_PER_ROW = 74;

  // Each row: 4-digit row index, 16 hex bytes, then the printable ASCII characters of those bytes.

  public static String encodeHexParagraph(byte[] bytes) {

    int len = 0;
    // Example: 20 bytes give 2 rows and a 148-char buffer; the second row shows 4 bytes.
    int lines = bytes.length / 16 + 1;
    len = lines * CHAR_PER_ROW;

    char[] c = new char[len];
    Arrays.fill(c,' ');
    int cursor = 0;

    for (int i=0; i< lines; i++) {
      cursor = i*CHAR_PER_ROW;
      c[cursor++] = Character.forDigit((i>>12)&0x0F, 16);
      c[cursor++] = Character.forDigit((i>>8)&0x0F, 16);
      c[cursor++] = Character.forDigit((i>>4)&0x0F, 16);
      c[cursor++] = Character.forDigit(i&0x0F, 16);
      c[cursor++] = ' ';
      c[cursor++] = ' ';
      cursor = i*CHAR_PER_ROW + 6;
      for (int j=0; j<16&&j<bytes.length - i*16; j++) {
        byte b = bytes[i*16+j];
        c[cursor++] = Character.forDigit((b>>4)&0x0F, 16);
        c[cursor++] = Character.forDigit(b&0x0F, 16);
        c[cursor++] = ' ';
        if (j==7) c[cursor++] = ' ';
      }
      // Hex digits fill columns 6 to 54 (16 bytes times 3, plus the extra gap after the eighth
      // byte), so the ASCII part starts at 56.
      cursor = i*CHAR_PER_ROW + 56;
      for (int j=0; j<16&&j<bytes.length - i*16; j++) {
        byte b = bytes[i*16+j];
        // Bytes are signed, so values at or above 0x80 are negative and also print as spaces.
        if (0x20 <= b && b <= 0x7e)
          c[cursor++] = (char)(b & 0xFF);
        else
          c[cursor++] = ' ';
        if (j==7) c[cursor++] = ' ';
      }
      c[(i+1)*CHAR_PER_ROW -1] = '\n';
    }
    // Drops the final newline.
    return new String(c,0,len-1);
  }
}
