/*
 * Describes a drill started from a point on a graph and writes it into a request as XML. The pixel
 * position, optional graph size and drill path key are set through setters, or x and y are read
 * from a gd element by handleGd. buildHeader then emits, in order, a gd element with the position,
 * size and dots-per-inch preference, the dru and dpoi elements decoded from the drill path key,
 * and a da element carrying the keep-original flag.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.preferences.Preferences;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class WebGraphCoordinatesDrillActionImpl extends WebDrillActionImpl implements WebGraphCoordinatesDrillAction
{

    /**
     * Pixel position of the drill point; both default to 0 and are always written.
     */
    private int xPixel = 0, yPixel = 0;
    /**
     * Written only when both are positive.
     */
    private int graphWidth = 0, graphHeight = 0;
    
    /**
     * Token string holding the path index and drill unit, optionally followed by the fa and fps
     * values; decoded by buildDrillUnitAndPathIndex.
     */
    private String drillPathKey;

    private static final String CLASSNAME = WebGraphCoordinatesDrillActionImpl.class.getName();
    
    WebGraphCoordinatesDrillActionImpl(WebObjectsFactory factory, WebViewInstanceImpl instance, int actionType)
    {
        super(factory, instance, actionType);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebGraphCoordinatesDrillAction#setXPixel(int)
     */
    public void setXPixel(int value)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setXPixel", "Property value", String.valueOf(value));
        xPixel = value;

    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebGraphCoordinatesDrillAction#setYPixel(int)
     */
    public void setYPixel(int value)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setYPixel", "Property value", String.valueOf(value));
        yPixel = value;

    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebGraphCoordinatesDrillAction#getXPixel()
     */
    public int getXPixel()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getXPixel", "Property value", String.valueOf(xPixel));
        return xPixel;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebGraphCoordinatesDrillAction#getYPixel()
     */
    public int getYPixel()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getYPixel", "Property value", String.valueOf(yPixel));
        return yPixel;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebGraphCoordinatesDrillAction#setGraphHeight(int)
     */
    public void setGraphHeight(int height)
    {
        graphHeight = height;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebGraphCoordinatesDrillAction#setGraphWidth(int)
     */
    public void setGraphWidth(int width)
    {
        graphWidth = width;
    }
    
    void buildDAAttributesForHeader(XMLBuilder xml)
    {
        // kt is written only when thresholds are kept; otherwise the attribute is absent rather
        // than false.
        if(keepThresholds)
        {
            xml.addAttribute("kt", VALUE_TRUE, false);
        }
    }

    void buildHeader(XMLBuilder xml) throws WebObjectsException
    {
        xml.addChild("gd");
        
        buildDAAttributesForHeader(xml);
        xml.addAttribute("x", String.valueOf(xPixel), false);
        xml.addAttribute("y", String.valueOf(yPixel), false);
        // For example, width 400 and height 0 writes neither attribute, so a partial size never
        // reaches the request.
        if(graphWidth > 0  && graphHeight > 0)
        {
            xml.addAttribute("width", String.valueOf(graphWidth), false);
            xml.addAttribute("height", String.valueOf(graphHeight), false);
        }
        // The value is null when there is no factory, session or preferences.
        xml.addAttribute("dots_per_inch", getDpiPreferenceValue());
        
        xml.closeElement();
        
        buildDrillUnitAndPathIndex(xml);
        
        xml.addChild("da");

        if(keepOriginal) 
        {
            xml.addAttribute("ko", VALUE_TRUE, false);
        }
        
        xml.closeElement();
    }

    /**
     * Each missing link among the factory, its session and its preferences returns null instead of
     * failing.
     */
    private String getDpiPreferenceValue()
    {
        String dpi = null;
        if (factory == null)
            return dpi;
        if (factory.getIServerSession() == null)
            return dpi;
        Preferences pref = factory.getPreferences();
        if (pref == null)
            return dpi;
        dpi = pref.getValue("dpiConversion");
        return dpi;
    }
    
    /**
     * Splits the drill path key into integers and writes them as the
     * drill unit and drill path index elements.
     * @param xml
     */
    private void buildDrillUnitAndPathIndex(XMLBuilder xml)
    {
        // Without a key, neither dru nor dpoi is written.
        if(!StringUtils.isNotEmpty(drillPathKey))
            return;

        FlatStateTokenizer st = new FlatStateTokenizer(drillPathKey);

        int fa = -1;
        int fps = -1;
        
       int path_index = -1;
       int drill_unit = -1;
            
        // The first token is the path index and the second the drill unit; tokens 2 then 5 produce
        // a dpoi with drpr 5 and dpi 2.
        path_index = st.nextInt();
        drill_unit = st.nextInt();

        xml.addChild("dru");
        // A third token means fa and fps follow; otherwise dru is written with no attributes.
        if (st.hasMoreTokens())
        {
            fa = st.nextInt();
            fps = st.nextInt();
            xml.addAttribute("fa", fa).addAttribute("fps", fps);
        }
        xml.closeElement();
        
        xml.addChild("dpoi")
        .addAttribute("drpr", drill_unit)
        .addAttribute("dpi", path_index)
        .closeElement();
    }

    void handleGd(SAXSupport sax, Attributes attributes) throws SAXException
    {
        // A missing x or y reads as 0, matching the field defaults.
        xPixel = SAXSupport.getIntAttribute("gd", attributes,
        "x", 0);
        
        yPixel = SAXSupport.getIntAttribute("gd", attributes,
        "y", 0);
        
    }
    
    //Sets drillPathKey
    public void setDrillPathKey(String key) {
        this.drillPathKey = key;
    }
}
