package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.SAXException;

/**
 * 
 * Class to parse and handle Mobile template xml
 *
 */
class MobileTemplate 
{
	/**
	 * Axis ids are 1-based and the highest id doubles as the array length, so the ids 1..3 fill
	 * slots 0..2.
	 */
	static final int MobileAxisRows = 1;
	static final int MobileAxisColumns = 2;
	static final int MobileAxisPages = 3;
	static final int MobileNumberOfAxes = MobileAxisPages;

	static final String DEFAULT_TEMPLATE_ID = "0000";
    
	MobileTemplate()
	{
	    init();
	}
	
	private void init()
	{
		axisCollection = new MobileAxis[MobileNumberOfAxes];
	}
	
	// repository for axisCollection - never use directly, use getAxis(...), getRows(), getColumns(), getPages() instead
	private MobileAxis [] axisCollection;
	
	/**
	 * Given the axis number as input, returns the corresponding MobileAxis object, creating it on first use
	 * @param axisNumber - identifier for the particular axis, like rows, columns etc .. These are defined in this class as static variables
	 * @return MobileAxis - the axis for axisNumber
	 */
	MobileAxis getAxis(int axisNumber)
	{
	    // axisNumber must be in 1..MobileNumberOfAxes. Any other value, such as 0 or 4, throws
	    // ArrayIndexOutOfBoundsException. For example, pages (3) maps to slot 2.
	    MobileAxis anAxis = axisCollection[axisNumber-1];
	    
	    // Axes are created lazily, so repeated calls for the same number return the same instance.
	    if(anAxis == null)
	    {
			 // create the axis and add it if not there
	    	anAxis = new MobileAxis(axisNumber);
	    	axisCollection[axisNumber-1] = anAxis;
	    }
	    
	    return anAxis;
	}
	
	MobileAxis getRows()
	{	
		return getAxis(MobileAxisRows);
    }
    
	MobileAxis getPages()
	{	
	    return getAxis(MobileAxisPages);
    }

    MobileAxis getColumns()
    {	
        return getAxis(MobileAxisColumns);
    }

	// The XML tag <template> .. </template>
	private class TemplateHandler extends AbstractHandler
	{
		TemplateHandler(SAXSupport p) 
		{
        	super(p);
        }
        /** inherited */
		protected void doStartElement(String ns, String lName, String qName, AttributesXt attr) throws SAXException
        {
			// <axis id="1"> .. </axis>
			if("axis".equalsIgnoreCase(lName))
			{
				// The id attribute from the xml goes straight into getAxis, so an id outside 1..3
				// throws here.
				int axisId = attr.getIntValue("id");
		    	MobileAxis anAxis = getAxis(axisId);
				// The axis handles its own element with the same parser, so one axis element fills
				// the cached axis for that id.
				anAxis.handleAxis(parser, lName, attr);				
			}
        	
        }
	        
	protected void doEndElement(String ns, String lName, String qName) throws SAXException    
	{
		// dummy
	}
	};

    private String id;
    
    String getTemplateKey()
    {
        return id;
    }

	// The XML tag <template> .. </template>
	void handleTemplate(SAXSupport p, String lName, AttributesXt attr) throws SAXSupportException 
	{
		// When the id attribute is missing, the key falls back to DEFAULT_TEMPLATE_ID. This means
		// getKey and getTemplateKey hold a value once a template element has been handled.
		id = attr.getStrValue("id", DEFAULT_TEMPLATE_ID);
	    TemplateHandler th = new TemplateHandler(p);
	    // kick off the parsing ..  when th.endElement(...) is called, we can continue with whatever follows this point
	}
	
	
	void loadXML(String xml) throws SAXException
	{
	    SAXSupport sp = SAXSupport.getInstance();
	    
		// Each load uses a fresh StateHandler. Only template elements are acted on, and every
		// other element at this level is ignored.
		sp.parse(xml, new StateHandler());
	}
	
	private class StateHandler extends AbstractHandler
	{
		/** inherited */
		protected void doEndElement(String ns, String lName, String qName) throws Exception
        {
        }

		protected void doStartElement(String ns, String lName, String qName, AttributesXt attr) throws SAXException
        {
			// <template> .. </template>
        	if( "template".equalsIgnoreCase(lName)){            		
        		handleTemplate(parser, lName, attr);
        	}
        }		
	};
	
	String getKey() { return id; }
}
