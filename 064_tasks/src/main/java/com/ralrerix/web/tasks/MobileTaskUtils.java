package com.ralrerix.web.tasks;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLDocumentServer;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This is a utility class containing helper methods for mobile tasks.
 */
public class MobileTaskUtils
{

    // Static data
    private static final String XML_ATTR_LAST_UPDATE_TIME = "utm";
    private static final String XML_ATTR_CACHE_TYPE = "tp";
    private static final String XML_ATTR_CACHE_ID = "cid";
    private static final String XML_ELEM_CACHE_INFO = "ci";
    private static final String CLASS_NAME = "com.ralrerix.web.tasks.MobileTaskUtils"; //$NON-NLS-1$
    /**
     * The diagnostic switch is read once at class load, so setting the system property later has
     * no effect; any value, even empty, turns the output on.
     */
    private static final boolean DISPLAY_CACHING_DIAGS = (System.getProperty( "mstrdiag.isrvrcache" ) != null) ? true : false; //$NON-NLS-1$


    /**
     * Lays out a template in a tabular way: metrics go to the columns axis, all other column units are moved
     * to the rows axis. Optionally, page-by units whose current element is a custom group element get their
     * current element status set.
     *  
     * @param myTemplate the template to change
     * @param repsectPageByElements whether the page-by units shall be checked
     * @return true if the status of a page-by element was changed
     */
    public static boolean makeTabular( WebTemplate myTemplate, boolean repsectPageByElements )
    {
        boolean needToMakeNewDocInstance = false;

        WebAxis rows = myTemplate.getRows();
        WebAxis cols = myTemplate.getColumns();

        // If the report has metrics on rows, add all metrics to the columns axis.
        if ( rows.containsMetrics() )
        {
            // Adding the template metrics unit puts it on the columns axis, which the loop below
            // then keeps in place because it is a metrics unit.
            cols.add( myTemplate.getTemplateMetrics() );
        }
        
        // Move all non-metric units from the columns axis to the end of the rows axis
        for ( int i = 0; i < cols.size(); i++ )
        {
            WebTemplateUnit thisUnit = cols.get( i );
            // Units of type 3 stay on columns; every other unit is moved to rows.
            if ( thisUnit.getUnitType() != 3 )
            {
                // Adding a unit to another axis takes it out of columns, so the next unit slides
                // into index i; the decrement below keeps it from being skipped.
                myTemplate.add( thisUnit, 1, rows.size() + 1 );
                // adjust the counter since we just removed one unit from columns
                i--;
            }
        }

        // Update the current element status of page-by units showing a custom group element.
        WebAxis pages = myTemplate.getPages();

        if ( repsectPageByElements )
        {
            for ( int i = 0; i < pages.size(); i++ )
            {
                WebTemplateUnit webTemplateUnit = (WebTemplateUnit) pages.get( i );
                if ( webTemplateUnit != null )
                {
                    WebElement currentElement = webTemplateUnit.getCurrentElement();

                    if ( currentElement != null )
                    {
                        String id = currentElement.getElementID();
                        // Only page-by elements of element type 3 get their status changed; other
                        // element types are left untouched.
                        if ( WebElementHelper.getElementType( id ) == 3 )
                        {
                            webTemplateUnit.setCurrentElementStatus( 1 );
                            needToMakeNewDocInstance = true;
                        }
                    }
                }
            }
        }
        // True tells the caller that at least one page-by status changed, so a new document
        // instance is needed.
        return needToMakeNewDocInstance;
    }

    /**
     * Generates page by elements XML based on available page by units. Page by units are from WebGridHeaders.
     * 
     * @param builder XMLBuilder object.
     * @param grid WebReportGrid object.
     */
    public static void generatePageByInfo( XMLBuilder builder, WebReportGrid grid )
    {
        WebGridHeaders pageHeaders = grid.getPageHeaders();

        // Nothing, not even an empty pbe element, is written when there are no page headers.
        if (pageHeaders != null && pageHeaders.size() > 0 )
        {
            // the <pbe> element holds a <pb ei=""/> child with the selected element for every page-by unit (ie. Region and Gender) 
            builder.addChild( "pbe" );

            // Holds the unit index of the last pb written; -1 matches no real unit, so the first
            // element always emits a pb.
            int cnt = -1;
            WebHeaders webHeaders = null;
            WebHeader elem = null;

            for ( int i = 0; i < pageHeaders.size(); i++ )
            {
                webHeaders = pageHeaders.get( i );
                // Walks down one header chain, following each current element to its children,
                // until no current element is left.
                while ( webHeaders != null )
                {
                    elem = webHeaders.getCurrentElement();
                    
                    if (elem == null)
                    {
                        break;
                    }
                    
                    // A pb is written only when the unit index changes, so consecutive headers of
                    // the same unit yield a single pb.
                    if ( elem.getUnitIndex() != cnt )
                    {
                        cnt = elem.getUnitIndex();
                        builder.addChild( "pb" );
                        builder.addAttribute( "ei", webHeaders.getCurrentElement().getWebElement().getID() );
                        builder.closeElement();
                    }
                    webHeaders = elem.getChildren();
                }
            }

            // close pbe
            builder.closeElement();
        }
    }


    /**
     * Adds a "<ci>" element, if the ResultSet object has Caching Information.
     * If no cacheID exists, then nothing is added.
     * @param xmlBuilder
     * @param rs
     */
    public static void generateCacheInfo( XMLBuilder xmlBuilder, WebResultSetInstance rs, WebSessionInfo sessionInfo )
    {
        final String cacheID = rs.getCacheID();
        if (cacheID == null)
        {
            return; // early exit
        }

        // Check that the cache update time is available and valid; treat invalid timestamps as no cache available
        long cacheLastUpdate = getLastUpdateTimeAsSecondsSince1970(rs, sessionInfo);
        // Both 0 (no timestamp) and -1 (parse failure) suppress the ci element, exactly as a
        // missing cache ID does.
        if (cacheLastUpdate <= 0)
        {
            return; // early exit
        }

        // Debugging info to System.out
        final int cacheType = rs.getCacheType();
        if (DISPLAY_CACHING_DIAGS)
        {
            System.out.println("MobileTaskUtils: <" + XML_ELEM_CACHE_INFO
                    + " " + XML_ATTR_CACHE_ID + "=\"" + cacheID + "\" "
                    + XML_ATTR_CACHE_TYPE + "=\"" + cacheType + "\" "
                    + XML_ATTR_LAST_UPDATE_TIME + "=\"" + cacheLastUpdate + "\" />");
        }

        xmlBuilder.addChild(XML_ELEM_CACHE_INFO);
        xmlBuilder.addAttribute(XML_ATTR_CACHE_ID, cacheID);
        xmlBuilder.addAttribute(XML_ATTR_CACHE_TYPE, cacheType);
        // The update time is written as seconds since 1970, not milliseconds.
        xmlBuilder.addAttribute(XML_ATTR_LAST_UPDATE_TIME, String.valueOf(cacheLastUpdate));
        xmlBuilder.closeElement();
    }

    
    /**
     * Block form of generateCacheInfo: returns null when there is no cache ID, no valid update
     * time, or the block cannot be built.
     */
    public static Block generateCacheInfoBlock( WebResultSetInstance rs, WebSessionInfo sessionInfo )
    {

        final String cacheID = rs.getCacheID();
        if (cacheID == null)
        {
            return null; // early exit
        }

        // Check that the cache update time is available and valid; treat invalid timestamps as no cache available
        long cacheLastUpdate = getLastUpdateTimeAsSecondsSince1970(rs, sessionInfo);
        if (cacheLastUpdate <= 0)
        {
            return null; // early exit
        }
        
        final int cacheType = rs.getCacheType();

        try
        {
            Block blkCache = BlockFactory.getInstance().newBlock();

            blkCache.getOrCreateProperty(XML_ATTR_CACHE_ID, "String").setValue(cacheID);
            blkCache.getOrCreateProperty(XML_ATTR_CACHE_TYPE, "Integer").setValue(cacheType);
            blkCache.getOrCreateProperty(XML_ATTR_LAST_UPDATE_TIME, "Long").setValue(cacheLastUpdate);

            // Debugging info to System.out
            if (DISPLAY_CACHING_DIAGS)
            {
                System.out.println("MobileTaskUtils: {cid: '" + cacheID + "', tp: " + cacheType + ", utm: " + cacheLastUpdate + "}");
            }
            
            return blkCache;
        }
        catch (Exception e)
        {
            // Any failure while building the block is reported as null, the same result as having
            // no cache info.
            return null;
        }
        
    }

    /**
     * Gets a DocumentServer Instance.
     * @return
     */
    public static IDSSXMLDocumentServer getDocumentServer()
    {
        return (DSSXMLClassFactory.getServerSessionInstance().getDocumentServer());
    }

    
    /**
     * Returns the cache's last update timestamp, which is parsed in the user's timezone and
     * converted to seconds since 1970 (Epoch).
     * Returns "0" if the WebResultSetInstance doesn't contain a cache time.
     * Returns "-1" if the WebResultSetInstance contains a cache time that couldn't be parsed (Error condition!)
     * @param rs
     * @param sessionInfo
     * @return Long of seconds since 1970 (Epoch) or one of the aforementioned "0" or "-1" special values.
     */
    private static long getLastUpdateTimeAsSecondsSince1970(WebResultSetInstance rs, WebSessionInfo sessionInfo)
    {
        try
        {
            String strFormattedTimestamp = rs.getCacheLastUpdate();
            if (StringUtils.isEmpty(strFormattedTimestamp))
            {
                return 0; // early exit, since no timestamp means no cache
            }

            Locale locale = sessionInfo.getLocale();
            TimeZone tz = sessionInfo.getTimeZone();
            // The shared display format is cloned before its time zone is set, so the session's
            // zone does not leak into other users of that format.
            DateFormat displayDateFormat = (DateFormat) FormatUtils.getDateTimeDisplayFormat(locale).clone();
            displayDateFormat.setTimeZone(tz);

            Date convertedTimestamp = displayDateFormat.parse(strFormattedTimestamp);
            // Milliseconds are divided down to whole seconds; for example 1500000000999 ms becomes
            // 1500000000.
            long lastUpdated = convertedTimestamp.getTime() / 1000;
            
            if (DISPLAY_CACHING_DIAGS)
            {
                DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale);
                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                
                System.out.format("MobileTaskUtils: Cache Time Conversion Input:  orig='%s', locale=%s, timeZone=%s%n", strFormattedTimestamp, locale.toString(), tz.getDisplayName());
                System.out.format("MobileTaskUtils: Cache Time Conversion Output: adjustedToGMT='%s', as long='%d'%n", df.format(convertedTimestamp), lastUpdated);
            }
                
            return lastUpdated;
        }
        catch (ParseException pe)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getLastUpdateTimeAsSecondsSince1970", "Unable to parse a cache timestamp: " + pe.getMessage());
            // Only a ParseException becomes -1; any other exception from this block goes to the
            // caller.
            return -1; // error condition
        }
    }
}
