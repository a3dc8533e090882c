/*
 * Checks the markup XMLBuilder writes from chained calls: nesting, short empty elements, escaping,
 * closing down to a named element, and the checked mode that rejects misplaced calls.
 */
package com.ralrerix.utils.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class XMLBuilderTest {

	@Test
	void nestsAndClosesEmptyElementsShort() {
		XMLBuilder b = new XMLBuilder();
		b.addChild("a").addAttribute("n", 3).addChild("b").closeElement().addChild("c").addText("t");
		b.closeAll();

		assertEquals("<a n=\"3\"><b/><c>t</c></a>", b.toString());
	}

	@Test
	void escapesTextAndAttributesButNotRawOnes() {
		XMLBuilder b = new XMLBuilder();
		b.addChild("e").addAttribute("v", "a\"<&>\n").addAttribute("r", "x&y", false).addText("1 < 2 & \"q\"")
				.addRawText("<i/>").closeElement();

		// Attribute values escape the quote, <, &, > and a newline as &#10;. Text escapes < and &
		// but keeps quotes. The false flag and addRawText write their values as given.
		assertEquals("<e v=\"a&quot;&lt;&amp;&gt;&#10;\" r=\"x&y\">1 &lt; 2 &amp; \"q\"<i/></e>", b.toString());
	}

	@Test
	void closeElementsStopsAtTheNamedElement() {
		XMLBuilder b = new XMLBuilder();
		b.addChild("a").addChild("b").addChild("c").addChild("d");
		// With false, b stays open after d and c are closed, so x becomes b's child; with true, a
		// itself is closed as well.
		b.closeElements("b", false).addChild("x");
		b.closeElements("a", true);

		assertEquals("<a><b><c><d/></c><x/></b></a>", b.toString());
	}

	@Test
	void addChildToClosesUpToTheParent() {
		XMLBuilder b = new XMLBuilder();
		b.addChild("ats");
		b.addChildTo("ats", "at").addAttribute("oid", "1");
		b.addChildTo("ats", "at").addAttribute("oid", "2");
		b.closeAll();

		assertEquals("<ats><at oid=\"1\"/><at oid=\"2\"/></ats>", b.toString());
	}

	@Test
	void checkedBuilderRejectsMisplacedCalls() {
		// Passing true makes the builder checked: an attribute after text, or a close with nothing
		// open, throws instead of being ignored.
		XMLBuilder b = new XMLBuilder(16, true);
		b.addChild("a").addText("t");
		assertThrows(XMLBuilderException.class, () -> b.addAttribute("late", "1"));
		b.closeElement();
		assertThrows(XMLBuilderException.class, () -> b.closeElement());

		XMLBuilder lenient = new XMLBuilder();
		lenient.closeElement();
		assertEquals("", lenient.toString());
	}
}
