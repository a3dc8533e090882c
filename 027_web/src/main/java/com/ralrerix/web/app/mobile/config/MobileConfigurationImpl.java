/*
 * Holds one mobile configuration: its name, identifier, device type, counter and demo flag, plus
 * link properties and connectivity settings. The factory creates a subclass for the device type
 * and calls loadFromXML with the root element's attributes. That method reads the attributes, then
 * pushes ConfigurationHandler, which passes the connectivity and link child elements to their
 * objects. getBlockRepresentation later writes the same values out as block properties, with
 * nested blocks for the two settings objects. Subclasses supply getCopy, and the copy constructor
 * copies the two settings objects through their own getCopy.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLServerSession;

import org.xml.sax.SAXException;

/**
 * A MobileConfigurationImpl represents an iPhone/BB configuration deployment
 * object, loaded from XML and turned into a block.
 */

abstract class MobileConfigurationImpl
{
	/**
	 * One server session shared by every instance; it is used only to read the Web API version
	 * written into each block.
	 */
	private static final IDSSXMLServerSession servSession = DSSXMLClassFactory.getServerSessionInstance(); 
	private final int DEFAULT_COUNTER = 0;
	private final boolean DEFAULT_IS_DEMO = false;

    private String _name;
    private String _id;
    private int _deviceType = MobileConfigurationConstants.DEFAULT_DEVICE_TYPE; //device type of config blocks
    private int _counter = DEFAULT_COUNTER;
    
    /**
     * Not final, unlike _connectivitySettings, because setLinkProperties can replace it.
     */
    private LinkPropertiesImpl _linkProps; 

    private final ConnectivitySettingsImpl _connectivitySettings;
    
    private boolean _isDemo = DEFAULT_IS_DEMO; 
 
    protected MobileConfigurationImpl(int deviceType)
    {
    	_deviceType = deviceType;
    	_linkProps = new LinkPropertiesImpl();
    	_connectivitySettings = new ConnectivitySettingsImpl();
    }
    
    /**
     * Strings and primitives are copied by assignment, while the two settings objects are copied
     * through getCopy, so the copy does not hold the source's settings objects.
     */
    protected MobileConfigurationImpl(MobileConfigurationImpl src)
    {
    	_name = src._name;  
    	_id = src._id;  
    	_deviceType = src._deviceType;  
    	_counter = src._counter;
    	_isDemo = src._isDemo;
    	_linkProps = src._linkProps.getCopy();
    	_connectivitySettings = src._connectivitySettings.getCopy();
    }
    
    // retrieve the String ID representing this deployed configuration.
    public String getID()
    {
        return _id;
    }

    void setID(String id)
    {
        _id = id;
    }

    // retrieve the name of this mobile configuration.
    public String getName()
    {
        return _name;
    }
    
    void setName(String name)
    {
        _name = name;
    }

    // retrieve the device type of this mobile configuration.
    public int getDeviceType()
    {
        return _deviceType;
    }
    
    void setDeviceType(int cnfDeviceType)
    {
        _deviceType = cnfDeviceType;
    }
    
    void setCounter( int newCounter)
    {
    	_counter = newCounter;
    }

    int getCounter( )
    {
    	return _counter;
    }
    
    LinkPropertiesImpl getLinkProperties()
    {
    	return _linkProps;
    }

    void setLinkProperties(LinkPropertiesImpl newLinkProperties)
    {
    	_linkProps = newLinkProperties;
    }
    
    ConnectivitySettingsImpl getConnectivitySettings()
    {
    	return _connectivitySettings;
    }
    
    abstract MobileConfigurationImpl getCopy();

	/**
	 * The device type read here overrides the value passed to the constructor, with the same
	 * default of 1 when absent; the counter defaults to 0 and the demo flag to false.
	 */
	protected void loadAttributes(SAXSupport parser, String localName, AttributesXt atts) throws SAXException
	{
		_name = atts.getValue(MobileConfigurationConstants.ATTR_NAME);
		_id = atts.getValue(MobileConfigurationConstants.ATTR_CONFIGURATION_ID);
		_deviceType = atts.getIntValue(MobileConfigurationConstants.ATTR_DEVICE_TYPE, MobileConfigurationConstants.DEFAULT_DEVICE_TYPE);
		_counter = atts.getIntValue(MobileConfigurationConstants.ATTR_COUNTER, DEFAULT_COUNTER);
		_isDemo = XMLHelper.getBoolValue(atts, MobileConfigurationConstants.ATTR_IS_DEMO_CONFIG, DEFAULT_IS_DEMO);
	}
    
	/**
	 * Attributes must be read before the handler is pushed, since the pushed handler receives the
	 * root's child elements, not the root's attributes.
	 */
	void loadFromXML(SAXSupport parser, String localName, AttributesXt atts) throws SAXException
	{
		loadAttributes(parser, localName, atts);
		parser.pushContentHandler(new ConfigurationHandler());
	}

	Block getBlockRepresentation(BlockGenerationContext context)
    {
        // establish a new block
        Block block = context.getBlockFactory().newBlock();

        // establish the top level annotation group for this block
        block.getAnnotationGroups(true).getGroup("xml",true).addAnnotation("elementName").setValue(MobileConfigurationConstants.ELT_CONFIGURATION);
        
        block.setOrCreateProperty(MobileConfigurationConstants.ATTR_NAME, "String", _name);
        block.setOrCreateProperty(MobileConfigurationConstants.ATTR_CONFIGURATION_ID, "String", _id);
        // The version comes from the context, not from CURRENT_BLOCK_VERSION directly.
        block.setOrCreateProperty(MobileConfigurationConstants.ATTR_VERSION, "Integer", context.getBlockVersion());
        block.setOrCreateProperty(MobileConfigurationConstants.ATTR_BUILD, "String", servSession.GetWebAPIVersion());
        block.setOrCreateProperty(MobileConfigurationConstants.ATTR_DEVICE_TYPE, "Integer", _deviceType);
        block.setOrCreateProperty(MobileConfigurationConstants.ATTR_COUNTER, "Integer", _counter);

        // Writing the flag only when true keeps non-demo blocks free of it, so a reader must treat
        // its absence as false.
        if (_isDemo)
        {
        	block.setOrCreateProperty(MobileConfigurationConstants.ATTR_IS_DEMO_CONFIG, "Boolean", _isDemo);
        }
        
        block.setOrCreateProperty(MobileConfigurationConstants.ELT_LINK, "Block", _linkProps.getBlockRepresentation(context));        

        block.setOrCreateProperty(MobileConfigurationConstants.ELT_CONNECTIVITY_SETTINGS, "Block", _connectivitySettings.getBlockRepresentation(context));

        return( block );
    }


	//------------------------------------------------------------
	// INNER CLASS: ConfigurationHandler
	//------------------------------------------------------------
	protected class ConfigurationHandler extends AbstractHandler
	{
		protected void doStartElement(String uri, String localName, String qName, AttributesXt atts) throws Exception
		{
			// Depth 1 here is a direct child of the configuration element; deeper elements and
			// children other than the two below are skipped.
			if( depth != 1 )
			{
				return;
			}

			if( localName.equals( MobileConfigurationConstants.ELT_CONNECTIVITY_SETTINGS ))
			{
				// Loads into the existing final object, so the settings built in the constructor
				// are filled in place.
				_connectivitySettings.loadFromXML(parser, localName, atts);
			}
			else if( localName.equals( MobileConfigurationConstants.ELT_LINK ))
			{
				_linkProps.loadFromXML(parser, localName, atts);
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws Exception
		{
			;// do nothing
		}
	}    

}
