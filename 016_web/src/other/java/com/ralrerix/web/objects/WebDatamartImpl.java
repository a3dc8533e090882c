package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Pending changes live in _changesMap, which is shared with the table object. Only non-empty
 * entries in that map are written by updateDelta.
 */
class WebDatamartImpl implements WebDatamart {

	static final String DATAMART_INFO = "datamartInfo";
	
	
	private WebPropertySetImpl _properties;
	private WebDatamartTableImpl _datamartTable;
	private WebObjectInfo _dbRole;
	private HashMap _changesMap;
	private WebReportInstanceImpl _ownerInstance;
	private boolean _markedForConversion;	

	private static final String CLASSNAME = "com.ralrerix.web.objects.WebDatamartImpl";
	private DmtHandler _handler;
	private static final String DBROLE_ID = "dbrole_id";
	
	WebDatamartImpl( WebReportInstanceImpl ownerInstance)
	{
		_ownerInstance = ownerInstance;
		// The map is created before the table because the table records its own changes into the
		// same map.
		_changesMap = new HashMap();
		// create dmt table
		_datamartTable = new WebDatamartTableImpl(_changesMap);						        	
	}		
	
	void markForConversion()	
	{
		_markedForConversion = true;
	}				
	
	boolean isModified()
	{		
		// The datamart counts as modified if it is new (marked for conversion) or if any change is
		// pending from the table or the DB role.
		return _markedForConversion || ( _changesMap!=null && _changesMap.size() > 0);				
	}
	
	/** 
	 * Returns the DBRole that will be used 
	 */
	public WebObjectInfo getDBRole() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getDBRole", "Property value", _dbRole); 
		
		return _dbRole;
	}

	// ==================================Inner Interface==============
	/**
	 * Returns the property set of the DataMart.
	 */
	public WebPropertySet getProperties() throws WebObjectsException {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getProperties", "Property value", _properties); 
		
		return _properties;
	}

	/**
	 * return the Table for the DataMart.
	 */
	public WebDatamartTable getTable() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getTable", "Property value", _datamartTable); 
		
		return _datamartTable;
	}

	
	/** 
	 * Sets the DB Role that will be used to create the Datamart
	 */
	public void setDBRole(WebObjectInfo argDBRole) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "setDBRole", "Property value", argDBRole); 
		
		if(argDBRole == null)
		{
			IllegalArgumentException exception = new IllegalArgumentException("Null DB Role passed");
			Log.logger.logp(Level.WARNING, CLASSNAME, "setDBRole", "EXCEPTION", exception);
				
			throw exception;
		}
		_dbRole = argDBRole; 
		// The role ID is recorded so that saveChanges writes a "dbrole_id" element. Assigning the
		// same role again records it again.
		_changesMap.put(DBROLE_ID,(String)argDBRole.getID());
	}
		

	// ========================================Helper methods =====================	
	
	/**
	 * creates a delta to save changes this object has performed
	 * 
	 * @param builder 
	 */
	void updateDelta(XMLBuilder builder) {
		// Validation runs first, so a new datamart without a table name or DB role throws before
		// anything is added to the builder.
		assertConversionRequirements();
		saveChanges(builder);										
	}	
	
	/**
	 * Each key becomes an element name with its value as text. Null or empty values are skipped.
	 * HashMap order is unspecified, so element order can vary between calls.
	 */
	private void saveChanges(XMLBuilder builder) {
		if (_changesMap != null) {
			Set s = _changesMap.keySet();
			Iterator p = s.iterator();

			while (p.hasNext()) {
				Object val = null;
				String key = (String) p.next();
				if (key != null ) {
					String strvalue = (String) _changesMap.get(key);
					if(strvalue != null && strvalue.length() > 0)
					{
	    				
	    				builder.addChild(key).addText(strvalue).closeElement();		
	    				
					}
					
				}
			}
		
		}
	}

	/**
	 * Asserts that the required fields of the Datamart are not null. In a
	 * Datamart context this means that the table name and the DBRole should
	 * not be null.
	 * 
	 * @exception WebObjectsRuntimeException
	 *                If the Datamart Table Name or DBRole is null or empty
	 */
	void assertConversionRequirements() throws WebObjectsRuntimeException {

		// These checks apply only to a datamart marked for conversion. An existing one passes with
		// no table name or role.
		if (_markedForConversion) {
			if (_datamartTable.getName() == null || _datamartTable.getName().trim().length() == 0) {
				WebObjectsRuntimeException exception = new WebObjectsRuntimeException("Required field : Datamart Table Name : " + "not specified.");
				Log.logger.logp(Level.WARNING, CLASSNAME, "assertConversionRequirements", "EXCEPTION", exception);

				throw exception;
			}

			if (_dbRole == null) {
				WebObjectsRuntimeException exception = new WebObjectsRuntimeException("Required field : DB Role : "
						+ "not specified.");
				Log.logger.logp(Level.WARNING, CLASSNAME, "assertConversionRequirements", "EXCEPTION", exception);

				throw exception;
			}
		}
	}

	// ==================================BUILDER AND PARSER =============

	void doStart(SAXSupport parser, String name, Attributes atts)
			throws SAXException {
		// The handler is created once; on later starts it is pushed again
		if (_handler == null) {
			_handler = new DmtHandler(parser);
		} else {
			parser.pushContentHandler(_handler);
		}

		// The handler receives the current start element directly, so the attributes of the tag
		// that triggered this call are processed.
		_handler.doStartElement(null, name, null, atts);
	}
	
	/**
	 * 
	 * This is where the state will be drawn on the xmlBuilder
	 * @param builder
	 */
	void doXMLState(WebXMLBuilder builder) {
		// Writing isState="1" makes a later parse take the state branch, which puts the DB role
		// back into the change map.
		builder.addAttribute("isState", "1");
		builder.addAttribute("isNew", _markedForConversion ? "1" : "0");
		builder.addChild("dmt");
		
		_datamartTable.saveAttributesForState(builder);
				
		// "dbr" is written only when a role was set or restored from state, as its ID in text
		// content.
		if( _changesMap.containsKey(DBROLE_ID) == true)
			builder.addChild("dbr").addText(_dbRole.getID()).closeElement();
		
		builder.closeElement();
	}
	
	// ========================================HANDLER ==============

	private class DmtHandler extends AbstractHandler {
		boolean isState = false;

		public DmtHandler(SAXSupport parser) {
			super(parser);

		}

		protected void doStartElement(String sUri, String sLocalName,
				String sQName, Attributes attrs) throws SAXException {
			String name = sLocalName;
			/**
			 * Example Output: <datamartInfo isState="0" isNew="0"><entryType
			 * name="UNSPECIFIED" type="UNSPECIFIED" /><prs did="-1"> <p
			 * typ="Date" pid="DS_CATCANCRTDATE" name="Date of creating
			 * category"> Tue Mar 23 00:00:00 EST 1999</p> </prs><dmt tnm=
			 * "sample_table" oid="@0" /><dbr rfd="@22" /></datamartInfo>
			 */
			if (DATAMART_INFO.equals(name)) { // datamartInfo, normally the
												// root tag.
				isState = "1".equals(attrs.getValue("isState"));
				// This restores the new-datamart flag, which re-enables the conversion checks.
				_markedForConversion = "1".equals(attrs.getValue("isNew"));
			} else if ("dmt".equals(name)) { // dmt
				_datamartTable.loadProperties(attrs, isState);
			} else if ("dbr".equals(name)) { // dbr
				// The role is resolved by reference through the owner's dependents. It counts as a
				// pending change only when loading state, so a plain parse leaves isModified
				// false.
				_dbRole = _ownerInstance.getDependentContainer().getDependent(attrs
						.getValue("rfd"));
				if (isState) {
					_changesMap.put(DBROLE_ID, (String)_dbRole.getID());
				}
			} else if ("prs".equals(name)) {
				// Each "prs" element replaces the previous property set.
				_properties = new WebPropertySetImpl(_ownerInstance
						.getWebObjectsFactory(), attrs
						.getValue("did"));
				_properties.handlePrs(parser, attrs);				
			} 

		}
		
		protected void doEndElement(String sUri, String sLocalName,
				String sQName) throws Exception {

		}

	}



}
