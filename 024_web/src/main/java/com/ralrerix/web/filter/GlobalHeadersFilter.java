package com.ralrerix.web.filter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/*
* 1. Filter to add headers to all outgoing Web app responses.
* 2. Headers come from the "headerConfig" init parameter or from the resource bundle named by "headerConfigFile".
*/
public class GlobalHeadersFilter implements Filter
{
    ResourceBundle mResBndl = null;
    List<HeaderDetails> mHeaderList = null;
    private static final String HEADER_DELIMITER = ",";
    private static final String KEY_VAL_DELIMITER = ":";
    private static final String ESCAPE_CHAR  = "\"";

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException
    { 
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        // The web.xml list takes priority and the resource bundle is used only when that list is
        // empty. If "headerConfig" is set but yields no valid entries, no headers are added at
        // all, because init then never loads the bundle.
        if (mHeaderList != null && mHeaderList.size()>0)
        {
            // Process from web.xml defined headers
            for (HeaderDetails header : mHeaderList){
                // addHeader appends rather than replaces, so a key listed twice is sent twice.
                response.addHeader(header.mHeaderKey, header.mHeaderVal);
            }
        }
        else if (mResBndl != null)
        {
            // Process from properties-file defined headers
            Enumeration<String> keys = mResBndl.getKeys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                response.addHeader(key, mResBndl.getString(key));
            }
        }
        filterChain.doFilter(servletRequest, servletResponse);        
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException
    {
        String configProperties = filterConfig.getInitParameter("headerConfig");
        if (configProperties != null){
            // The list must exist before parsing, since addHeaderKeyValue appends to it directly.
            mHeaderList = new ArrayList<HeaderDetails>();
            parseHeaderString(configProperties);
            // If header-string is valid the parsing should populate header-list as per spec
        }
        else {        
            String configFile = filterConfig.getInitParameter("headerConfigFile");
            if(configFile != null){
                // Use JDK util to read from properties-file as resource
                mResBndl = ResourceBundle.getBundle(configFile);
            }
        }
    }

    void parseHeaderString(final String configuredHeaders)
    {
        // header-values that have a delimiter in them must to be enclosed in a double-quotes pair.
        boolean hasEscapeChar  = configuredHeaders.contains(ESCAPE_CHAR);
        // split string based on escape-char i.e. optimistic segmentation & treat each segment as individually as possible
        final String[] segment = configuredHeaders.split(ESCAPE_CHAR);
        int segmentCnt = segment.length;
        String segmentItem;
        for(int i = 0; i < segmentCnt; i++)
        {
            segmentItem = segment[i].trim();
            // Without any quote in the whole string, every segment is split on commas. For
            // example, "X-A: 1, X-B: 2" yields two headers. A quoted segment is split further only
            // when it begins or ends with a comma left over from its neighbours.
            if ((!hasEscapeChar) || segmentItem.startsWith(HEADER_DELIMITER) || segmentItem.endsWith(HEADER_DELIMITER))
            {
                // Segment must be further split based on comma ; e.g. missing/unmatched escape-char
                final String[] subSegment = segmentItem.split(HEADER_DELIMITER);
                final int subSegmentCnt = subSegment.length;
                for(int j = 0; j < subSegmentCnt; j++)
                {
                    addHeaderKeyValue(subSegment[j].trim());
                }
            }
            else // segmentItem within escape-char is stable path
            {
                addHeaderKeyValue(segmentItem);
            }
        }        
    }

    private void addHeaderKeyValue(final String segmentItem)
    {
        // Empty pieces, such as those between ",," or from trailing delimiters, produce no header.
        if(!segmentItem.isEmpty())
        {
            // Split single header entry to get key & value
            final String[] keyValPair = segmentItem.split(KEY_VAL_DELIMITER);
            if (2 == keyValPair.length)
            {
                mHeaderList.add(new HeaderDetails(keyValPair[0].trim(), keyValPair[1].trim()));
            }
        }
    }

    @Override
    public void destroy()
    {
        // After destroy, doFilter adds no headers, because both sources are null.
        mResBndl = null;
        mHeaderList = null;
    }
    
    /**
     * A plain key/value pair. Both fields are already trimmed by addHeaderKeyValue.
     */
    class HeaderDetails
    {
        String mHeaderKey = null;
        String mHeaderVal = null;
        
        /**
         * Constructor.
         *
         * @param headerKey string value of header-name, e.g. Set-Cookie.
         * @param headerVal string value of header-name's content, e.g. key=value; path=/; HttpOnly
         */
        HeaderDetails(final String headerKey, final String headerVal)
        {
            this.mHeaderKey = headerKey;
            this.mHeaderVal = headerVal;
        }
    }
}
