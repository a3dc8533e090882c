/*
 * Round-trips values through FlatStateSerializer, which appends typed values to one flat string,
 * and FlatStateTokenizer, which reads them back in the same order through matching next calls. The
 * tests cover values holding asterisks and backslashes, nulls, nested states, refusal of malformed
 * input and of unwanted URL schemes. They also cover AbstractPersistable, whose single doFlatState
 * both writes and reads.
 */
package com.ralrerix.utils.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.NoSuchElementException;
import org.junit.jupiter.api.Test;

class FlatStateSerializerTest {

  @Test
  void roundTripsValuesThatNeedEscapes() {
    // The values include asterisks, backslashes, the text backslash-N, markup, non-ASCII letters,
    // an empty string and null. Each must come back unchanged, with the empty string and null kept
    // apart.
    String[] values = {"a*b", "ends\\", "\\N", "\\N*", "", null, "*", "x\\*y", "<xml/>", "\u00e9\u4e2d"};
    FlatStateSerializer serializer = new FlatStateSerializer();
    for (String value : values) {
      serializer.addStr(value);
    }
    serializer.addInt(-42);
    serializer.addBoolean(true);
    serializer.addBooleanObj(null);
    serializer.addBooleanObj(Boolean.FALSE);

    // Reads must follow the order of the adds, and the tokenizer keeps its place between calls.
    FlatStateTokenizer tokenizer = new FlatStateTokenizer(serializer.getState());
    for (String value : values) {
      assertEquals(value, tokenizer.nextStr());
    }
    assertEquals(-42, tokenizer.nextInt());
    assertTrue(tokenizer.nextBoolean());
    // addBooleanObj keeps null apart from FALSE.
    assertNull(tokenizer.nextBooleanObj());
    assertEquals(Boolean.FALSE, tokenizer.nextBooleanObj());
    assertFalse(tokenizer.hasMoreTokens());
    // Reading past the last token throws NoSuchElementException.
    assertThrows(NoSuchElementException.class, tokenizer::nextStr);
  }

  @Test
  void nestedStatesComeBackThroughNextTokenizer() {
    FlatStateSerializer inner = new FlatStateSerializer();
    inner.addStr("in*ner");
    inner.addValues(Arrays.asList("1", null, "a\\b*"));

    FlatStateSerializer outer = new FlatStateSerializer();
    // The whole inner state is stored as one string token of the outer state.
    outer.addStr(inner.getState());
    outer.addObject(null);
    outer.addInt(7);

    FlatStateTokenizer tokenizer = new FlatStateTokenizer(outer.getState());
    // nextTokenizer reads the next token and gives a tokenizer over it.
    FlatStateTokenizer innerTokenizer = tokenizer.nextTokenizer();
    assertEquals("in*ner", innerTokenizer.nextStr());
    // A list added with addValues also reads back as a nested state. Its null and escaped value
    // survive, and "1" can be read with nextInt.
    FlatStateTokenizer values = innerTokenizer.nextTokenizer();
    assertEquals(1, values.nextInt());
    assertNull(values.nextStr());
    assertEquals("a\\b*", values.nextStr());
    assertFalse(values.hasMoreTokens());
    // The null added with addObject reads back as a null tokenizer, and the outer reads then go on
    // to 7.
    assertNull(tokenizer.nextTokenizer());
    assertEquals(7, tokenizer.nextInt());
  }

  @Test
  void flatStateNeverLooksLikeXmlAndUnendedTokensAreRefused() {
    FlatStateSerializer serializer = new FlatStateSerializer();
    serializer.addStr("<state/>");
    // Even a value starting with < yields a state that does not start with <, so a flat state
    // cannot be mistaken for XML.
    assertFalse(serializer.getState().startsWith("<"));

    // Input whose token is never ended, with or without a trailing backslash, is refused with
    // IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> new FlatStateTokenizer("abc").nextStr());
    assertThrows(IllegalArgumentException.class, () -> new FlatStateTokenizer("abc\\").nextStr());
  }

  @Test
  void urlSubtypeRefusesOtherSchemes() {
    FlatStateSerializer serializer = new FlatStateSerializer();
    serializer.addStr("javascript:alert(1)");
    serializer.addStr("/app/page?x=a:b");
    serializer.addStr("HTTPS://host/p");
    FlatStateTokenizer tokenizer = new FlatStateTokenizer(serializer.getState());
    // The URL subtype refuses the javascript scheme. It lets through a relative path with a colon
    // in its query and an upper-case HTTPS scheme.
    assertThrows(IllegalArgumentException.class, () -> tokenizer.nextStr(FlatStateTokenizer.StrSubtype.URL));
    assertEquals("/app/page?x=a:b", tokenizer.nextStr(FlatStateTokenizer.StrSubtype.URL));
    assertEquals("HTTPS://host/p", tokenizer.nextStr(FlatStateTokenizer.StrSubtype.URL));
  }

  @Test
  void persistableSavesAndRestoresItsFlatState() {
    Point saved = new Point();
    saved.x = 3;
    saved.label = "a*b";
    Point restored = new Point();
    // saveState produces the flat state, and restoreState returns true once doFlatState has read
    // it back.
    assertTrue(restored.restoreState(saved.saveState()));
    assertEquals(3, restored.x);
    assertEquals("a*b", restored.label);
    // An empty state is refused with false.
    assertFalse(restored.restoreState(""));
  }

  /**
   * doFlatState serves both directions: a non-null serializer means save, otherwise the fields are
   * read from the tokenizer. Both branches must handle the same fields in the same order.
   */
  private static class Point extends AbstractPersistable {
    int x;
    String label;

    @Override
    protected void doFlatState(FlatStateSerializer serializer, int stateLevel, FlatStateTokenizer tokenizer) {
      if (serializer != null) {
        serializer.addInt(x);
        serializer.addStr(label);
      } else {
        x = tokenizer.nextInt();
        label = tokenizer.nextStr();
      }
    }
  }
}
