/*
 * Builds an ordered list of page-by units, either from a live report instance or from XML written
 * earlier, and turns that list back into XML. From an instance, it walks the first page-header
 * chain of the result grid one level at a time and makes one PageByUnit per level. From XML, a SAX
 * handler makes one unit per pageByUnit element. buildXML writes a pageby root holding one child
 * per unit. isInPageBy matches report objects against the units and may set an rfd value on a
 * unit, which changes the attributes that unit later writes.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebTemplateUnit;

import java.util.ArrayList;

import org.xml.sax.SAXException;

/** Represents page-by definition structure in report pages
 */
public class PageByInfo
{
    /**
     * Holds PageByUnit objects in creation order: header-chain order, outermost level first, when
     * read from an instance, or document order when parsed from XML.
     */
    private ArrayList _pageByUnits;
    
    /** Creates new PageByInfo based on info from report instance
     * @param wri report instance
     * @throws WebObjectsException 
     */
    public PageByInfo(WebReportInstance wri) throws WebObjectsException
    {
        _pageByUnits = new ArrayList();
        // The list must exist before readFromInstance, because that method only appends to it.
        readFromInstance(wri);
    }
    
    /** Creates new PageByInfo from xml
     * @param xmlString xml to be parsed
     * @throws SAXException
     */
    PageByInfo(String xmlString) throws SAXException
    {
        loadFromXml(xmlString);
    }

    /**
     * Loads the pageby info from an XML string
     * @param xmlString the string containing the XML data
     * @throws SAXException if error occurs on parsing XML data
     */
    private void loadFromXml(String xmlString) throws SAXException
    {
    	// Only a non-empty string is parsed; the handler appends to the list created just below.
    	if (StringUtils.isNotEmpty(xmlString))
    	{
	        _pageByUnits = new ArrayList();
	        SAXSupport saxSup = SAXSupport.getInstance();
	        saxSup.parse(xmlString, new PageByInfoHandler());
    	}
    }
        
    private void readFromInstance(WebReportInstance wri) throws WebObjectsException
    {
        // A report with no template, or with a template that has no pages, leaves the list empty
        // and never touches the results grid.
        if (wri.getTemplate() == null)
        {
            return;
        }
        
        if (wri.getTemplate().getPages().size() == 0)
        {
            return;
        }
        
        WebReportGrid rg = wri.getResults().getWebReportGrid();
        if (rg.getPageHeaders().size() > 0)
        {
            // Only the first page-header entry is read. Each level reaches the next through its
            // current element's children, and the loop ends when getChildren returns null. For
            // example, two page-by attributes give two units, outer first.
            WebHeaders hdrs = (WebHeaders)rg.getPageHeaders().get(0);
            while (hdrs != null) 
            {
                WebHeader currentElement = hdrs.getCurrentElement();
                // The template unit is taken from the current element's title; PageByUnit reads
                // its position and unit type from it.
                WebTemplateUnit pbUnit = currentElement.getTitle().getWebTemplateUnit();
                
                PageByUnit pbu = new PageByUnit(
                        pbUnit, 
                        hdrs);
                // Records the element selected at this level; isInPageBy later searches this id
                // for units of type 3.
                pbu.setCurrentElementId(hdrs.getCurrentElement().getWebElement().getID());
                pbu.setCurrentElementName(hdrs.getCurrentElement().getDisplayName());
                
                this._pageByUnits.add(pbu);
                
                hdrs = currentElement.getChildren(); 
            } 
        }
    }
    
    /** Creates xml from pageby definition
     * @return xml created from pageby definition
     */
    public String buildXML()
    {
        // The public form writes element ids unchanged, with no reduction and no hbid handling.
        return buildXML(false, false);
    }
    
    /** Creates xml from pageby definition
     * @param inReduceIds if true then reduce id on elements
     * @return xml created from pageby definition
     */
    String buildXML(boolean inReduceIds, boolean inHbid)
    {
        // With no units, nothing is added and the result is an empty string.
        StringBuffer strRet = new StringBuffer();
        
        XMLBuilder xmlBld = new XMLBuilder(strRet);
        
        if (_pageByUnits.size() > 0)
        {
            // cn holds the unit count, for example 2 when there are two levels.
            xmlBld.addChild("pageby")
                    .addAttribute("cn", _pageByUnits.size());

            for (int i = 0; i < _pageByUnits.size(); i++) 
            {
                ((PageByUnit)_pageByUnits.get(i))
                    .buildXML(xmlBld, inReduceIds, inHbid);
                // PageByUnit.buildXML opens its pageByUnit element but leaves it open, so each one
                // is closed here; the closeElement after the loop ends the pageby root.
                xmlBld.closeElement();
            }
            xmlBld.closeElement();
        }
        return strRet.toString();
    }
    
    /** Returns true, if Web object is in page-by
     * @param wo Web object
     * @param inAddRfd value for adding rfd for that object
     * @return true if object is in page-by else false
     */
    boolean isInPageBy(WebObjectInfo wo, int inAddRfd)
    {
        // The loop does not stop at the first match, so every matching unit is updated.
        boolean bInPb = false;
        
        for (int i = 0; i < this._pageByUnits.size(); i++) 
        {
            PageByUnit _pbu = (PageByUnit)this._pageByUnits.get(i);

            // A unit not of type 3 matches when its id equals the object id, ignoring case. It
            // then takes inAddRfd, which makes its XML write rfd in place of id, tp and name.
            if (_pbu.getUnitType() != 3
                    && _pbu.getId().equalsIgnoreCase(wo.getID()))
            {
                _pbu.setRfd(inAddRfd);
                bInPb = true;
            }
            // A type 3 unit has no id, so it matches when the object id occurs anywhere inside its
            // current element id; its rfd is left as it is.
            if ((_pbu.getUnitType() == 3) 
                    && _pbu.getCurrentElementId().indexOf(wo.getID()) >= 0)
            {
                bInPb = true;
            }
        }
        
        return bInPb;
    }
    
    /**
     * 
     * @return true if at least one metrics on page by
     */
    public boolean hasMetricsOnPageBy()
    {
        boolean hasMetrics = false;
        
        // Stops at the first unit of type 3, the type this method counts as a metric.
        for (int i = 0; i < _pageByUnits.size(); i++) 
        {
            if (((PageByUnit)_pageByUnits.get(i)).getUnitType() == 3)
            {
                 hasMetrics = true;
                 break;
            }
        }
        return hasMetrics;
    }

    int size()
    {
        return _pageByUnits.size();
    }
    
    PageByUnit get(int inIndex)
    {
        return (PageByUnit)this._pageByUnits.get(inIndex);
    }
    
    /**
     * Reacts only to start tags named pageByUnit, in any letter case; the pageby root, other tags
     * and all end tags are ignored.
     */
    class PageByInfoHandler extends AbstractHandler
    {
        protected void doStartElement(String uri, String localName, String qName,
                AttributesXt attributes) throws SAXException
        {
            if (localName.equalsIgnoreCase("pageByUnit"))
            {
                PageByUnit pbu = new PageByUnit();
                pbu.handleAttrs(attributes);
                _pageByUnits.add(pbu);
            }
        }
        
        protected void doEndElement(String uri, String localName, String qName) throws SAXException
        {
        }
    }
    
    /**
     * One page-by level: template position, unit type, object id and type, the selected element's
     * id and name, and an optional rfd.
     */
    static class PageByUnit
    {
        private int position;
        
        private int unitType;
        
        private String id;
        private int type;

        private String name;
        private String ceid;
        private String cename;
        /**
         * -1 means no rfd has been set; buildXML then writes id, tp and name instead.
         */
        private int rfd = -1;
        
        PageByUnit(){}
        
        PageByUnit(WebTemplateUnit inWtu, WebHeaders inHdrs)
        {
            this();
            setPosition(inWtu.getPosition());
            // For unit type 2, the object comes from the current element's target and the unit is
            // stored as type 1. If the target is null, id and type stay unset and the unit type
            // stays 0.
            if (inWtu.getUnitType() == 2)
            {
                WebObjectInfo wo = inHdrs.getCurrentElement().getTarget();
                if (wo != null)
                {
                    setId(wo.getID());
                    setType(wo.getType());
                    setUnitType(1);
                }
            }
            else
            {
                // Units of other types except 3 take their id and type from the template unit.
                // Type 3 keeps no id, matching how handleAttrs and isInPageBy treat it.
                if (inWtu.getUnitType() != 3)
                {
                    setId(ReportTransformHelper.getObjectIDInfo(inWtu));
                    setType(ReportTransformHelper.getWebObjectInfo(inWtu).getType());
                }
                setUnitType(inWtu.getUnitType());
            }
        }
        
        private void setPosition(int inPos)
        {
            this.position = inPos;
        }
        
        int getPosition()
        {
            return this.position;
        }
        
        private void setId(String inId)
        {
            this.id = inId;
        }
        
        String getId()
        {
            return this.id;
        }
        
        void setCurrentElementId(String inId)
        {
            this.ceid = inId;
        }

        String getCurrentElementId()
        {
            return this.ceid;
        }
        
        private void setCurrentElementName(String inName)
        {
            this.cename = inName;
        }

        String getCurrentElementName()
        {
            return this.cename;
        }
        
        private void setUnitType(int inUnitType)
        {
            this.unitType = inUnitType;
        }
        int getUnitType()
        {
            return this.unitType;
        }
        
        private void setName(String inName)
        {
            this.name = inName;
        }
        private String getName()
        {
            return this.name;
        }
        
        int getType()
        {
            return this.type; 
        }
        
        private void setType(int inType)
        {
            this.type = inType;
        }
        private void setRfd(int inRfd)
        {
            this.rfd = inRfd;
        }

        private void buildXML(XMLBuilder xmlBld, boolean inReduceIds, boolean inHbid)
        {
            xmlBld.addChild("pageByUnit")
                .addAttribute("pos", getPosition());
            // A set rfd replaces the id, tp and name attributes; pos, unit_type, ceid and cename
            // are always written.
            if (this.rfd != -1)
            {
                 xmlBld.addAttribute("rfd", this.rfd);
            }
            else
            {
                xmlBld.addAttribute("id", getId());
                xmlBld.addAttribute("tp", getType());
                xmlBld.addAttribute("name", getName());
            }
            xmlBld.addAttribute("unit_type", getUnitType());
            String ceid = getCurrentElementId(); 
            // With inReduceIds, WebElementHelper shortens the element id using the same hbid flag;
            // the prefix check below then runs on the shortened id.
            if (inReduceIds) 
            {
                ceid = WebElementHelper.reduceElementID(getCurrentElementId(), inHbid);
            }
            if (inHbid) 
            {
                if (ceid.startsWith("BB"))
                {
                    // drop the fixed-length hbid prefix of the element id
                    ceid = ceid.substring(35);
                }
            }
            xmlBld.addAttribute("ceid", ceid);
            xmlBld.addAttribute("cename", getCurrentElementName());
        }

        /**
         * Reads back the attributes that buildXML writes. ceid and cename default to empty, and
         * id, tp and name are read only for units not of type 3. rfd is not read, so parsed units
         * keep -1 and write id, tp and name again.
         */
        private void handleAttrs(AttributesXt inAttrs) throws SAXSupportException
        {
            setPosition(inAttrs.getIntValue("pos"));
            setCurrentElementId(inAttrs.getStrValue("ceid", ""));
            setCurrentElementName(inAttrs.getStrValue("cename", ""));
            setUnitType(inAttrs.getIntValue("unit_type"));
            if (getUnitType() != 3)
            {
                setId(inAttrs.getStrValue("id"));
                setType(inAttrs.getIntValue("tp"));
                setName(inAttrs.getStrValue("name", null));
            }
        }
    }
}
