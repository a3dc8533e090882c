package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Locale;

import org.xml.sax.SAXException;

public class WebFormatFactory
{
    private static FormatDefCache formatDefinitions = new FormatDefCache();
    
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebFormatFactory";

    /**
     * Creates a format.
     *
     * @param session an active IServerSession
     * @param name the name of the format
     * @param formatHost the host of the format
     * @return a WebFormat object
     */
    public static WebFormatImpl createFormat(WebIServerSession session, String name, WebFormatHost formatHost)
    {
        WebFormatDefImpl formatDef = getFormatDefinition(session);
        return formatDef.createFormat(name, formatHost, true);
    }

    /**
     * Get default format definition of an object server.
     *
     * @param session the session object
     * @return a WebFormatDef object
     */
    static WebFormatDefImpl getFormatDefinition(WebIServerSession session)
    {
        // for test
        if(sessionlessTest)
        {
            if(formatForSessionlessTest == null)
                loadFromFile();
            return formatForSessionlessTest;
        }
            
        if (session == null)
        {
            IllegalArgumentException a = new IllegalArgumentException("input parameter session can not be null");
            Log.logger.logp(Level.SEVERE, CLASSNAME,
                        "getFormatDefinition", "EXCEPTION", a);
            throw a;
        }
            
        // Definitions are cached per server, project and locale, so sessions sharing all three
        // share one definition object.
        try{
            return (WebFormatDefImpl)formatDefinitions.get(session);
        } catch (CacheException e)
        {
            // Assumes a load failure is wrapped with a WebObjectsRuntimeException as its cause;
            // any other cause fails here with a ClassCastException.
            throw (WebObjectsRuntimeException)e.getCause();
        }
    }

    public static boolean sessionlessTest = false;
    private static WebFormatDefImpl formatForSessionlessTest;

    private static void loadFromFile()
    {
        WebFormatDefImpl formatDef = new WebFormatDefImpl("default_format", null);
        
        try
        {
            /*
             * parses the XML into the new format definition object, which is kept
             * for sessionless tests if successful
             */
            WebUtils.parseXML(XMLUtils.loadXMLFile("DefaultFormat.xml"), new FormatDefHandler(formatDef));
            // Assigned only after a full parse, so a failed load leaves the field null and the
            // next call tries again.
            formatForSessionlessTest = formatDef;
        }
        catch (Exception e)
        {
            throw new WebObjectsRuntimeException(e);
        }
    }

    private static class FormatDefCache extends CacheBase
    {
        private FormatDefCache()
        {
            super("df", false, -3, -2);
        }
        
        private static final String CLASSNAME =
                "com.ralrerix.web.objects.WebFormatFactory" + 
                "$" + 
                "FormatDefCache";
        
        protected Object getKey(CacheHint hint) throws CacheException
        {
            WebIServerSession session = (WebIServerSession)hint;
            FormatDefCacheKey formatCacheKey = new FormatDefCacheKey(session);
            
            /*
             * If any of the members of the key is empty or null, the key cannot be
             * generated and NO_KEY is returned.
             */
            if( formatCacheKey.serverName == null || formatCacheKey.serverName.length() == 0 ||
                formatCacheKey.projectDSSID == null || formatCacheKey.projectDSSID.length() == 0 ||
                formatCacheKey.locale == null )
                return NO_KEY;

            return formatCacheKey;
        }

        protected Object load(CacheHint hint) throws CacheException
        {
            WebIServerSession session = (WebIServerSession)hint;
            /*
             * Returns a new object of type WebFormatDefImpl populated with the default
             * format definition retrieved from the server of the session hint.
             */
            return getDefaultFormatFromServer(session);
        }
        
        /**
         * Retrieves from the server the properties of the default format, and loads them in the
         * format definition object that is created by this method.
         * 
         * @param session
         *        The session connecting to the server whose properties are queried.
         * 
         * @return The format definition that was retrieved from the server and loaded into the
         *         format definition object that the method returned.
         */
        private WebFormatDefImpl getDefaultFormatFromServer(WebIServerSession session)
        {
            WebFormatDefImpl formatDef = new WebFormatDefImpl("default_format", null);
            
            // preq XML string for asking GetProperties for default format
            String preq = "<preq><oi tp=\"23\"></oi></preq>";
          
            try
            {
                String sessionID = session.getSessionID();
                WebUtils.parseXML(WebUtils.getObjectServer().GetProperties(sessionID, preq, 0), new FormatDefHandler(formatDef));
                // Keys follow the order of property sets, then fields: with sets of 3 and 2
                // fields, the keys are 0, 1, 2 in the first set and 3, 4 in the second.
                setFieldKeys(formatDef);
            }catch(MSTRWebAPIException ex){
                throw new WebObjectsRuntimeException(ex);
            }catch(SAXException e){
                WebObjectsRuntimeException we = new WebObjectsRuntimeException(e);
                Log.logger.logp(Level.SEVERE, CLASSNAME,
                "getDefaultFormatFromServer", "EXCEPTION", we);
                throw we;
            }catch(WebObjectsException ex){
                throw new WebObjectsRuntimeException(ex);
            }
            return formatDef;
        }
        
        void setFieldKeys(WebFormatDefImpl formatDef) throws WebObjectsException
        {
            int key = 0;
            WebPropertyGroup propertySets = formatDef.getPropertySets();
            int size = propertySets.size();
            WebPropertySet propertySet = null;
            int propertySetSize;
            
            //set a sequential key on every field of every property set.
            for(int i=0; i<size; i++)
            {
               propertySet = propertySets.get(i);
               propertySetSize = propertySet.size();
               for(int j=0; j<propertySetSize; j++)
               {
                   ((WebFormatPropertyDefImpl)propertySet.get(j)).setKey(key++);
               }
            }
        }
    }

	private static class FormatDefCacheKey
	{
	    private String serverName;
	    private String projectDSSID;
	    private Locale locale;
	    /**
	     * The value -1 means the hash is not computed yet; a real hash of -1 is simply recomputed
	     * on every call, with the same result.
	     */
	    private int hashcode = -1;
	    
	    FormatDefCacheKey(WebIServerSession session)
	    {
	        this.serverName = session.getServerName();
	        try
            {
                this.projectDSSID = session.getProjectID();
            }
            catch (WebObjectsException e)
            {
                throw new MSTRUncheckedException(e);
            }
	        this.locale = session.getLocale();
	    }
	    
	    /**
	     * Lazily computes and caches the hashcode from the server name, project ID and locale.
	     */
	    public int hashCode()
	    {
	        if( this.hashcode == -1 )
	            this.hashcode =
                    serverName.hashCode() ^ projectDSSID.hashCode() ^ locale.hashCode();
	        return hashcode;
	    }
	    
	    /**
	     * Determine whether an object equals <code>this</code> cache key.
	     */
	    public boolean equals(Object object)
	    {
	        if (object instanceof FormatDefCacheKey)
	        {
	            FormatDefCacheKey key = (FormatDefCacheKey)object;
	            if( serverName.equals(key.serverName) &&
	                projectDSSID.equals(key.projectDSSID) &&
	                locale.equals(key.locale) )
	                return true;
	            return false;
	        }
	        return false;
	    }
	}

	private static class FormatDefHandler extends AbstractHandler
    {

        WebFormatDefImpl defaultFormat;
        
        FormatDefHandler(WebFormatDefImpl defaultFormat)
        {
            this.defaultFormat = defaultFormat;
        }
        
        protected void doStartElement(String uri, String localName, String qName, AttributesXt atts) throws SAXException
        {
            // Only "oi" elements two levels down are handed to the format definition.
            if(depth == 2 && "oi".equals(localName))
                defaultFormat.handleFmt( parser, atts);
        }
        
        protected void doEndElement(String uri, String localName,String qName) throws SAXException
        {
        }
    }

	
}
