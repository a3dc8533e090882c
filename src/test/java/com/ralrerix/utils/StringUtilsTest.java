/*
 * Pins StringUtils' splitting, null-aware equality and server version comparisons through small
 * input and output pairs.
 */
package com.ralrerix.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

	@Test
	void splitUsesTheWholeDelimiter() {
		// The delimiter is matched as a whole string. Four plus signs split the input while a
		// single plus stays inside the token, and a two-character delimiter absent from the input
		// returns it unsplit.
		assertArrayEquals(new String[] { "key", "va+lue" }, StringUtils.split("key++++va+lue", "++++"));
		assertArrayEquals(new String[] { "a|b" }, StringUtils.split("a|b", "||"));
	}

	@Test
	void splitKeepsInnerEmptyTokensAndDropsTrailingOnes() {
		// Leading and inner empty tokens stay and trailing ones are dropped. Null or empty input
		// gives an empty array.
		assertArrayEquals(new String[] { "", "a", "", "b" }, StringUtils.split(",a,,b,,", ","));
		assertArrayEquals(new String[] { "key" }, StringUtils.split("key++++", "++++"));
		assertEquals(0, StringUtils.split(null, ",").length);
		assertEquals(0, StringUtils.split("", ",").length);
	}

	@Test
	void equalityRulesTreatNullsConsistently() {
		assertTrue(StringUtils.isEqual((String) null, null));
		// Null equals null but not the empty string, while isEqualWithEmpty treats the two alike.
		assertFalse(StringUtils.isEqual(null, ""));
		assertTrue(StringUtils.isNotEqual("a", null));
		assertTrue(StringUtils.isEqualWithEmpty(null, ""));
		assertTrue(StringUtils.isEqualIgnoreCase("Ab", "aB"));
		assertTrue(StringUtils.isEmpty((String) null));
		assertFalse(StringUtils.isNotEmpty(""));
	}

	@Test
	void serverVersionsCompareNumericallyPartByPart() {
		// Parts compare as numbers, so 10 beats 9 and leading zeros such as 02 versus 2 are
		// ignored. An empty version counts as lower, and the major comparison ignores the
		// differing second part, 3 versus 1.
		assertEquals(1, StringUtils.compareServerVersion("9.10.0.0", "9.9.0.0"));
		assertEquals(0, StringUtils.compareFullServerVersionInOrder("11.02.00.00", "11.2.0.0"));
		assertEquals(-1, StringUtils.compareFullServerVersionInOrder("11.2.0000.34059", "11.2.0000.34060"));
		assertEquals(-1, StringUtils.compareServerVersion("", "7.3.0.0"));
		assertEquals(0, StringUtils.compareMajorServerVersion("11.3", "11.1"));
	}
}
