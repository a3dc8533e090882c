/*
 * Reads a structure-update XML reply into a Block holding two lists: cols, with one block per
 * column object, and tablecols, with one cmid block per e element inside a table object. The SAX
 * handler skips everything nested in schml. It builds a Column when an oi of type 26 opens and
 * commits it when that oi closes. Both lists are attached when the in element ends.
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

public class UpdateStructureParser {
	/**
	 * A new SAX support and handler are made on each call, and any failure, including a
	 * non-numeric tp on an oi, surfaces as TaskException. Without an in element, the block comes
	 * back with no properties.
	 */
	public Block parse(String xml) throws TaskException {
		try {
			InputStream input = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			Block structBlock = BlockFactory.getInstance().newBlock();
			SAXSupport.getInstance(SAXSupport.newSAXParserFactory()).parse(
					input, new LocalParser(structBlock));
			return structBlock;
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	private static class LocalParser extends DefaultHandler {
		Block structBlock;
		BlockList newColumns;

		BlockList tableCols;

		UpdateStructureParser.LocalParser.Column column;

		boolean inCol = false;

		boolean inTable = false;
		/**
		 * Counts the open schml elements; while it is above zero, startElement skips every
		 * element. A schml nested in another schml raises it to 2, and it returns to 0 only after
		 * both have closed.
		 */
		private int isDebug = 0;

		public LocalParser(Block block) {
			this.structBlock = block;
			this.newColumns = BlockFactory.getInstance().newBlockList();
			this.tableCols = BlockFactory.getInstance().newBlockList();
		}

		public void startElement(String uri, String localName, String name,
				Attributes attr) throws SAXException {
			if (name.equalsIgnoreCase("schml")) {
				this.isDebug += 1;
			}
			if (this.isDebug > 0)
				return;
			if (name.equalsIgnoreCase("oi")) {
				// Every oi outside schml must carry a numeric tp. Type 26 starts a column and type
				// 53 marks a table; other types set neither flag.
				int type = Integer.parseInt(attr.getValue("tp"));
				if (type == 26) {
					this.inCol = true;
					this.column = new UpdateStructureParser.LocalParser.Column(
							attr.getValue("did"));
				} else if (type == 53) {
					this.inTable = true;
				}
			} else if (name.equalsIgnoreCase("def")) {
				if (this.inCol)
					this.column.n = attr.getValue("cln");
			} else if (name.equalsIgnoreCase("dt")) {
				if (this.inCol) {
					this.column.dataType = Integer
							.parseInt(attr.getValue("tp"));
					this.column.precision = Integer
							.parseInt(attr.getValue("ps"));
					this.column.scale = Integer.parseInt(attr.getValue("sc"));
				}
			} else if (name.equalsIgnoreCase("e")) {
				// Only e elements inside an open table oi are recorded, each as a block whose cmid
				// is the e element's did.
				if (this.inTable) {
					Block colBlock = BlockFactory.getInstance().newBlock();
					colBlock.setOrCreateProperty("cmid", "String",
							attr.getValue("did"));
					this.tableCols.add(colBlock);
				}
			}
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// Closing any oi ends both column and table mode, and the column is committed only if
			// this oi started one.
			if (name.equalsIgnoreCase("oi")) {
				if (this.inCol) {
					this.newColumns.add(this.column.blockInfo());
				}
				this.inCol = false;
				this.inTable = false;
			} else if (name.equalsIgnoreCase("in")) {
				// Both lists go into the struct block only when in closes; if several in elements
				// close, the properties are set again each time.
				this.structBlock.setOrCreateProperty("cols", "List",
						this.newColumns);
				this.structBlock.setOrCreateProperty("tablecols", "List",
						this.tableCols);
			} else if (name.equalsIgnoreCase("schml")) {
				this.isDebug -= 1;
			}
		}

		public void characters(char[] buff, int offset, int len)
				throws SAXException {
		}

		/**
		 * Holds a column as read; blockInfo writes did, def.cln and def.dt with tp, ps and sc, and
		 * dataType defaults to 1.
		 */
		public static class Column {
			String id = "";

			String n = "";

			int dataType = 1;

			int precision = 0;

			int scale = 0;

			public Column(String did) {
				this.id = did;
			}

			public Block blockInfo() {
				Block result = BlockFactory.getInstance().newBlock();
				result.setOrCreateProperty("did", "String", this.id);

				Block defBlock = BlockFactory.getInstance().newBlock();
				defBlock.setOrCreateProperty("cln", "String", this.n);

				Block relatedInfo = BlockFactory.getInstance().newBlock();
				relatedInfo.setOrCreateProperty("tp", "Integer",
						this.dataType);
				relatedInfo.setOrCreateProperty("ps", "Integer",
						this.precision);
				relatedInfo.setOrCreateProperty("sc", "Integer", this.scale);

				defBlock.setOrCreateProperty("dt", "Block", relatedInfo);
				result.setOrCreateProperty("def", "Block", defBlock);
				return result;
			}
		}
	}
}
