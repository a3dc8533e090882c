/*
 * Builds a subscription device from XML and keeps its delivery mode. Both constructors set the
 * subtype to 0. The SAX handler then sets the subtype from the "fixed" attribute of a device_type
 * element and records whether an address path is defined. Elements named "oi" are passed to
 * handleOi.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class WebIServerSubscriptionDeviceImpl 
    extends WebDeviceImpl
    implements WebIServerSubscriptionDevice
{
    /**
     * Bitmask of delivery modes. The device lookup keeps this device when this value ANDed with
     * the requested mask is nonzero.
     */
    int deliveryMode;
    
    boolean _hasAddrDefined = false;
    
    /**
     * Stays empty unless a parsed device_type element has has_path true; then it holds that
     * element's "v" attribute, or "" if "v" is absent.
     */
    String _addrDefined = "";  
    
    public void setHasPath(boolean hasPath)
    {
    	_hasAddrDefined = hasPath;
    }
    
    public boolean hasPath()
    {
    	return _hasAddrDefined;
    }
    
    public String getPath()
    {
    	return _addrDefined;
    }
    
    WebIServerSubscriptionDeviceImpl(WebObjectsFactory objectsFactory, int subtype)
    {
        super(objectsFactory, subtype);
        // Resets the subtype to 0 whatever subtype was passed in; a later device_type element can
        // change it.
        this.setSubType(0);
    }
    
    WebIServerSubscriptionDeviceImpl(WebObjectsFactory factory, String ID)
    {
        super(factory, ID, 9);
        this.setSubType(0);
    }
 
    void init()
    {
    	// Do nothing here.
    }

	public int getSubtype()
    {
        return super.getSubTypeInternally();
    }

    public int getDeliveryMode()
    {
        return deliveryMode;
    }
    
    void setDeliveryMode(int deliveryMode)
    {
        this.deliveryMode = deliveryMode;
    }

    public WebSubscriptionDeliveryModeProperties getDeliveryModeProperties()
    {
        return null;
    }
    
    public WebSessionInfo getSessionInfo() 
    {
        return getFactory().getIServerSession();
    }
    
    public String getStringKey()
    {
        return this.getID();
    }

    protected AbstractHandler getStateHandler()
        throws UnsupportedOperationException
    {
        return new DeviceHandler();
    }

    void handleEmbedded(SAXSupport xmlStream)
    throws SAXException
    {
        xmlStream.pushContentHandler(new DeviceHandler());
    }

    public boolean htmlSwf() { return false; }
    
    class DeviceHandler extends AbstractHandler
    {
        protected void doStartElement(String namespaceURI, String localName, String qname, AttributesXt attrs)
            throws SAXException
        {
            if ("device_type".equals(localName))
            {
				// A missing or empty "fixed" gives subtype 0. Otherwise a true value gives 3 and
				// any other value gives 2.
				if (StringUtils.isEmpty(attrs.getValue("fixed")))
				{
					setSubTypeInternally(0); // no "fixed" attribute given
				}
				else 
				{
					boolean fixed = attrs.getBoolValue("fixed");
					setSubTypeInternally(fixed ? 3 : 2);
				}
            	
            	// A missing has_path counts as false, and then _addrDefined keeps whatever value
            	// it held before.
            	boolean hasPath = attrs.getBoolValue("has_path", false);
            	setHasPath(hasPath);
            	if (hasPath())
            	{            		
            		_addrDefined = attrs.getStrValue("v", "");
            	}
            }
            else if ("oi".equals(localName))
            {
                handleOi(parser, attrs);
            }
        }
        
        protected void doEndElement(String namespaceURI, String localName, String qname)throws Exception
        {
        }
        
    }

}
