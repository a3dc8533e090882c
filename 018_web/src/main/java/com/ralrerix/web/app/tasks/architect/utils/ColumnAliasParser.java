/*
 * Extracts one column definition from an XML object description into a Block. parse streams the
 * XML through LocalParser, which sets a col property for an oi element whose tp is 26, using the
 * cln from def and the type details from dt. Elements inside schml elements are skipped by way of
 * a depth counter.
 */
package com.ralrerix.web.app.tasks.architect.utils;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.tasks.TaskException;

import java.io.ByteArrayInputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ColumnAliasParser
{
	public Block parse(String xml) throws TaskException  {
		try {
			ByteArrayInputStream input = new ByteArrayInputStream(xml.getBytes("UTF-8"));
	
			Block columnaliasblock = BlockFactory.getInstance().newBlock();
			
			LocalParser parser = new LocalParser(columnaliasblock);
			SAXSupport.getInstance(SAXSupport.newSAXParserFactory()).parse(input, parser);
	
			return columnaliasblock;
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}
	
	private static class LocalParser extends DefaultHandler
	{
		Block columnaliasblock;
		Column column;
		boolean inCol = false;
		/**
		 * Counts open schml elements; while it is above zero startElement returns early, so oi,
		 * def and dt inside them are not read. endElement is not gated by this counter.
		 */
		private int schemaDepth;
		
		public LocalParser(Block columnaliasblock)
		{
			schemaDepth = 0;
			this.columnaliasblock = columnaliasblock;
		}

		public void startElement(String s, String s1, String qName, Attributes attributes)
		throws SAXException
		{
			if(qName.equalsIgnoreCase("schml")){
				schemaDepth++;
			}
			if(schemaDepth>0) return;
			if(qName.equalsIgnoreCase("oi")){
				String tp = attributes.getValue("tp");
				// A missing tp is treated as -1, which never matches 26; a non-numeric tp makes
				// parseInt throw, and parse wraps the error in a TaskException.
				if(tp==null) tp="-1";
				if(Integer.parseInt(tp)==26) {
					inCol = true;
					column = new Column(attributes.getValue("did"));
				}
			} else if(qName.equalsIgnoreCase("def")){
				// def and dt are recorded only between the start and end of a matching oi.
				if (inCol)
					column.name = attributes.getValue("cln");
			} else if(qName.equalsIgnoreCase("dt")) {
				if (inCol){
					// All three attributes are required here; a missing one makes parseInt throw.
					column.dataType = Integer.parseInt(attributes.getValue("tp"));
					column.precision = Integer.parseInt(attributes.getValue("ps"));
					column.scale = Integer.parseInt(attributes.getValue("sc"));
				}
			}
		}

		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			if(qName.equalsIgnoreCase("oi")){
				// The block is written when the matching oi closes, and inCol is cleared at every
				// closing oi.
				if (inCol)
					columnaliasblock.setOrCreateProperty("col", "Block", column.blockInfo());
				inCol = false;
			} else if(qName.equalsIgnoreCase("schml")){
				schemaDepth--;
			}
		}

		public void characters(char[] ch, int start, int length) throws SAXException {

		}
		
		//Inner class to hold column data
		public static class Column {
			String name = "";
			String id = "";
			int dataType = 1;
			int precision = 0;
			int scale = 0;

			public Column(String id)
			{
				this.id = id;
			}
			
			/**
			 * Produces {did, def: {cln, dt: {tp, ps, sc}}}. Fields never seen keep their defaults:
			 * name "", dataType 1, precision 0 and scale 0.
			 */
			public Block blockInfo() {
				Block column = BlockFactory.getInstance().newBlock();
				
				column.setOrCreateProperty("did", "String", id);

				Block blcln = BlockFactory.getInstance().newBlock();			
				blcln.setOrCreateProperty("cln", "String", name);

				Block ptBlock = BlockFactory.getInstance().newBlock();
				ptBlock.setOrCreateProperty("tp", "Integer", dataType);
				ptBlock.setOrCreateProperty("ps", "Integer", precision);
				ptBlock.setOrCreateProperty("sc", "Integer", scale);
				blcln.setOrCreateProperty("dt", "Block", ptBlock);

				column.setOrCreateProperty("def", "Block", blcln);
				
				return column;
			}
		}
	}
}
