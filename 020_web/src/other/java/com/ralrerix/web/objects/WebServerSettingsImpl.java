/*
 * Keeps a server definition's settings both in parse order and by numeric id, filling them from a
 * SAX stream and writing them back as XML. handleSS empties both collections and reads each s
 * element into a WebServerSettingImpl tied to the shared factory and owner definition.
 * buildXMLBody emits an ss element with a count followed by each setting's own body. The public
 * accessors only read the collections and, when FINE logging is on, trace entry and return.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import org.xml.sax.SAXException;

class WebServerSettingsImpl implements WebServerSettings
{

	private WebObjectsFactory factory;

	private WebServerDefImpl ownerServerDef;

	/**
	 * Settings in document order; size, get and elements read this list, and it can hold several
	 * entries that share one id.
	 */
	private ArrayList settingList;

	/**
	 * Maps each boxed id to its setting; with duplicate ids the last parsed setting wins, because
	 * put replaces the earlier value.
	 */
	private HashMap settingIDMap;

	private static final String CLASSNAME = "com.ralrerix.web.objects.WebServerSettingsImpl";

	WebServerSettingsImpl(WebObjectsFactory factory,
			WebServerDefImpl ownerServerDef)
	{
		this.factory = factory;
		this.ownerServerDef = ownerServerDef;

		settingList = new ArrayList();
		settingIDMap = new HashMap();
	}

	/**
	 * returns the size
	 * @return
	 */
	public int size()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "size", "ENTRY");
		}
		// The finally block logs the RETURN trace after the value is computed, whether the method
		// returns or throws.
		try
		{
			return settingList.size();
		} finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "size", "RETURN",
						String.valueOf(settingList.size()));
			}
		}
	} // size()

	/**
	 * returns an element of the list
	 * @param index
	 * @return
	 */
	public WebServerSetting get(int index)
	{
		WebServerSetting retval = null;
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY", String
					.valueOf(index));
		}
		try
		{
			// An index outside 0 to size()-1 throws from the list; retval then stays null, so the
			// finally block logs a null return.
			retval = (WebServerSetting) settingList.get(index);
			return retval;
		} finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "get", "RETURN", retval);
			}
		}
	}

	/**
	 * returns an element of the list
	 * @param id
	 * @return
	 */
	public WebServerSetting getItemByID(int id)
	{
		WebServerSetting retval = null;
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getItemByID", "ENTRY",
					String.valueOf(id));
		}
		try
		{
			// The int id is boxed to an Integer, which matches the boxed keys stored by
			// doStartElement.
			retval = (WebServerSetting) settingIDMap.get(id);
			// if the retval is null do not return 
			if (retval == null)
			{
				// A missing id throws instead of returning null, so callers that are unsure should
				// test with contains(id) first.
				throw new IllegalArgumentException("Item with id " + id
						+ " does not exist in the settings collection.");
			}
			return retval;
		} finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "getItemByID",
						"RETURN", retval);
			}
		}
	}

	/**
	 * Returns an enumeration for the list. 
	 * Elements will be casted to <code>WebServerSetting</code> 
	 * @return
	 */
	public Enumeration elements()
	{
		Enumeration retval = null;
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "elements", "ENTRY");
		}
		try
		{
			retval = Collections.enumeration(settingList);
			return retval;
		} finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "elements", "RETURN",
						retval);
			}
		}
	}

	/**
	 * checks to see if an item with the passed id is actually
	 * included into this collection.
	 * @param id
	 * @return
	 */
	public boolean contains(int id)
	{
	    boolean bContains = false;
	    if(Log.logger.isLoggable(Level.FINE)){
	    	Log.logger.logp(Level.FINE,CLASSNAME,"contains","ENTRY",
	    			String.valueOf(id));
	    }
		try{
			bContains = settingIDMap.containsKey(id);
			return bContains;
		}finally{
		    if(Log.logger.isLoggable(Level.FINE)){
		    	Log.logger.logp(Level.FINE,CLASSNAME,"contains","RETURN",
		    			String.valueOf(bContains));
		    }		
		}
	}

	void handleSS(SAXSupport ss) throws SAXSupportException
	{
		// Both collections are emptied first, so a second parse replaces the earlier settings
		// instead of appending to them.
		settingList.clear();
		settingIDMap.clear();

		new SSHandler(ss);
	} // handleSS

	void buildXMLBody(WebXMLBuilder bldr)
	{
		bldr.addChild("ss");
		// cn is the list size, so it counts every parsed s element, including any that share an
		// id.
		bldr.addAttribute("cn", String.valueOf(settingList.size()));
		for (int i = 0; i < settingList.size(); i++)
		{
			((WebServerSettingImpl) settingList.get(i)).buildXMLBody(bldr);
		}
		bldr.closeElements("ss", true);
	} // buildXMLBody

	private class SSHandler extends AbstractHandler
	{
		SSHandler(SAXSupport ss) throws SAXSupportException
		{
			super(ss);
		}

		protected void doStartElement(String namespaceURI, String localName,
				String qName, AttributesXt attrib) throws SAXException
		{
			// Only s elements at depth 1 become settings; everything else in the stream is
			// ignored.
			if (depth == 1)
			{
				if (localName.equals("s"))
				{
					// ix becomes the id key, dt the type and v the raw value string, all passed
					// unchanged to the new setting.
					int id = attrib.getIntValue("ix");
					int type = attrib.getIntValue("dt");
					String value = attrib.getValue("v");
					WebServerSettingImpl setting = new WebServerSettingImpl(
							factory, ownerServerDef, id, type, value);
					// Adding the setting to both collections lets index and id lookups return the
					// same object.
					settingList.add(setting);
					settingIDMap.put(id, setting);
				}
			}
		}

		protected void doEndElement(String namespaceURI, String localName,
				String qName) throws SAXException
		{
		}
	}

} // WebServerSettingsImpl
