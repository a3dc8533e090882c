/*
 * Reads statistics settings from a parsed server response and turns them into boolean flags that
 * the getters return or combine. Each flag starts false. A flag changes only when a "ps",
 * "stat_tbl_setting" or "stat_pa_tbl_setting" start element carries a matching ix attribute, and
 * it becomes true exactly when that element's v attribute equals 1. End tags are ignored, so the
 * getters give final values only after the whole response has been parsed.
 */
package com.ralrerix.web.objects.actions;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.web.objects.WebObjectsException;

import org.xml.sax.SAXException;

public class PlatformAnalyticsStatisticsTableSettingResponseHandler extends AbstractHandler
{
    private boolean statsCollectionOn = false;
    private boolean deviceStatsTableOn = false;
    private boolean executionStatsTableOn = false;
    private boolean manipulationStatsTableOn = false;
    private boolean collectLocation = false;
    
    protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attrs) throws SAXException, WebObjectsException
    {
        // Two ix codes feed the same collection flag, so if a response carries both, the one
        // parsed later decides it; ix values not tested here leave every flag as it was.
        if (localName.equals("ps"))
        {
            if (attrs.getIntValue("ix") ==  8)//statsCollectionOn
            {
                statsCollectionOn = attrs.getIntValue("v") == 1;
            }
    		else if (attrs.getIntValue("ix") == 157)//statsCollection_2
            {
            	statsCollectionOn = attrs.getIntValue("v") == 1;
            }           
    		else if (attrs.getIntValue("ix") == 135)//Collect Location
            {
            	collectLocation = attrs.getIntValue("v") == 1;
            }          
        }
        else if (localName.equals("stat_tbl_setting") || localName.equals("stat_pa_tbl_setting"))
        {
            if (attrs.getIntValue("ix") == 19) //statsToDeviceTables
            {
                deviceStatsTableOn = attrs.getIntValue("v") == 1;
            }
            else if (attrs.getIntValue("ix") == 20) //statsToExecutionTables
            {
                executionStatsTableOn = attrs.getIntValue("v") == 1;
            }
            else if (attrs.getIntValue("ix") == 21) //manipStatsOn
            {
                manipulationStatsTableOn = attrs.getIntValue("v") == 1;
            }
        }
        
    }

    protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException
    {
        // do nothing
    }

    public boolean isMobileStatsOn()
    {
        // Collection must be on and at least one of the device or execution flags must be set; for
        // example collection on, device off and execution on gives true, while collection off
        // gives false whatever the table flags are.
        return statsCollectionOn && (deviceStatsTableOn || executionStatsTableOn);
    }
    
    public boolean isLogManipulations()
    {
        return manipulationStatsTableOn;
    }
    
    public boolean isCollectLocation()
    {
    	return collectLocation;
    }
    public boolean isStatsCollectionOn()
    {
    	return statsCollectionOn;
    }
}
