package com.norrirex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class HexTest {

  @Test
  void dumpsBytesAsHexAndPrintableText() {
    String dump = Hex.encodeHexParagraph("AB\u0001".getBytes(StandardCharsets.ISO_8859_1));
    String row = dump.split("\n")[0];
    assertEquals("0000  41 42 01", row.substring(0, 14));
    assertEquals("AB ", row.substring(56, 59));
  }
}
