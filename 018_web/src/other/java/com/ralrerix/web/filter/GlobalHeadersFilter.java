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

/**
 * This is a server filter which adds some common headers to the responses.
 * To use filter, please follow instructions below:
 *
 * 1) Custom headers can be defined in InitParameters in web.xml file.
 *      Format: headerName1:headerValue1, headerName2:headerValue2, ...
 *      Example:
 *      <init-param>
 *          <param-name>headerConfig</param-name>
 *          <param-value>Cache-Control:no-cache, Strict-Transport-Security:max-age=63072000 , "X-Content-Type-Options:nosniff"</param-value>
 *      </init-param>
 *
 * 2) Custom headers can be also defined in properties file which can be specified in InitParameters :
 *      <init-param>
 *          <param-name>headerConfigFile</param-name>
 *          <param-value>GlobalHeaders</param-value>
 *      </init-param>
 *
 *      Format of the properties file: headerName=headerValue
 *      Example of properties file GlobalHeaders.properties:
 *
 *          Cache-Control=no-cache
 *          X-Frame-Options=SAMEORIGIN
 *          Strict-Transport-Security=max-age=31536000
 *
 * 3) Value of the header may be empty, i.e. header can be added as "headerName:" without a value.
 *
 * 4) If header and values are defined in web.xml InitParameters, I18N is not supported.
 *
 * 5) Header entries in InitParameters can be surrounded by quotation marks,
 *      so that their values may contain commas.
 *      E.g. "customHeader1:value1, with a comma"
 *
 * 6) Nested quotation marks are not supported.
 */

public class GlobalHeadersFilter implements Filter{

	ResourceBundle mResBndl = null;
	List<HeaderDetails> mHeaderList = null;

	//used to construct HeaderDetails
	private static final String HEADER_DELIMITER = ",";
	private static final String KEY_VAL_DELIMITER = ":";

	private static final String ESCAPE_CHAR = "\"";

	@Override
	public void destroy() {
		mResBndl = null;
		mHeaderList = null;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		HttpServletResponse httpResponse = (HttpServletResponse)response;

		// Inline headerConfig wins: the bundle is consulted only when the parsed list is absent or
		// empty.
		if (mHeaderList != null && mHeaderList.size() > 0)
		{
			for (HeaderDetails lHeader : mHeaderList)
			{
				// addHeader, not setHeader, so a header already set upstream gets a second value
				// instead of being replaced.
				httpResponse.addHeader(lHeader.mHeaderKey,lHeader.mHeaderVal);
			}
		}
		else if (mResBndl != null)
		{
			HeaderDetails lHeader = null;
			// Keys are read from the bundle on every request; values are looked up per key through
			// getString.
			for (Enumeration<String> keys = mResBndl.getKeys() ; keys.hasMoreElements() ;) {
				String lKey = keys.nextElement();
				lHeader = new HeaderDetails(lKey,mResBndl.getString(lKey));
				httpResponse.addHeader(lHeader.mHeaderKey,lHeader.mHeaderVal);
			}
		}

		chain.doFilter(request, response);
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

		String lConfig = filterConfig.getInitParameter("headerConfig");

		// headerConfigFile is ignored whenever headerConfig is present, even if headerConfig
		// parses to nothing.
		if (lConfig == null){
			String lPropertyFile = filterConfig.getInitParameter("headerConfigFile");
			if (lPropertyFile != null){
				// getBundle throws MissingResourceException if the named bundle is not on the
				// classpath, failing filter init.
				mResBndl = ResourceBundle.getBundle(lPropertyFile);
			}
		}else{
			mHeaderList = new ArrayList<HeaderDetails>();
			parseHeaderString(lConfig);
		}
	}

	/**
	 * This method parses header configuration specified in web.xml file.
	 *  headerName1: headerValue1 , headerName2: headerValue2, "headerName3: headerValue3"
	 * an entry will be added into mHeaderList for each header key-value pair found.
	 *
	 * Algorithm:
	 * Split the header configuration based on quotation marks.
	 * If the configuration contains a quotation mark and a trimmed segment neither starts
	 * nor ends with a comma, the segment is used as a single header key-value pair.
	 * Otherwise the segment is split based on comma and each part is used as a
	 * header key-value pair.
	 *
	 * @param headers string of headers received from web.xml configuration
	 */
	void parseHeaderString(final String headers){

		// With no quotes anywhere, every segment is split on commas; with any quote, only segments
		// touching a comma are split.
		boolean isQuotationDetected = headers.contains(ESCAPE_CHAR);

		// Splitting on quotes makes odd-indexed pieces the quoted text; e.g. 'A:1, "B:x, y"' gives
		// "A:1, " then "B:x, y". The first ends with a comma and is split; the second does not, so
		// it is kept whole.
		String[] splitWithQuotation = headers.split(ESCAPE_CHAR);
		String trimSplitted = "";

		for(int i=0; i<splitWithQuotation.length; i++){
			trimSplitted = splitWithQuotation[i].trim();

			if(isQuotationDetected && !trimSplitted.startsWith(HEADER_DELIMITER) && !trimSplitted.endsWith(HEADER_DELIMITER)){
				//Segment not joined to others by a comma: treat it as a single key-value pair
				addHeaderKeyValue(trimSplitted);
				continue;
			}

			String[] splitWithComma = trimSplitted.split(HEADER_DELIMITER);
			for(int j=0; j<splitWithComma.length; j++){
				String headerKeyVal = splitWithComma[j].trim();
				addHeaderKeyValue(headerKeyVal);
	    	}
		}
	}

	/**
	 * This method creates HeaderDetail object and adds to mHeaderList if headerKeyVal is not empty
	 * headerKeyVal should be in Key-Val delimiter separated format
	 * e.g. headerKey : headerValue
	 * @param headerKeyVal String representation of key-value
	 */
	private void addHeaderKeyValue(String headerKeyVal){
		if(!headerKeyVal.isEmpty()){
			// Limit 2 keeps colons inside the value, e.g. "Strict-Transport-Security:max-age=1" or
			// a URL value. A part with no colon yields one element, and keyVal[1] then throws.
			String[] keyVal = headerKeyVal.split(KEY_VAL_DELIMITER,2);
			mHeaderList.add(new HeaderDetails(keyVal[0].trim(), keyVal[1].trim()));
		}
	}

	/**
	 * Class to hold header string key and values
	 *
	 */
	class HeaderDetails {
		String mHeaderKey;
		String mHeaderVal;

		HeaderDetails(String key,String val){
			mHeaderKey = key;
			mHeaderVal = val;
		}
	}
}
