/*
 * Holds two separate SAX conversions from XML to a Block. parse collects one entry per "oi"
 * element into a "dimensions" list, copying its "did", "n" and "stp" attributes as strings.
 * parseEntryPoints collects one entry per "at" element into an "entryPoints" list holding its
 * "atid". In both cases the list is attached to the result Block before parsing, the handler
 * appends to it in place, and each item is written when its element closes. Parse failures come
 * back as TaskException.
 */
package com.ralrerix.web.app.tasks.architect.utils;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.tasks.TaskException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DimensionsParser {
	public DimensionsParser() throws TaskException {
	}

	/**
	 * Builds a fresh SAXSupport on every call; the "dimensions" list keeps document order.
	 */
	public Block parse(String xml) throws TaskException {
		try {
			InputStream in = new ByteArrayInputStream(xml
					.getBytes("UTF-8"));
			Block block = BlockFactory.getInstance().newBlock();
			BlockList list = BlockFactory.getInstance().newBlockList();
			block.setOrCreateProperty("dimensions", "List", list);
			SAXSupport saxSupport = SAXSupport.getInstance(
					SAXSupport.newSAXParserFactory());
			saxSupport.parse(in, new DimensionsParser.GetDimensionsParser(list));
			return block;
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	/**
	 * Input with no "at" elements yields an empty "entryPoints" list rather than a missing
	 * property.
	 */
	public Block parseEntryPoints(String xml) throws TaskException {
		try {
			InputStream in = new ByteArrayInputStream(xml
					.getBytes("UTF-8"));
			Block block = BlockFactory.getInstance().newBlock();
			BlockList list = BlockFactory.getInstance().newBlockList();
			block.setOrCreateProperty("entryPoints", "List", list);
			SAXSupport saxSupport = SAXSupport.getInstance(
					SAXSupport.newSAXParserFactory());
			saxSupport.parse(in, new DimensionsParser.GetEntryPointsParser(list));
			return block;
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	private static class GetEntryPointsParser extends DefaultHandler {
		BlockList entryPointsList;
		DimensionsParser.GetEntryPointsParser.Point point;

		public GetEntryPointsParser(BlockList list) {
			this.entryPointsList = list;
		}

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (qName.equalsIgnoreCase("at")) {
				// The current Point is replaced on every "at" start and written out at the
				// matching end, so only the attribute value is carried between the two callbacks.
				this.point = new DimensionsParser.GetEntryPointsParser.Point(attributes.getValue("atid"));
			}

		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (qName.equalsIgnoreCase("at")) {
				this.point.addtoBlockList(this.entryPointsList);
			}

		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}

		private static class Point {
			private String attId;

			public Point(String id) {
				this.attId = id;
			}

			/**
			 * The value taken from getValue is stored without a check.
			 */
			public void addtoBlockList(BlockList list2) {
				Block tempBlock = BlockFactory.getInstance().newBlock();
				tempBlock.setOrCreateProperty("atid", "String", this.attId);
				list2.add(tempBlock);
			}
		}
	}

	private static class GetDimensionsParser extends DefaultHandler {
		private DimensionsParser.GetDimensionsParser.Dimension dimension;
		BlockList dimensionsList;

		public GetDimensionsParser(BlockList list) {
			this.dimensionsList = list;
		}

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (qName.equalsIgnoreCase("oi")) {
				// stp is kept as raw text and not parsed, so a missing or non-numeric value does
				// not fail the parse here.
				this.dimension = new DimensionsParser.GetDimensionsParser.Dimension(attributes.getValue("n"), attributes.getValue("did"), attributes.getValue("stp"));
			}

		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (qName.equalsIgnoreCase("oi")) {
				this.dimension.addtoBlockList(this.dimensionsList);
			}

		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}

		private static class Dimension {
			private String name;
			private String dssid;
			private String type;

			public Dimension(String name, String dssid, String type) {
				this.name = name;
				this.dssid = dssid;
				this.type = type;
			}

			/**
			 * Writes one block per closed "oi"; the id and name property names match those
			 * DBRolesParser uses.
			 */
			public void addtoBlockList(BlockList list) {
				Block tempBlock = BlockFactory.getInstance().newBlock();
				tempBlock.setOrCreateProperty("did", "String", this.dssid);
				tempBlock.setOrCreateProperty("n", "String", this.name);
				tempBlock.setOrCreateProperty("stp", "String", this.type);
				list.add(tempBlock);
			}
		}
	}
}
