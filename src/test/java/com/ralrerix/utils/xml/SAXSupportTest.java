/*
 * Drives SAXSupport.parse on small XML strings with AbstractHandler subclasses and checks what the
 * handlers saw. A handler built with the parser inside a start callback takes over the events of
 * the current element's content, and then both it and the parent get that element's end. Typed
 * attribute getters are checked for their defaults and for the SAXSupportException that a missing
 * or malformed value raises. SAXXMLStringDumper is checked for copying an element's inner markup.
 */
package com.ralrerix.utils.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import org.junit.jupiter.api.Test;

class SAXSupportTest {

	/** Records the events it sees as "start:name@depth" and "end:name@depth=text". */
	static class Recorder extends AbstractHandler {
		final List<String> events = new ArrayList<String>();

		Recorder() {
		}

		Recorder(SAXSupport parser) {
			super(parser);
		}

		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
			// depth already counts the element being started, so the outermost element logs 1.
			events.add("start:" + localName + "@" + depth);
		}

		protected void doEndElement(String uri, String localName, String qName) throws Exception {
			// getText is the element's own character data only, so an element holding just child
			// elements logs an empty text.
			events.add("end:" + localName + "@" + depth + "=" + getText());
		}
	}

	/** Hands the content of every "sub" element to a new Recorder. */
	static class Root extends Recorder {
		final List<Recorder> children = new ArrayList<Recorder>();

		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
			super.doStartElement(uri, localName, qName, attrs);
			if ("sub".equals(localName)) {
				// Because it is built inside the start of sub, this Recorder receives sub's
				// content and then sub's end; Root keeps it only to assert on it.
				children.add(new Recorder(parser));
			}
		}
	}

	@Test
	void pushedHandlerGetsContentThenParentGetsTheEnd() throws Exception {
		Root root = new Root();
		SAXSupport.getInstance().parse("<r><sub><a>x</a></sub><b>y</b></r>", root);

		assertEquals(List.of("start:r@1", "start:sub@2", "end:sub@2=", "start:b@2", "end:b@2=y", "end:r@1="), root.events);
		// The pushed handler counts depth from its own start: a is 1 and sub's end is 0, and the
		// text x belongs to a alone.
		assertEquals(List.of("start:a@1", "end:a@1=x", "end:sub@0="), root.children.get(0).events);
	}

	static class AttributeReader extends AbstractHandler {
		int count;
		/**
		 * Starts at -5 so that a value of 7 after the parse proves the default was used, rather
		 * than the field being left alone.
		 */
		int size = -5;
		boolean flag;
		boolean negativeTrue;
		boolean missingFlag;
		String name;
		OptionalInt absent;
		OptionalInt present;

		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception {
			count = attrs.getIntValue("count");
			size = attrs.getIntValue("size", 7);
			flag = attrs.getBoolValue("flag");
			// The test expects neg='-1' to read as true.
			negativeTrue = attrs.getBoolValue("neg", false);
			missingFlag = attrs.getBoolValue("none", true);
			name = attrs.getStrValue("name", "dflt");
			absent = attrs.getOptionalIntValue("none");
			present = attrs.getOptionalIntValue("count");
		}
	}

	@Test
	void typedAttributeLookupsUseDefaultsOnlyWhenAbsent() throws Exception {
		AttributeReader reader = new AttributeReader();
		SAXSupport.getInstance().parse("<e count='12' flag='true' neg='-1' name='a&amp;b'/>", reader);

		assertEquals(12, reader.count);
		assertEquals(7, reader.size);
		assertTrue(reader.flag);
		assertTrue(reader.negativeTrue);
		assertTrue(reader.missingFlag);
		assertEquals("a&b", reader.name);
		assertFalse(reader.absent.isPresent());
		assertEquals(12, reader.present.getAsInt());
	}

	@Test
	void missingRequiredAttributeStopsTheParse() {
		SAXSupportException e = assertThrows(SAXSupportException.class,
				() -> SAXSupport.getInstance().parse("<e flag='1'/>", new AttributeReader()));
		assertTrue(e.getMessage().contains("count"), e.getMessage());
	}

	@Test
	void malformedNumberIsReportedEvenWithDefault() {
		assertThrows(SAXSupportException.class,
				() -> SAXSupport.getInstance().parse("<e count='1' size='big' flag='0'/>", new AttributeReader()));
	}

	@Test
	void dumperCopiesContentOfItsElementOnly() throws Exception {
		// A one-slot array lets the anonymous handler store the dumper it creates during the
		// parse, since a captured local must be effectively final.
		final SAXXMLStringDumper[] dumper = new SAXXMLStringDumper[1];
		AbstractHandler root = new AbstractHandler() {
			protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) {
				if ("raw".equals(localName)) {
					dumper[0] = new SAXXMLStringDumper(parser);
				}
			}
		};
		SAXSupport.getInstance().parse("<r><raw><p k=\"&quot;1&lt;\">a &amp; b</p><q/></raw><after/></r>", root);

		assertEquals("<p k=\"&quot;1&lt;\">a &amp; b</p><q/>", dumper[0].getString());
	}
}
