/*
 * Extracts column entries from XML into a Block. The constructor creates the SAXSupport once, and
 * every parse call reuses it with a new LocalParser over the input. LocalParser records every "oi"
 * with tp 26 as a Column and flags whether it lies inside an "in" element. When "in" closes, it
 * places the accumulated list on the result as "cols". Elements inside "schml" are skipped at
 * their start.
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

public class EditLogicalViewParser {
	private SAXSupport saxSupport;

	/**
	 * Factory setup errors surface here as TaskException rather than on the first parse.
	 */
	public EditLogicalViewParser() throws TaskException {
		try {
			this.saxSupport = SAXSupport.getInstance(SAXSupport.newSAXParserFactory());
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	public Block parse(String xml) throws TaskException {
		try {
			InputStream in = new ByteArrayInputStream(xml
					.getBytes("UTF-8"));
			Block result = BlockFactory.getInstance().newBlock();
			this.saxSupport.parse(in, new EditLogicalViewParser.LocalParser(result));
			// The result has no "cols" property unless the input contains an "in" element.
			return result;
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	private static class LocalParser extends DefaultHandler {
		Block structBlock;
		boolean inNewObjects;
		BlockList newColumns;
		EditLogicalViewParser.LocalParser.Column column;
		boolean inCol;
		/**
		 * Nesting depth of "schml" elements; a counter rather than a flag, so nested "schml"
		 * elements unwind correctly.
		 */
		private int isDebug;

		public LocalParser(Block structBlock) {
			this.inNewObjects = false;
			this.inCol = false;
			this.isDebug = 0;
			this.structBlock = structBlock;
			this.newColumns = BlockFactory.getInstance().newBlockList();
		}

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (qName.equalsIgnoreCase("schml")) {
				++this.isDebug;
			}

			// elements nested inside "schml" are ignored
			if(this.isDebug>0){
				return;
			}

			if (qName.equalsIgnoreCase("in")) {
				this.inNewObjects = true;
			} else if (qName.equalsIgnoreCase("oi")) {
				int tp = Integer.parseInt(attributes.getValue("tp"));
				// Any other tp leaves inCol false, so its closing "oi" adds nothing.
				if (tp == 26) {
					this.inCol = true;
					this.column = new EditLogicalViewParser.LocalParser.Column(attributes.getValue("did"), attributes.getValue("n"));
					this.column.isNew = this.inNewObjects;
				}
			}

		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (qName.equalsIgnoreCase("in")) {
				// The same list object is stored each time an "in" closes, so columns gathered
				// before that point are included as well.
				this.structBlock.setOrCreateProperty("cols", "List", this.newColumns);
				this.inNewObjects = false;
			} else if (qName.equalsIgnoreCase("oi")) {
				if (this.inCol) {
					this.newColumns.add(this.column.blockInfo());
				}

				this.inCol = false;
			} else if (qName.equalsIgnoreCase("schml")) {
				--this.isDebug;
			}

		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}

		public static class Column {
			String id = "";
			String n = "";
			boolean isNew = false;

			public Column(String id, String name) {
				this.id = id;
				this.n = name;
			}

			public Block blockInfo() {
				Block b = BlockFactory.getInstance().newBlock();
				b.setOrCreateProperty("cmid", "String", this.id);
				b.setOrCreateProperty("cln", "String", this.n);
				// isNew is true only for columns whose "oi" started inside an "in" element.
				b.setOrCreateProperty("isNew", "Boolean", this.isNew);
				return b;
			}
		}
	}
}
