/*
 * Converts an XML string of parent relationships into a Block tree whose "layerRel" property holds
 * one Block per relationship. parse feeds the bytes to a SAX handler that fills this list as
 * elements close. A "ratt" element starts a relationship, and later "at", "tb", "er_type" and
 * "jas" elements fill its attribute ids, table, type and join flag. The closing "ratt" emits the
 * relationship. Start tags inside "schml" are skipped.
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

public class LayerRelationshipsParser
{
	
	/**
	 * Any failure, from encoding through SAX parsing to the integer parse of the type, is wrapped
	 * in TaskException, so callers see one exception type.
	 */
	public Block parse(String jss)  throws TaskException {
		try {
			//create a Block list of relationsList
			ByteArrayInputStream bais = new ByteArrayInputStream(jss.getBytes("UTF-8"));
			Block blkRoot = BlockFactory.getInstance().newBlock();
	        BlockList relationsList = 
	           BlockFactory.getInstance().newBlockList();
	       
	        //the block list
	        blkRoot.setOrCreateProperty("layerRel", "List", relationsList);	
	        
			// The handler appends to relationsList, which is already attached to blkRoot, so the
			// returned root holds every emitted relationship once parsing ends.
			SAXSupport.getInstance(SAXSupport.newSAXParserFactory()).parse(bais, new LocalParser(relationsList));
			return blkRoot;
		}catch(Exception e) {
			throw new TaskException(e);
		}
		
	}
	

	private static class LocalParser extends DefaultHandler
	{
		
		/**
		 * Current relationship, replaced at each "ratt" start, so "at", "tb" and "er_type"
		 * elements update the most recently opened one.
		 */
		ParentRelationship parentRelationship;
		BlockList relationsList;
		/**
		 * Counts open "schml" elements. It is incremented before the skip test, so the opening tag
		 * itself and every start tag under it are ignored, and it is decremented as each one
		 * closes.
		 */
		private int isDebug;
		/**
		 * Static, so its value is shared by every handler instance and carries over between
		 * parses. It is read when a relationship is emitted, so each child gets 0 unless a "jas"
		 * element started after that relationship's "ratt", in which case it gets 3.
		 */
		private static int isJointChildren = 3;
		
		public LocalParser(BlockList relationsList) {
			isDebug= 0;
            this.relationsList = relationsList;
    	}

		public void characters(final char[] ach, final int i, final int j) throws SAXException
        {
        }

        public void startElement(final String s, final String localName, final String s2, final Attributes attributes) throws SAXException
        {
            if(s2.equalsIgnoreCase("schml")) {
                isDebug++;
            }
            if(isDebug > 0) {
                return;
            }
            
            if(s2.equalsIgnoreCase("ratt")){
                parentRelationship = new ParentRelationship();
                parentRelationship.parentID = attributes.getValue("atid");
                // Reset here so a "jas" seen in an earlier relationship does not carry into this
                // one.
                isJointChildren = 0;
            }
            else 
            if(s2.equalsIgnoreCase("at")){
            	 parentRelationship.addAttribute(attributes.getValue("atid"));
            }
            else
            if(s2.equalsIgnoreCase("tb")){
                parentRelationship.tableID = attributes.getValue("did");
                parentRelationship.tableName = attributes.getValue("n");
            }
            else if(s2.equalsIgnoreCase("er_type")){
                parentRelationship.erType = attributes.getValue("ert");
            }
            else if(s2.equalsIgnoreCase("jas")) {
                isJointChildren = 3;
            }
        }

        public void endElement(final String s, final String localName, final String s2) throws SAXException
        {
            if(s2.equalsIgnoreCase("schml")) {
                isDebug--;
                return;
            }
            
            if(s2.equalsIgnoreCase("ratt")){
            	// Emits at the closing tag, after all child elements have filled the relationship.
            	parentRelationship.addtoBlockList(relationsList);
            }
        }

        private static class ParentRelationship 
        {
        	String parentID; 
			List<String> attrIDs;
			private String tableID;
			private String tableName;
			private String erType;
        	
    		public ParentRelationship() {
    			this.attrIDs = new ArrayList<String>();
    			this.tableID = "";
    			this.tableName = "";
    			this.erType = "";
    		}
    		public void addRelationship(String childId){
    			attrIDs.add(childId);
    		}
    		/**
    		 * Builds one Block keyed by parentID whose list has a child per attribute id, each
    		 * repeating the table and type. Example: parent "P" with ids "A1" and "A2", table
    		 * "T"/"N" and type "2" gives P -> [{atid A1, tbid T, tbn N, ert 2, joinChildren 0},
    		 * {atid A2, ...}].
    		 */
    		public void addtoBlockList(BlockList list){
    			// A relationship without any "at" element adds nothing to the list.
    			if(attrIDs.size() == 0)
    				return;
    			Block blkRel = BlockFactory.getInstance().newBlock();
    	        BlockList childrenList = BlockFactory.getInstance().newBlockList();
    	       
    	        //the block list
    	        blkRel.setOrCreateProperty(parentID, "List", childrenList);
    			for(String id : attrIDs) {
    				Block blkTB = BlockFactory.getInstance().newBlock();
    				blkTB.setOrCreateProperty("atid", "String", id);
    				blkTB.setOrCreateProperty("tbid", "String", tableID);
    				blkTB.setOrCreateProperty("tbn", "String", tableName);
    				// erType must hold a decimal integer. Left at its empty default, parseInt
    				// throws NumberFormatException, which parse reports as TaskException.
    				blkTB.setOrCreateProperty("ert", "Integer", Integer.parseInt(erType));
    				blkTB.setOrCreateProperty("joinChildren", "Integer", LocalParser.isJointChildren);
    				childrenList.add(blkTB);
    			}
    			list.add(blkRel);
    		}
			public void addAttribute(String attributeId) {
				this.attrIDs.add(attributeId);
			}
    	}
    }
}
