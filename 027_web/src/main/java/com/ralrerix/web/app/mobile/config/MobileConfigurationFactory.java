/*
 * Builds a MobileConfigurationImpl from configuration XML given as a string or a Reader. Each call
 * creates a fresh MobileConfigurationHandler and lets SAXSupport drive it. When the handler sees
 * the root configuration element, it picks the concrete class from the device type attribute and
 * hands the parser to that object, which pushes its own handler for the nested content. Parse
 * failures are logged at SEVERE and rethrown wrapped in MobileConfigurationException.
 */
package com.ralrerix.web.app.mobile.config;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.io.IOException;
import java.io.Reader;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The Mobile configuration factory builds a mobile configuration object from
 * its configuration XML.
 */
class MobileConfigurationFactory
{

    private final static String CLASS_NAME = "com.ralrerix.web.app.mobile.config.MobileConfigurationFactory";
    /**
     * Created when the class is loaded; the factory holds no per-call state, since each parse gets
     * its own handler, so this one instance can be shared.
     */
    private static MobileConfigurationFactory singleton = new MobileConfigurationFactory();

    private MobileConfigurationFactory()
    {
    }

    public static MobileConfigurationFactory getInstance()
    {
        return singleton;
    }

    // Create a new mobile configuration instance from the given configuration XML.
    public MobileConfigurationImpl newMobileConfiguration(String configXML)
    throws MobileConfigurationException
    {
        try
        {
            MobileConfigurationHandler configHandler = new MobileConfigurationHandler();
            SAXSupport.getInstance().parse(configXML, configHandler);
            // Returns null when the document's root element is not the configuration element,
            // because the handler creates _config only there.
            return configHandler.getConfig();
        }
        catch (SAXException saxe)
        {
            MobileConfigurationException parseExc = new MobileConfigurationException("Error parsing configuration XML: \"" + saxe.getMessage(), saxe);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getConfigurationInternal", parseExc.getMessage(), parseExc);
            throw parseExc;
        }

    }

    // Create a new mobile configuration instance from the configuration XML read from the given reader.
    public MobileConfigurationImpl newMobileConfiguration(Reader configReader)
    throws MobileConfigurationException
    {
        try
        {
            MobileConfigurationHandler configHandler = new MobileConfigurationHandler();
            // Unlike the String variant, this one also catches IOException from reading the stream
            // and wraps it the same way.
            SAXSupport.getInstance().parse(new InputSource(configReader), configHandler);
            return configHandler.getConfig();
        }
        catch (IOException ioe)
        {
            MobileConfigurationException parseExc = new MobileConfigurationException("Error parsing configuration XML: \"" + ioe.getMessage(), ioe);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getConfigurationInternal", parseExc.getMessage(), parseExc);
            throw parseExc;
        }
        catch (SAXException saxe)
        {
            MobileConfigurationException parseExc = new MobileConfigurationException("Error parsing configuration XML: \"" + saxe.getMessage(), saxe);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "getConfigurationInternal", parseExc.getMessage(), parseExc);
            throw parseExc;
        }

    }

    private class MobileConfigurationHandler extends AbstractHandler
    {
        private MobileConfigurationImpl _config;
        
        public MobileConfigurationImpl getConfig()
        {
        	return _config;
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt atts) throws Exception
		{
			// Depth 1 is the document's root; any deeper element, and a root with another name, is
			// ignored by this handler.
			if( depth != 1 || !localName.equals(MobileConfigurationConstants.ELT_CONFIGURATION) )
			{
				return;
			}

			int deviceType = atts.getIntValue(MobileConfigurationConstants.ATTR_DEVICE_TYPE, MobileConfigurationConstants.DEFAULT_DEVICE_TYPE);

	        // device type 5 is BlackBerry
	        switch( deviceType )
	        {
	        case 5:
	        	_config = new BlackBerryConfigurationImpl();
	        	break;
	        default:
	        	_config = new NonBlackBerryConfigurationImpl(deviceType);
	        	break;
	        }

			// loadFromXML reads the root's attributes and pushes the configuration's own handler,
			// so the elements inside the root reach the new object rather than this handler.
			_config.loadFromXML(parser, localName, atts);
		}

        protected void doEndElement(String uri, String localName, String qName) throws Exception
		{
			;// do nothing
		}
    
    }
}
