package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;

import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class represents a database role's information within a created attribute or fact.
 *
 */
class WebDatamartImpl implements WebDatamart {

	//set to true when user marks the fact for conversion to a database role.
	private boolean _markedForConversion;
	
	/**
	 * Needed when parsing "dbr" and "prs" elements to resolve dependents and reach the factory.
	 */
	private WebReportInstanceImpl _ownerInstance;

	/**
	 * Created on the first doStart and reused afterwards; later calls only push it back onto the
	 * parser.
	 */
	private DmtHandler _handler;

	//holds Datamart table information
	private WebDatamartTableImpl _datamartTable;
	
	/**
	 * Stays null until set or parsed; assertConversionRequirements rejects a marked conversion
	 * while it is null.
	 */
	private WebObjectInfo _dbRole;
	private WebPropertySetImpl _properties;
	
	//used to store changes as they happen. using a HashMap so duplicate changes can be handled by writing over the previous values.
	//using this HashMap instead of a buildContent method.
	private HashMap _changesMap;
				
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebDatamartImpl";
	static final String DATAMART_INFO = "datamartInfo";
	//datamart table attributes
	private static final String DBROLE_ID = "dbrole_id";

	WebDatamartImpl(WebReportInstanceImpl ownerInstance) {
		_ownerInstance = ownerInstance;
		_changesMap = new HashMap();
		// The table shares this same map, so its setters and this object's setDBRole record
		// changes in one place, and a repeated key keeps only the last value.
		_datamartTable = new WebDatamartTableImpl(_changesMap);
	}

	void markForConversion() {
		_markedForConversion = true;
	}
	
	boolean isModified(){
		// True once marked for conversion, or once any change has been recorded by this object or
		// its table.
		return (_markedForConversion || _changesMap != null && (_changesMap.size() > 0));
	}
	
	
	/**
	 * Returns the database role.
	 * @return The database role for the fact 
	 */
	public WebObjectInfo getDBRole() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDBRole", "Property value", _dbRole);
        }
		return _dbRole;
	}
	
	/**
	 * Sets the database role.
	 * @param info The database role for the fact
	 */
	public void setDBRole(WebObjectInfo info) {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setDBRole", "Property value", info);
        }
		if (info == null) {
            IllegalArgumentException ex = new IllegalArgumentException("Null DB Role passed");
            Log.logger.logp(Level.WARNING, CLASSNAME, "setDBRole", "EXCEPTION", ex);
            throw ex;
        }
		_dbRole = info;
		// Recording the ID makes the role appear in both the delta and the saved state; a later
		// call overwrites the earlier entry.
		_changesMap.put(DBROLE_ID, info.getID());
	}
		
	public WebPropertySet getProperties() throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) { 
                Log.logger.logp(Level.FINE, CLASSNAME, "getProperties", "Property value", _properties);
            }
		return _properties;
	}
	
	public WebDatamartTable getTable() {
		if (Log.logger.isLoggable(Level.FINE)) { 
	            Log.logger.logp(Level.FINE, CLASSNAME, "getTable", "Property value", _datamartTable);
	        }
		return _datamartTable;
	}
 	
	void updateDelta(XMLBuilder xb) {
		// Validation runs first, so a marked conversion with no table name or role throws before
		// any delta XML is written.
		assertConversionRequirements();
		saveChanges(xb);
	}

	/**
	 * saves changes as they happen.
	 *
	 * @param xb The xml builder to use to build the delta xml.
	 */
	private void saveChanges(XMLBuilder xb){
		if (_changesMap != null){
			// HashMap order is not fixed, so the child elements may come out in any order.
			for (Iterator iter = _changesMap.keySet().iterator(); iter.hasNext();) {
				String propertyName = null;
				String propertyValue;
				propertyName = (String)iter.next();
				if (propertyName != null){
					propertyValue = (String)_changesMap.get(propertyName);
					// Null or empty values are skipped, so a name set to "" produces no element.
					if (propertyValue != null && propertyValue.length() > 0) {
						xb.addChild(propertyName).addText(propertyValue).closeElement();
					}					
				}
			}
		}	
	}
	
	
	/**
	 * Checks for required values.
	 * @throws WebObjectsRuntimeException if a required field is missing.
	 */
	void assertConversionRequirements() throws WebObjectsRuntimeException {
		if (_markedForConversion) {
            // A name made only of whitespace counts as missing, for example "  ".
            if (_datamartTable.getName() == null || (_datamartTable.getName().trim().length() == 0)) {
                WebObjectsRuntimeException ex = new WebObjectsRuntimeException("Required field : Datamart Table Name : not specified.");
                Log.logger.logp(Level.WARNING, CLASSNAME, "assertConversionRequirements", "EXCEPTION", ex);
                throw ex;
            }
                
            if (_dbRole == null) {
                WebObjectsRuntimeException ex = new WebObjectsRuntimeException("Required field : DB Role : not specified.");
                Log.logger.logp(Level.WARNING, CLASSNAME, "assertConversionRequirements", "EXCEPTION", ex);
                throw ex;
            }
        }
	}


	void doStart(SAXSupport parser, String localName, Attributes attributes) throws SAXException {
		// The first call builds the handler, whose constructor attaches it to the parser; later
		// calls must push it explicitly.
		if (_handler == null) {
			_handler = new DmtHandler(parser);
		} else {
			parser.pushContentHandler(_handler);
		}

		// Forwarding the current element lets the handler see the opening "datamartInfo" tag that
		// triggered this call.
		_handler.doStartElement(null, localName, null, attributes);
	}

	void doXMLState(WebXMLBuilder xb) {
		// These flags are what DmtHandler reads back as isState and isNew when the state is parsed
		// again.
		xb.addAttribute("isState", "1");
		xb.addAttribute("isNew", _markedForConversion ? "1" : "0");
		xb.addChild("dmt");
		_datamartTable.saveAttributesForState(xb);
		// Only a role recorded as a change is written; a role loaded from non-state XML is left
		// out.
		if (_changesMap.containsKey(DBROLE_ID)) {
			xb.addChild("dbr").addText(_dbRole.getID()).closeElement();
		}
		xb.closeElement();
	}	

	/**
	 * This is the SAX handler for parsing datamart information
	 *
	 */
	private class DmtHandler extends AbstractHandler {
		boolean isState = false;
		
		/**
		 * Constructs a DmtHandler that attaches itself to the given parser.
		 * @param parser
		 */
		public DmtHandler(SAXSupport parser) {
			super(parser);
		}

		/**
		 * Called automatically when an element is encountered.
		 */ 
		protected void doStartElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			
			if (DATAMART_INFO.equals(localName)) {
				// isState must be set here, on the outer element, because the later "dmt" and
				// "dbr" elements rely on it to decide whether to record changes.
				isState = "1".equals(attributes.getValue("isState"));	
				_markedForConversion = "1".equals(attributes.getValue("isNew"));
			} else if ("dmt".equals(localName)) {
				_datamartTable.loadProperties(attributes, isState);
			} else if ("dbr".equals(localName)) {
				// Resolves the "rfd" reference against the owner's dependents; the role is
				// recorded as a change only when parsing saved state.
				_dbRole = _ownerInstance.getDependentContainer().getDependent(attributes.getValue("rfd"));
				if (isState){
					_changesMap.put(DBROLE_ID, _dbRole.getID());	
				}			
			} else if ("prs".equals(localName)) {
				_properties = new WebPropertySetImpl(_ownerInstance.getWebObjectsFactory(), attributes.getValue("did"));
				_properties.handlePrs(parser, attributes);
			}
		}
		
		/**
		 * This is automatically called when the element is done parsing.
		 * @throws Exception
		 */
		protected void doEndElement(String uri, String localName, String name) throws Exception {
		}
	}
}
