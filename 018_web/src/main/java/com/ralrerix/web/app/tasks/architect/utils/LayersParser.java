/*
 * Converts an XML description of layers into a Block tree under "layers", one Block per layer with
 * its tables and attributes and their positions. The SAX handler keeps the layer being read plus
 * two flags that say whether it is inside the "tab_c" or the "att_c" section. An "e" element then
 * creates a table or an attribute with integer coordinates, a following "tb" or "at" element names
 * it, and the closing "oi" turns the whole layer into Blocks. Coordinates are written back as
 * strings with a "px" suffix.
 */
package com.ralrerix.web.app.tasks.architect.utils;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.tasks.TaskException;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LayersParser {			
	 public LayersParser() throws TaskException {  }
 	/**
 	 * Returns a root whose "layers" list is filled by the handler during parsing. Any exception,
 	 * including a non-numeric coordinate, becomes a TaskException.
 	 */
 	public Block parse(String jss)  throws TaskException {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(jss.getBytes("UTF-8"));
			Block blkRoot = BlockFactory.getInstance().newBlock();
	        BlockList layersList = BlockFactory.getInstance().newBlockList();
	       
	        blkRoot.setOrCreateProperty("layers", "List", layersList);	
	        
			SAXSupport.getInstance(SAXSupport.newSAXParserFactory()).parse(bais, new GetLayersParser(layersList));
		
			return blkRoot;
		}catch(Exception e) {
			throw new TaskException(e);
		}
		
	}
	private static class GetLayersParser extends DefaultHandler
	{
		/**
		 * Layer being read. An "oi" start replaces it, so the elements after it belong to the new
		 * layer until its closing tag emits it.
		 */
		private Layer layer;
		BlockList layersList;
		/**
		 * Set by the section start tags and cleared only by their end tags. They decide whether an
		 * "e", "tb" or "at" element applies to a table or to an attribute.
		 */
		boolean inTables = false, inAtts =false;
		
        public GetLayersParser(BlockList layersList) {
    		this.layersList = layersList;
    	}

		public void characters(final char[] ach, final int i, final int j) throws SAXException
        {
        }

        public void startElement(final String s, final String s1, final String s2, final Attributes attributes) throws SAXException
        {
               if(s2.equalsIgnoreCase("oi")){
            		// Arguments go in as name then id, matching the order of the Layer
            		// constructor's parameters.
            		layer = new Layer(attributes.getValue("n"), attributes.getValue("did"));
            		return;
               }
               
               if(s2.equalsIgnoreCase("tab_c")){
            	   inTables = true;
            	   return;
            	   
               }
               if(s2.equalsIgnoreCase("att_c")){
            	   inAtts = true;
            	   return;
               }
               if(s2.equalsIgnoreCase("e")){
            	  // Tables are checked first and return, so an "e" while both flags are set yields
            	  // only a table.
            	  if(inTables ) {
            		 layer.addTable();
				     // Each of t, l, h and w must be present and numeric. A missing one makes
				     // getValue return null, and parseInt then throws NumberFormatException.
				     layer.currentTable.t = Integer.parseInt(attributes.getValue("t")); 
				     layer.currentTable.l = Integer.parseInt(attributes.getValue("l")); 
				     layer.currentTable.h = Integer.parseInt(attributes.getValue("h")); 
				     layer.currentTable.w = Integer.parseInt(attributes.getValue("w")); 
            	     return;
            	  }
            	  // Only t and l are read for attributes; they carry no height or width.
            	  if(inAtts) {
            	   	  layer.addAttribute();
            	   	  layer.currentAttribute.t = Integer.parseInt(attributes.getValue("t")); 
				      layer.currentAttribute.l = Integer.parseInt(attributes.getValue("l")); 
            	   	  
            	  }	  
               }
               else if(s2.equalsIgnoreCase("tb") && inTables){
            	   layer.currentTable.dssid = attributes.getValue("did");
            	  
            	   layer.currentTable.name =attributes.getValue("n");
               }
               else if(s2.equalsIgnoreCase("at") && inAtts){
              	   layer.currentAttribute.dssid= attributes.getValue("did");
               }
        }

        public void endElement(final String s,final String localName,final String s2) throws SAXException
        {
            if(s2.equalsIgnoreCase("oi")){//layer
            	// Emits at the closing tag so every table and attribute of the layer is included.
            	layer.addtoBlockList(layersList);
            }
            else
            if(s2.equalsIgnoreCase("tab_c")){
            	inTables = false;
            	return;
            	   
               }
            if(s2.equalsIgnoreCase("att_c")){
        	   inAtts = false;
        	   return;
           }

        }

        /**
         * Collects one layer's tables and attributes in document order. currentTable and
         * currentAttribute point at the last entry added, so the elements that follow can fill it.
         */
        private static class Layer
        {
        	private String	dssid;
        	private String	name;
        	private Table currentTable;
        	private List <Table> 		tables;
        	private Attribute currentAttribute;
         	private List <Attribute> 	attributes;
        	
        	public Layer(String n, String t){
        		this.name = n;
        		this.dssid =t;
        		tables = new ArrayList<Table>();
        		attributes = new ArrayList<Attribute>();
        	}

        	public void addTable() {
        		currentTable = new Table();
				tables.add(currentTable);
				
			}
        	public void addAttribute() {
        		currentAttribute = new Attribute();
				attributes.add(currentAttribute);
				
			}
        	/**
        	 * Writes did and n, then a "tables" list and an "attributes" list, each in the order
        	 * the "e" elements appeared. Empty sections give empty lists rather than missing
        	 * properties.
        	 */
        	public void addtoBlockList(BlockList blklst){
        		Block blkLayer = BlockFactory.getInstance().newBlock();
        		blkLayer.setOrCreateProperty("did", "String", dssid);
        		blkLayer.setOrCreateProperty("n", "String", name);
        		
        	    BlockList tablesList = BlockFactory.getInstance().newBlockList();
        		
        	        blkLayer.setOrCreateProperty("tables", "List", tablesList);	
        	        for(Table table : tables) {
            			Block blkTables = BlockFactory.getInstance().newBlock();
            			blkTables.setOrCreateProperty("did", "String", table.dssid);
            			blkTables.setOrCreateProperty("n", "String", table.name);
            			
            			// positions are emitted as pixel values
            			blkTables.setOrCreateProperty("t", "String", table.t +"px");
            			blkTables.setOrCreateProperty("l", "String", table.l +"px");
            			blkTables.setOrCreateProperty("h", "String", table.h +"px");
            			blkTables.setOrCreateProperty("w", "String", table.w +"px");
            			
            			tablesList.add(blkTables);
            			
            		}
        			BlockList attributesList = BlockFactory.getInstance().newBlockList();
        		
        			blkLayer.setOrCreateProperty("attributes", "List", attributesList);	
        			for(Attribute attribute : attributes) {
        				Block blkAttribute = BlockFactory.getInstance().newBlock();
        				blkAttribute.setOrCreateProperty("did", "String", attribute.dssid);
        				blkAttribute.setOrCreateProperty("t", "String", attribute.t+"px");
        				blkAttribute.setOrCreateProperty("l", "String", attribute.l+"px");
        			
        				attributesList.add(blkAttribute);
        			}

        		blklst.add(blkLayer);
        	
        	}
        
        }
        
        /**
         * Coordinates stay ints while parsing and get the "px" suffix only on output.
         */
        private static class Table
        {
        	private String	dssid;
        	private String	name;
        	private int t;
        	public int l,h,w;
        	
        }
        private static class Attribute
        {
        	private String	dssid;
        	private int t;
        	public int l;
        	
        }
        
    }

}
