package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXXMLStringDumper;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CachesUpdateTimeTask extends AbstractAppTask
{
    private static final String PARAM_NAME_TUPLE_STRING = "tupleString";
    private static final String PARAM_NAME_FLAGS = "flags";
    
    // characters to delimit strings used for parameters
    private static final String CACHE_DELIM = ",";
    private static final String INFO_DELIM = "~";
    
    // facilitate extra information for diagnosing caching system issues
    private static final boolean DISPLAY_CACHING_DIAGS = null != System.getProperty("mstrdiag.isrvrcache");
    
    private TaskParameterMetadata tupleString;
    private TaskParameterMetadata flagsString;

    public CachesUpdateTimeTask()
    {
        super("This task can retrieve the update times for caches specified with a cache id and a cache type. The time returned is "
                + "structured as a number of seconds since January 1, 1970 at midnight GMT.");
        addSessionStateParam(false, null);
        tupleString = addParameterMetadata(PARAM_NAME_TUPLE_STRING, "Comma delimited string containing tuples of " +
        		"cacheID"+INFO_DELIM+"cacheType used to retrieve cache update times", true, null, "simplestring", null);
        flagsString = addParameterMetadata(PARAM_NAME_FLAGS, "Any flags to use when making the request", false, "1", "int", null);
    }

    public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException
    {
        AppTaskRequestContext wdc = (AppTaskRequestContext)context;
        RequestKeys reqKeys = context.getRequestKeys();
        checkForRequiredParameters(reqKeys);

        // get WebIServerSession object to access session's ID
        WebIServerSession wis = wdc.getWebIServerSession("sessionState", null);
        String sessionIDAsString;
        try {
            // don't need to create an ID here, should already exist, or error will follow below
            sessionIDAsString = wis.getSessionID(false);
        } catch (WebObjectsException woe) {
            throw new TaskException(woe);
        }

        // The following XML will add to a command like:
        // <st><sst><st><cmd>...</cmd></st></sst></st>
        XMLBuilder xb = new XMLBuilder();
        xb.addChild("st");
        xb.addChild("sst");
        xb.addChild("st");
        xb.addChild("cmd");

        // a cache update check
        xb.addChild("gcut");
        // insert session ID tag and content
        XMLUtils.appendResolvedSessionId(sessionIDAsString, xb);

        // attributes for 'gcut' tag
        xb.addAttribute("fg", flagsString.getValue(reqKeys));

        // Each comma-separated tuple is "cacheID~cacheType", for example 32 hex-like characters
        // followed by "~2". An empty tuple string has no "~" and is rejected.
        String[] cacheIdsAndTypes = tupleString.getValue(reqKeys).split(CACHE_DELIM);
        for (String cacheInfo : cacheIdsAndTypes)
        {
            if (false == cacheInfo.contains(INFO_DELIM))
            {
                throw new TaskException("tupleString requires both ids and types. Missing delimiter " + INFO_DELIM);
            }
            // Text after a second "~" is ignored; a tuple ending in "~" leaves only one element,
            // so reading the type would throw ArrayIndexOutOfBoundsException.
            String[] specification = cacheInfo.split(INFO_DELIM);

            String cid = specification[0];
            // check argument: cache IDs are 32 characters long
            if (32 != cid.length())
            {
                throw new TaskException("cache ids are expected to be " + 32
                        + " character strings. ID " + cid + " is not of length " + 32);
            }
            // add child first, then give it attributes
            xb.addChild("ci");
            xb.addAttribute("cid", cid);

            // A non-numeric type throws NumberFormatException, not TaskException.
            int cacheType = Integer.parseInt(specification[1]);
            // check argument: valid cache types are 1 to 3
            if (3 < cacheType || 1 > cacheType)
            {
                throw new TaskException("cache type " + cacheType + " is not valid cache type");
            }
            xb.addAttribute("tp", cacheType);
            // Each "ci" element is closed here so the next tuple becomes a sibling, not a child.
            xb.closeElement();
        }
        // This closes gcut, cmd and the three wrapper elements in one step.
        xb.closeAll();

        String rspOfAPICall = null;
        try {
            // no project ID is given
            rspOfAPICall = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xb.toString(), sessionIDAsString, null, null);
        } catch (MSTRWebAPIException e) {
            throw new TaskException(e);
        }

        // output, with date converted from string with GMT time, to number of seconds since January 1, 1970 at midnight GMT
        output.append(getConvertedXML(rspOfAPICall, wis));
    }

    /**
     * @param rspOfAPICall the XML response from the Intelligence Server
     * @param wis the session
     * @return String XML-formatted string in which the times are changed from String to long integer
     * @throws TaskException if the response cannot be parsed
     */
    private static String getConvertedXML(String rspOfAPICall, WebIServerSession wis) throws TaskException {

        XMLTimeConverter tc = new XMLTimeConverter();
        SAXSupport sax = SAXSupport.getInstance();

        try {
            sax.parse(rspOfAPICall, tc);
        } catch (SAXException e) {
            throw new TaskException("Failed to parse date time string from the IServer");
        }
        
        return tc.getString();
    }
    
    private static long getTimeAsInterval(String timeUTC) throws SAXException   {
        
        try {
            // this date-time string is in what appears to be UTC
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
            // parse the time as GMT
            Date date = f.parse( timeUTC + " " + "GMT" );
            // Whole seconds only; milliseconds are dropped by the integer division. For example,
            // "1970-01-01 00:01:40" gives 100.
            long secondsSinceJanuary1_1970GMT = date.getTime() / 1000;
            if (DISPLAY_CACHING_DIAGS) {
                System.out.format("CachesUpdateTimeTask: server time, as string='%s', as date='%s', secondsSinceJanuary1_1970GMT=%d%n", timeUTC, date, secondsSinceJanuary1_1970GMT); 
            }
            return secondsSinceJanuary1_1970GMT;
        } catch (ParseException pe) {
            // throw as SAXException so that the SAX parsing reports it
            throw new SAXException(pe);
        }
    }
    
   /**
    * This class is used to save the XML which this task will send to the client.
    * 
    * Note that it appends each element's data as it received once it receives 
    * it, which is why it does not need to override characters, etc.
    *
    */
    private static class XMLTimeConverter extends SAXXMLStringDumper
    {
        /**
         * Overrides super method to check for specific tag/attribute pair
         */
        protected void doStartElement(String namespaceURI, String extName, String rawXMLName, Attributes attrs) throws SAXException
        {
            // Each element is copied as it starts; the returned builder becomes the current node,
            // so attributes added below go onto this copy.
            xb = xb.addChildMixed(extName);

            if (attrs != null)
            {
                int attrLen = attrs.getLength();
                for (int i = 0; i < attrLen; i++)
                {
                    String attrName = attrs.getLocalName(i);
                    // only the update time attribute of the 'ci' tag is converted
                    if ("ci".equals(extName) && "utm".equals(attrName)) {
                        // A time that cannot be parsed throws SAXException, which stops the whole
                        // parse and fails the task.
                        long secondsSinceJanuary1_1970GMT = getTimeAsInterval(attrs.getValue(i));
                        // add the optional attribute only if getTimeAsInterval returned a valid time
                        if (0 < secondsSinceJanuary1_1970GMT) {
                            // keep the attribute name unchanged
                            xb.addAttribute(attrName, String.valueOf(secondsSinceJanuary1_1970GMT));
                        }
                    } else {
                        xb.addAttribute(attrName, attrs.getValue(i));
                    }
                }
            }
        }
    }
}
