/*
 * Converts an XML list of objects into a Block whose "ts" list has one entry per "oi" element,
 * each holding its did and n. The SAX handler creates a Table at each "oi" start outside any
 * "schml" element and adds its Block at the matching end tag.
 */
package com.ralrerix.web.app.tasks.architect.utils;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.tasks.TaskException;

import java.io.ByteArrayInputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RelationTablesParser
{
	/**
	 * Any failure while reading or parsing is rethrown as TaskException.
	 */
	public Block parse(String jss) throws TaskException {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(jss.getBytes("UTF-8"));
			Block blkRoot = BlockFactory.getInstance().newBlock();
			BlockList tableList = BlockFactory.getInstance().newBlockList();
			blkRoot.setOrCreateProperty("ts", "List", tableList);

			SAXSupport.getInstance(SAXSupport.newSAXParserFactory()).parse(bais, new LocalParser(tableList));
			return blkRoot;
		} catch (Exception e) {
			throw new TaskException(e);
		}

	}

	private static class LocalParser extends DefaultHandler 
	{

		BlockList tableList;
		Table table;
		/**
		 * Counts open "schml" elements. The start tag increments it before the test, so the tag
		 * itself and the start tags inside it are skipped.
		 */
		private int isDebug;


		public LocalParser(BlockList tableList) {
			isDebug = 0;
			this.tableList = tableList;
		}

		public void characters(final char[] ach, final int i, final int j) throws SAXException {
		}

		public void startElement(final String s, final String localName, final String s2, final Attributes attributes)
				throws SAXException {
			if (s2.equalsIgnoreCase("schml")) {
				isDebug++;
			}
			if (isDebug > 0) {
				return;
			}

			if (s2.equalsIgnoreCase("oi")) {
				table = new Table(attributes.getValue("did"), attributes.getValue("n"));
			}
		}

		public void endElement(final String s, final String localName, final String s2) throws SAXException {
			if (s2.equalsIgnoreCase("oi")) {
				// Adding at the end tag keeps the entries in document order.
				tableList.add(table.blockInfo());
			}
			if (s2.equalsIgnoreCase("schml")) {
				isDebug--;
				return;
			}

		}

		public static class Table 
		{
						String id,n; 
						
			public Table(String id, String n) {
				this.id = id;
				this.n = n;
			}

			/**
			 * Values are copied as read from the attributes, so a missing did or n is passed on as
			 * null.
			 */
			public Block blockInfo() {
				Block blkInfo = BlockFactory.getInstance().newBlock();
				blkInfo.setOrCreateProperty("did", "String", id);
				blkInfo.setOrCreateProperty("n", "String", n);
				return blkInfo;

			}
		}

	}
}
